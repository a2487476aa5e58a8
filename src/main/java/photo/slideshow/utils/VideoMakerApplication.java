package photo.slideshow.utils;

import android.app.Application;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * Opens the settings and sets up the image loader, with the movie screen's thumbnail options,
 * once for every screen.
 */
public class VideoMakerApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		// Settings are opened first, since screens read them through PreferenceManager.
		PreferenceManager.init(this);
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(new DisplayImageOptions.Builder().cacheOnDisk(true)
						.imageScaleType(ImageScaleType.EXACTLY)
						.bitmapConfig(Bitmap.Config.ARGB_4444).build())
				.memoryCache(new WeakMemoryCache()).build());
	}
}
