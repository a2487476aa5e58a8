package com.webservice;

import android.app.Activity;
import android.os.AsyncTask;

import com.example.interfaceClass.MyDownloadListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Downloads a frame's frame.png and dimen.txt from url into files/VideoFrame/NAME/ (NAME being
 * the last part of url) and reports the folder to the activity. Both files are read before any
 * is written, so a failed download leaves no folder behind.
 */
public class DownloadData extends AsyncTask<Void, Void, String> {
	/**
	 * The activity must implement MyDownloadListener, or the casts in the callbacks throw
	 * ClassCastException.
	 */
	Activity mActivity;
	String mUrl;

	public DownloadData(Activity activity, String url) {
		mActivity = activity;
		mUrl = url;
	}

	@Override
	protected void onPreExecute() {
		((MyDownloadListener) mActivity).onDownloadStarted(mUrl);
	}

	@Override
	protected String doInBackground(Void... params) {
		// NAME is what follows the last slash, so url must not end in one: ".../frames/green"
		// gives VideoFrame/green.
		File dir = new File(mActivity.getFilesDir() + "/VideoFrame/"
				+ mUrl.substring(mUrl.lastIndexOf("/") + 1));
		try {
			byte[] frame = read(mUrl + "/frame.png");
			byte[] dimen = read(mUrl + "/dimen.txt");
			// Only reached once both reads have succeeded.
			dir.mkdirs();
			write(new File(dir, "frame.png"), frame);
			write(new File(dir, "dimen.txt"), dimen);
		} catch (IOException e) {
			// null makes onPostExecute report an interruption instead of a folder.
			return null;
		}
		return dir.getAbsolutePath();
	}

	@Override
	protected void onPostExecute(String result) {
		if (result == null)
			((MyDownloadListener) mActivity).onDownloadInterrupted();
		else
			((MyDownloadListener) mActivity).onDownloadCompleted(result);
	}

	/**
	 * The whole body is held in memory; the 8 KB buffer only bounds each read.
	 */
	private byte[] read(String url) throws IOException {
		InputStream in = new URL(url).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1)
			out.write(buffer, 0, n);
		in.close();
		return out.toByteArray();
	}

	private void write(File file, byte[] data) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		out.write(data);
		out.close();
	}
}
