/*
 * Stand-in for the photo editor (not served): a plain screen that shows the picture at extra
 * "mpath"; Rotate turns it 90 degrees, Save writes it as a JPEG to extra "output" and returns
 * RESULT_OK.
 */
package com.escrow.editorpack;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.tellerex.videomaker.R;

import java.io.FileOutputStream;
import java.io.IOException;

public class ImageEditorActivity extends Activity {
	Bitmap mBitmap;
	ImageView mImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_image_editor);
		mBitmap = BitmapFactory.decodeFile(getIntent().getStringExtra("mpath"));
		mImage = (ImageView) findViewById(R.id.ivEditImage);
		mImage.setImageBitmap(mBitmap);

		findViewById(R.id.btnRotate).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Matrix matrix = new Matrix();
				matrix.postRotate(90);
				mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, true);
				mImage.setImageBitmap(mBitmap);
			}
		});
		findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					FileOutputStream out = new FileOutputStream(getIntent().getStringExtra("output"));
					mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
					out.close();
					setResult(RESULT_OK);
				} catch (IOException e) {
					e.printStackTrace();
				}
				finish();
			}
		});
	}
}
