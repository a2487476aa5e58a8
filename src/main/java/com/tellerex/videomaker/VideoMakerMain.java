/*
 * Previews a slideshow of the numbered slide images kept in the app folder on external storage and
 * lets the user choose a per-slide duration, a GPU filter, a frame overlay and a music track
 * before rendering a video. Pressing create runs three AsyncTasks in a chain. ProcessImage draws
 * each slide onto a square canvas with the chosen filter and frame and writes it to the temp
 * folder. CreateMusic trims the track from the seek position into a tempmusic file, and
 * ProcessVideo passes the slides and audio to the slideshow utility, removes temp files and opens
 * the viewer. Preview playback is a chain of fade animations over bArr, kept in step with the
 * MediaPlayer mp, while selections are shared through static Utils fields and PreferenceManager,
 * which onCreate resets.
 */
package com.tellerex.videomaker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.ParseException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import photo.slideshow.utils.BitmapCompression;
import com.example.fotoeditor.HsItem;
import com.example.interfaceClass.MyDownloadListener;
import com.example.interfaceClass.onDataLoad;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.ringdroid.soundfile.CheapSoundFile;
import com.ringdroid.soundfile.CheapSoundFile.ProgressListener;
import com.webservice.DownloadData;
import com.webservice.PrefetchData;

import filter.IF1977Filter;
import filter.IFAmaroFilter;
import filter.IFHefeFilter;
import filter.IFHudsonFilter;
import filter.IFInkwellFilter;
import filter.IFLomoFilter;
import filter.IFLordKelvinFilter;
import filter.IFNashvilleFilter;
import filter.IFRiseFilter;
import filter.IFSierraFilter;
import filter.IFToasterFilter;
import filter.IFValenciaFilter;
import filter.IFWaldenFilter;
import filter.IFXprollFilter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

import photo.slideshow.adapter.RecyclerMusicAdapter;
import photo.slideshow.imagealbumselection.VideoViewActivity;
import photo.slideshow.music.util.videoslideshowutil;
import photo.slideshow.object.FramePointSet;
import photo.slideshow.object.MusicModel;
import photo.slideshow.utils.PreferenceManager;
import photo.slideshow.utils.Utils;

/**
 * Implements the seek bar listener for the music start point, the download and list callbacks used
 * for online frames, and GPUImage.ResponseListener so that filtered thumbnails arrive one by one
 * through response.
 */
public class VideoMakerMain extends Activity implements OnSeekBarChangeListener, MyDownloadListener,
		onDataLoad, GPUImage.ResponseListener<Bitmap> {
	/**
	 * Static so helper calls such as BitmapCompression.decodeSampledBitmapFromAssets can be handed
	 * VideoMakerMain.mContext; onCreate points it at the current instance.
	 */
	public static Activity mContext;
	HorizontalScrollView HsFrameList, HsList;
	Button customTime, time2sec, time4sec, btnSecond;
	/**
	 * Request code checked in onActivityResult; only a result with this code and RESULT_OK is
	 * taken as a chosen track.
	 */
	public static final int BACK_FROM_MUSIC = 99;
	Button recordButton, selectmusic, btnCloseMusic, btnBack, btnFilter,
			btnFrame, slidePlay;
	private RecyclerMusicAdapter mAdapter;
	ImageView  slide_0, slide_frame;
	FrameLayout flRec, flPreview;
	Animation slide_out;
	RelativeLayout llSelectedMusic;
	/**
	 * Player position saved when the preview is paused from onclickPlaySlide.
	 */
	public static int currentSeek = 0;
	int screenheight,  screenwidth, frameWidth;
	TextView tvseekUserSec, tvMusicTrackName, tvTrackDuration,tvStartVideo, tvEndVideo;
	SeekBar seekMusic;
	LinearLayout llFrameList, llHsList, llSeek;
	DisplayImageOptions optsThumb, optsFull;
	private ImageLoader imageLoader;
	MediaPlayer mp = null;
	/**
	 * Seconds each slide stays on screen, kept as text because ProcessVideo passes it as is to the
	 * slideshow utility and animate parses it with Float.parseFloat; the buttons set "2" or "4"
	 * and the custom dialog any positive number.
	 */
	String usersec = "2";
	/**
	 * Index in bArr of the slide the preview chain last finished, or -1 when stopped; animate
	 * compares it with the requested index to decide between advancing and only redrawing.
	 */
	int lastImageIndex = -1;
	public String ext = ".jpg";
	ArrayList<String> fileList;
	Handler handler = new Handler();
	/**
	 * isProcessing is true while a video is being built and makes the back button do nothing;
	 * isPlay tracks whether the preview is running and is flipped by onclickPlaySlide.
	 */
	boolean isProcessing = false, isBackFromMusic = false, isPlay = false;
	RecyclerView recyclerView;
	/**
	 * mExtension is set by loadFromFile from the chosen track and is appended to tempmusic when
	 * ProcessVideo builds the audio path.
	 */
	String userVideoName = "", mExtension;
	/**
	 * seekTime is the music start point in milliseconds from the seek bar; pausing seeks the
	 * player back to it and loadFromFile trims the track from it.
	 */
	int duration = 0, seekTime = 0;
	/**
	 * Preview bitmaps, one per slide in name order, filled by getSelectionListtoDisplay; animate
	 * reads them by index and onclickBtnCreate clears them before rendering.
	 */
	ArrayList<Bitmap> bArr = new ArrayList<Bitmap>();


	/**
	 * Interstitial ad loaded in onCreate and shown from its listener as soon as it is ready.
	 */
	private InterstitialAd iad;

	@Override
	public void onStart() {
		super.onStart();
		// Reports the screen start to the analytics tracker; onStop reports the matching stop.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Dropping the listener means an ad that finishes loading while the activity is paused is
		// not shown by onAdLoaded.
		if (iad != null)
			iad.setAdListener(null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Keeps the display awake during preview and rendering; onDestroy clears the flag.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// The music flag lives in preferences and decides in ProcessVideo whether the video gets
		// audio, so a fresh screen starts without.
		PreferenceManager.setisMusic(false);
		isProcessing = false;
		// A new screen starts with no filter, frame or audio chosen.
		Utils.filterIndex=-1; 
		Utils.framePosition=-1; 
		Utils.audioSelected=-1;

		setContentView(R.layout.lay_create_movie);

		mContext = this;

		// Must run before any filter is used, because Utils.filterIndex, thumbName and the filter
		// thumbnails all index fList in the order built here.
		addFilters();

		// One GPUImage instance is shared by the preview, the filter thumbnails and the rendering
		// in createScaledImage.
		mGpuImage = new GPUImage(mContext);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// Screen size in pixels; it serves as the decode size for frame images and as the default
		// FramePointSet size when a dimen.txt file cannot be read.
		Utils.width=metrics.widthPixels;
		Utils.height=metrics.heightPixels;

		flRec = (FrameLayout) findViewById(R.id.flRecycle);

		initImageLoader();
		FindByID();
		slide_out = AnimationUtils.loadAnimation(mContext,
				R.anim.slide_top_out);
		slide_out.setAnimationListener(outListener);
		
		// The first numbered slide is shown as a still picture until playback starts.
		String firstfilepath=Environment.getExternalStorageDirectory().getPath() + "/"+ getResources().getString(R.string.app_folder_name)+"/" + "/"+"slide_00001.jpg";
		File ffile=new File(firstfilepath);
		if(ffile.exists())
			slide_0.setImageBitmap(BitmapFactory.decodeFile(ffile.getAbsolutePath()));

		// Square side that setOfflineFrame scales dimen.txt percentages against; on a 1080 px wide
		// screen 1080 * 15 / 480 is 33, so frameWidth is 1047.
		frameWidth = Utils.width - (Utils.width * 15 / 480);

		// Kept in a field so that onclickFilterList can cancel it and onlistLoaded and
		// doInBackground can stop adding items once it is cancelled.
		framesHsTask = new addFrameThumbToHs();
		framesHsTask.execute();

		recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		layoutManager.scrollToPosition(0);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setHasFixedSize(false);

		// The media query runs off the UI thread; isMusicLoading stays true until the adapter is
		// attached, and onclickbtnAddMusic refuses to open the list until then.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... voids) {
				// getMusic is handed VideoMakerMain.this, whose managedQuery runs on this
				// background thread.
				isMusicLoading = true;
				mAdapter = new RecyclerMusicAdapter(VideoMakerMain.this, getMusic());
				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				super.onPostExecute(aVoid);
				isMusicLoading = false;
				recyclerView.setAdapter(mAdapter);
			}
		}.execute();


		/*****ad Show*****/
		iad = new InterstitialAd(this);
		iad.setAdUnitId(getString(R.string.full));

		AdRequest adRequest = new AdRequest.Builder().build();
		iad.loadAd(adRequest);
		// onAdLoaded shows the ad immediately, so it appears as soon as the request completes
		// while the listener is still set.
		iad.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				if (iad.isLoaded())
					iad.show();
			}

		});
	}

	/**
	 * Starts true so a tap on the music button before the background task finishes only shows a
	 * toast.
	 */
	private boolean isMusicLoading=true;
	/**
	 * Queries MediaStore audio sorted by lower-cased title and keeps entries whose display name
	 * extension contains mp3 or m4a; each MusicModel gets the display name (column 0) and the file
	 * path (column 1).
	 */
	private ArrayList<MusicModel> getMusic()
	{

		ArrayList<MusicModel> list=new ArrayList<MusicModel>();
		Cursor mCursor = managedQuery(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] {
						MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.DATA }, null,
				null, "LOWER(title) ASC");

		// An empty cursor fails moveToFirst, so an empty list is returned.
		if (mCursor.moveToFirst()) {
			do {

				String pathName = mCursor.getString(0);

				String extension = getFileExt(pathName);
				if (extension.contains("mp3")|| extension.contains("m4a")) {
					list.add(new MusicModel(pathName,mCursor.getString(1)));
				}

			} while (mCursor.moveToNext());
		}
		return list;
	}

	/**
	 * Returns the text after the last dot when the input is longer than three characters, so
	 * "song.mp3" gives "mp3"; without a dot lastIndexOf gives -1 and the whole string comes back,
	 * and a null input makes length() throw inside the try so null is returned.
	 */
	public static String getFileExt(String url) {
		try {
			if (url.length() > 3) {
				url = url.substring(url.lastIndexOf(".") + 1, url.length());
			}
		} catch (Exception e) {
		}
		return url;
	}

	/**
	 * Binds every view and click listener; it must run after setContentView, and before the frame
	 * task, because later handlers use these fields.
	 */
	private void FindByID() {

		time2sec = (Button) findViewById(R.id.btn2sec);
		time4sec = (Button) findViewById(R.id.btn4sec);
		customTime = (Button) findViewById(R.id.btnCustom);

		time2sec.setTypeface(Utils.tf);
		time4sec.setTypeface(Utils.tf);
		customTime.setTypeface(Utils.tf);
		
		slide_0 = (ImageView) findViewById(R.id.slide_1);
		slide_frame = (ImageView) findViewById(R.id.slide_frame);
		// When the screen was opened with a downloaded frame, that folder's frame.png is shown at
		// once as a screen-width square.
		if(Utils.isFromOnlineFrame){
			slide_frame
				.setImageBitmap(BitmapCompression.getResizedBitmap(BitmapFactory.decodeFile(Utils.onlineFramePath+"/frame.png"), Utils.width, Utils.width));
		}
		slidePlay = (Button) findViewById(R.id.btnPlay);
		slide_0.setOnClickListener(onclickPlaySlide);
		slidePlay.setOnClickListener(onclickPlaySlide);
		flPreview = (FrameLayout) findViewById(R.id.flPreview);

		recordButton = (Button) findViewById(R.id.RecordButton);
		recordButton.setOnClickListener(onclickBtnCreate);

		selectmusic = (Button) findViewById(R.id.selectmusic);
		selectmusic.setOnClickListener(onclickbtnAddMusic);
		
		tvMusicTrackName = (TextView) findViewById(R.id.tvMusicTrackName);
		tvTrackDuration = (TextView) findViewById(R.id.tvTrackDuration);
		llSelectedMusic = (RelativeLayout) findViewById(R.id.llSelctedMusic);
		btnCloseMusic = (Button) findViewById(R.id.btnCloseMusic);
		btnCloseMusic.setOnClickListener(onclickclosemusic);

		btnBack = (Button) findViewById(R.id.btnCreateBack);
		btnBack.setOnClickListener(onclickbtnback);

		btnFilter = (Button) findViewById(R.id.btnFilter);
		btnFilter.setOnClickListener(onclickFilterList);

		btnFrame = (Button) findViewById(R.id.btnFrame);
		btnFrame.setOnClickListener(onclickFrameList);

		btnSecond = (Button) findViewById(R.id.btnSecond);
		btnSecond.setOnClickListener(onclickSecond);

		llHsList = (LinearLayout) findViewById(R.id.llhsList);
		HsList = (HorizontalScrollView) findViewById(R.id.hsFilterList);

		llFrameList = (LinearLayout) findViewById(R.id.llFrameList);
		HsFrameList = (HorizontalScrollView) findViewById(R.id.hsFrameList);
		seekMusic = (SeekBar) findViewById(R.id.sbMusic);

		seekMusic.setOnSeekBarChangeListener(this);

		tvStartVideo=(TextView)findViewById(R.id.tvStartVideo);
		tvEndVideo=(TextView)findViewById(R.id.tvEndVideo);
		llSeek = (LinearLayout) findViewById(R.id.llSeekbar);
		tvseekUserSec = (TextView) findViewById(R.id.tvSeekUserSec);

		// Each preset button sets usersec, marks itself pressed, marks the others unpressed and
		// resets the custom label.
		time2sec.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				usersec = "2";
				time2sec.setBackgroundResource(R.drawable.time_button_presed);
				time4sec.setBackgroundResource(R.drawable.time_button_unpresed);
				customTime.setBackgroundResource(R.drawable.time_button_unpresed);

				customTime.setText("Custom");
			}
		});

		time4sec.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				usersec = "4";
				time4sec.setBackgroundResource(R.drawable.time_button_presed);
				time2sec.setBackgroundResource(R.drawable.time_button_unpresed);
				customTime.setBackgroundResource(R.drawable.time_button_unpresed);

				customTime.setText("Custom");
			}
		});

		// The custom button opens a full-screen dialog whose Done button accepts only a positive
		// number of seconds.
		customTime.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				time4sec.setBackgroundResource(R.drawable.time_button_unpresed);
				time2sec.setBackgroundResource(R.drawable.time_button_unpresed);
				customTime
						.setBackgroundResource(R.drawable.time_button_presed);

				customTime.setText("Custom");

				// A translucent full-screen theme lets the dialog sit over the preview.
				final Dialog d = new Dialog(mContext,
						android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

				View v = getLayoutInflater().inflate(
						R.layout.custom_time_layout, null);

				d.setContentView(v);
				TextView tvHeader = (TextView) v.findViewById(R.id.textView1);
				tvHeader.setTypeface(Utils.tf);

				final EditText et1 = (EditText) v.findViewById(R.id.editText1);

				final Button btnCancel = (Button) v
						.findViewById(R.id.btnCancel);
				final Button btnDone = (Button) v.findViewById(R.id.btnDone);
				
				btnCancel.setTypeface(Utils.tf);
				btnDone.setTypeface(Utils.tf);
				
				btnCancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {

						// Cancel leaves usersec unchanged and shows it on the button, so after
						// choosing 4 seconds earlier the label reads "4 Sec".
						customTime.setText(usersec + " Sec");

						d.dismiss();

					}
				});

				btnDone.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {

						// A number of seconds above zero, such as 3, 2.5 or .5
						if (et1.getText().toString().matches("\\d+\\.?\\d*|\\.\\d+")
								&& Float.parseFloat(et1.getText().toString()) > 0) {

							// The typed text is stored as entered, so "2.5" reaches animate as
							// 2500 ms and the slideshow utility as "2.5".
							customTime.setText(et1.getText().toString() + " Sec");
							usersec = et1.getText().toString();
							d.dismiss();
						} else {
							Toast.makeText(mContext,
									"Please Enter Value First", Toast.LENGTH_LONG)
									.show();
						}
					}
				});

				d.show();

			}
		});

	}
	/**
	 * True once the filter list has been opened, so addThumbToHs runs only on the first visit; the
	 * music, frame and seconds tabs reset it.
	 */
	private boolean isFilterClicked;
	View.OnClickListener onclickbtnback = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Leaving is blocked while a video is being built, since the render tasks still use
			// this activity's views and fields.
			if (!isProcessing) {
				onBackPressed();
			}
		}
	};

	/**
	 * Toggles preview playback: a running preview is paused, a stopped one starts at slide 0
	 * together with the music.
	 */
	View.OnClickListener onclickPlaySlide = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			try {
				isBackFromMusic = false;

				// Passing lastImageIndex equal to itself takes animate's redraw branch, so the
				// next slide is shown and nothing further is scheduled; the player position is
				// saved before pausing.
				if (isPlay) {
					if (bArr.size() > 0) {
						slidePlay.setVisibility(View.VISIBLE);
						animate(slide_0, lastImageIndex, false);
						if (mp != null && mp.isPlaying()) {
							currentSeek = mp.getCurrentPosition();
							mp.pause();
						}
					}
				} else {
					
					// If nothing was decoded yet, for example when onResume found no slides, the
					// slides are read from disk now.
					if (bArr.size() <= 0)
						getSelectionListtoDisplay();

					if (bArr.size() > 0) {
						slidePlay.setVisibility(View.GONE);
						slide_0.setImageBitmap(bArr.get(0));
						// lastImageIndex is normally -1 here, so index 0 differs from it and
						// animate's end handler keeps advancing through bArr.
						animate(slide_0, lastImageIndex + 1, false);
						if (mp != null)
							mp.start();
					} else {
						// No slide files were found in the app folder, so playback cannot start.
						Toast.makeText(getApplicationContext(), "image copy failed", Toast.LENGTH_SHORT).show();
					}
				}

				// Flipped after either branch, so the next tap does the opposite action.
				isPlay = !isPlay;

			} catch (Exception e) {
			}

		}
	};

	/**
	 * Hides the filter strip, seek panel and selected-track row so only one bottom panel shows at
	 * a time.
	 */
	private void hideAllHS(){
		llHsList.setVisibility(View.GONE);
		llSeek.setVisibility(View.GONE);
		llSelectedMusic.setVisibility(View.GONE);
	}
	/**
	 * Toggles the music list; while the MediaStore query is still running it only shows a toast.
	 */
	View.OnClickListener onclickbtnAddMusic = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			isFilterClicked=false;
			// The list adapter does not exist until the background task in onCreate finishes.
			if(isMusicLoading)
				Toast.makeText(mContext,"Music list is loading..try again afater some seconds",Toast.LENGTH_LONG).show();
			else{
			btnFrame.setClickable(true);
			try{
				if(mp!=null)
					mp.pause();
				// Any running preview is stopped and reset to slide 0 before the list appears.
				lastImageIndex = -1;
				animate(slide_0, lastImageIndex, false);
				slidePlay.setVisibility(View.VISIBLE);
				isPlay=false;	
			}catch(Exception e){
			}
			// The list slides in when it is hidden, and slides out and hides once outListener
			// fires.
			if (flRec.getVisibility() != View.VISIBLE) {

				resetBottomClick();
				selectmusic.setBackgroundResource(R.drawable.movie_addmusic_presed);
				hideAllHS();
				mAdapter.notifyDataSetChanged();
				flRec.setVisibility(View.VISIBLE);
			recyclerView.setAdapter(mAdapter);
				recyclerView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.slide_top_in));
				if(isMusicLoading){
					ArrayList<MusicModel> tlist=new ArrayList<MusicModel>();
					tlist.add(new MusicModel("",""));
					recyclerView.setAdapter(new RecyclerMusicAdapter(mContext,tlist));
				}
			} else {
				selectmusic.setBackgroundResource(R.drawable.movie_addmusic_unpresed);
				
				// slide_out ends in outListener, which hides flRec; the view stays visible until
				// the animation finishes.
				recyclerView.startAnimation(slide_out);
			
			}
			}
		}
	};

	/**
	 * Shows the filter strip, stops the preview and music, and builds the filter thumbnails the
	 * first time.
	 */
	View.OnClickListener onclickFilterList = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			btnFrame.setClickable(true);
			// Cancelling makes the frame task and onlistLoaded stop adding frame thumbnails;
			// onclickFrameList rebuilds them only if none were added.
			framesHsTask.cancel(true);
			HsFrameList.setVisibility(View.GONE);
			HsList.setVisibility(View.VISIBLE);
			llSeek.setVisibility(View.GONE);
			llHsList.setVisibility(View.VISIBLE);

			lastImageIndex = -1;
			flRec.setVisibility(View.GONE);
			llSelectedMusic.setVisibility(View.GONE);

			animate(slide_0, lastImageIndex, false);
			slidePlay.setVisibility(View.VISIBLE);
			isPlay=false;
			if(mp!=null){
				mp.pause();
				// The player returns to the chosen start point, so the next play starts where the
				// seek bar says.
				mp.seekTo(seekTime);
			}
			resetBottomClick();
			btnFilter.setBackgroundResource(R.drawable.filter_presed);

			// Thumbnails are built once; the Default thumb from addDefaultThumb makes the child
			// count non-zero afterwards.
			if(!isFilterClicked && llHsList.getChildCount()<1)
				new addThumbToHs().execute();

			isFilterClicked=true;
		}
	};

	/**
	 * Shows the frame strip, stops the preview and rebuilds the frame thumbnails if the strip is
	 * empty.
	 */
	View.OnClickListener onclickFrameList = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The frame button stays unclickable until the music, filter or seconds tab makes it
			// clickable again, so repeated taps cannot start a second frame task.
			v.setClickable(false);
			HsFrameList.setVisibility(View.VISIBLE);
			HsList.setVisibility(View.GONE);
			flRec.setVisibility(View.GONE);
			llSeek.setVisibility(View.GONE);
			llSelectedMusic.setVisibility(View.GONE);

			lastImageIndex = -1;
			animate(slide_0, lastImageIndex, false);
			slidePlay.setVisibility(View.VISIBLE);
			isPlay=false;
			
			if(mp!=null){
				mp.pause();
				mp.seekTo(seekTime);
			}
			
			resetBottomClick();
			isFilterClicked=false;
			btnFrame.setBackgroundResource(R.drawable.frame_presed);
			HsList.setVisibility(View.GONE);
			HsFrameList.setVisibility(View.VISIBLE);
			// An empty strip means the earlier task was cancelled before any thumbnail was added,
			// so a fresh task replaces it.
			if(llFrameList.getChildCount()<1){
				framesHsTask = new addFrameThumbToHs();
				framesHsTask.execute();
			}
		}
	};

	/**
	 * Shows the seek bar panel for choosing the music start point and stops the preview.
	 */
	View.OnClickListener onclickSecond = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			isFilterClicked=false;
			HsList.setVisibility(View.GONE);
			btnFrame.setClickable(true);
			llSeek.setVisibility(View.VISIBLE);
			llSelectedMusic.setVisibility(View.GONE);
			flRec.setVisibility(View.GONE);

			lastImageIndex = -1;
			animate(slide_0, lastImageIndex, false);
			slidePlay.setVisibility(View.VISIBLE);
			isPlay=false;
			
			if(mp!=null){
				mp.pause();
				mp.seekTo(seekTime);
			}
			resetBottomClick();

			btnSecond.setBackgroundResource(R.drawable.second_presed);
		}
	};

	/**
	 * Removes the chosen track: the player is released and musicFile cleared, so CreateMusic skips
	 * trimming and ProcessVideo builds a silent video.
	 */
	Button.OnClickListener onclickclosemusic = new Button.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			lastImageIndex = -1;
			Utils.audioSelected=-1;
			animate(slide_0, lastImageIndex, false);
			slidePlay.setVisibility(View.VISIBLE);
			isPlay=false;
			if(mp!=null){
				mp.stop();
				mp.release();
			}
			mp=null;
			// CreateMusic checks this field, so clearing it skips the trimming step.
			musicFile=null;
			llSelectedMusic.setVisibility(View.GONE);
			selectmusic.setVisibility(View.VISIBLE);
			// ProcessVideo reads this flag to choose between slidewithmusic and slidenomusic.
			PreferenceManager.setisMusic(false);
		}
	};

	/**
	 * Finds the tapped thumbnail's position in ivFilterEffect, highlights it and sets the filter
	 * used by preview and rendering.
	 */
	View.OnClickListener onclickFilterApply = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {

			// ivFilterEffect and hsViewsFilterList are filled in the same order, so position i is
			// the same thumbnail in both.
			for (int i = 0; i < ivFilterEffect.size(); i++) {
				if (v == ivFilterEffect.get(i)) {
					selectedFilter = i;
					for (int j = 0; j < hsViewsFilterList.size(); j++) {
						if (j == selectedFilter) {
							hsViewsFilterList.get(j).setBackgroundResource(R.drawable.selected_frame);
						} else {
							hsViewsFilterList.get(j).setBackgroundResource(R.drawable.filter_border);
						}
					}

					// Position 0 is the Default thumb from addDefaultThumb, which means no filter.
					if (i == 0) {
						Utils.filterIndex=-1;
						if(mp!=null){
							mp.pause();
							mp.seekTo(seekTime);
						}
						lastImageIndex = -1;
						animate(slide_0, lastImageIndex, false);
						slidePlay.setVisibility(View.VISIBLE);
						isPlay=false;
					} else {
						if(mp!=null){
							mp.pause();
							mp.seekTo(seekTime);
						}
						// Filter thumbs follow Default, so position i maps to fList[i - 1];
						// tapping position 2 selects fList[1], the Amaro filter.
						Utils.filterIndex=i-1;
						lastImageIndex = -1;
						animate(slide_0, lastImageIndex, false);
						slidePlay.setVisibility(View.VISIBLE);
						isPlay=false;
					}
					break;
				}
			}

		}

	};

	/**
	 * Applies the tapped frame: position i in ivThumbEffect is also the index into list, and
	 * Utils.framePosition records it for rendering.
	 */
	View.OnClickListener onclickFrameApply = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {
			for (int i = 0; i < ivThumbEffect.size(); i++) {
				if (v == ivThumbEffect.get(i)) {
					selectedFrame = i;
					for (int j = 0; j < hsViewsList.size(); j++) {
						if (j == selectedFrame) {
							hsViewsList.get(j).setBackgroundResource(R.drawable.selected_frame);
						} else {
							hsViewsList.get(j).setBackgroundResource(R.drawable.filter_border);
						}
					}

					// Preview and music are stopped first so the new layout is applied to a still
					// image.
					if(mp!=null){
						mp.pause();
						mp.seekTo(seekTime);
					}

					lastImageIndex = -1;
					animate(slide_0, lastImageIndex, false);
					slidePlay.setVisibility(View.VISIBLE);
					isPlay=false;
					
					
					// Position 0 removes the frame, returning slide_0 to full size with FIT_CENTER
					// and clearing the overlay.
					if (i == 0) {
						Utils.framePosition=-1;
						FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.MATCH_PARENT);
						slide_0.setLayoutParams(params);
						slide_0.setScaleType(ScaleType.FIT_CENTER);
						slide_frame.setImageBitmap(null);
					} else {

						Utils.framePosition = i;
						final HsItem item = list.get(i);
							if (item.isAvailable) {

								// The live preview size is the box mapFrame scales into; for a
								// 1000 x 1000 preview and framePosition 2 it returns left 150, top
								// 250, width 750, height 550.
								int layoutwidth = flPreview.getWidth();
								int layoutheight = flPreview.getHeight();

								// null from mapFrame means the slide fills the whole preview
								// instead of a cut-out.
								FramePointSet point=mapFrame(layoutwidth, layoutheight);

								if (point == null) {
									FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
											LayoutParams.MATCH_PARENT,
											LayoutParams.MATCH_PARENT);
									slide_0.setLayoutParams(params);
									slide_0.setScaleType(ScaleType.FIT_CENTER);
								} else {

									FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
											point.width, point.height);
									params.setMargins(point.left, point.top, 0, 0);
									slide_0.setLayoutParams(params);
									slide_0.setScaleType(ScaleType.FIT_XY);
								}

								// Asset frames decode from assets; a path that is not an asset
								// throws IOException and setOfflineFrame reads the downloaded
								// folder instead.
								try {
									slide_frame
											.setImageBitmap(BitmapCompression
													.decodeSampledBitmapFromAssets(
															VideoMakerMain.mContext,
															item.path.replace(
																	"assets://", ""),
															Utils.width, Utils.width));
								} catch (IOException e) {
									setOfflineFrame();
								}

							} else {
								// A frame not yet on the device is downloaded by folder, the thumb
								// file name removed from its path; this activity is the listener,
								// and onDownloadCompleted applies the frame.
								new DownloadData(VideoMakerMain.this, item.path
										.replace("/thumb.png", "")).execute();
							}
					}
					break;
				}
			}
		}
	};

	ProgressDialog pd = null;
	/**
	 * Starts rendering: stops the preview, shows a blocking progress dialog and runs ProcessImage,
	 * which chains into CreateMusic and ProcessVideo.
	 */
	View.OnClickListener onclickBtnCreate = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			lastImageIndex = -1;
			animate(slide_0, lastImageIndex, false);
			slidePlay.setVisibility(View.VISIBLE);
			isPlay=false;
			pd = new ProgressDialog(mContext);
			pd.setTitle("Please Wait...");
			pd.setMessage("Creating Video..");
			// The dialog cannot be dismissed by the user; the posted runnable closes it when the
			// video is done.
			pd.setCancelable(false);
			pd.show();
			try {
				isProcessing = true;
				if (mp != null)
					mp.pause();
			} catch (Exception e) {
			}
			// Preview bitmaps are dropped to free memory before full-size slides are decoded.
			if (bArr != null && bArr.size() > 0)
				bArr.clear();
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			// The screen width becomes the side of the square canvas in createScaledImage and the
			// decode target in ProcessImage.
			screenheight = metrics.heightPixels;
			screenwidth = metrics.widthPixels;
			// ProcessImage runs first because CreateMusic and ProcessVideo start only from the
			// previous task's onPostExecute.
			new ProcessImage().execute();
		}
	};

	/**
	 * Set by ProcessVideo to the output path and read by runnable to open the viewer.
	 */
	String videoname = "";

	/**
	 * Posted two seconds after ProcessVideo finishes: closes the dialog, opens VideoViewActivity
	 * on the new file with the back stack cleared, then ends the process with System.exit.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if (pd != null && pd.isShowing())
				pd.dismiss();
			Toast.makeText(mContext, "Video Created...", Toast.LENGTH_LONG).show();
			handler.removeCallbacks(runnable);
			Intent in = new Intent(mContext,
					VideoViewActivity.class);
			in.putExtra("videourl", videoname);
			in.putExtra("fromList", true);
			in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(in);
			System.exit(0);
		}
	};
	String[] names;

	/**
	 * Lays out the downloaded frame at selectedFrame: the overlay image is decoded and the slide
	 * is placed inside the frame's insets, read from dimen.txt in the frame's folder.
	 */
	private void setOfflineFrame() {
		HsItem item = list.get(selectedFrame);
			
		// Called from the frame task's background thread, so view changes are posted to the UI
		// thread.
		runOnUiThread( new Runnable() {
			
			@Override
			public void run() {
				
				Log.d("word", "Utils w: "+Utils.width);
				// Replacing "thumb" with "frame" and dropping the file: scheme turns a list path
				// into the local frame.png path.
				Bitmap bmp=BitmapCompression.decodeSampledBitmapFromLocal(mContext, item.path.replace("file:", "").replace("thumb", "frame"), Utils.width, Utils.width);
				slide_frame.setImageBitmap(bmp);
			}
		});
		
			// dimen.txt sits beside frame.png in the same folder.
			File dirPath = new File(item.path);
			File parent = dirPath.getParentFile();

			String textFilePath = parent.getPath() + "/dimen.txt";
			// The path still carries the file: scheme from the list entry, which FileInputStream
			// cannot open, so it is removed.
			textFilePath = textFilePath.replace("file:", "");

			FramePointSet fps=new FramePointSet();
			fps.left=0;
			fps.top=0;
			fps.width=Utils.width;
			fps.height=Utils.height;
			Log.d("word", "fps w: "+Utils.width);

			try {
				BufferedReader br = new BufferedReader(new InputStreamReader(
						new FileInputStream(textFilePath)));
				// The first line holds left, top, right and bottom insets as percentages of the
				// frame square.
				int[] values = toIntArray(br.readLine());

				Log.d("word", "flpreview width: " +flPreview.getHeight());

				// With frameWidth 1047 and "10 20 10 20" this gives left 104, top 209, right 104
				// and bottom 209, so the slide is 839 x 629.
				fps.left=(frameWidth*values[0])/100;
				fps.top=(frameWidth * values[1]) / 100;

				int right = (frameWidth * values[2]) / 100;
				int bottom = (frameWidth * values[3]) / 100;

				fps.width = frameWidth - (fps.left + right);
				fps.height = frameWidth - (fps.top + bottom);
				Log.d("word", "fps w: "+fps.width);
				br.close();

			} catch (FileNotFoundException notFoundEx) {
				notFoundEx.printStackTrace();
			} catch (IOException ioEx) {
				ioEx.printStackTrace();
			}

			// If dimen.txt is missing the defaults remain, so the slide covers the full screen
			// size at 0,0.
			final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					fps.width, fps.height);
			params.setMargins(fps.left, fps.top, 0, 0);
			runOnUiThread( new Runnable() {
				
				@Override
				public void run() {
					slide_0.setLayoutParams(params);
					slide_0.setScaleType(ScaleType.FIT_XY);
				}
			});
			
		}

	/**
	 * Called when a frame download completes. It marks the list entry at Utils.framePosition as
	 * available and points it at the local frame.png, so later taps skip the download. Insets here
	 * are scaled against the live preview size instead of a square.
	 */
	private void setOfflineFrame(String destPath) {
		// The download path may contain "/file:", which is removed to get a plain directory.
		destPath = destPath.replace("/file:", "");
		String framePath = destPath + "/frame.png";
		String textFilePath = destPath + "/dimen.txt";
		// Utils.framePosition was set by onclickFrameApply before the download began, so it still
		// points at the downloaded item.
		HsItem item = list.get(Utils.framePosition);
		item.isAvailable = true;
		item.path = framePath;
		
		// Runs from onDownloadCompleted and updates views directly, unlike the no-argument
		// version.
		slide_frame.setImageBitmap(BitmapCompression.decodeSampledBitmapFromLocal(mContext, framePath, Utils.width, Utils.width));

		FramePointSet fps=new FramePointSet();
		fps.left=0;
		fps.top=0;
		fps.width=Utils.width;
		fps.height=Utils.height;
		

		
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(textFilePath)));
		
			int[] values = toIntArray(br.readLine());
			// With a 1000 x 800 preview and "10 20 10 20" this gives left 100, top 160, right 100,
			// bottom 160, so the slide is 800 x 480.
			fps.left=(flPreview.getWidth()*values[0])/100;
			fps.top=(flPreview.getHeight() * values[1]) / 100;

			int right = (flPreview.getWidth() * values[2]) / 100;
			int bottom = (flPreview.getHeight() * values[3]) / 100;

			fps.width = flPreview.getWidth() - (fps.left + right);
			fps.height = flPreview.getHeight() - (fps.top + bottom);
			
			br.close();

		} catch (FileNotFoundException notFoundEx) {
			notFoundEx.printStackTrace();
		} catch (IOException ioEx) {
			ioEx.printStackTrace();
		}

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				fps.width, fps.height);
		params.setMargins(fps.left, fps.top, 0, 0);
		slide_0.setLayoutParams(params);
		slide_0.setScaleType(ScaleType.FIT_XY);
	}

	/**
	 * Parses whitespace-separated integers; anything that is not a number becomes -1.
	 */
	public int[] toIntArray(String fileData) {
		// The split is on single whitespace characters, so "10 20  10 20" with a double space
		// yields an empty token, parsed as -1, and five values.
		String[] stringValues = fileData.split("\\s");
		int[] values = new int[stringValues.length];
		for (int i = 0; i < stringValues.length; i++) {
			try {
				values[i] = Integer.parseInt(stringValues[i]);
			} catch (NumberFormatException nFE) {
				values[i] = -1;
			}
		}
		return values;
	}

	/**
	 * Tappable thumbnail containers in list order; the click handlers find the tapped view's index
	 * here.
	 */
	ArrayList<LinearLayout> ivFilterEffect;
	ArrayList<LinearLayout> ivThumbEffect;
	
	/**
	 * Fills fileList with the absolute paths of slide_00 files in the folder in name order,
	 * skipping slide_00000.jpg; a missing or unreadable folder leaves the list empty.
	 */
	private void getFileList(String tmppath) {
		fileList = new ArrayList<String>();
		File appimages = new File(tmppath);
		if (appimages.exists()) {
			File[] files = appimages.listFiles(new MyFileNameFilter());
			if (files != null) {
				// Zero-padded names make the path sort match slide order, so slide_00002 comes
				// before slide_00010.
				Arrays.sort(files);
				int fileslength = files.length;
				if (fileslength > 0) {
					for (int i = 0; i < fileslength; i++) {
						if (files[i].getName().equals("slide_00000.jpg")) {
						} else {
							fileList.add(files[i].getAbsolutePath());
						}
					}
				}
			}
		}
	}
	/**
	 * True while filter thumbnails are being built; response ignores bitmaps when false, and the
	 * frame task sets it false.
	 */
	private boolean addEffectThumbsAsync;
	GPUImage mGpuImage;
	/**
	 * Filled once by addFilters; Utils.filterIndex indexes it directly.
	 */
	List<GPUImageFilter> fList=new ArrayList<GPUImageFilter>();
	

	/**
	 * Composes one output slide from Utils.bitmap on a screenwidth square filled black or white:
	 * optionally filtered, then either centred or scaled into the frame's cut-out, with the frame
	 * image drawn last over the whole square.
	 */
	private Bitmap createScaledImage(boolean isframe, boolean isfilter) {

		Paint colorPaint = new Paint();

		// Any stored color other than black gives a white background.
		if (PreferenceManager.getBackColor() == Color.BLACK) {
			colorPaint.setColor(Color.BLACK);
		} else {
			colorPaint.setColor(Color.WHITE);
		}

		// The canvas is square, screenwidth on each side, whatever the screen height.
		Bitmap overlay = Bitmap.createBitmap(screenwidth, screenwidth,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(overlay);
		canvas.drawRect(0, 0, screenwidth, screenwidth, colorPaint);
		FramePointSet point = null;

		HsItem item=null;
		if (isframe) {
			item = list.get(Utils.framePosition);
		
			// Downloaded frames live under the app's files directory, whose path contains the
			// package name; those read insets from dimen.txt, others use the built-in table in
			// mapFrame.
			if (item.path.contains(getPackageName())) {

				point = getOfflineFramePoint(item);

			} else {

				// Built-in frames are mapped onto the output square, not onto the preview size.
				point = mapFrame(screenwidth,screenwidth);

			}

		}

		// The filter is applied to Utils.bitmap before placement, so the frame overlay itself
		// stays unfiltered.
		if (isfilter && isframe) {

			mGpuImage.setFilter(fList.get(Utils.filterIndex));
			mGpuImage.setImage(Utils.bitmap);
			Utils.bitmap = mGpuImage.getBitmapWithFilterApplied();

			// Frames without a cut-out centre the resized slide like the no-frame case, then draw
			// the frame on top.
			if (point == null) {
				Bitmap resized= BitmapCompression.getResizedBitmap(Utils.bitmap);
				int x = (canvas.getWidth() / 2) - (resized.getWidth() / 2);
				int y = (canvas.getHeight() / 2) - (resized.getHeight() / 2);
				canvas.drawBitmap(resized, x, y, null);
				
			} else {
				canvas.drawBitmap(Bitmap.createScaledBitmap(Utils.bitmap, point.width,point.height, false),point.left,point.top, null);

			}
			// The frame is tried as an asset first; a downloaded frame's path is not an asset, so
			// IOException switches to reading frame.png from local storage.
			try {
				canvas.drawBitmap(
						Bitmap.createScaledBitmap(BitmapCompression.decodeSampledBitmapFromAssets(
								VideoMakerMain.mContext,
								item.path.replace("assets://", ""), Utils.width, Utils.width),
								screenwidth, screenwidth, false), 0, 0, null);
			} catch (IOException e) {
				canvas.drawBitmap(
						Bitmap.createScaledBitmap(BitmapCompression.decodeSampledBitmapFromLocal(
								VideoMakerMain.mContext,item.path.replace("thumb", "frame")
										.replace("file://", ""), Utils.width, Utils.width),
								screenwidth, screenwidth, false), 0, 0, null);

			}

		} else if (isfilter) {
			mGpuImage.setFilter(fList.get(Utils.filterIndex));
			mGpuImage.setImage(Utils.bitmap);
			Utils.bitmap = mGpuImage.getBitmapWithFilterApplied();
			Bitmap resized= BitmapCompression.getResizedBitmap(Utils.bitmap);
			int x = (canvas.getWidth() / 2) - (resized.getWidth() / 2);
			int y = (canvas.getHeight() / 2) - (resized.getHeight() / 2);
			canvas.drawBitmap(resized, x, y, null);

		} else if (isframe) {
			
			 if (point == null) {
				 Bitmap resized= BitmapCompression.getResizedBitmap(Utils.bitmap);
				 int x = (canvas.getWidth() / 2) - (resized.getWidth() / 2);
				 int y = (canvas.getHeight() / 2) - (resized.getHeight() / 2);
				 canvas.drawBitmap(resized, x, y, null); 
	
			} else {
				canvas.drawBitmap(Bitmap.createScaledBitmap(Utils.bitmap, point.width,point.height, false),point.left,point.top, null);
			}
			try {
				canvas.drawBitmap(Bitmap		.createScaledBitmap(BitmapCompression.decodeSampledBitmapFromAssets(
										VideoMakerMain.mContext,
										item.path.replace("assets://", ""), Utils.width, Utils.width),
										screenwidth, screenwidth, false), 0, 0, null);
			} catch (IOException e) {
				canvas.drawBitmap(
						Bitmap.createScaledBitmap(BitmapCompression.decodeSampledBitmapFromLocal(
								VideoMakerMain.mContext,item.path
										.replace("thumb", "frame").replace("file://", ""), Utils.width, Utils.width),
								screenwidth, screenwidth, false), 0, 0, null);
			}

		} else {
			Bitmap resized= BitmapCompression.getResizedBitmap(Utils.bitmap);
			int x = (canvas.getWidth() / 2) - (resized.getWidth() / 2);
			int y = (canvas.getHeight() / 2) - (resized.getHeight() / 2);
			canvas.drawBitmap(resized, x, y, null);
			
		}

		return overlay;
	}

	/**
	 * Computes the cut-out of a downloaded frame against a Utils.width square from the four
	 * percentages in its dimen.txt.
	 */
	private FramePointSet getOfflineFramePoint(HsItem item) {
		File dirPath = new File(item.path);
		File parent = dirPath.getParentFile();
		String textFilePath = parent.getPath() + "/dimen.txt";
		
		FramePointSet point =new FramePointSet();
		point.left=0;
		point.top=0;
		point.width=Utils.width;
		point.height=Utils.height;

		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(
					new FileInputStream(textFilePath.replace("file:", ""))));
			int[] values = toIntArray(br.readLine());

			// With Utils.width 1080 and "10 20 10 20" this gives left 108, top 216, width 864 and
			// height 648.
			point.left=(Utils.width*values[0])/100;
			point.top=(Utils.width * values[1]) / 100;

			int right = (Utils.width * values[2]) / 100;
			int bottom = (Utils.width * values[3]) / 100;

			point.width = Utils.width - (point.left + right);
			point.height = Utils.width - (point.top + bottom);
			br.close();

		} catch (FileNotFoundException notFoundEx) {
			notFoundEx.printStackTrace();
		} catch (IOException ioEx) {
			ioEx.printStackTrace();
		}
		return point;
	}

	// Image area inside the built-in frame at Utils.framePosition, or null to fill the whole preview
	private FramePointSet mapFrame(int swidth, int sheight) {
		// Starts non-null so the cases below can fill it; cases without a cut-out replace it with
		// null.
		FramePointSet point =new FramePointSet();
		
		// Each listed case gives left, top, right and bottom insets as percentages of swidth and
		// sheight; cases 0, 3, 4, 14, 16 and any other position return null.
		switch (Utils.framePosition) {

		case 0:
			point = null;
			break;
		// Only the bottom is inset: on a 1080 x 1080 square the bottom is 108, so the slide is
		// 1080 x 972 at 0,0.
		case 1:

			point.left = 0;
			point.top = 0;

			// right and bottom are declared here and reassigned in later cases, because all cases
			// share the switch block's scope.
			int right = 0;
			int bottom = (sheight * 10 / 100);

			point.width = (swidth - (point.left + right));
			point.height = (sheight - (point.top + bottom));
			break;

		case 2:

			point.left = swidth * 15 / 100;
			point.top = sheight * 25 / 100;

			right = swidth * 10 / 100;
			bottom = sheight * 20 / 100;

			point.width = (swidth - (point.left + right));
			point.height = (sheight - (point.top + bottom));
			break;

		case 3:
			point = null;
			break;
		case 4:
			point = null;
			break;
			
		case 5:
			point.left = swidth * 20 / 100;
			point.top = sheight * 15 / 100;

			right = swidth * 20 / 100;
			bottom = sheight * 30 / 100;

			point.width = (swidth - (point.left + right));
			point.height = (sheight - (point.top + bottom));
			break;
			
		case 6:
			point.left = swidth * 5 / 100;
			point.top = sheight * 25 / 100;

			right = swidth * 30 / 100;
			bottom = sheight * 30 / 100;

			point.width = (swidth - (point.left + right));
			point.height = (sheight - (point.top + bottom));

			break;
			
		case 7:
			point.left = swidth * 5 / 100;
			point.top = sheight * 10 / 100;

			right = swidth * 5 / 100;
			bottom = sheight * 20 / 100;
			
			point.width = (swidth - (point.left + right));
			point.height = (sheight - (point.top + bottom));

			break;
			
		case 8:
			point.left = swidth * 12 / 100;
			point.top = sheight * 10 / 100;

			right = swidth * 12 / 100;
			bottom = sheight * 30 / 100;
			
			point.width = (swidth - (point.left + right));
			point.height = (sheight - (point.top + bottom));

			break;
			
		case 9:
			point.left = swidth * 17 / 100;
			point.top = sheight * 35 / 100;

			right = swidth * 17 / 100;
			bottom = sheight * 17 / 100;
			
			point.width = (swidth - (point.left + right));
			point.height = (sheight - (point.top + bottom));
			break;

		case 10:
			point.left = swidth * 20 / 100;
			point.top = sheight * 19 / 100;

			right = swidth * 5 / 100;
			bottom = sheight * 22 / 100;
			
			point.width = (swidth - (point.left + right));
			point.height = (sheight - (point.top + bottom));
			break;

		case 11:
			point.left = swidth * 5 / 100;
			point.top = sheight * 15 / 100;

			right = swidth * 5 / 100;
			bottom = sheight * 15 / 100;
			
			point.width = (swidth - (point.left + right));
			point.height = (sheight - (point.top + bottom));

			break;
			
		case 12:
			point.left = swidth * 18 / 100;
			point.top = sheight * 30 / 100;

			right = swidth * 18 / 100;
			bottom = sheight * 20 / 100;
			
			point.width = (swidth - (point.left + right));
			point.height = (sheight - (point.top + bottom));

			break;

		case 13:
			point.left = swidth * 5 / 100;
			point.top = sheight * 12 / 100;

			right = swidth * 5 / 100;
			bottom = sheight * 12 / 100;
			
			point.width = (swidth - (point.left + right));
			point.height = (sheight - (point.top + bottom));

			break;

		case 14:
			point = null;
			break;
		case 16:
			point = null;
			break;
		default :
			point = null;
			break;
		}
		return point;
	}

	/**
	 * Writes Utils.bitmap as a quality-100 JPEG named slide_ plus the five-digit position, so pos
	 * 3 gives slide_00003.jpg, in the temp folder or the app folder.
	 */
	private void saveImage(int pos, boolean isoutputpath) {

		// Find the SD Card path
		String path = Environment.getExternalStorageDirectory().getPath() + "/"
				+ getResources().getString(R.string.app_folder_name);

		File f = new File(path);

		// Nothing is written unless the app folder exists.
		if (f.exists()) {

			String outputpath = "";

			if (isoutputpath) {
				outputpath = Environment.getExternalStorageDirectory()
						.getPath()
						+ "/"
						+ getResources().getString(R.string.app_folder_name)
						+ "/temp";
			} else {
				outputpath = Environment.getExternalStorageDirectory()
						.getPath()
						+ "/"
						+ getResources().getString(R.string.app_folder_name);
			}

			File file = new File(outputpath);

			if (!file.exists()) {
				file.mkdir();
			}

			// The %05d padding keeps names in the slide_%05d.jpg pattern that ProcessVideo passes
			// to the slideshow utility.
			File file1 = new File(outputpath, "slide_"
					+ String.format(Locale.US, "%05d", pos) + ".jpg");

			File f1 = new File(path, "slide_"
					+ String.format(Locale.US, "%05d", pos) + ".jpg");

			// A same-named file in the app folder is removed before the write, whichever folder is
			// the target.
			if (f1.exists())
				f1.delete();

			try {
				FileOutputStream fos = new FileOutputStream(file1);
				Utils.bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Formats milliseconds as minutes and seconds: 125000 ms gives 2 minutes and 125 - 120 = 5
	 * seconds, so "02:05".
	 */
	public static String formatTimeUnit(long millis) throws ParseException {
		return String.format("%02d:%02d",
				TimeUnit.MILLISECONDS.toMinutes(millis),
				TimeUnit.MILLISECONDS.toSeconds(millis)
						- TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
						.toMinutes(millis)));
	}
	
	@Override
	public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
		// The seek bar max is the track duration in ms, so progress is already a millisecond start
		// point.
		seekTime = progress;
		try {
			tvStartVideo.setText(formatTimeUnit(seekTime));
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	private int filterThumbCount;
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

		// Touching the seek bar stops the preview and music so the start point can be changed.
		if (mp != null)
			mp.pause();

		lastImageIndex = -1;
		animate(slide_0, lastImageIndex, false);
		slidePlay.setVisibility(View.VISIBLE);
		isPlay=false;
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

		// Starting, seeking and pausing again leaves the player paused at the new start point.
		if (mp != null) {
			mp.start();
			mp.seekTo(seekTime);
			mp.pause();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Slides are reloaded whenever the preview list is empty; onResume already runs on the UI
		// thread, where the posted runnable runs at once.
		if (bArr.size() <= 0)
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					getSelectionListtoDisplay();
				}
			});
	}

	@Override
	protected void onDestroy() {
		// The ad listener is removed first so no ad is shown during teardown.
		if (iad != null)
			iad.setAdListener(null);

		super.onDestroy();
		
		getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// The player is stopped while playing, and released either way.
		if (mp != null) {
			if (mp.isPlaying()) {
				mp.stop();
			}
			mp.release();
			mp = null;
		}

		// The shared render bitmap is recycled; recycle errors are ignored so teardown continues.
		if (Utils.bitmap != null) {
			try {
				Utils.bitmap.recycle();
			} catch (Exception e) {
			}

		}
		if (bArr != null)
			bArr.clear();
		System.gc();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a successful result for BACK_FROM_MUSIC selects a track; other results leave the
		// current music alone.
		if (resultCode == Activity.RESULT_OK && requestCode == BACK_FROM_MUSIC) {

			isBackFromMusic = true;

			try {
				if (bArr.size() > 0) {
					animate(slide_0, lastImageIndex, true);
					slide_0.setImageBitmap(bArr.get(0));
				}
			} catch (Exception e) {
			}

			isPlay=false;
			slide_0.setVisibility(View.VISIBLE);
			slidePlay.setVisibility(View.VISIBLE);
			
			/*Music selection*/
			tvMusicTrackName.setText(""+Utils.audioName);
			tvTrackDuration.setText("Duration: "+Utils.audioDuration+"s");
			llSelectedMusic.setVisibility(View.VISIBLE);
			selectmusic.setVisibility(View.GONE);
			PreferenceManager.setisMusic(true);
			
			// The returned URI string becomes musicFile, the source for both playback and trimming
			// in loadFromFile.
			musicFile=data.getData().toString();
			try {
				// A new player is made on first use; otherwise the existing one is reset so it can
				// take a new source.
				if (mp == null) {
					mp =new MediaPlayer();
					mp.setDataSource(musicFile);
					mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
					mp.prepare();
					
				}else {
					mp.reset();
					mp.setDataSource(musicFile);
					mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
					mp.prepare();
					
				}
				// Starting, seeking to 0 and pausing leaves the player ready at the start, and its
				// duration sets the seek bar range in milliseconds.
				mp.start();
				seekMusic.setMax(mp.getDuration());
				seekMusic.setProgress(0);
				seekTime=0;
				mp.seekTo(0);
				mp.pause();
				tvStartVideo.setText("00:00");
				try {
					tvEndVideo.setText(formatTimeUnit(mp.getDuration()));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			} catch (IOException e) {
				// If the track cannot be prepared the player is released and the close handler
				// clears the selection.
				mp.release();
				mp=null;
				onclickclosemusic.onClick(btnCloseMusic);
			}
		}

	}

	/**
	 * Decodes every slide_00* file in the app folder except slide_00000.jpg into bArr, in name
	 * order.
	 */
	private void getSelectionListtoDisplay() {
		// Runs on the UI thread from onResume and onclickPlaySlide; the decode sizes follow the
		// current screen width.
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenheight = metrics.heightPixels;
		screenwidth = metrics.widthPixels;

		String tmppath = Environment.getExternalStorageDirectory().getPath()
				+ "/" + getResources().getString(R.string.app_folder_name);

		// bArr is emptied first so reloading never duplicates slides.
		if (bArr != null && bArr.size() > 0) {
			bArr.clear();
		}

		File appimages = new File(tmppath);

		if (appimages.exists()) {

			File[] files = appimages.listFiles(new MyFileNameFilter());
			if (files != null) {
				Arrays.sort(files);
				int fileslength = files.length;
				if (fileslength > 0) {

					for (int i = 0; i < fileslength; i++) {
						if (files[i].getName().equals("slide_00000.jpg")) {

						} else {

							// BitmapCompression.decodeFile receives screenwidth - 200 and
							// screenwidth as target sizes, keeping preview bitmaps smaller than
							// full slides.
							bArr.add(BitmapCompression.decodeFile(files[i],
									screenwidth - 200, screenwidth));
						}
					}
				}
			}
		}
	}

	/**
	 * Accepts names that start with slide_00 ignoring case, so "Slide_00003.JPG" passes,
	 * slide_00999 passes and slide_01000 does not.
	 */
	public static class MyFileNameFilter implements FilenameFilter {
		@Override
		public boolean accept(File dir, String name) {
			return name.toLowerCase().startsWith("slide_00");
		}
	}

	/**
	 * Hides the music list only after its slide-out animation ends, so the animation is visible.
	 */
	Animation.AnimationListener outListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			flRec.setVisibility(View.GONE);

		}
	};

	/**
	 * Shows one slide and, when advancing, schedules the next from its end handler, so playback is
	 * a chain of calls that stops at the last slide.
	 */
	private void animate(final ImageView imageView, final int imageIndex,
			final boolean forever) {

		// An empty usersec would make Float.parseFloat throw, so it falls back to two seconds. The
		// custom dialog takes numbers above zero only.
		if (usersec.equals(""))
			usersec = "2";

		// usersec "2.5" gives 2500 ms, the time each slide stays before fading out.
		float timeMillis = Float.parseFloat(usersec) * 1000;
		int timeBetween = (int) timeMillis;

		// A 0 ms fade-in and a 1 ms fade-out make each change an almost instant cut.
		int fadeInDuration = 0;
		int fadeOutDuration = 1;

		// The view is hidden until the end handler makes slide_0 visible again in the stop or
		// redraw case.
		imageView.setVisibility(View.INVISIBLE);
		
		// An index different from lastImageIndex is a step forward and shows that slide; an equal
		// index means redraw and shows the slide after it.
		if (lastImageIndex != imageIndex) {
			if (bArr.size() > 0) {
				if (Utils.filterIndex==-1)
					imageView.setImageBitmap(bArr.get(imageIndex));
				else {
					mGpuImage.setFilter(fList.get(Utils.filterIndex));
					mGpuImage.setImage(bArr.get(imageIndex));
					imageView.setImageBitmap(mGpuImage.getBitmapWithFilterApplied());
				}
					
			}
		} else {
			// Callers that reset lastImageIndex to -1 and pass -1 land here, so slide 0 is shown
			// with the current filter.
			if (bArr.size() > 0) {
				if (Utils.filterIndex==-1)
					imageView.setImageBitmap(bArr.get(imageIndex + 1));
				else {
					mGpuImage.setFilter(fList.get(Utils.filterIndex));
					mGpuImage.setImage(bArr.get(imageIndex + 1));
					imageView.setImageBitmap(mGpuImage.getBitmapWithFilterApplied());
				}
			}
		}

		// The fade-out starts after the hold time, so one slide lasts fadeInDuration + timeBetween
		// + fadeOutDuration ms.
		Animation fadeIn = new AlphaAnimation(0, 1);
		fadeIn.setInterpolator(new DecelerateInterpolator());
		fadeIn.setDuration(fadeInDuration);

		Animation fadeOut = new AlphaAnimation(1, 0);
		fadeOut.setInterpolator(new AccelerateInterpolator());
		fadeOut.setStartOffset(fadeInDuration + timeBetween);
		fadeOut.setDuration(fadeOutDuration);

		AnimationSet animation = new AnimationSet(false);
		animation.addAnimation(fadeIn);
		animation.addAnimation(fadeOut);
		animation.setRepeatCount(1);
		// The new animation replaces any animation already on the view.
		imageView.setAnimation(animation);

		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {

			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {

				// The advancing case records this slide as last and moves on while later slides
				// remain; with 5 slides, index 4 is the last step.
				if (lastImageIndex != imageIndex) {
					if (bArr.size() - 1 > imageIndex) {
						lastImageIndex = imageIndex;
						animate(imageView, imageIndex + 1, forever);
					} else {
						// After the last slide, forever restarts at slide 0; either way the state
						// below is reset to stopped.
						if (forever) {
							animate(imageView, 0, forever);
						}

						// The music stops with the slides and returns to the chosen start point.
						if (mp != null) {
							mp.pause();
							mp.seekTo(seekTime);
						}

						lastImageIndex = -1;
						isPlay=false;
						
						slide_0.setVisibility(View.VISIBLE);
						
						if (bArr.size() > 0) {
							if (Utils.filterIndex==-1)
								slide_0.setImageBitmap(bArr.get(0));
							else {
								mGpuImage.setFilter(fList.get(Utils.filterIndex));
								mGpuImage.setImage(bArr.get(0));
								slide_0.setImageBitmap(mGpuImage.getBitmapWithFilterApplied());
							}
						}
						slidePlay.setVisibility(View.VISIBLE);

					}
				} else {
					// The redraw case makes slide_0 visible and shows the slide after
					// lastImageIndex without scheduling anything.
					slide_0.setVisibility(View.VISIBLE);
					// After a music choice the preview is pinned back to slide 0.
					if (isBackFromMusic) {
						lastImageIndex = -1;
					}
					if (bArr.size() > 0) {
						if (Utils.filterIndex==-1)
							slide_0.setImageBitmap(bArr.get(lastImageIndex + 1));
						else {
							mGpuImage.setFilter(fList.get(Utils.filterIndex));
							mGpuImage.setImage(bArr.get(lastImageIndex + 1));
							slide_0.setImageBitmap(mGpuImage.getBitmapWithFilterApplied());
						}

					}
				}

			}
		});

	}

	/**
	 * Lists the asset folder and prefixes each entry with the folder, so "frame" with an entry
	 * "a.png" gives "frame/a.png".
	 */
	private String[] getNames(String path) {
		String[] coverNames = null;

		try {
			coverNames = getAssets().list(path);
		} catch (IOException e) {
			e.printStackTrace();
		}

		for (int i = 0; i < coverNames.length; i++) {
			coverNames[i] = path + "/" + coverNames[i];
		}

		return coverNames;
	}

	/**
	 * Shows every bottom button unpressed; callers then mark their own button as pressed.
	 */
	private void resetBottomClick() {

		selectmusic.setBackgroundResource(R.drawable.movie_addmusic_unpresed);
		btnFilter.setBackgroundResource(R.drawable.filter_unpresed);
		btnFrame.setBackgroundResource(R.drawable.frame_unpresed);
		btnSecond.setBackgroundResource(R.drawable.second_unpresed);

	}

	/**
	 * Deletes every .jpg in the app folder and its temp folder, then the temp folder itself, which
	 * File.delete removes only when empty.
	 */
	private void removeMusicMedia() {
		String imgpath = Environment.getExternalStorageDirectory().getPath()
				+ "/" + getResources().getString(R.string.app_folder_name);
		File appimages = new File(imgpath);
		if (appimages.exists()) {
			String jpgPattern = ".jpg";
			File[] files = appimages.listFiles();
			if (files != null) {
				for (File f : files) {
					if (f.getName().endsWith(jpgPattern)) {
						f.delete();
					}
				}
			}
		}

		String imgpathtemp = Environment.getExternalStorageDirectory()
				.getPath()
				+ "/"
				+ getResources().getString(R.string.app_folder_name)
				+ "/temp";
		appimages = new File(imgpathtemp);
		if (appimages.exists()) {
			String jpgPattern = ".jpg";
			File[] files = appimages.listFiles();
			if (files != null) {
				for (File f : files) {
					if (f.getName().endsWith(jpgPattern)) {
						f.delete();
					}
				}
			}
		}
		if (appimages.exists())
			appimages.delete();
	}

	/**
	 * Deletes the trimmed audio files, whose names start with tempmusic, from the app folder.
	 */
	private void removeOnlyMusic() {
		String imgpath = Environment.getExternalStorageDirectory().getPath()
				+ "/" + getResources().getString(R.string.app_folder_name);
		File appmusic = new File(imgpath);
		if (appmusic.exists()) {
			String musicPattern = "tempmusic";
			File[] files = appmusic.listFiles();
			if (files != null) {
				for (File f : files) {

					if (f.getName().startsWith(musicPattern)) {
						f.delete();
					}
				}
			}
		}
	}

	/**
	 * Deletes every file in the temp folder and broadcasts a media scan for each so the media
	 * store drops its entry, then removes the folder.
	 */
	private void deleteTempFile() {

		File tempDir = new File(Environment.getExternalStorageDirectory()
				.getPath()
				+ "/"
				+ getResources().getString(R.string.app_folder_name) + "/temp");

		if (tempDir.exists()) {

			File[] files = tempDir.listFiles();

			if (files != null) {
				for (File f : files) {

					f.delete();

					// From KitKat on, a scan of the file URI is sent; older versions get a media
					// mounted broadcast instead.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
						Intent mediaScanIntent = new Intent(
								Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
						Uri contentUri = Uri.fromFile(f);
						mediaScanIntent.setData(contentUri);
						sendBroadcast(mediaScanIntent);
					} else {
						sendBroadcast(new Intent(
								Intent.ACTION_MEDIA_MOUNTED,
								Uri.parse("file://" + f.getAbsolutePath())));
					}
				}
			}

			tempDir.delete();
		}
	}

	/**
	 * Renders every source slide into the temp folder as slide_00001.jpg onwards, with the
	 * selected filter and frame drawn in by createScaledImage.
	 */
	class ProcessImage extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {

			String tmppath;

			// With neither filter nor frame the slides are read from the temp folder; otherwise
			// from the app folder.
			if (Utils.filterIndex<=-1 && Utils.framePosition<=-1) {
				tmppath = Environment.getExternalStorageDirectory().getPath() + "/"
						+ getResources().getString(R.string.app_folder_name) + "/"
						+ "temp";
				getFileList(tmppath);
			} else {
				tmppath = Environment.getExternalStorageDirectory().getPath() + "/"
						+ getResources().getString(R.string.app_folder_name);
				getFileList(tmppath);
			}


			int length = fileList.size();

			for (int i = 0; i < length; i++) {
				// Two-pass decode: the first pass reads only the image bounds so inSampleSize can
				// be chosen for a screenwidth square before the real decode.
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(fileList.get(i), options);
				options.inSampleSize = BitmapCompression.calculateInSampleSize(
						options, screenwidth, screenwidth);
				options.inJustDecodeBounds = false;

				Utils.bitmap = BitmapFactory.decodeFile(fileList.get(i), options);

				// The four flag pairs pick which layers createScaledImage draws; an index of -1
				// means none chosen.
				if (Utils.framePosition>-1 && Utils.filterIndex>-1)
					Utils.bitmap = createScaledImage(true, true);
				else if (Utils.framePosition>-1)
					Utils.bitmap = createScaledImage(true, false);
				else if (Utils.filterIndex>-1)
					Utils.bitmap = createScaledImage(false, true);
				else
					Utils.bitmap = createScaledImage(false, false);

				// Output numbering starts at 1 to match the slide_%05d.jpg sequence read by
				// ProcessVideo.
				saveImage(i + 1, true);

			}

			// One more copy of the last composed slide is written after the others; with 5 slides
			// this is slide_00006.jpg.
			saveImage(length + 1, true);
			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// CreateMusic starts only here, once every slide has been written.
			new CreateMusic().execute();
		}
	}

	/**
	 * Trims the chosen track when a player and a file are both set; either way ProcessVideo runs
	 * next.
	 */
	class CreateMusic extends AsyncTask<Void, Void, Boolean>{

		@Override
		protected Boolean doInBackground(Void... params) {

			// Without a track nothing is trimmed, and ProcessVideo uses the music flag to choose a
			// silent video.
			if (mp != null) {
				if (musicFile!=null) {
					loadFromFile();
					return true;
				}}

			return false;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
				new ProcessVideo().execute();
		}
		
	}

	/**
	 * Builds the video from the numbered slides in the temp folder, with the trimmed track when
	 * music is on, then cleans up temp files and schedules the viewer.
	 */
	class ProcessVideo extends AsyncTask<Void, Integer, Void> {

		@Override
		protected void onPreExecute() {
			// Set again here because the back button checks it until onPostExecute.
			isProcessing = true;

		}

		@SuppressLint("SdCardPath")
		@Override
		protected Void doInBackground(Void... params) {

			Calendar c = Calendar.getInstance();
			// The file name stamp is day, month, year, hour, minute and second joined with
			// underscores, which keeps names unique per second.
			SimpleDateFormat df = new SimpleDateFormat("dd_MM_yyyy_HH_mm_ss");
			String formattedDate = df.format(c.getTime());

			String tmppath;
			// Both branches read the temp folder, where ProcessImage wrote every slide.
			if (Utils.filterIndex>-1 || Utils.framePosition>-1) {
				tmppath = Environment.getExternalStorageDirectory().getPath() + "/"
						+ getResources().getString(R.string.app_folder_name) + "/"
						+ "temp";
			} else {
				tmppath = Environment.getExternalStorageDirectory().getPath() + "/"
						+ getResources().getString(R.string.app_folder_name) + "/"
						+ "temp";
			}

			// Saved in a field so runnable can open the viewer on this file.
			videoname = Environment.getExternalStorageDirectory().getPath()
					+ "/"
					+ getResources().getString(R.string.app_folder_name) + "/"
					+ "video_" + formattedDate + ".mkv";

			videoslideshowutil vse = new videoslideshowutil();
			// Must match the path written by loadFromFile: tempmusic plus the extension of the
			// chosen track.
			String strmusic = Environment.getExternalStorageDirectory()
					.getPath()
					+ "/"
					+ getResources().getString(R.string.app_folder_name)
					+ "/"
					+ "tempmusic" + mExtension;

			// The music flag, not musicFile, decides which utility call runs.
			if (PreferenceManager.getisMusic()) {

				vse.slidewithmusic(tmppath + "/slide_%05d.jpg", videoname,
						usersec, strmusic);

			} else {

				vse.slidenomusic(tmppath + "/slide_%05d.jpg", videoname,
						usersec);

			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// Cleanup runs after encoding: temp slides, then every .jpg in the app folder, then
			// the trimmed audio.
			deleteTempFile();
			removeMusicMedia();
			removeOnlyMusic();
			PreferenceManager.setCounter(0);

			isProcessing = false;

			File f = new File(videoname);
			// Registers the new file with the media store as Matroska video.
			MediaScannerConnection.scanFile(mContext,
					new String[] { f.getAbsolutePath() },
					new String[] { "video/x-matroska" }, null);

			// The viewer opens two seconds later through runnable.
			handler.postDelayed(runnable, 2000);
		}
	}

	/**
	 * Path or URI string of the chosen track; null means no music.
	 */
	String musicFile = null;
	/**
	 * The decoded track and its sample rate and samples per frame are set by loadFromFile and used
	 * by secondsToFrames.
	 */
	private CheapSoundFile mSoundFile;
	private int mSampleRate;
	private int mSamplesPerFrame;

	/**
	 * Returning true from reportProgress lets decoding continue.
	 */
	final CheapSoundFile.ProgressListener listener = new CheapSoundFile.ProgressListener() {
		public boolean reportProgress(double frac) {
			return true;
		}
	};

	/**
	 * Converts seconds to audio frames, rounded: at 44100 Hz with 1152 samples per frame, 10 s is
	 * 441000 / 1152 = 382.8, plus 0.5, so 383.
	 */
	public int secondsToFrames(double seconds) {
		return (int) (1.0 * seconds * mSampleRate / mSamplesPerFrame + 0.5);
	}

	/**
	 * Cuts the chosen track from the seek position to its end into tempmusic plus the original
	 * extension in the app folder. The write runs on CreateMusic's thread, so ProcessVideo starts
	 * only once tempmusic is written.
	 */
	private void loadFromFile() {
		File mFile = new File(musicFile);

		// The extension keeps its dot, so "/x/song.mp3" gives ".mp3" and the output is
		// tempmusic.mp3.
		mExtension = getExtensionFromFilename(musicFile);
		String outPath = Environment.getExternalStorageDirectory().getPath()
				+ "/" + getResources().getString(R.string.app_folder_name)
				+ "/" + "tempmusic" + mExtension;

		try {
			// The whole track is decoded first, which sets the sample rate and frame size used
			// below.
			mSoundFile = CheapSoundFile.create(mFile.getAbsolutePath(),
					listener);
			mSampleRate = mSoundFile.getSampleRate();
			mSamplesPerFrame = mSoundFile.getSamplesPerFrame();

		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();

		}

		// seekTime / 1000 is integer division before widening, so 2500 ms becomes 2.0 seconds.
		double startTime = seekTime / 1000;
		double endTime = mp.getDuration() / 1000;

		// The trim runs from the seek position to the end of the track as reported by the player.
		final int startFrame = secondsToFrames(startTime);
		final int endFrame = secondsToFrames(endTime);

		new Thread() {
			public void run() {
				File outFile = new File(outPath);
				try {
					// Writes endFrame - startFrame frames starting at startFrame.
					mSoundFile.WriteFile(outFile, startFrame, endFrame
							- startFrame);
					ProgressListener listener = new ProgressListener() {
						public boolean reportProgress(double frac) {
							return true;
						}
					};
					CheapSoundFile.create(outPath, listener);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.run();

	}

	/**
	 * Returns the file name from its last dot onward, dot included.
	 */
	private String getExtensionFromFilename(String filename) {
		return filename
				.substring(filename.lastIndexOf('.'), filename.length());
	}

	/**
	 * Builds the filter list in the same order as thumbName, so fList[0] is 1977 and fList[13] is
	 * Xp roll.
	 */
	private void addFilters() {
		
		fList.add(new IF1977Filter(getApplicationContext()));
		fList.add(new IFAmaroFilter(getApplicationContext()));
		fList.add(new IFHefeFilter(getApplicationContext()));
		fList.add(new IFHudsonFilter(getApplicationContext()));
		fList.add(new IFInkwellFilter(getApplicationContext()));
		fList.add(new IFLomoFilter(getApplicationContext()));
		fList.add(new IFLordKelvinFilter(getApplicationContext()));
		fList.add(new IFNashvilleFilter(getApplicationContext()));
		fList.add(new IFRiseFilter(getApplicationContext()));
		fList.add(new IFSierraFilter(getApplicationContext()));
		fList.add(new IFToasterFilter(getApplicationContext()));
		fList.add(new IFValenciaFilter(getApplicationContext()));
		fList.add(new IFWaldenFilter(getApplicationContext()));
		fList.add(new IFXprollFilter(getApplicationContext()));
		
		// Resets the label counter that response uses to name each filter thumbnail.
		filterThumbCount = 0;
	}

	/**
	 * While the music list is open, back slides it away instead of leaving the screen.
	 */
	@Override
	public void onBackPressed() {

		if (flRec.getVisibility()==View.VISIBLE) {
			selectmusic.setBackgroundResource(R.drawable.movie_addmusic_unpresed);
			recyclerView.startAnimation(slide_out);
		} else {
			
			super.onBackPressed();
			
		}

	}

	/**
	 * optsFull shows images unscaled in ARGB_8888 with a loading placeholder; optsThumb scales
	 * exactly in the smaller ARGB_4444 and is the loader default.
	 */
	private void initImageLoader() {

		optsFull = new DisplayImageOptions.Builder().cacheOnDisk(true)
				.imageScaleType(ImageScaleType.NONE)
				.showImageOnLoading(R.drawable.loading)
				.bitmapConfig(Bitmap.Config.ARGB_8888).build();

		optsThumb = new DisplayImageOptions.Builder().cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.ARGB_4444).build();

		// A weak memory cache lets cached thumbnails be collected under memory pressure.
		ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(
				this).defaultDisplayImageOptions(optsThumb).memoryCache(
				new WeakMemoryCache());

		ImageLoaderConfiguration config = builder.build();
		ImageLoader.getInstance().init(config);
		imageLoader = ImageLoader.getInstance();
	}

	/**
	 * The current frame thumbnail task; replaced when onclickFrameList rebuilds the strip.
	 */
	addFrameThumbToHs framesHsTask;

	@Override
	public void onDownloadStarted(String srcLink) {

	}

	@Override
	public void onDownloadInterrupted() {
		Toast.makeText(this, "Download interrupted..", Toast.LENGTH_LONG).show();
	}

	@Override
	public void onDownloadCompleted(String destPath) {
		// Finishes a frame download by marking the item available and applying it.
		setOfflineFrame(destPath);
	}

	@Override
	public void isInternetNotAvailable() {

	}

	/**
	 * Loading online frames list
	 */
	@Override
	public void onlistLoaded(String[] links) {

		// New items are appended after the current list, so their positions start at list.size()
		// and line up with the thumbnails added below.
		boolean addItem = false;
		int index = list.size();

		for (String st : links) {

			// A cancelled frame task stops adding online items, since the strip is hidden in
			// favour of filters.
			if (!framesHsTask.isCancelled()) {

				// A name matching the folder name of any existing item is skipped, so a downloaded
				// frame does not appear twice.
				for (HsItem localItem : list) {
					if (new File(localItem.path).getParentFile().getName()
							.equals(st)) {
						addItem = false;
						break;
					} else
						addItem = true;
				}

				if (addItem) {

					// The name becomes a remote thumbnail address and the item is marked not
					// available, so tapping it starts a download.
					st = "http://www.frameserver.example/frames/" + st
							+ "/thumb.png";
					
					list.add(new HsItem(st, false));
					LinearLayout layout = new LinearLayout(
							getApplicationContext());
					LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT);
					layout.setLayoutParams(lp);
					layout.setGravity(Gravity.CENTER);

					int hslaypadding = (int) getResources().getDimension(
							R.dimen.effect_thumb_padding);
					int lhslaypadding = (int) getResources().getDimension(
							R.dimen.effect_thumb_paddingleft);
					layout.setPadding(lhslaypadding, hslaypadding, lhslaypadding,
							hslaypadding);

					View child = getLayoutInflater().inflate(R.layout.lay_thumb,
							null);
					LinearLayout fl = (LinearLayout) child
							.findViewById(R.id.llThumb);
					ImageView iv = (ImageView) child.findViewById(R.id.ivThumb);
					TextView tvEffect = (TextView) child
							.findViewById(R.id.tvEffectName);
					tvEffect.setText("");
					tvEffect.setLayoutParams(new LinearLayout.LayoutParams(1, 1));

					HsItem item = list.get(index);

					// Unavailable items use the scaled thumbnail options; available ones would
					// load at full size.
					if (item.isAvailable)
						imageLoader.displayImage(item.path, iv, optsFull);
					else
						imageLoader.displayImage(item.path, iv, optsThumb);

					// The tag records the list position, matching the order in ivThumbEffect.
					fl.setTag("" + index);
					fl.setOnClickListener(onclickFrameApply);

					ivThumbEffect.add(fl);
					layout.addView(child);

					llFrameList.addView(layout);

					// hsViewsList holds the thumbnails' parent views in the same order, so
					// onclickFrameApply can highlight by position.
					hsViewsList.add((FrameLayout) iv.getParent());

					index++;
				}
			}
		}

	}

	/**
	 * Rebuilds the frame list as asset frames first, then downloaded folders under
	 * files/VideoFrame, then online names added later by onlistLoaded. List positions are what
	 * Utils.framePosition and selectedFrame refer to.
	 */
	private class addFrameThumbToHs extends AsyncTask<Void, Void, Boolean> {
		/**
		 * Starts a fresh thumbnail list and stops filter thumbnails from being added while frames
		 * load.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			addEffectThumbsAsync = false;
			ivThumbEffect = new ArrayList<LinearLayout>();
			// list is cleared so positions restart at 0, with asset frames first.
			list.clear();
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {

			names = getNames("frame");

			for (String path : names) {
				list.add(new HsItem("assets://" + path, true));
			}

			// Downloaded frames are folders under files/VideoFrame, each holding frame.png and
			// dimen.txt.
			File root = new File(getFilesDir() + "/" + "VideoFrame");
			if (!root.exists()) {
				root.mkdirs();
			}
			// The file system lists the folders in no set order, so their positions after the
			// asset frames follow that listing.
			File[] localList = root.listFiles();
			int p = 0;
			// Finds the downloaded frame the activity was opened with. Its list position is
			// names.length + p.
			for (File path : localList) {

				if (Utils.isFromOnlineFrame
						&& path.getAbsolutePath().equals(Utils.onlineFramePath)) {
					Utils.framePosition = names.length + p;
					selectedFrame = names.length + p;
				}

				p++;
				list.add(new HsItem("file://" + path.getAbsolutePath()
						+ "/frame.png", true));
			}

			// The preselected downloaded frame is applied once, then the flag is cleared so a
			// rebuild does not apply it again.
			if (Utils.isFromOnlineFrame) {
				setOfflineFrame();
				Utils.isFromOnlineFrame = false;
			}

			// Requests the online frame names; onlistLoaded receives them and appends items after
			// the local ones.
			new PrefetchData(VideoMakerMain.this, "frames").execute();

			final int len = list.size();

			for (int i = 0; i < len; i++) {

				// Each thumbnail is built on the UI thread; cancellation stops posting the rest.
				if (!framesHsTask.isCancelled()) {

					final int pos = i;

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							LinearLayout layout = new LinearLayout(
									getApplicationContext());
							LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
							layout.setLayoutParams(lp);
							layout.setGravity(Gravity.CENTER);

							int hslaypadding = (int) getResources().getDimension(
									R.dimen.effect_thumb_padding);
							int lhslaypadding = (int) getResources().getDimension(
									R.dimen.effect_thumb_paddingleft);
							layout.setPadding(lhslaypadding, hslaypadding,
									lhslaypadding, hslaypadding);

							View child = getLayoutInflater().inflate(R.layout.lay_thumb, null);
							LinearLayout fl = (LinearLayout) child.findViewById(R.id.llThumb);
							ImageView iv = (ImageView) child.findViewById(R.id.ivThumb);
							TextView tvEffect = (TextView) child.findViewById(R.id.tvEffectName);
							tvEffect.setText("");
							tvEffect.setLayoutParams(new LinearLayout.LayoutParams(1, 1));

							HsItem item = list.get(pos);
									imageLoader.displayImage(item.path, iv, optsThumb);

							fl.setTag("" + pos);
							fl.setOnClickListener(onclickFrameApply);

							ivThumbEffect.add(fl);
							layout.addView(child);

							llFrameList.addView(layout);

							hsViewsList.add((FrameLayout) iv.getParent());
							// The selected frame's thumbnail is highlighted as it is added, so a
							// preselected downloaded frame shows as chosen.
							if (pos == selectedFrame) {
								((FrameLayout) iv.getParent()).setBackgroundResource(R.drawable.selected_frame);
							}
						}
					});
				}
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
		}
	}

	/**
	 * Positions of the highlighted filter and frame thumbnails in their lists.
	 */
	int selectedFilter, selectedFrame, selectedTrans;

	/**
	 * Builds the filter strip: the Default thumb first, then one 100 x 100 thumbnail per filter in
	 * fList, each delivered to response.
	 */
	private class  addThumbToHs extends AsyncTask<Void, Void, Bitmap> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// A new list means positions restart at 0 for the Default thumb.
			ivFilterEffect = new ArrayList<LinearLayout>();
			addEffectThumbsAsync = true;
			// Runs on the UI thread in onPreExecute, so Default is always at position 0 before any
			// filtered thumb arrives.
			addDefaultThumb();

		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// The label counter is reset once all thumbnails are in, so a later build starts at
			// the first name.
			filterThumbCount = 0;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {

				// The sample image is cut to 100 x 100 before filtering, keeping each filter pass
				// small.
				Bitmap bitmap = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeResource(getResources(),R.drawable.flower_img1), 100, 100);
				// Each filtered result comes back through response with this activity as the
				// listener, in fList order.
				GPUImage.getBitmapForMultipleFilters(bitmap, fList, VideoMakerMain.this);
			return null;
		}
	}

	/**
	 * Selects a track from the in-screen music list by path: hides the list and prepares the
	 * player paused at 0, as onActivityResult does.
	 */
	public void hideMusicList(String data) {
		flRec.setVisibility(View.GONE);
		// This flag makes a later animate call restart the preview from slide 0.
		isBackFromMusic = true;

		try {
			if (bArr.size() > 0) {
				slide_0.setImageBitmap(bArr.get(0));
			}
		} catch (Exception e) {
		}

		isPlay=false;
		slide_0.setVisibility(View.VISIBLE);
		slidePlay.setVisibility(View.VISIBLE);

		/*Music selection*/
		tvMusicTrackName.setText(""+Utils.audioName);
		tvTrackDuration.setText("Duration: "+Utils.audioDuration+"s");
		llSelectedMusic.setVisibility(View.VISIBLE);
		PreferenceManager.setisMusic(true);

		// This path is what loadFromFile trims when the video is created.
		musicFile = data;
		try {
			if (mp == null) {
				mp =new MediaPlayer();
				mp.setDataSource(musicFile);
				mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mp.prepare();

			}else {
				mp.reset();
				mp.setDataSource(musicFile);
				mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mp.prepare();

			}
			mp.start();
			seekMusic.setMax(mp.getDuration());
			seekMusic.setProgress(0);
			seekTime=0;
			mp.seekTo(0);
			mp.pause();
			tvStartVideo.setText("00:00");
			try {
				tvEndVideo.setText(formatTimeUnit(mp.getDuration()));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// Only the selected track row stays visible among the bottom panels.
			HsList.setVisibility(View.GONE);
			llSeek.setVisibility(View.GONE);
			llSelectedMusic.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			// The track can't be played, so it is unselected as the close button does.
			mp.release();
			mp=null;
			onclickclosemusic.onClick(btnCloseMusic);
		}

	}

	/**
	 * Frame items in strip order: asset frames, downloaded folders, then online names;
	 * Utils.framePosition and selectedFrame are positions here.
	 */
	ArrayList<HsItem> list = new ArrayList<HsItem>();
	/**
	 * Parent views of the frame and filter thumbnails, kept for highlighting by position.
	 */
	ArrayList<FrameLayout> hsViewsList = new ArrayList<FrameLayout>(),
			hsViewsFilterList = new ArrayList<FrameLayout>();

	@Override
	public void isInternetAvailable(boolean isAvailable) {

	}

	/**
	 * Adding filtered images to Effects list
	 */
	@Override
	public void response(final Bitmap item) {
		// Bitmaps arriving after the frame task turned the flag off are ignored.
		if(addEffectThumbsAsync){
		runOnUiThread(new Runnable(){
			
			@Override
			public void run() {
				LinearLayout layout = new LinearLayout(getApplicationContext());
				LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				layout.setLayoutParams(lp);
				layout.setGravity(Gravity.CENTER);

				int hslaypadding = (int) getResources().getDimension(R.dimen.effect_thumb_padding);
				int lhslaypadding = (int) getResources().getDimension(R.dimen.effect_thumb_paddingleft);
				layout.setPadding(lhslaypadding, hslaypadding, lhslaypadding, hslaypadding);

				View child = getLayoutInflater().inflate(R.layout.lay_thumb,
						null);
				LinearLayout fl = (LinearLayout) child
						.findViewById(R.id.llThumb);
				ImageView iv = (ImageView) child.findViewById(R.id.ivThumb);

				// Each filtered result becomes one thumbnail in the filter strip.
				iv.setImageBitmap(item);

				final TextView tvEffect = (TextView) child
						.findViewById(R.id.tvEffectName);
				// filterThumbCount counts the filter thumbs received, from 0, so thumbName labels them
				// in fList order. It is reset on completion and in addFilters.
				tvEffect.setText(thumbName[filterThumbCount]);

				// Incremented after naming, so the first thumb is labelled thumbName[0] and gets
				// tag and position 1, after Default at 0.
				filterThumbCount++;

				// The tag equals the thumbnail's position in ivFilterEffect, which
				// onclickFilterApply maps to fList[position - 1].
				fl.setTag(filterThumbCount);
				fl.setOnClickListener(onclickFilterApply);

				if(addEffectThumbsAsync){
					ivFilterEffect.add(fl);
					layout.addView(child);
					hsViewsFilterList.add((FrameLayout) iv.getParent());
					llHsList.addView(layout);

					// The thumbnail whose position equals selectedFilter is highlighted, restoring
					// the earlier choice.
					if (filterThumbCount == selectedFilter) {
						((FrameLayout) iv.getParent())
								.setBackgroundResource(R.drawable.selected_frame);
					}
				}
			}
		});
		}
	}

	/**
	 * Display names in fList order, one per filter.
	 */
	String[] thumbName = new String[] { "1977", "Amaro", "Hefe", "Hadson",
		"Inkwell", "Lomo", "Lord Kelvin", "Nashville", "Rise", "Sierra",
		"Toaster", "Valencia", "Walden", "Xp roll" , };

	
	/**
	 * Adds the unfiltered Default thumb at position 0 and highlights it, since no filter is the
	 * starting state.
	 */
	public void addDefaultThumb() {
		LinearLayout layout = new LinearLayout(getApplicationContext());
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		layout.setLayoutParams(lp);
		layout.setGravity(Gravity.CENTER);
		
		int hslaypadding = (int) getResources().getDimension(
				R.dimen.effect_thumb_padding);
		int lhslaypadding = (int) getResources().getDimension(
				R.dimen.effect_thumb_paddingleft);
		layout.setPadding(lhslaypadding, hslaypadding, lhslaypadding,
				hslaypadding);
		
		View child = getLayoutInflater().inflate(R.layout.lay_thumb, null);
		LinearLayout fl = (LinearLayout) child.findViewById(R.id.llThumb);
		ImageView iv = (ImageView) child.findViewById(R.id.ivThumb);
		
		iv.setImageBitmap(ThumbnailUtils.extractThumbnail(
				BitmapFactory.decodeResource(getResources(),R.drawable.flower_img1), 100,100));
		
		final TextView tvEffect = (TextView) child.findViewById(R.id.tvEffectName);
		tvEffect.setText("Default");
		
		// Tag 0 marks Default, which onclickFilterApply turns into Utils.filterIndex -1.
		fl.setTag(0);
		fl.setOnClickListener(onclickFilterApply);

		ivFilterEffect.add(fl);
		layout.addView(child);
		hsViewsFilterList.add((FrameLayout) iv.getParent());
		llHsList.addView(layout);
		((FrameLayout) iv.getParent()).setBackgroundResource(R.drawable.selected_frame);
	}
}
