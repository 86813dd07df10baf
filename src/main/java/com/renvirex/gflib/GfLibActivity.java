/*
 * Base activity that turns on optional modules when it is created, based on the shared
 * GfLibConfig. Push notifications start only when Google Play services reports SUCCESS. Billing
 * binds to the Play Store billing service, and a connection check can also be created. The
 * ServiceConnection sets the public mService field once binding completes. GfPayment reads that
 * field on every billing call, so payment calls made before the connection arrives see null.
 * Activity results are forwarded to the payment module, which filters them by request code.
 * GfLibConfigHolder.setConfig must be called before onCreate, because config() would otherwise
 * return null.
 */
package com.renvirex.gflib;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;
import com.renvirex.gflib.modules.connectioncheck.GfConnectionCheck;
import com.renvirex.gflib.modules.payment.GfPayment;
import com.renvirex.gflib.modules.pushnotifications.GfPushNotifications;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class GfLibActivity extends Activity {
	/**
	 * Null until onServiceConnected runs, and null again after onServiceDisconnected; GfPayment
	 * reads it directly.
	 */
	public IInAppBillingService mService;
	public GfPushNotifications pushNotificationsModule;
	public GfPayment paymentModule;
	private GfConnectionCheck connectionCheckModule;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if(config().UsePushNotifications) {
			int googlePlayServicesAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
			if(googlePlayServicesAvailable == ConnectionResult.SUCCESS) {
				pushNotificationsModule = new GfPushNotifications(config().PushNotificationSenderId, this);
			} else {
				GoogleApiAvailability.getInstance().getErrorDialog(this, googlePlayServicesAvailable, 0);
			}
		}
		if(config().UsePayment) {
			paymentModule = new GfPayment(this);
			// Setting the package makes the bind intent explicit, so only the Play Store app's
			// billing service can match it.
			Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
			serviceIntent.setPackage("com.android.vending");
			bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
		}

		if(config().UseConnectionCheck) {
			connectionCheckModule = new GfConnectionCheck(this);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unbinds only after a connection was received; if binding never connected, unbindService
		// is skipped.
		if (mService != null) {
			unbindService(mServiceConn);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result is passed on; GfPayment ignores request codes other than
		// PaymentRequestCode.
		if(paymentModule != null) {
			paymentModule.itemPurchased(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Reads the static holder on each call, so a config replaced later takes effect at the next
	 * read.
	 */
	private GfLibConfig config() {
		return GfLibConfigHolder.getConfig();
	}

	private final ServiceConnection mServiceConn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = IInAppBillingService.Stub.asInterface(service);
		}
	};
}
