package photo.slideshow.imagealbumselection;

import android.app.Activity;

public class AlbumListActivity extends Activity {
	public static AlbumListActivity act;

	public void functionToRun(int position) {
	}
}
