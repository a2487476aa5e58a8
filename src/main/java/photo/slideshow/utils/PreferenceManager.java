package photo.slideshow.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

/**
 * Settings kept in SharedPreferences: the pick counter, the music flag and the back colour.
 * The Application class opens them once with init.
 */
public class PreferenceManager {
	/**
	 * Null until init runs; every getter and setter needs it set.
	 */
	private static SharedPreferences mPrefs;

	public static void init(Context context) {
		mPrefs = context.getSharedPreferences("videomaker", Context.MODE_PRIVATE);
	}

	public static int getCounter() {
		return mPrefs.getInt("counter", 0);
	}

	public static void setCounter(int counter) {
		// apply updates the in-memory value at once and writes to disk in the background.
		mPrefs.edit().putInt("counter", counter).apply();
	}

	public static boolean getisMusic() {
		return mPrefs.getBoolean("isMusic", false);
	}

	public static void setisMusic(boolean isMusic) {
		mPrefs.edit().putBoolean("isMusic", isMusic).apply();
	}

	public static int getBackColor() {
		// Black when no colour has been stored.
		return mPrefs.getInt("backColor", Color.BLACK);
	}
}
