package com.webservice;

import android.app.Activity;
import android.os.AsyncTask;

import com.example.interfaceClass.onDataLoad;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;

/**
 * Fetches the names of a list on the frame server, one a line, and hands them to the activity's
 * onlistLoaded. When the server can't be reached nothing is handed on.
 */
public class PrefetchData extends AsyncTask<Void, Void, String[]> {
	/**
	 * The activity must implement onDataLoad, or the cast in onPostExecute throws
	 * ClassCastException.
	 */
	Activity mActivity;
	String mListName;

	public PrefetchData(Activity activity, String listName) {
		mActivity = activity;
		mListName = listName;
	}

	@Override
	protected String[] doInBackground(Void... params) {
		ArrayList<String> names = new ArrayList<String>();
		try {
			// The list is served at /LISTNAME/ on the frame server, read as UTF-8.
			BufferedReader br = new BufferedReader(new InputStreamReader(new URL(
					"http://www.frameserver.example/" + mListName + "/").openStream(), "UTF-8"));
			String line;
			// A blank line in the middle of the list becomes an empty name.
			while ((line = br.readLine()) != null)
				names.add(line);
			br.close();
		} catch (IOException e) {
			// null, not an empty array, so an empty list is still handed on but an unreachable
			// server is not.
			return null;
		}
		return names.toArray(new String[names.size()]);
	}

	@Override
	protected void onPostExecute(String[] result) {
		if (result != null)
			((onDataLoad) mActivity).onlistLoaded(result);
	}
}
