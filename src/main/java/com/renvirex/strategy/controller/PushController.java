/*
 * Receives a push token from the push notifications module and sends it to the web service from a
 * background task. If Engine.sessionHash is still null, the method re-posts itself to the main
 * looper every three seconds until a session hash exists, with no retry limit.
 */
package com.renvirex.strategy.controller;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.renvirex.gflib.modules.pushnotifications.GfPushNotificationsDelegate;
import com.renvirex.strategy.Engine;
import com.renvirex.strategy.webservice.request.SendPushtoken;

public class PushController implements GfPushNotificationsDelegate {

    private static class SendTokenTask extends AsyncTask<Void, Void, Void> {

        private final String token;

        SendTokenTask(String token) {
            this.token = token;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The request runs off the main thread, and its outcome is not checked.
            new SendPushtoken(token).execute();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

    @Override
    public void RegisteredForPushNotifications(String token) {
        // The retry runs this method again on the main thread after 3000 ms, so the check repeats
        // until sessionHash is non-null, and only then is the token sent.
        if (Engine.sessionHash == null) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> RegisteredForPushNotifications(token), 3000);
        }
        else {
            new SendTokenTask(token).execute();
        }
    }
}
