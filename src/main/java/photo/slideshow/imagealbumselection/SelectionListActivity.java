package photo.slideshow.imagealbumselection;

import android.app.Activity;

public class SelectionListActivity extends Activity {
}
