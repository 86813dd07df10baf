/*
 * Splash screen that shows the combined progress of two loading sources and closes itself when
 * both report completion. The sources report through local broadcasts: one for general loading
 * steps and one for world map layers. Each receiver stores its latest step and total and calls
 * updateProgress, which compares the summed steps with the summed totals. Receivers are registered
 * in onCreate and unregistered in onDestroy. The activity also fixes the orientation by screen
 * size, opens the intro on first run, handles the permission result, and ends the whole process on
 * back.
 */
package com.renvirex.strategy.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renvirex.strategy.Engine;
import com.renvirex.strategy.R;
import com.renvirex.strategy.intro.Intro;

public class LoadingActivity extends Activity {
	public static final String TAG = "LoadingActivity";

	private static final int INTENT_GET_PERMISSIONS = 1;

	private ProgressBar loadingProgress;
	private int mapStep = 0;
	private int webStep = 0;
	/**
	 * The general total starts at 5 until the first broadcast arrives. The map total is read from
	 * Engine.worldmap when the instance is constructed, so the world map must already exist at
	 * that point.
	 */
	private int webTotal = 5;
	private int mapTotal = Engine.worldmap.getLayers().size();

	private BroadcastReceiver splashscreenProgress = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			webStep = intent.getIntExtra("step", 0);
			// A missing extra reads as 0, which changes both the sums and the completion check.
			webTotal = intent.getIntExtra("total", 0);
			Log.d(TAG, "web: " + webStep + "/" + webTotal);
			updateProgress();
		}
	};

	private BroadcastReceiver worldmapLoaded = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			mapStep = intent.getIntExtra("step", 0);
			mapTotal = intent.getIntExtra("total", 0);
			Log.d(TAG, "Map: " + mapStep + "/" + mapTotal);
			updateProgress();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before the content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setOrientation();
		setContentView(R.layout.activity_loading);

		this.loadingProgress = (ProgressBar)findViewById(R.id.progressBar);
		this.loadingProgress.setProgress(0);
		// This placeholder maximum is replaced as soon as any broadcast calls updateProgress.
		this.loadingProgress.setMax(9);

		LocalBroadcastManager.getInstance(this).registerReceiver(this.splashscreenProgress, new IntentFilter("strategy-loading-progress"));
		LocalBroadcastManager.getInstance(this).registerReceiver(this.worldmapLoaded, new IntentFilter("strategy-loading-worldmap"));

		// When the login server host equals this value, the warning view is hidden.
		if (Engine.loginserver.getHost().equals("lobby.example")) {
			TextView hint = (TextView)findViewById(R.id.testserverWarning);
			hint.setVisibility(View.INVISIBLE);
		}

		if (getLastNonConfigurationInstance() == null) {
			// The intro is started on top of this screen only while the "intro_displayed" default
			// preference is false.
			if (!PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getBoolean("intro_displayed", false)) {
				startActivity(new Intent(this, Intro.class));
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		switch (requestCode) {
			case INTENT_GET_PERMISSIONS:
				boolean granted = true;
				// granted stays true only if every result is PERMISSION_GRANTED. An empty array
				// leaves it true, but the length check below treats that case as refused.
				for (int grantResult : grantResults) {
					if (granted && (grantResult == PackageManager.PERMISSION_GRANTED))
						granted = true;
					else
						granted = false;
				}
				if (grantResults.length > 0 && granted) {
					Engine.mainActivity.getWebApp().sendDeviceInformation();
				} else {
					// The dialog cannot be cancelled. Its only button sends the user to the home
					// screen, with flags that start a new task and clear the old one.
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle("Permissions needed!");
					builder.setMessage("Permissions required for proper functioning of app.")
							.setCancelable(false)
							.setNeutralButton("Exit Grimfall", (dialog1, id) -> {
								dialog1.cancel();
								Intent intent = new Intent(Intent.ACTION_MAIN);
								intent.addCategory(Intent.CATEGORY_HOME);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
								startActivity(intent);
							});
					AlertDialog alert = builder.create();
					alert.show();
				}
		}
	}

	protected void onNotAllPermissionsGiven() {

	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(this.splashscreenProgress);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(this.worldmapLoaded);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// Other controllers, such as the info bar, use Engine.currentActivity to find their target
		// views, so it points here while this screen is in front.
		Engine.currentActivity = this;
		super.onResume();
	}

	private void updateProgress() {
		// For example, general loading at 5/5 and map loading at 3/4 give a maximum of 9 and
		// progress of 8. When the map reports 4/4, both sums are 9, so startup ends.
		this.loadingProgress.setMax(this.webTotal + this.mapTotal);
		this.loadingProgress.setProgress(this.webStep + this.mapStep);
		// Completion needs exact equality of the sums. Values that overshoot the totals never
		// finish the screen.
		if (this.webStep + this.mapStep == this.webTotal + this.mapTotal) {
			Engine.startup=false;
			finish();
		}
	}

	private boolean isTablet() {
		// The size bucket of the configuration is compared, so large and xlarge screens count as
		// tablets.
		return (getApplicationContext().getResources().getConfiguration().screenLayout &
				Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	private void setOrientation() {
		if (isTablet()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); //tablets start in landscape mode
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //phones start in portrait mode
		}
	}

	@Override
	public void onBackPressed() {
		// The main activity is finished first, and then System.exit ends the process.
		if (Engine.mainActivity != null) {
			Engine.mainActivity.finish();
		}

		System.exit(0);
	}
}
