/*
 * Sets up app-wide state at process start and turns connection, JSON-parse and game-error
 * broadcasts into one error screen. onCreate stores itself in Engine.application first, then fills
 * Engine's locale and identification, parses config, pings and registers receivers. Both screen
 * launchers share the errorActivityVisible flag. After one of them opens the error activity, later
 * errors only close dialogs until errorActivityDismissed clears the flag.
 */
package com.renvirex.strategy;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.multidex.MultiDexApplication;

import com.renvirex.gflib.GfLibConfigHolder;
import com.renvirex.gflib.modules.connectioncheck.GfPing;
import com.renvirex.gflib.modules.connectioncheck.GfPingDelegate;
import com.renvirex.strategy.model.Identification;

import java.util.Locale;

public class StrategyApplication extends MultiDexApplication implements GfPingDelegate {
    /**
     * =========
     *  consts
     * =========
     */
    public static final String WEBSERVICE_CONNECTION_ERROR = "webservice-connection-error";
    public static final String JSON_PARSE_ERROR = "json-parse-error";
    public static final String PING_SUCCESS = "ping-success";
    public static final String GAME_ERROR = "game-error";

    /**
     * =========
     *  members
     * =========
     */
    private boolean errorActivityVisible = false;

    /**
     * =========
     *  methods
     * =========
     */

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before checkConnection() and the receiver registration, which both read
        // Engine.application.
        Engine.application = this;

        // Only the language is kept, so a regional setting yields a language-only Locale; a null
        // configuration locale falls back to English.
        if (this.getResources().getConfiguration().locale != null)
            Engine.locale = new Locale(this.getResources().getConfiguration().locale.getLanguage());
        else
            Engine.locale = new Locale("en");

        Engine.identification = new Identification(this);
        new ConfigParser().parseConfigFile(this);

        GfLibConfigHolder.setConfig(new GfLibConfigStrategy());

        this.checkConnection();

        registerForWebserviceConnectionError();

        registerHockeyAppTracking();
    }

    private void registerForWebserviceConnectionError() {
        BroadcastReceiver connectionError = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                checkConnection();
            }
        };
        // A webservice connection error starts a fresh ping rather than showing a screen; only a
        // failed ping reaches pingFailed.
        LocalBroadcastManager.getInstance(Engine.application).registerReceiver(connectionError, new IntentFilter(WEBSERVICE_CONNECTION_ERROR));

        BroadcastReceiver parseError = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                showErrorActivity(2005, "parseerror");
            }
        };
        LocalBroadcastManager.getInstance(Engine.application).registerReceiver(parseError, new IntentFilter(JSON_PARSE_ERROR));

        BroadcastReceiver gameError = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String type = intent.getStringExtra(ParserDefines.TAG_TYPE);
                // "account_banned" opens the ban variant with code 2007; any other type opens the
                // generic screen with code 2006 and passes the type through.
                if (type.equals("account_banned"))
                {
                    String reason = intent.getStringExtra(ParserDefines.TAG_REASON);
                    // Missing extras default to 0.
                    int endTime = intent.getIntExtra(ParserDefines.TAG_ENDTIMESTAMP, 0);
                    // Lowercase "accountid", matching the key that showBannedActivity writes.
                    int accountId = intent.getIntExtra("accountid", 0);
                    showBannedActivity(reason, endTime, accountId);
                }
                else
                    showErrorActivity(2006, type);
            }
        };
        LocalBroadcastManager.getInstance(Engine.application).registerReceiver(gameError, new IntentFilter(GAME_ERROR));

    }

    /**
     * ============
     * ping
     * ============
     */

    public void checkConnection() {
        // Engine.application is this instance, so results come back to pingSuccess or pingFailed
        // here.
        checkConnection(Engine.application);
    }

    public void checkConnection(GfPingDelegate pingDelegate) {
        String hostname;
        // A positive gameroundId pings the game server host, otherwise the login server host. Each
        // falls back to google.com when its server object is null; for example, gameroundId 0 with
        // no loginserver pings google.com.
        if (Engine.gameroundId > 0) {
            if (Engine.gameserver != null)
                hostname = Engine.gameserver.getHost();
            else
                hostname = "google.com";
        }
        else {
            if (Engine.loginserver != null)
                hostname = Engine.loginserver.getHost();
            else
                hostname = "google.com";
        }

        GfPing pingHandler = new GfPing(5, 5, 10);
        pingHandler.ping(hostname, 80, this, pingDelegate);
    }

    /**
     * ==================
     * callback delegates
     * ==================
     */
    @Override
    public void pingSuccess() {
    }

    @Override
    public void pingFailed(int errorCode) {
        // No error type is passed, only the ping's code.
        showErrorActivity(errorCode, null);
    }


    /**
     * =============
     *  helper
     * =============
     */

    private void showErrorActivity(int errorCode, String errorType) {
        // Dialogs close on every call, even while the error screen is already up.
        Engine.closeDialogStack();

        // Only the first error since the last errorActivityDismissed launches the activity, so
        // error screens never stack.
        if (!errorActivityVisible) {
            Intent _commandIntent;

            _commandIntent = new Intent("com.error.activity");
            _commandIntent.putExtra("errorcode", errorCode);
            _commandIntent.putExtra("errortype", errorType);
            _commandIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // The ban screen uses the same action and request code 22, so with FLAG_UPDATE_CURRENT
            // both share one PendingIntent and the newest extras replace the old.
            PendingIntent _PendingIntent = PendingIntent.getActivity(this, 22, _commandIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            try {
                _PendingIntent.send();

            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }

            // Set even if send threw, so a failed launch still blocks later screens.
            errorActivityVisible = true;
        }
    }

    private void showBannedActivity(String reason, int endTimestamp, int accountId) {
        Engine.closeDialogStack();

        if (!errorActivityVisible) {
            Intent _commandIntent;

            _commandIntent = new Intent("com.error.activity");
            _commandIntent.putExtra("errorcode", 2007);
            _commandIntent.putExtra(ParserDefines.TAG_REASON, reason);
            _commandIntent.putExtra(ParserDefines.TAG_ENDTIMESTAMP, endTimestamp);
            _commandIntent.putExtra("accountid", accountId);
            _commandIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            PendingIntent _PendingIntent = PendingIntent.getActivity(this, 22, _commandIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            try {
                _PendingIntent.send();

            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }

            errorActivityVisible = true;
        }
    }

    /**
     * Unless this is called when the error screen closes, every later error only closes dialogs.
     */
    public void errorActivityDismissed() {
        this.errorActivityVisible = false;
    }

    public boolean isTablet() {
        // Masks the size bits of screenLayout; large and xlarge count as tablets.
        return (getApplicationContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    private void registerHockeyAppTracking() {
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity currentActivity) {
                // No callback clears this on pause or destroy.
                Engine.currentActivity = currentActivity;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }
        });
    }
}
