package com.tellerex.videomaker;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoMakerMainTest {

	@Test
	public void movieScreenOpensOnSlideOneWithAssetFrames() throws Exception {
		File dir = TestUtil.appFolder();
		TestUtil.writePicture(new File(dir, "slide_00001.jpg"), 64, 64, Color.RED);
		TestUtil.writePicture(new File(dir, "slide_00002.jpg"), 64, 64, Color.BLUE);

		final VideoMakerMain activity = Robolectric.setupActivity(VideoMakerMain.class);

		Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.slide_1)).getDrawable()).getBitmap();
		int pixel = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
		assertTrue(Color.red(pixel) > 200 && Color.blue(pixel) < 60);
		final LinearLayout frames = (LinearLayout) activity.findViewById(R.id.llFrameList);
		TestUtil.idleMainUntil(() -> frames.getChildCount() == 3, 5000);
	}
}
