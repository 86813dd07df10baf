/*
 * Turns incoming GCM push broadcasts into notifications. Send-error and deleted messages are
 * ignored. Any other message is shown as a notification built from its "payload" extra and is
 * reported by an asynchronous HTTP request to the configured tracking URL, with the remaining
 * extras as query parameters. onReceive stores the context in a field before sendNotification
 * reads it, and every branch ends by reporting RESULT_OK.
 */
package com.renvirex.gflib.modules.pushnotifications;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.core.app.NotificationCompat;

import com.renvirex.gflib.GfLibConfigHolder;
import com.renvirex.strategy.R;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.Iterator;
import java.util.Set;

public class GfPushNotificationsBroadcastReceiver extends BroadcastReceiver {
	
	static final String TAG = "GfPushBroadcastReceiver";

	public static final int NOTIFICATION_ID = 1;
	private NotificationManager mNotificationManager;
	NotificationCompat.Builder builder;
	Context ctx;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
		ctx = context;
		String messageType = gcm.getMessageType(intent);

		if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
			
		} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
			
		} else {
			String payload = intent.getStringExtra("payload");
			// Fallback category: Integer.valueOf throws NumberFormatException for both a missing
			// extra and non-numeric text such as "abc", so either case leaves 1.
			int category = 1;
			try {
				category = Integer.valueOf(intent.getStringExtra("category"));
			} catch (NumberFormatException e) {
				
			}

			sendNotification(payload, category);
			
			final GfNotificationTrackingAsyncHttpRequest webTracking = new GfNotificationTrackingAsyncHttpRequest();
			// The query string is appended as-is, so a configured URL that already holds a query
			// would get a second "?"; extras id=7 give the URL followed by "?id=7".
			webTracking.execute(new String[]{GfLibConfigHolder.getConfig().PushNotificationTrackingUrl + getNotificationTrackingParams(intent)});
		}

		// Reached on every branch, including the ignored message types, so an ordered broadcast
		// always sees success.
		setResultCode(Activity.RESULT_OK);
	}

	private void sendNotification(String msg, int pushNotificationCategory) {

		mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		
		Intent targetIntent = new Intent(ctx, GfLibConfigHolder.getConfig().PushStartActivity);
		targetIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Request code 0 with FLAG_UPDATE_CURRENT: all notifications share one PendingIntent, so a
		// new notification leaves the earlier ones tappable.
		PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, targetIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(ctx)
			.setSmallIcon(R.drawable.ic_launcher)
			.setContentTitle(ctx.getText(R.string.app_name))
			.setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
			.setContentText(msg)
			.setAutoCancel(true);
		
		mBuilder.setContentIntent(contentIntent);
		// The category doubles as the notification id, so a new push of the same category replaces
		// the one still shown, while different categories appear side by side.
		mNotificationManager.notify(pushNotificationCategory, mBuilder.build());
	}
	
	/**
	 * Builds "?k1=v1&k2=v2" from every extra except payload, collapse_key, from and displayIngame,
	 * URI-encoding keys and values in the bundle's key-set order; extras payload="Hi" and
	 * category="2" give "?category=2", and no extras or only skipped ones give "".
	 */
	private String getNotificationTrackingParams(Intent intent) {
		String notificationTrackingUrlParams = "";
		StringBuilder trackingStr = new StringBuilder();
		Bundle bundle = intent.getExtras();
		Boolean first = true;

		if(bundle != null) {
			Set<String> keys = bundle.keySet();
			Iterator<String> it = keys.iterator();
			while (it.hasNext()) {
				String key = it.next();
				if ( key.equals("payload") || key.equals("collapse_key") || key.equals("from") || key.equals("displayIngame") ) {
					continue;
				} else {
					// Skipped keys never clear first, so the "?" goes before the first kept key
					// even when skipped keys come earlier.
					if (first) {
						trackingStr.append("?");
					} else {
						trackingStr.append("&");
					}
					trackingStr.append(Uri.encode(key));
					trackingStr.append("=");
					// Extras need not be strings; String.valueOf renders a null value as "null".
					trackingStr.append(Uri.encode(String.valueOf(bundle.get(key))));
					first = false;
				}
			}
			notificationTrackingUrlParams = trackingStr.toString();
		}
		return notificationTrackingUrlParams;
	}
}
