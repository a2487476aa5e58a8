package com.webservice;

import android.app.Activity;
import android.os.AsyncTask;

public class PrefetchData extends AsyncTask<Void, Void, String[]> {
	public PrefetchData(Activity activity, String listName) {
	}

	@Override
	protected String[] doInBackground(Void... params) {
		return null;
	}
}
