/*
 * Lists music tracks by name, with a toggle marking the chosen one, and records the choice in
 * shared Utils fields when a row is tapped. The choice is kept as a row index in
 * Utils.audioSelected, which every bind compares against, alongside the track's name and its
 * duration in whole seconds. The tap then hands the track's path to hideMusicList on
 * VideoMakerMain.mContext, which must be a VideoMakerMain or the cast throws.
 */
package photo.slideshow.adapter;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.tellerex.videomaker.R;
import com.tellerex.videomaker.VideoMakerMain;

import java.util.ArrayList;

import photo.slideshow.object.MusicModel;
import photo.slideshow.utils.Utils;

public class RecyclerMusicAdapter extends RecyclerView.Adapter<RecyclerMusicAdapter.ViewHolder> {

	private LayoutInflater	inflater;
	ArrayList<MusicModel>	data;

	public RecyclerMusicAdapter(Context c, ArrayList<MusicModel> musicList) {
		inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The caller's list is kept as is, not copied, so changes to it appear once the adapter is
		// notified.
		this.data=musicList;
	}

	@Override
	public int getItemCount() {
		return data.size();
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position) {
		holder.tvName.setText(data.get(position).name);
		// Both branches are needed because recycled rows would otherwise keep the toggle state of
		// the track they showed before.
		if(Utils.audioSelected==position){
			holder.tb.setChecked(true);
		}else{
			holder.tb.setChecked(false);
		}
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				holder.tb.setChecked(true);
				Utils.audioSelected=position;
				Utils.audioName=data.get(position).name;
				MediaMetadataRetriever retriever = new MediaMetadataRetriever();
				try {
					retriever.setDataSource(data.get(position).path);
					// The duration metadata is in milliseconds and integer division truncates, so
					// 185999 becomes 185 seconds. A missing value makes parseInt throw a
					// NumberFormatException, which is caught, and Utils.audioDuration then keeps
					// its previous value.
					Utils.audioDuration=Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000;
				} catch (RuntimeException e) {
					// An unreadable track fails to play too, and hideMusicList unselects it.
				}
				((VideoMakerMain)VideoMakerMain.mContext).hideMusicList(data.get(position).path);
			}
		});
	}

	
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View convertView = inflater.inflate(R.layout.media_select_row, null);
		// Inflating with no parent drops the row's root layout parameters from XML, so explicit
		// ones are set here. Rows are 40 pixels narrower than the screen, so a width of 1080 gives
		// 1040.
		ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(Utils.width-40, ViewGroup.LayoutParams.WRAP_CONTENT);

		convertView.setLayoutParams(param);
		return new ViewHolder(convertView);
	}
	
	class ViewHolder extends RecyclerView.ViewHolder{
		TextView tvName;
		ToggleButton tb;
		public ViewHolder(View convertView) {
			super(convertView);
			tvName = (TextView) convertView.findViewById(R.id.row_title);
			tb=(ToggleButton) convertView.findViewById(R.id.toggleButton1);
		}
		
	}

}
