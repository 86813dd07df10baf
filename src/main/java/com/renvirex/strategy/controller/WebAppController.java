/*
 * Connects the native screens to the HTML app shown in the shared WebView. It configures
 * Engine.webView, loads the bundled page and calls functions under $.app.nativeFacade by loading
 * javascript: URLs. Client messages that arrive as local broadcasts are parsed and forwarded to
 * the page; premium updates also change the stored currency and notify native listeners.
 * showsWebDialog tracks whether the web view is on screen, so a dialog that is already open is
 * switched without a second fade-in. setupWebView must run before any method that touches
 * Engine.webView.
 */
package com.renvirex.strategy.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renvirex.strategy.Engine;
import com.renvirex.strategy.R;
import com.renvirex.strategy.model.worldmap.Village;
import com.renvirex.strategy.webservice.ProtocolEncryption;

import org.json.JSONException;
import org.json.JSONObject;

public class WebAppController {

    /**
     * Every command becomes javascript:$.app.nativeFacade.<command>('<data>'); see
     * javascriptForCommand.
     */
    private static final String JAVASCRIPT_PREFIX = "$.app.nativeFacade.";
    private boolean showsWebDialog = false;
    /**
     * The town last entered or set; setNewVillageName only acts while it is set.
     */
    private Village currentTown;

    private final MainActivity mainActivity;
    private BroadcastReceiver myLocalReceiver;

    public WebAppController(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
        registerForClientMessageReceivedNotification();
    }

    private void registerForClientMessageReceivedNotification() {
        // The receiver only gets the client-message-received action and reads the message from the
        // json extra.
        myLocalReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String json = intent.getStringExtra("json");
                clientMessageReceived(json);
            }
        };

        // Registered through LocalBroadcastManager on the application context, so only broadcasts
        // sent within this process arrive.
        LocalBroadcastManager.getInstance(Engine.application).registerReceiver(myLocalReceiver, new IntentFilter("client-message-received"));
    }

    /**
     * Undoes the constructor's registration; MainActivity calls it when it is destroyed.
     */
    public void unregisterReceiver() {
        LocalBroadcastManager.getInstance(Engine.application).unregisterReceiver(myLocalReceiver);
    }

    private void clientMessageReceived(String clientMessage) {
        try {
            JSONObject jsonObject = new JSONObject(clientMessage);
            String identifier = jsonObject.getString("identifier");
            // Identifiers other than premium and resource are ignored. Missing keys or bad JSON
            // end in the printed JSONException, and nothing is forwarded.
            if (identifier.equals("premium")) {
                JSONObject result = jsonObject.getJSONObject("result");

                // update premium currency
                Engine.resourcesInfo.setPremiumCurrency(result.getInt("amount"));

                // send clientmessage to web
                sendPremiumClientMessageToWebApp(result.toString());

                // send broadcast in native app
                Intent intent = new Intent("resources-changed");
                // Native screens hear resources-changed only after the new amount is stored, so
                // they read the updated value.
                LocalBroadcastManager.getInstance(Engine.application).sendBroadcast(intent);

            } else if (identifier.equals("resource")) {
                // Resources are only forwarded to the page; no native state changes.
                JSONObject result = jsonObject.getJSONObject("result");

                // send clientmessage to web
                sendResourcesClientMessageToWebApp(result.toString());
            }

        } catch (JSONException ex) { // do not run silently
            ex.printStackTrace();
        }
    }

    private void sendPremiumClientMessageToWebApp(String clientMessage) {
        invokeWebCommmand("updatePremium", clientMessage);
    }

    private void sendResourcesClientMessageToWebApp(String clientMessage) {
        invokeWebCommmand("updateResources", clientMessage);
    }

    /*
     * Accessors
     */

    public boolean isShowsWebDialog() {
        return this.showsWebDialog;
    }

    public void setShowsWebDialog(boolean showWebDialog) {
        this.showsWebDialog = showWebDialog;
    }

    public void setCurrentTown(Village currentTown) {
        this.currentTown = currentTown;
    }

    /*
     * Helpers
     */

    public void setupWebView() {
        // Engine.webView is shared through Engine, and every other method here uses it, so this
        // must run first.
        Engine.webView = (WebView) mainActivity.findViewById(R.id.webView);
        Engine.webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        Engine.webView.getSettings().setDomStorageEnabled(true);
        Engine.webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // JavaScript must be enabled for the javascript: commands to run; DOM storage is on and
        // the cache is off.
        Engine.webView.getSettings().setJavaScriptEnabled(true);
        // setAllowUniversalAccessFromFileURLs exists only from API 16, so older versions skip it;
        // the page itself is loaded from a file URL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Engine.webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ApplicationInfo applicationInfo = mainActivity.getApplicationInfo();
            // Remote debugging is turned on only for builds flagged debuggable, and only from API
            // 19, where the call exists.
            if (0 != (applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
                // this is a DEBUG program
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }

        CustomWebViewClient webViewClient = new CustomWebViewClient(mainActivity);
        Engine.webView.setWebViewClient(webViewClient);
        CustomWebChromeClient webChromeClient = new CustomWebChromeClient();
        Engine.webView.setWebChromeClient(webChromeClient);
    }

    public void loadWebViewContent() {
        Engine.webView.loadUrl("file:///android_asset/index.html");
    }

    public void sendDeviceInformation() {
        // The Android id and serial are sent as md5 hashes; unique_id and browser_id go out blank.
        String androidId = Engine.identification.md5(Engine.identification.getAndroidId());
        String serial = Engine.identification.md5(Engine.identification.getSerial());
        String locale = Engine.identification.getLocale();
        String devicename = Engine.identification.getModel();
        String appversion = Engine.identification.getVersion();
        // javascriptForCommand escapes the hand-built JSON like any other data before it reaches
        // setCredentials.
        String javascript = javascriptForCommand("setCredentials",
                "{\"platform\": \"android\", \"credentials\": { \"serial_id\": \"" + serial + "\", \"android_id\": \"" + androidId
                        + "\",\"unique_id\": \"\",\"device_identifier\": \"" + Engine.identification.getDeviceIdentifier()
                        + "\",\"browser_id\": \"\"}, \"locale\": \"" + locale + "\", \"devicename\": \"" + devicename
                        + "\", \"appversion\": \"" + appversion + "\"}");
        Engine.webView.loadUrl(javascript);
    }

    public void showWebDialog(String command, String data) {
        // The flag is read before it is set, so only a dialog opened from the closed state fades
        // in; a second dialog just swaps the content.
        boolean animated = !showsWebDialog;
        // Overlay elements are hidden before the command runs and the view appears.
        mainActivity.setOverlayElementsVisibility(false);
        invokeWebCommmand(command, data);
        showWebView(animated);
        showsWebDialog = true;
    }

    public void invokeWebCommmand(String command, String data) {
        String javascript = javascriptForCommand(command, data);
        Engine.webView.loadUrl(javascript);
    }

    public void dismissWebDialog() {
        dismissWebDialog(true);
    }

    public void dismissWebDialog(boolean displayWorldMap) {
        // Reverses showWebDialog: clears the flag, restores the overlays and fades the view out.
        // The world map is reopened only if it is visible and displayWorldMap is true.
        showsWebDialog = false;
        mainActivity.setOverlayElementsVisibility(true);
        if (Engine.worldmap.isVisible() && displayWorldMap) {
            mainActivity.openWorldmap();
        }
        hideWebView();
        mainActivity.showActiveToolbarButton(null);
    }

    public void sendBuyPremiumStatus(boolean success) {
        // Both commands carry no data, so the page receives '{}'.
        String jsCommand = !success ? "buyPremiumError" : "buyPremiumSuccess";
        String javascript = javascriptForCommand(jsCommand, null);
        Engine.webView.loadUrl(javascript);
    }

    private String javascriptForCommand(String command, String data) {
        String javascript;
        if (data != null && data.length() > 0) {
            data = escapeJavascriptStringContent(data);
            javascript = "javascript:" + JAVASCRIPT_PREFIX + command + "('" + data + "');";
        } else {
            javascript = "javascript:" + JAVASCRIPT_PREFIX + command + "('{}');";
        }
        return javascript;
    }

    private static String escapeJavascriptStringContent(String data) {
        StringBuilder escaped = new StringBuilder(data.length() + 16);
        for (int i = 0; i < data.length(); i++) {
            char c = data.charAt(i);
            // A backslash is doubled so it stays a literal backslash inside the single-quoted
            // string.
            if (c == '\\') {
                escaped.append("\\\\");
            } else if (c == '\'' || c == '"' || c == '%' || c == '<' || c == '>' || c < 0x20
                    || c == '\u2028' || c == '\u2029' || c == 0x7f) {
                escaped.append(String.format("\\u%04x", (int) c));
            } else {
                escaped.append(c);
            }
        }
        return escaped.toString();
    }

    public void sendConfiguration() {
        try {
            JSONObject message = new JSONObject();
            // Sent through showWebDialog, so delivering the configuration also shows the web view;
            // on a JSONException nothing is sent or shown.
            message.put("loginGatewayUrl", Engine.rawLoginserverURL);
            message.put("encryptionKey", ProtocolEncryption.getKey());
            // authenticate
            JSONObject authenticate = new JSONObject();
            authenticate.put("userName", Engine.requestUsername);
            authenticate.put("passWord", Engine.requestPassword);
            message.put("authenticate", authenticate);
            showWebDialog("setConfig", message.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showWebView(boolean animated) {
        Engine.webView.setVisibility(View.VISIBLE);
        // Fades in only when showWebDialog found no dialog already open.
        if (animated) {
            Animation loadAnimation = AnimationUtils.loadAnimation(mainActivity, R.anim.fadein_fast);
            Engine.webView.startAnimation(loadAnimation);
        }
    }

    private void hideWebView() {
        Animation loadAnimation = AnimationUtils.loadAnimation(mainActivity, R.anim.fadeout_fast);
        Engine.webView.startAnimation(loadAnimation);
        Engine.webView.setVisibility(View.INVISIBLE);
    }

    public void setNewVillageName(String newName) {
        // Renames the current town in place and passes its updated JSON to notifyCloseWorldmap;
        // without a current town the new name is dropped.
        if (currentTown != null) {
            currentTown.setName(newName);
            mainActivity.notifyCloseWorldmap(currentTown.getJson());
        }
    }

    public void enterVillage(Village town) {
        // Stored first so a later setNewVillageName applies to this town.
        this.currentTown = town;
        String jsCommand = "enter";
        // village type 4 is entered as a village, all others as a town
        if (town.getVillageType() == 4) {
            jsCommand += "Village";
        } else {
            jsCommand += "Town";
        }
        // The town's JSON is the data argument and is escaped like any other.
        String javascript = javascriptForCommand(jsCommand, town.getJson());
        Engine.webView.loadUrl(javascript);
    }
}
