/*
 * Base for dialog-style screens that share one toolbar view and are tracked on
 * Engine.dialogActivityStack. Each instance pushes itself onto the stack when created, takes the
 * shared Engine.toolbar into its mainLayout while resumed and releases it on pause, so only the
 * foreground dialog holds the toolbar. The close button clears the whole stack and tells the web
 * app to close its dialogs, while back closes only the top one.
 */
package com.renvirex.strategy.controller;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.renvirex.strategy.Engine;
import com.renvirex.strategy.R;

public class DialogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setOrientation();

        Engine.dialogActivityStack.push(this);
    }

    private boolean isTablet() {
        // Large and extra-large screen layouts count as tablets and get landscape; every other
        // size gets portrait.
        return (getApplicationContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    private void setOrientation() {
        if (isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void onResume() {
        Engine.currentActivity = this;
        // A subclass must have set a layout containing mainLayout before onResume runs.
        FrameLayout mainFrameLayout = (FrameLayout) findViewById(R.id.mainLayout);

        if (Engine.toolbar == null) {
            Log.d("DialogActivity", "Resuming App failed, restarting...");
            finish();
            // Without the shared toolbar this screen cannot be rebuilt, so the process is ended.
            System.exit(0);
        }

        mainFrameLayout.addView(Engine.toolbar);
        super.onResume();
    }

    @Override
    protected void onPause() {
        FrameLayout mainFrameLayout = (FrameLayout) findViewById(R.id.mainLayout);
        // A view can have only one parent, so the toolbar is detached here before the next screen
        // adds it.
        mainFrameLayout.removeView(Engine.toolbar);
        super.onPause();
    }

    public void onCloseButton(View view)  {
        Engine.closeDialogStack();
        Engine.mainActivity.getWebApp().invokeWebCommmand("closeAllDialogs", "{}");
        Engine.mainActivity.getWebApp().dismissWebDialog();
    }

    public void onBackButton(View view) {
        Engine.closeCurrentDialog();

    }

    @Override
    public void onBackPressed() {
        Engine.closeCurrentDialog();
    }
}
