/*
 * Stand-in for the photo editor.
 */
package com.escrow.editorpack;

import android.app.Activity;

public class ImageEditorActivity extends Activity {
}
