package photo.slideshow.imagealbumselection;

import android.app.Activity;

public class VideoViewActivity extends Activity {
}
