/*
 * Full-screen error page opened with an intent that carries an error code and extra details.
 * onCreate picks one of three texts: a ban notice for code 2007 with reason, account id and
 * optional end date; a localized server error for other codes above 2004; or a network failure
 * message for everything else. For network failures, the lobby button and the back key start a
 * connection check, and pingSuccess then restarts, logs in again or reloads, depending on Engine
 * state, before closing. For other errors they restart the app and close right away.
 */
package com.renvirex.strategy.controller;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvirex.gflib.modules.connectioncheck.GfPingDelegate;
import com.renvirex.strategy.Engine;
import com.renvirex.strategy.Localization;
import com.renvirex.strategy.R;

import java.util.Date;

public class ErrorActivity extends Activity implements GfPingDelegate {
    /**
     * Account id taken from a ban intent and put into the support link; it stays 0 for every other
     * error.
     */
    private int accountid = 0;
    /**
     * Set only in the network branch; it decides the button label and what goToLobby does.
     */
    private boolean isConnectionError = false;
    private ProgressBar progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before any content is set, so it comes before
        // super.onCreate and setContentView.
        requestWindowFeature( Window.FEATURE_NO_TITLE );
        super.onCreate(savedInstanceState);

        if(!Engine.application.isTablet()) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        String stringForId, errorString;
        // Labelled block: the ban branch leaves it with break view, skipping the generic layout
        // code, and both paths then reach the progress bar lookup below.
        view:
        {

            Intent starterIntent = getIntent();
            int errorcode = starterIntent.getIntExtra("errorcode", 0);

            // The ban is checked before the greater-than-2004 test, which code 2007 would
            // otherwise match.
            if (2007 == errorcode){//banned
                Engine.isLoggedIn = false;
                accountid = starterIntent.getIntExtra("accountid", 0);

                String errorMessageLocaleKey = "error.server.message.account_banned";
                errorString = Localization.localizedStringForId(errorMessageLocaleKey);
                // For example, reason "spam" and id 17 give "<report.reason text>: spam\nID: 17";
                // a missing reason extra appears as "null".
                String reasonString = Localization.localizedStringForId("report.reason") + ": " + starterIntent.getStringExtra("reason") + "\n" + "ID: " + String.valueOf(accountid);

                int endtimestamp = starterIntent.getIntExtra("endtimestamp", 0);
                if (endtimestamp > 0) {
                    // Multiplying by 1000L keeps the arithmetic in long; endtimestamp * 1000 in
                    // int would overflow for present-day seconds.
                    Date enddate = new Date(endtimestamp * 1000L);
                    errorString += "\n(" + enddate.toString() + ")";
                }

                setContentView(R.layout.activity_error);

                TextView textView = (TextView) findViewById(R.id.errortext);
                textView.setText(errorString);

                TextView codeView = (TextView) findViewById(R.id.errorcode);
                codeView.setText(reasonString);

                Button reloadButton = (Button) findViewById(R.id.buttonLobby);
                stringForId = Localization.localizedStringForId("lobby.support.link.label");
                reloadButton.setText(stringForId);
                // In the ban layout this button opens the support page instead of acting as a
                // reload.
                reloadButton.setOnClickListener(this::OnSupportClick);

                Button rulesButton = (Button) findViewById(R.id.buttonRules);
                stringForId = Localization.localizedStringForId("rules.navigation");
                rulesButton.setText(stringForId);
                rulesButton.setVisibility(View.VISIBLE);
                break view;
            }

            String errortype = starterIntent.getStringExtra("errortype");
            // Codes from 2005 up count as server errors and end the login. Codes of 2004 and
            // below, including the default 0 when no code was passed, are treated as connection
            // failures.
            if ( errorcode > 2004) {
                Engine.isLoggedIn = false;
                //  server error; one without a text of its own gets the unknown error's text
                errorString = Localization.localizedServerError(errortype.replace(" ",""));
            }
            else {
                isConnectionError = true;

                String errorMessageLocaleKey = "connection_failed";
                // Codes with no case here, such as 0 or 2004, keep the generic "connection_failed"
                // key.
                switch (errorcode) {
                    case 2000:
                        errorMessageLocaleKey = "no_network";
                        break;
                    case 2003:
                        errorMessageLocaleKey = "dns_failed";
                        break;
                    case 2002:
                        errorMessageLocaleKey = "dns_timeout";
                        break;
                    case 2001:
                        errorMessageLocaleKey = "host_null";
                        break;
                }

                errorMessageLocaleKey = "exception.network.message." + errorMessageLocaleKey;
                errorString = Localization.localizedStringForId(errorMessageLocaleKey);
                // Getting the key itself back is taken to mean that no translation exists for it.
                if (errorString.equals(errorMessageLocaleKey))
                {
                    //Unbekannter Fehler Ursache:
                    errorString = Localization.localizedStringForId("error.server.message.unknown");
                }
                errorString += " " + Localization.localizedStringForId("exception.network.message.sorry");
            }

            setContentView(R.layout.activity_error);
            TextView textView = (TextView)findViewById(R.id.errortext);
            textView.setText(errorString);

            TextView codeView = (TextView) findViewById(R.id.errorcode);
            codeView.setText(String.valueOf(errorcode));

            Button reloadButton = (Button)findViewById(R.id.buttonLobby);
            // The same button reads "retry" for network failures and "lobby" for server errors.
            stringForId = Localization.localizedStringForId(isConnectionError ? "button.retry" : "lobby.name");
            reloadButton.setText(stringForId);
        }

        // Both branches set activity_error before this point, so the progress bar exists on either
        // path.
        progress = (ProgressBar) findViewById(R.id.progressBar);
    }

    public void OnRetryClick(View view) {
        goToLobby();
    }

    public void OnRulesClick(View view){
        Intent rulesIntent = new Intent(this, RulesActivity.class);
        startActivity(rulesIntent);
    }

    private void OnSupportClick(View view){
        String originalSupportPageUrl = Localization.localizedStringForId("lobby.support.link");
        // The "%id%" placeholder in the localized link is replaced by the account id, for example
        // 17.
        String supportPageUrl = originalSupportPageUrl.replace("%id%", String.valueOf(accountid));
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(supportPageUrl));
        try {
            // Started from Engine.mainActivity rather than this activity; when no app handles the
            // URL, the exception is swallowed and nothing happens.
            Engine.mainActivity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // webbrowser activity not found
        }
    }

    @Override
    public void pingSuccess() {
        progress.setVisibility(View.INVISIBLE);

        // Order matters: a startup restart takes priority over a relogin, and only when neither
        // applies is the web content reloaded from a blank page behind the loading screen.
        if(Engine.startup) {
            restartApp();
        } else if(Engine.isLoggedIn) {
            Engine.mainActivity.getWebApp().showWebDialog("relogin", "");
        }else {
            Engine.webView.loadUrl("about:blank");

            Intent goToLoadingActivityIntent = new Intent(this, LoadingActivity.class);
            goToLoadingActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(goToLoadingActivityIntent);

            Engine.mainActivity.getWebApp().loadWebViewContent();
        }

        // Every branch ends by closing this activity, after notifying the application.
        dismissActivity();
    }

    @Override
    public void pingFailed(int errorCode) {
        // On failure the page stays open, and the button stays available for another try.
        progress.setVisibility(View.INVISIBLE);
    }

    private void restartApp() {
        // Without a main activity nothing is restarted, but the caller still dismisses this page
        // afterwards.
        if (Engine.mainActivity != null) {
            Intent goToLoadingActivityIntent = new Intent(this, LoadingActivity.class);
            goToLoadingActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(goToLoadingActivityIntent);
            Engine.mainActivity.reloadWebView();
        }

    }

    private void dismissActivity() {
        Engine.application.errorActivityDismissed();
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back does not simply finish; it follows the same path as the lobby or retry button.
        goToLobby();
    }

    private void goToLobby() {
        if (isConnectionError) {
            progress.setVisibility(View.VISIBLE);
            // This activity is passed as the GfPingDelegate, so the result comes back through
            // pingSuccess or pingFailed, and both of them hide the progress bar.
            Engine.application.checkConnection(this);
        } else {
            restartApp();
            dismissActivity();
        }
    }
}
