package photo.slideshow.utils;

import android.app.Application;

public class VideoMakerApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		PreferenceManager.init(this);
	}
}
