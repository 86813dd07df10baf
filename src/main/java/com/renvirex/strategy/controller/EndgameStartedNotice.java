/*
 * Shows a one-time alert when an endgame starts, at most once per game round as recorded in this
 * device's preferences. The record is a boolean in the default SharedPreferences, under a key
 * built from Engine.gameroundId. The notice appears only while that key is false, and the key is
 * set right after the dialog is shown.
 */
package com.renvirex.strategy.controller;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.renvirex.strategy.Engine;
import com.renvirex.strategy.Localization;

import java.util.Locale;

class EndgameStartedNotice {
    public static void showEndgameNoticeIfGameroundHadNeverAnEndgame() {
        if (hadThisGameroundNeverAnEndgame()) {
            showEndgameStartNotice();
            // show does not block, so the flag is written while the dialog is still on screen.
            // apply updates the in-memory preferences at once and writes to disk in the
            // background.
            storeThatHisGameroundHadAnEndgame();
        }
    }


    private static boolean hadThisGameroundNeverAnEndgame() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Engine.mainActivity);
        String gameroundKey = keyForGameroundStartEndgame();
        // The default of false means a round that has never been recorded counts as having had no
        // endgame.
        boolean gameroundHadStartedEndgameBefore = prefs.getBoolean(gameroundKey, false);
        return !gameroundHadStartedEndgameBefore;
    }

    private static String keyForGameroundStartEndgame() {
        // For example, a gameroundId of 42 gives the key "EndgameStartedOnGameround42".
        return String.format(Locale.getDefault(), "EndgameStartedOnGameround%d", Engine.gameroundId);
    }

    private static void storeThatHisGameroundHadAnEndgame() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Engine.mainActivity);
        String gameroundKey = keyForGameroundStartEndgame();
        prefs.edit().putBoolean(gameroundKey, true).apply();
    }

    private static void showEndgameStartNotice() {
        AlertDialog.Builder builder = new AlertDialog.Builder(Engine.mainActivity);

        String endgameMessage = Localization.localizedStringForId("endgame.message.beginnotice.text");
        String endgameMessageCloseButton = Localization.localizedStringForId("endgame.message.beginnotice.closebutton");

        builder.setMessage(endgameMessage);
        // The listener is null, so the button only dismisses the dialog.
        builder.setPositiveButton(endgameMessageCloseButton, null);

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
