/*
 * Keeps world map data current while the map is shown. The constructor registers two local
 * broadcast receivers, which unregisterReceivers must later remove. Client messages with
 * identifier "assault" start a troop movement fetch, and those with "resource" copy resource
 * amounts into Engine.resourcesInfo and announce "resources-changed"; a siege event invalidates
 * all map objects. startUpdateTimer polls once a second and starts an object fetch when the
 * visible map has invalid objects near the viewport and no fetch is running; stopUpdateTimer must
 * only follow a start.
 */
package com.renvirex.strategy.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renvirex.strategy.Engine;
import com.renvirex.strategy.webservice.GetWorldmapDataTask;
import com.renvirex.strategy.webservice.request.GetTroopMovements;
import com.renvirex.strategy.webservice.request.GetWorldmapObjectData;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class WorldmapUpdatesController {
    private static final int UPDATE_TIMER_INTERVALL = 1000;

    private Timer updateTimer;
    private BroadcastReceiver clientMessageReceiver;
    private BroadcastReceiver siegeStartedReceiver;

    public WorldmapUpdatesController() {
        registerForClientMessageReceivedNotification();
        registerForSiegeStartedNotification();
    }

    private void registerForClientMessageReceivedNotification() {
        clientMessageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Malformed JSON or a missing identifier raises JSONException, which is only
                // printed; identifiers other than the two handled are ignored.
                String jsonString = intent.getStringExtra("json");
                try {
                    JSONObject json = new JSONObject(jsonString);
                    String identifier = json.getString("identifier");
                    if (identifier.equals("assault")) {
                        retrieveTroopMovements();
                    } else if (identifier.equals("resource")) {
                        retrieveResourcesInfoFromJson(json.getJSONObject("result"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        LocalBroadcastManager.getInstance(Engine.application).registerReceiver(
                clientMessageReceiver, new IntentFilter("client-message-received"));
    }

    private void registerForSiegeStartedNotification() {
        siegeStartedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // we want to also force update all objects here
                Engine.worldmap.invalidateAllObjects();
            }
        };
        LocalBroadcastManager.getInstance(Engine.application).registerReceiver(
                siegeStartedReceiver, new IntentFilter("siege-started-event"));
    }

    /**
     * A missing or null "resource" entry changes nothing and sends no broadcast. If any of the
     * seven keys is missing, the method throws after the earlier fields were already written, and
     * the broadcast is skipped.
     */
    public void retrieveResourcesInfoFromJson(JSONObject json) throws JSONException {
        if (!json.isNull("resource")) {
            JSONObject jsonResources = json.getJSONObject("resource");
            Engine.resourcesInfo.setCommandoPoints(jsonResources.getInt("commando"));
            Engine.resourcesInfo.setPopulationFree(jsonResources.getInt("population"));
            updateResourceFromJson("food", jsonResources);
            updateResourceFromJson("stone", jsonResources);
            updateResourceFromJson("wood", jsonResources);
            updateResourceFromJson("sulphur", jsonResources);
            updateResourceFromJson("iron", jsonResources);

            Intent intent = new Intent("resources-changed");
            LocalBroadcastManager.getInstance(Engine.application).sendBroadcast(intent);
        }
    }

    private void updateResourceFromJson(String resource, JSONObject jsonResources) throws JSONException {
        // Amounts go into the map returned by getResourceAmount, keyed by the same names as the
        // JSON fields.
        Engine.resourcesInfo.getResourceAmount().put(resource, jsonResources.getInt(resource));
    }

    /**
     * This method has no null check, so a missing "amount" throws before any broadcast.
     */
    public void updatePremiumFromJson(JSONObject premiumJson) throws JSONException {
        Engine.resourcesInfo.setPremiumCurrency(premiumJson.getInt("amount"));

        Intent intent = new Intent("resources-changed");
        LocalBroadcastManager.getInstance(Engine.application).sendBroadcast(intent);
    }

    private void updateObjectsIfPossible() {
        // The loading flag is set before the task starts, so later timer ticks skip the fetch
        // until onPostExecute clears the flag; through this path at most one object fetch runs at
        // a time.
        if (!Engine.worldmap.isObjectsAreLoading()) {
            Engine.worldmap.setObjectsAreLoading(true);
            new GetWorldmapObjectsTask().execute();
        }
    }

    public void startUpdateTimer() {
        UpdateTimerTask updateTimerTask = new UpdateTimerTask();
        updateTimer = new Timer();
        // Delay 0 runs the first check right away, then every 1000 ms on the Timer's background
        // thread.
        updateTimer.scheduleAtFixedRate(updateTimerTask, 0, UPDATE_TIMER_INTERVALL);
    }

    public void stopUpdateTimer() {
        updateTimer.cancel();
        updateTimer = null;
    }

    public void unregisterReceivers() {
        LocalBroadcastManager.getInstance(Engine.application).unregisterReceiver(clientMessageReceiver);
        LocalBroadcastManager.getInstance(Engine.application).unregisterReceiver(siegeStartedReceiver);
    }

    private class UpdateTimerTask extends TimerTask {
        @Override
        public void run() {
            // Runs off the main thread; nothing is fetched while the map is hidden or while the
            // area around the viewport has no invalid objects.
            if (Engine.worldmap.isVisible()) {
                if (Engine.worldmap.hasInvalidObjectsAroundCurrentViewport()) {
                    updateObjectsIfPossible();
                }
            }
        }
    }

    public void retrieveWorldmap() {
        GetWorldmapDataTask getWorldmapDataTask = new GetWorldmapDataTask();
        Engine.mainActivity.getWebApp().loadWebViewContent();
        getWorldmapDataTask.execute();
    }

    public void retrieveTroopMovements() {
        new GetTroopMovementsTask().execute();
    }

    /**
     * Static, so it reaches map state only through Engine and not through the controller.
     */
    private static class GetWorldmapObjectsTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            GetWorldmapObjectData getWorldmapObjectData = new GetWorldmapObjectData();
            getWorldmapObjectData.execute();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread after doInBackground returns. It marks the objects loaded,
            // releases the loading flag for the next timer tick and asks the info overlay to
            // rebuild.
            Engine.worldmap.setObjectsAreLoaded();
            Engine.worldmap.setObjectsAreLoading(false);
            Engine.mainActivity.getInfoOverlay().setNeedRecreateOverlay();
            super.onPostExecute(result);
        }
    }

    private static class GetTroopMovementsTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            GetTroopMovements getTroopMovements = new GetTroopMovements();
            getTroopMovements.execute();
            return null;
        }
    }
}
