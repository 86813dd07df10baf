package com.renvirex.strategy.controller;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renvirex.strategy.Engine;
import com.renvirex.strategy.Localization;
import com.renvirex.strategy.webservice.parser.JsonErrorResultParser;
import com.renvirex.strategy.webservice.request.AddBookmark;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the activity that owns the WebView. Most commands are forwarded to it or to controllers it
 * exposes, while a few go through Engine.mainActivity instead.
 */
class CustomWebViewClient extends WebViewClient {

    /**
     * Scheme prefix that marks a URL as a command for the app rather than a page to load.
     */
    private static final String NATIVE_PROTOCOL_TAG = "native://";
    /**
     * Separator between the command name and its JSON payload; the payload is everything after it,
     * up to the end of the URL.
     */
    private static final String PARAMETER_TAG = "?json=";
    private static final String TAG = "CustomWebViewClient";

    private final MainActivity mainActivity;

    public CustomWebViewClient(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        try {
            // The whole URL is percent-decoded before splitting, so the JSON payload arrives
            // readable; URLDecoder also turns each plus sign into a space. If decoding throws, the
            // raw URL is used unchanged.
            url = URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // swallow log messages sent by the web app
        if (url.contains("android-log:")) {
            // Log URLs from the web app are consumed here, so they neither navigate nor reach the
            // command dispatcher.
            return true;
        }

        // open js bridge to function in web app
        if (url.startsWith(NATIVE_PROTOCOL_TAG)) {
            String command = url.replace(NATIVE_PROTOCOL_TAG, "");
            int parametersPosition = command.indexOf(PARAMETER_TAG);
            // A native URL without ?json= is still consumed below, but nothing is dispatched for
            // it.
            if (-1 != parametersPosition) {
                String subCommand = command.substring(0, parametersPosition);
                String jsonString = command.substring(parametersPosition + PARAMETER_TAG.length());
                onJavascriptCallback(subCommand, jsonString);
            }
            // returned value is important to avoid that the webview get redirected to an empty native page
            return true;
        }
        // Any URL without the native prefix is left to the WebView to load normally.
        return false;
    }

    private boolean areAllPermissionsGranted() {
        return (ContextCompat.checkSelfPermission(Engine.currentActivity, Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(Engine.currentActivity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(Engine.currentActivity, Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(Engine.currentActivity, Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(Engine.currentActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Matches the command name exactly, and names without a case are ignored. Several commands
     * pass the raw JSON string on to MainActivity controllers, which do their own parsing.
     */
    private void onJavascriptCallback(String method, String jsonString) {
        switch (method) {
            case "initialize":
                webAppLives();
                break;
            case "setConfig":
                setConfigurationWithJsonString(jsonString);
                break;
            case "getCredentials":
                mainActivity.getWebApp().sendDeviceInformation();
                break;
            case "showWebDialog":
                showWebDialog(jsonString);
                break;
            case "dismissWebDialog":
                dismissWebDialog(jsonString);
                break;
            case "openWorldMap":
                openWorldmap(jsonString);
                break;
            case "closeWorldMap":
                mainActivity.closeWorldmap(jsonString);
                break;
            case "actionFeedback":
                setActionFeedback(jsonString);
                break;
            case "updateBadge":
                // The badge payload is forwarded unparsed in the json extra of a local broadcast,
                // so only receivers in this process registered for client-message-received see it.
                Intent intent = new Intent("client-message-received");
                intent.putExtra("json", jsonString);
                LocalBroadcastManager.getInstance(Engine.application).sendBroadcast(intent);
                break;
            case "showNoConnectionScreen":
            // timeout and showNoConnectionScreen share one path: both raise the same
            // connection-error broadcast, which carries no payload.
            case "timeout":
                Intent noConnectionIntent = new Intent("webservice-connection-error");
                LocalBroadcastManager.getInstance(Engine.application).sendBroadcast(noConnectionIntent);
                break;
            case "splashScreenInfo":
                setSplashscreenProgressWithJson(jsonString);
                break;
            case "openFlagSelect":
                openFlagSelectWithJson(jsonString);
                break;
            case "villageNameChanged":
                setNewVillageNameWithJson(jsonString);
                break;
            case "shopBuyPremium":
                mainActivity.getShopController().showPayment();
                break;
            case "relocateVillageSuccess":
                mainActivity.invalidateAllObjectsAndUpdateVillages();
                mainActivity.getWorldmapUpdates().retrieveTroopMovements();
                break;
            case "reloadWebView":
                mainActivity.reloadWebView();
                break;
            case "allianceChanged":
                setChangedAlliance(jsonString);
                break;
            case "dismissUIElements":
                mainActivity.dismissUIElements();
                break;
            case "endgame":
                invokeEndgameWithJson(jsonString);
                break;
            case "loginAvatar":
                loginAvatarWithJson(jsonString);
                break;
            case "logoutAvatar":
                // Logging out only clears the flag; session hash, avatar and alliance ids keep
                // their values.
                Engine.isLoggedIn = false;
                break;
            case "gameError":
                gameErrorWithJson(jsonString);
                break;
            case "initNagScreen":
                mainActivity.getNagScreen().setupNagScreensWithJsonString(jsonString);
                break;
            case "showAchievement":
                mainActivity.getAchievementEarnedController().setupAchievementsWithJsonString(jsonString);
                break;
            case "showCrossPromotion":
                invokeCrossPromotionWithJson(jsonString);
                break;
            case "openExternalLink":
                openLinkWithJson(jsonString);
                break;
            case "openSettingsDialog":
                showSettingsActivity();
                break;
            case "showMaintenance":
                showMaintenanceWithJson(jsonString);
                break;
            case "setDeviceIdentifier":
                setDeviceIdentifierWithJson(jsonString);
                break;
            case "openStore":
                ForcedUpdateNotice.openAppInStore();
                break;
            case "updateBuildingTile":
                mainActivity.getSettlingSwitcher().updateBuildingTile(jsonString);
                break;
            case "reloadBuildings":
                mainActivity.getSettlingSwitcher().reloadBuildings(jsonString);
                break;
            case "updateResources":
                updateResourcesWithJson(jsonString);
                break;
            case "updatePremium":
                updatePremiumWithJson(jsonString);
                break;
            case "happyhour":
                setupHappyHourWithJson(jsonString);
                break;
            case "log":
                break;
            case "openResourceStore":
                mainActivity.getResourceShop().openResourceStore(jsonString);
                break;
            case "openFortressProfile":
                showFortressProfileWithJson(jsonString);
                break;
            case "copyToClipboard":
                copyToClipboardWithJson(jsonString);
                break;
            case "addBookmark":
                addBookmarkWithJson(jsonString);
                break;
        }
    }

    /**
     * Queues the bookmark request only when target_id, target_type and source_type are all
     * present; with an empty string, missing keys or invalid JSON nothing is sent. In every case
     * the web dialog is then closed and the bookmarks screen opened, so the list can appear before
     * the background request has finished.
     */
    private void addBookmarkWithJson(String jsonString) {
        if (!jsonString.isEmpty()) {
            try {
                final JSONObject json = new JSONObject(jsonString);
                if (json.has("target_id") && json.has("target_type") && json.has("source_type")) {
                    new AddBookmarkTask(
                            json.getInt("target_id"),
                            json.getString("target_type"),
                            json.getString("source_type"))
                            .execute();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Passing null closes the dialog without looking for a follow-up action in a payload.
        dismissWebDialog(null);
        Intent bookmarksIntent = new Intent(Engine.mainActivity,BookmarksActivity.class);
        Engine.mainActivity.startActivity(bookmarksIntent);
    }

    /**
     * Runs the AddBookmark request off the UI thread. Being a static nested class, it holds no
     * reference to the enclosing client, only the three values the request needs.
     */
    protected static class AddBookmarkTask extends AsyncTask<Void, Void, Void> {

        private final int targetId;
        private final String targetType;
        private final String sourceType;

        public AddBookmarkTask(int targetId, String targetType, String sourceType) {
            this.targetId = targetId;
            this.targetType = targetType;
            this.sourceType = sourceType;
        }

        @Override
        protected Void doInBackground(Void... params) {
            new AddBookmark(targetId,targetType,sourceType).execute();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            Engine.mainActivity.getInfoBar().showInfo(Localization.localizedStringForId("bookmark.added"));
        }
    }


    /**
     * Handles initialize: the web app has started, so any earlier login is treated as gone before
     * the configuration is pushed to it.
     */
    private void webAppLives() {
        Engine.isLoggedIn = false;
        mainActivity.getWebApp().sendConfiguration();
    }

    /**
     * sessionhash is required: if it is missing, getString throws and none of the follow-up calls
     * run. The hash is stored before onConfigLoaded, so code run from there already sees the new
     * value.
     */
    private void setConfigurationWithJsonString(String jsonString) {
        try {
            JSONObject parser = new JSONObject(jsonString);

            Engine.sessionHash = parser.getString("sessionhash");

            mainActivity.onConfigLoaded();
            mainActivity.getWebApp().setShowsWebDialog(false);

            mainActivity.webAppIsStarted();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The overlay is hidden and the dialog flag set before parsing, so both change even when the
     * payload is not valid JSON; in that case the toolbar keeps its current state. A missing or
     * false hideToolbar shows the toolbar.
     */
    private void showWebDialog(String json) {
        mainActivity.setOverlayElementsVisibility(false);
        mainActivity.getWebApp().setShowsWebDialog(true);
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has("hideToolbar") && jsonObject.getBoolean("hideToolbar")) {
                mainActivity.hideToolbar();
            } else {
                mainActivity.showToolbar();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The map is opened first, then centred using the village data carried in the unparsed
     * payload.
     */
    private void openWorldmap(String jsonString) {
        mainActivity.openWorldmap();

        mainActivity.centerOnVillageInJson(jsonString);
    }

    /**
     * Requires a message key; without it no info bar text is shown.
     */
    private void setActionFeedback(String jsonString) {
        try {
            JSONObject parser = new JSONObject(jsonString);
            String message = parser.getString("message");
            mainActivity.getInfoBar().showInfo(message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Relays loading progress as a local broadcast, so for {"step":3,"total":10} receivers of
     * strategy-loading-progress get step 3 and total 10. Both keys are needed, or nothing is sent.
     */
    private void setSplashscreenProgressWithJson(String jsonString) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            int total = jsonObject.getInt("total");
            int step = jsonObject.getInt("step");

            Intent intent = new Intent("strategy-loading-progress");
            intent.putExtra("step", step);
            intent.putExtra("total", total);

            LocalBroadcastManager.getInstance(mainActivity).sendBroadcast(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void openFlagSelectWithJson(String jsonString) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            boolean alliance = jsonObject.getBoolean("alliance");
            Intent intent = new Intent(mainActivity, FlagSelectActivity.class);
            intent.putExtra("isAlliance", alliance);
            // SINGLE_TOP reuses the flag screen when it is already on top instead of stacking a
            // second copy; the new intent then goes to that screen's onNewIntent.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            mainActivity.startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void setNewVillageNameWithJson(String jsonString) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            String newName = jsonObject.getString("newName");

            mainActivity.getWebApp().setNewVillageName(newName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setChangedAlliance(String jsonString) {
        try {
            // The id is reset to 0 first, so a payload without an alliance object leaves the
            // player with no alliance (0) rather than the old id.
            Engine.allianceId = 0;
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONObject allianceJson = jsonObject.getJSONObject("alliance");
            // A JSON null id also means no alliance: {"alliance":{"id":null}} gives 0 and
            // {"alliance":{"id":42}} gives 42.
            Engine.allianceId = allianceJson.isNull("id") ? 0 : allianceJson.getInt("id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void invokeEndgameWithJson(String jsonString) {
        try {
            JSONObject endgameResult = new JSONObject(jsonString);
            mainActivity.getEndgame().invokeEndgameWithResult(endgameResult);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void invokeCrossPromotionWithJson(String json) {
        // The literal text null means the web app sent no data, so the promotion is fetched from
        // the server instead of being parsed.
        if (json.equals("null")) {
            mainActivity.getCrossPromotion().requestCrossPromitionFromServer();
        } else {
            try {
                JSONObject crossPromotions = new JSONObject(json);
                mainActivity.getCrossPromotion().invokeCrossPromitionWithResult(crossPromotions);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Marks the session as logged in first and reverts the flag only on a JSON error. gameserver,
     * gameroundId, avatar_id and happyhour are required, while alliance_id, firstLogin and
     * shutdown may be absent or null and default to 0, false and false. Keys are read in order, so
     * a failure part way keeps the Engine fields already set while isLoggedIn goes back to false.
     */
    private void loginAvatarWithJson(String json) {
        try {
            Engine.isLoggedIn = true;
            JSONObject login = new JSONObject(json);
            Engine.setupGameserverWithString(login.getString("gameserver"));
            Engine.gameroundId = login.getInt("gameroundId");
            Engine.avatarId = login.getInt("avatar_id");
            Engine.allianceId = 0;
            if (!login.isNull("alliance_id")) {
                Engine.allianceId = login.getInt("alliance_id");
            }

            boolean firstLogin = false;
            if (!login.isNull("firstLogin")) {
                firstLogin = login.getBoolean("firstLogin");
            }

            boolean shutdown = false;
            if (!login.isNull("shutdown")) {
                shutdown = login.getBoolean("shutdown");
            }
            // Town and village data from any earlier avatar are cleared before avatarLogin runs.
            // Resource values are reset last, after happy hour is set up.
            Engine.worldmap.resetOwnTownAndVillages();
            mainActivity.avatarLogin(firstLogin, shutdown);

            JSONObject happyHourJSON = login.getJSONObject("happyhour");
            mainActivity.getHappyHour().setupHappyHourWithJsonObject(happyHourJSON);
            Engine.resourcesInfo.resetValues();
        } catch (JSONException e) {
            Engine.isLoggedIn = false;
            e.printStackTrace();
        }
    }

    private void gameErrorWithJson(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // Only the server and json_empty types cause any action; any other type is ignored.
            String type = jsonObject.getString("type");

            if (type.equals("server")) {
                Engine.isLoggedIn = false;

                // The nested response.error object is rewrapped under an error key so it has the
                // shape JsonErrorResultParser reads from a stream; for example, an error object
                // {"code":5} becomes {"error":{"code":5}}.
                String serverErrorString = "{" + "\"error\":" + jsonObject.getJSONObject("response").getJSONObject("error").toString() + "}";

                JsonErrorResultParser parser = new JsonErrorResultParser();
                parser.parse(new ByteArrayInputStream(serverErrorString.getBytes()));
            }

            if (type.equals("json_empty")) {
                Engine.application.checkConnection();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openLinkWithJson(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            String link = jsonObject.getString("link");
            // The link opens in whichever app handles ACTION_VIEW for its URI.
            Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            try {
                Engine.mainActivity.startActivity(webIntent);
            } catch (ActivityNotFoundException e) {
                AlertDialog.Builder popupBuilder = new AlertDialog.Builder(Engine.mainActivity);
                String failMessage = jsonObject.has("fail") ? jsonObject.getString("fail") : Localization.localizedStringForId("error.server.message.unknown");
                String dismiss = Localization.localizedStringForId("system.button.okay");
                popupBuilder.setMessage(failMessage);
                popupBuilder.setNegativeButton(dismiss, null);
                popupBuilder.create().show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showSettingsActivity() {
        Intent intent = new Intent(mainActivity, SettingsActivity.class);
        mainActivity.startActivity(intent);

    }

    private void showMaintenanceWithJson(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            mainActivity.getPlannedMaintenance().showBannerWithJSONObject(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands device_identifier to the identification store; if the key is missing, nothing is
     * stored.
     */
    private void setDeviceIdentifierWithJson(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            String deviceIdentifier = jsonObject.getString("device_identifier");
            Engine.identification.storeDeviceIdentifier(deviceIdentifier);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void updateResourcesWithJson(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // The same result object feeds both the world map's resource info and the resources
            // controller; without result neither is updated.
            mainActivity.getWorldmapUpdates().retrieveResourcesInfoFromJson(jsonObject.getJSONObject("result"));
            mainActivity.getResourcesController().updateResources(jsonObject.getJSONObject("result"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void updatePremiumWithJson(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            mainActivity.getWorldmapUpdates().updatePremiumFromJson(jsonObject.getJSONObject("result"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setupHappyHourWithJson(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            mainActivity.getHappyHour().setupHappyHourWithJsonObject(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The web dialog is always dismissed first. A non-null payload may name a follow-up action,
     * but only openFortressProfile is handled, and it reuses the same payload, which must then
     * also carry the fortress id.
     */
    private void dismissWebDialog(String jsonString) {
        mainActivity.getWebApp().dismissWebDialog();
        if (jsonString != null) {
            try {
                final JSONObject json = new JSONObject(jsonString);
                if (json.has("action")) {
                    if (json.getString("action").equals("openFortressProfile")) {
                        showFortressProfileWithJson(jsonString);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Requires an integer id, which the profile activity receives as the fortressId extra.
     */
    private void showFortressProfileWithJson(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            int fortressId = jsonObject.getInt("id");
            Intent intent = new Intent(Engine.mainActivity, FortressProfileActivity.class);
            intent.putExtra("fortressId", fortressId);
            Engine.mainActivity.startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts the text value on the clipboard as plain text, then confirms in the info bar; without a
     * text key neither happens.
     */
    private void copyToClipboardWithJson(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            String text = jsonObject.getString("text");
            ClipboardManager clipboard = (ClipboardManager)Engine.mainActivity.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Grimfall", text);
            clipboard.setPrimaryClip(clip);
            mainActivity.getInfoBar().showInfo(Localization.localizedStringForId("messages.forward.copied"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
