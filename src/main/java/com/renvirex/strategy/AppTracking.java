/*
 * Reports named app events to a tracking server. A shared instance is created on the first
 * sharedInstance call and loads, or creates and stores, a random identifier kept in shared
 * preferences. trackEvent hands the event name to an AsyncTask. That task sends an HTTP PUT to the
 * server's tracking path with the event appended and Base64-encoded headers for model, version,
 * locale and identifiers. Failures are logged and dropped, and nothing is reported back to the
 * caller.
 */
package com.renvirex.strategy;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import java.util.UUID;

import org.apache.http.client.methods.HttpPut;
import org.apache.http.impl.client.DefaultHttpClient;

public class AppTracking {
	
	private static final String TRACKING_IDENTIFIER = "tracking_identifier";
	private String trackingIdentifier;
	private static final String TAG = "AppTracking";
	
	private static AppTracking appTracking;
	
	/**
	 * Creates the instance lazily on first call; construction reads preferences through
	 * Engine.application, which therefore has to be set before then.
	 */
	public static AppTracking sharedInstance()
	{
		if(appTracking == null)
		{
			appTracking = new AppTracking();
		}
		
		return appTracking;
	}
	
	public AppTracking()
	{
		retrieveOrGenerateTrackingIdentifierFromPreferences();
	}
	
	/**
	 * Reads the private (mode 0) "AppTracking" preferences; a missing or empty value gets a new
	 * random UUID, written with a synchronous commit so later instances and launches reuse the
	 * same identifier.
	 */
	private void retrieveOrGenerateTrackingIdentifierFromPreferences() {
		SharedPreferences settings = Engine.application.getSharedPreferences("AppTracking",0);
		trackingIdentifier = settings.getString(TRACKING_IDENTIFIER, "");
		if(trackingIdentifier == null || trackingIdentifier.length() == 0)
		{
			UUID uniqueKey = UUID.randomUUID();
			trackingIdentifier = String.valueOf(uniqueKey.toString());
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(TRACKING_IDENTIFIER, trackingIdentifier);
			editor.commit();
		}
	}

	/**
	 * Moves the network call off the calling thread; only the first argument is sent.
	 */
	private class SendEventTask extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... eventType) {
			sendEventToServer(eventType[0]);
			return null;
		}
		
	}
	
	public void trackEvent(final String eventType)
	{
		Log.i(TAG, "App Tracking for " + eventType);
		new SendEventTask().execute(eventType);
	}
	
	public static final String EVENT_APPSTART = "appstart";
	public static final String EVENT_INTROSTART = "introstart";
	public static final String EVENT_INTROSKIPPED = "introskipped";
	public static final String EVENT_INTRONOTPLAYABLE = "intronotplayable";
	public static final String EVENT_INTROEND = "introend";
	public static final String EVENT_LOADINGSCREEN = "loadingscreen";
	public static final String EVENT_WELCOMESCREEN = "welcomescreen";
	
	/**
	 * Each event gets a new client; any exception, from a bad host to a network error, is caught
	 * and logged, so that event is lost without a retry.
	 */
	private void sendEventToServer(String eventType)
	{
		try {
			DefaultHttpClient httpClient = new DefaultHttpClient();
		    HttpPut httpPut = new HttpPut(urlForEvent(eventType));
		    configureHeadersForHttpPut(httpPut);
		    httpClient.execute(httpPut);
		    httpClient.getConnectionManager().shutdown();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "App Tracking failed for " + eventType);
		}
	}
	
	private String urlForEvent(String eventType)
	{
		// Event "appstart" yields the server URL followed by "/appstart".
		String urlString = String.format("%s/%s", serverUrl(), eventType);
		return urlString;
	}

	private String serverUrl()
	{
		String hostname = Engine.trackingserver;
		// Uses plain http and a fixed /tracking path on the host taken from Engine.trackingserver.
		String urlString = String.format("http://%s/tracking", hostname);
		return urlString;
	}
	
	private void configureHeadersForHttpPut(HttpPut httpPut)
	{
		// The request has no body; all data travels in the path and these headers.
		httpPut.addHeader("Accept", "application/json, text/javascript, */*; q=0.01");
		httpPut.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		
		String model = Engine.identification.getModel();
		byte[] modelBytes = model.getBytes();
		// NO_WRAP keeps the Base64 text on one line, since a line break inside a header value
		// would split the header; getBytes uses the platform default charset.
		String modelEncoded = Base64.encodeToString(modelBytes, Base64.NO_WRAP);
		httpPut.addHeader("X-MODEL", modelEncoded);
		
		String version = Engine.identification.getVersion();
		byte[] versionBytes = version.getBytes();
		String versionEncoded = Base64.encodeToString(versionBytes, Base64.NO_WRAP);
		httpPut.addHeader("X-API-VERSION", versionEncoded);
		
		String locale = Engine.identification.getLocale();
		byte[] localeBytes = locale.getBytes();
		String localeEncoded = Base64.encodeToString(localeBytes, Base64.NO_WRAP);
		httpPut.addHeader("X-LOCALE", localeEncoded);

		if(trackingIdentifier != null || trackingIdentifier.length() > 0)
		{
			byte[] trackingIdentifierBytes = trackingIdentifier.getBytes();
			String trackingIdentifierEncoded = Base64.encodeToString(trackingIdentifierBytes, Base64.NO_WRAP);
			httpPut.addHeader("X-TRACKING-IDENTIFIER", trackingIdentifierEncoded);
		}
		
		String deviceIdentifier = Engine.identification.getDeviceIdentifier();
		// The device identifier header is added only for a non-null, non-empty value.
		if(deviceIdentifier != null && deviceIdentifier.length() > 0)
		{
			byte[] deviceIdentifierBytes = deviceIdentifier.getBytes();
			String deviceIdentifierEncoded = Base64.encodeToString(deviceIdentifierBytes, Base64.NO_WRAP);
			httpPut.addHeader("X-DEVICE-IDENTIFIER", deviceIdentifierEncoded);
		}
	}
	
}
