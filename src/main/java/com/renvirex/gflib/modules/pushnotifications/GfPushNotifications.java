package com.renvirex.gflib.modules.pushnotifications;

import android.os.AsyncTask;
import android.util.Log;

import com.renvirex.gflib.GfLibActivity;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * Registers the device with GCM for the configured sender id and hands the token to the delegate.
 */
public class GfPushNotifications {

	private static final String TAG = "GfPushNotifications";

	private final String senderId;
	private final GfLibActivity context;
	private GfPushNotificationsDelegate delegate;

	public GfPushNotifications(String senderId, GfLibActivity context) {
		this.senderId = senderId;
		this.context = context;
	}

	public void setDelegate(GfPushNotificationsDelegate delegate) {
		this.delegate = delegate;
	}

	/**
	 * The registration blocks, so it runs off the main thread; a failed registration is only
	 * logged and the delegate gets no call.
	 */
	public void registerInBackground() {
		new RegistrationTask(this).execute();
	}

	private static class RegistrationTask extends AsyncTask<Void, Void, String> {

		private final WeakReference<GfPushNotifications> moduleReference;

		RegistrationTask(GfPushNotifications module) {
			moduleReference = new WeakReference<GfPushNotifications>(module);
		}

		@Override
		protected String doInBackground(Void... params) {
			GfPushNotifications module = moduleReference.get();
			try {
				return GoogleCloudMessaging.getInstance(module.context).register(module.senderId);
			} catch (IOException e) {
				Log.e(TAG, "registration failed: " + e.getMessage());
				return null;
			}
		}

		@Override
		protected void onPostExecute(String token) {
			GfPushNotifications module = moduleReference.get();
			if (token != null && module != null && module.delegate != null) {
				module.delegate.RegisteredForPushNotifications(token);
			}
		}
	}
}
