package com.renvirex.gflib.modules.pushnotifications;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends one GET per given URL to tell the tracking server about a received notification. The
 * answer's body is not read; failures are only logged.
 */
public class GfNotificationTrackingAsyncHttpRequest extends AsyncTask<String, Void, Void> {

	private static final String TAG = "GfNotificationTracking";
	/**
	 * AsyncTasks run one after another, so a hanging request must not hold up the app's other tasks.
	 */
	private static final int TIMEOUT_MILLIS = 10000;

	@Override
	protected Void doInBackground(String... urls) {
		for (String url : urls) {
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
				connection.setConnectTimeout(TIMEOUT_MILLIS);
				connection.setReadTimeout(TIMEOUT_MILLIS);
				Log.d(TAG, url + " answered " + connection.getResponseCode());
				connection.disconnect();
			} catch (IOException e) {
				Log.d(TAG, "tracking failed for " + url + ": " + e.getMessage());
			}
		}
		return null;
	}
}
