package com.renvirex.gflib.modules.pushnotifications;

/**
 * Gets the registration token on the main thread once registerInBackground succeeded.
 */
public interface GfPushNotificationsDelegate {
	void RegisteredForPushNotifications(String token);
}
