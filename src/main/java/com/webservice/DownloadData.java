package com.webservice;

import android.app.Activity;
import android.os.AsyncTask;

public class DownloadData extends AsyncTask<Void, Void, String> {
	public DownloadData(Activity activity, String url) {
	}

	@Override
	protected String doInBackground(Void... params) {
		return null;
	}
}
