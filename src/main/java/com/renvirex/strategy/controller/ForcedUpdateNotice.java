/*
 * Non-cancellable dialog telling the user that an app update is required. Because the back key and
 * touches outside cannot dismiss it, its single button is the only way out. That button opens the
 * app's store page, then finishes the main activity and ends the process.
 */
package com.renvirex.strategy.controller;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.renvirex.strategy.Engine;
import com.renvirex.strategy.Localization;

public class ForcedUpdateNotice {
    public void show(){
        // The dialog is built on the current activity, while the store intent and finish use
        // mainActivity.
        AlertDialog.Builder builder = new AlertDialog.Builder(Engine.currentActivity);

        String updateNeededTitle = Localization.localizedStringForId("system.app.updateNeeded.title");
        String updateNeededText= Localization.localizedStringForId("system.app.updateNeeded.text");
        String buttonText = Localization.localizedStringForId("system.app.updateNeeded.button");

        builder.setTitle(updateNeededTitle);
        builder.setMessage(updateNeededText);
        builder.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                openAppInStore();
                ForcedUpdateNotice.this.exitApp();
            }

            @Override
            protected void finalize() throws Throwable {
                exitApp();
                super.finalize();
            }
        });

        builder.setCancelable(false);
        AlertDialog alertDialog = builder.create();

        alertDialog.show();
    }

    public static void openAppInStore(){
        String url = "market://details?id=" + Engine.mainActivity.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        Engine.mainActivity.startActivity(intent);
    }

    private void exitApp() {
        Engine.mainActivity.finish();
        // finish only asks the activity to close, while System.exit(0) ends the whole process at
        // once.
        System.exit(0);
    }
}
