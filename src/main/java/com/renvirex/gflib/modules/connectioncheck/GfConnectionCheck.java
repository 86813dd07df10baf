package com.renvirex.gflib.modules.connectioncheck;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.renvirex.gflib.GfLibActivity;
import com.renvirex.strategy.StrategyApplication;

/**
 * Pings the server again whenever the device's connectivity changes, through the application's
 * checkConnection, whose failure opens the error screen.
 */
public class GfConnectionCheck {

	private final GfLibActivity context;

	public GfConnectionCheck(GfLibActivity context) {
		this.context = context;
		// Registered on the activity, so it ends with the activity.
		context.registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context receiverContext, Intent intent) {
			// The sticky broadcast delivered on registering is no change; the application pings at
			// start already.
			if (isInitialStickyBroadcast()) {
				return;
			}
			((StrategyApplication) context.getApplication()).checkConnection();
		}
	};
}
