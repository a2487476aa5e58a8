package photo.slideshow.imagealbumselection;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.VideoView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tellerex.videomaker.R;

import java.io.File;
import java.util.ArrayList;

import photo.slideshow.adapter.MyCreatedMoviesRecyclerAdapter;
import photo.slideshow.utils.Utils;

/**
 * Plays the "videourl" video and lists the movies in the app folder; a tap plays that movie.
 */
public class VideoViewActivity extends Activity {
	VideoView mVideoView;
	/**
	 * Movie uris in grid order; a tapped position indexes this list.
	 */
	ArrayList<String> mMovies = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_video_view);

		// The movie screen ends the process after starting this one, so the width is read again
		Utils.width = getResources().getDisplayMetrics().widthPixels;

		mVideoView = (VideoView) findViewById(R.id.videoView);
		mVideoView.setVideoPath(getIntent().getStringExtra("videourl"));
		mVideoView.start();

		// listFiles gives null when the folder is missing, which leaves the list empty; other
		// files, such as slides, are skipped.
		File[] files = new File(Environment.getExternalStorageDirectory().getPath() + "/"
				+ getResources().getString(R.string.app_folder_name)).listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.getName().endsWith(".mkv"))
					mMovies.add("file://" + f.getAbsolutePath());
			}
		}

		RecyclerView rv = (RecyclerView) findViewById(R.id.rvMovies);
		rv.setLayoutManager(new GridLayoutManager(this, 2));
		MyCreatedMoviesRecyclerAdapter adapter = new MyCreatedMoviesRecyclerAdapter(
				ImageLoader.getInstance(), mMovies, rv);
		adapter.setOnItemClickListener(new MyCreatedMoviesRecyclerAdapter.onItemClickedListener() {
			@Override
			public void itemClicked(int position) {
				mVideoView.setVideoPath(mMovies.get(position).replace("file://", ""));
				mVideoView.start();
			}
		});
		rv.setAdapter(adapter);
	}
}
