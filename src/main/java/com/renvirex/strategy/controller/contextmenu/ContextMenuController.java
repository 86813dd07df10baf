/*
 * Decides which context menu to show for a tapped map tile and owns the menu instances. A tap
 * scrolls the map to center on the tile, looks up the objects and blocked terrain at that
 * position, and after a timer delay builds one menu on the UI thread, choosing in order a village,
 * fortress, resource, blocked-terrain or default menu. A local broadcast can replace the open menu
 * with a fortress menu at any time. The found and relocate handlers act on the last stored tile
 * position.
 */
package com.renvirex.strategy.controller.contextmenu;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renvirex.strategy.Engine;
import com.renvirex.strategy.Localization;
import com.renvirex.strategy.MapPosition;
import com.renvirex.strategy.controller.MainActivity;
import com.renvirex.strategy.model.AddVillageError;
import com.renvirex.strategy.model.worldmap.BlockedTerrainTilesForPosition;
import com.renvirex.strategy.model.worldmap.Fortress;
import com.renvirex.strategy.model.worldmap.ObjectForPosition;
import com.renvirex.strategy.model.worldmap.Tile;
import com.renvirex.strategy.webservice.request.AddVillage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ContextMenuController {
    private final MainActivity activity;
    /**
     * Lookups for tileIndex made by createAndShowContextMenuForTile; the timer task reads them to
     * pick the menu type.
     */
    private ObjectForPosition objectTile;
    private BlockedTerrainTilesForPosition terrainTiles;
    private MapPosition tileIndex;
    private PlayerContextMenu playerContextMenu;
    private FortressContextMenu fortressContextMenu;
    private ResourceContextMenu resourceContextMenu;
    private BlockedContextMenu blockedContextMenu;
    private DefaultContextMenu defaultContextMenu;
    /**
     * The menu last prepared for showing; it is also held in one of the typed fields above, and
     * dismissContextMenuIfExists clears both.
     */
    private ContextMenuBase visibleContextMenu;

    /**
     * Set by showContextMenu and cleared only by dismissContextMenuIfExists.
     */
    private boolean showsContextMenu;
    private BroadcastReceiver siegeStartedReceiver;

    public ContextMenuController(MainActivity mainActivity) {
        activity = mainActivity;

        registerForSiegeStartedNotification();
    }


    /**
     * The position is stored first because centerOnTile, the menu builders and the found and
     * relocate handlers all read this field.
     */
    public void createAndShowContextMenuForTile(MapPosition tileIndex) {
        this.tileIndex = tileIndex;

        // Close any open context menu
        dismissContextMenuIfExists();

        // Don't reopen the current menu
        if (showsContextMenu) {
            return;
        }

        // Runs on the timer's thread, so the menu work is posted to the UI thread; by then
        // objectTile and terrainTiles have been assigned below.
        TimerTask task = new TimerTask() {
            @Override
            public void run() {

                Engine.mainActivity.runOnUiThread(() -> {
                    Engine.scroller.abortAnimation();

                    // Checks run in a fixed order: a tile with a village and also blocked terrain
                    // gets the player menu, and only a tile with no village, fortress, resource or
                    // blocked terrain gets the default menu.
                    if (isPlayerTile()) {
                        preparePlayerContextMenu();
                    } else if (isFortressTile()) {
                        prepareFortressContextMenu();
                    } else if (isResourceTile()) {
                        prepareResourceContextMenu();
                    } else if (isBlockedTile()) {
                        prepareBlockedContextMenu();
                    } else {
                        prepareDefaultContextMenuForPosition(tileIndex);
                    }

                    showContextMenu();
                });
            }
        };

        // Show the menu once the centering scroll has finished
        Timer timer = new Timer();
        // The delay is 1.5 times the scroller's duration in milliseconds, truncated, so a 400 ms
        // scroll gives 600 ms.
        timer.schedule(task, (int) (Engine.scroller.getDuration() * 1.5f));

        centerOnTile();

        objectTile = Engine.worldmap.objectsForPosition(tileIndex);
        terrainTiles = Engine.worldmap.terrainForPosition(tileIndex);
    }

    /**
     * Each menu is dismissed and its field set to null, so the next prepare call builds a fresh
     * instance.
     */
    public void dismissContextMenuIfExists() {
        if (visibleContextMenu != null) {
            visibleContextMenu.dismiss();
            visibleContextMenu = null;
        }

        if (playerContextMenu != null) {
            playerContextMenu.dismiss();
            playerContextMenu = null;
        }

        if (fortressContextMenu != null) {
            fortressContextMenu.dismiss();
            fortressContextMenu = null;
        }

        if (defaultContextMenu != null) {
            defaultContextMenu.dismiss();
            defaultContextMenu = null;
        }

        if (resourceContextMenu != null) {
            resourceContextMenu.dismiss();
            resourceContextMenu = null;
        }

        if (blockedContextMenu != null) {
            blockedContextMenu.dismiss();
            blockedContextMenu = null;
        }

        showsContextMenu = false;
    }

    /**
     * Stops any running scroll first so the new centering scroll starts from where the map is. The
     * centered tile is one less in both x and y than the target, so tile (10, 20) centers on (9,
     * 19).
     */
    private void centerOnTile() {
        Engine.scroller.forceFinished(true);

        MapPosition tileIndex = new MapPosition(this.tileIndex.getX() - 1, this.tileIndex.getY() - 1);
        Engine.mainActivity.getScrolling().centerTileIndex(tileIndex);
    }

    public boolean isShowsContextMenu() {
        return showsContextMenu;
    }

    public void onFoundButton() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        String title = Localization.localizedStringForId("map.found.label");
        String msg = Localization.localizedStringForId("map.found.confirm");
        String cancel = Localization.localizedStringForId("system.button.cancel");

        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(title, (dialog, which) -> new AddVillageTask(ContextMenuController.this).execute());
        builder.setNegativeButton(cancel, null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * The web dialog is told the village is relocatable unless a default menu exists and reports
     * its position as blocked; the payload wraps the tile's JSON fields and the
     * isVillageRelocatable flag in one object.
     */
    public void onRelocateButton() {
        String villageRelocatable;

        if (defaultContextMenu == null || !defaultContextMenu.isCurrentPositionBlocked()) {
            villageRelocatable = "true";
        } else {
            villageRelocatable = "false";
        }

        activity.getWebApp().showWebDialog("relocateVillage", "{" + tileIndex.toJson() + ", \"isVillageRelocatable\":" + villageRelocatable + "}");
    }

    /**
     * Ignored when no player menu exists.
     */
    public void onPlayerActionButton(int index) {
        if (playerContextMenu != null)
            playerContextMenu.executeActionAtIndex(index);
    }

    private boolean isPlayerTile() {
        return (objectTile.getVillage() != null);
    }

    private boolean isFortressTile() {
        return (objectTile.getFortress() != null);
    }

    private boolean isResourceTile() {
        return (objectTile.getResource() != null);
    }

    private boolean isBlockedTile() {
        return terrainTiles.hasAnyTile();
    }

    /**
     * Each prepare method sets coordinates and data on its menu and makes it visibleContextMenu;
     * showing it is left to showContextMenu.
     */
    private void preparePlayerContextMenu() {
        if (playerContextMenu == null) {
            playerContextMenu = new PlayerContextMenu(activity);
        }

        playerContextMenu.setCoords(tileIndex);
        playerContextMenu.setVillage(objectTile.getVillage());

        visibleContextMenu = playerContextMenu;
    }

    private void prepareFortressContextMenu() {
        prepareFortressContextMenu(objectTile.getFortress());
    }

    private void prepareFortressContextMenu(Fortress fortress) {
        if (fortressContextMenu == null) {
            fortressContextMenu = new FortressContextMenu(activity);
        }

        fortressContextMenu.setCoords(tileIndex);
        fortressContextMenu.setFortress(fortress);

        visibleContextMenu = fortressContextMenu;
    }

    private void prepareResourceContextMenu() {
        if (resourceContextMenu == null) {
            resourceContextMenu = new ResourceContextMenu(activity);
        }

        resourceContextMenu.setCoords(tileIndex);
        resourceContextMenu.setResource(objectTile.getResource());

        visibleContextMenu = resourceContextMenu;
    }

    private void prepareBlockedContextMenu() {
        if (blockedContextMenu == null) {
            blockedContextMenu = new BlockedContextMenu(activity);
        }

        blockedContextMenu.setCoords(tileIndex);
        // The position must be set before setTerrain, which centers the menu on it.
        blockedContextMenu.setPosition(tileIndex);
        blockedContextMenu.setTerrain(terrainTiles);

        visibleContextMenu = blockedContextMenu;
    }

    private void prepareDefaultContextMenuForPosition(MapPosition index) {
        if (defaultContextMenu == null) {
            defaultContextMenu = new DefaultContextMenu(activity);
        }

        defaultContextMenu.setCoords(tileIndex);

        // The default menu gets the object tiles around the position, not only those at it.
        ArrayList<Tile> objectTiles = Engine.worldmap.objectTilesAroundMapPosition(index);

        defaultContextMenu.setDataForPosition(tileIndex, objectTiles);

        visibleContextMenu = defaultContextMenu;
    }

    private void showContextMenu() {
        if (visibleContextMenu != null) {
            visibleContextMenu.show();
        }

        // The flag is set even when no menu was prepared.
        showsContextMenu = true;
    }

    private void registerForSiegeStartedNotification() {
        // On a siege-started broadcast, replaces any open menu with a fortress menu built from the
        // intent's "fortress" JSON. Its coordinates are the fortress's own: the siege may come from
        // a profile opened without a tap on the map (navigator, web app).
        siegeStartedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                dismissContextMenuIfExists();

                Fortress fortress = fortressFromIntent(intent);
                tileIndex = fortress.getMapPosition();
                prepareFortressContextMenu(fortress);
                showContextMenu();
            }
        };

        // Registered from the constructor, so each controller receives "siege-started-event"
        // broadcasts until unregisterReceivers is called.
        LocalBroadcastManager.getInstance(Engine.application).registerReceiver(siegeStartedReceiver, new IntentFilter("siege-started-event"));
    }

    /**
     * MainActivity calls this when it is destroyed, so only the controller of the activity that
     * replaces it gets the broadcast.
     */
    public void unregisterReceivers() {
        LocalBroadcastManager.getInstance(Engine.application).unregisterReceiver(siegeStartedReceiver);
    }

    private Fortress fortressFromIntent(Intent intent) {
        // The "fortress" extra is a JSON string, parsed with the engine's Gson instance into a
        // Fortress.
        String json = intent.getStringExtra("fortress");

        return Engine.getGson().fromJson(json, Fortress.class);
    }

    /**
     * Holds the controller weakly, so a pending request does not keep it alive; if it is already
     * gone, no request is sent.
     */
    private static class AddVillageTask extends AsyncTask<Void, Void, Void> {
        private final WeakReference<ContextMenuController> controller;
        private AddVillageError addVillageError;

        AddVillageTask(ContextMenuController contextMenuController) {
            controller = new WeakReference<>(contextMenuController);
        }

        @Override
        protected Void doInBackground(Void... params) {
            ContextMenuController con = controller.get();

            if (con != null) {
                addVillageError = new AddVillageError();

                // The request runs on this background thread and records any failure in
                // addVillageError, which the UI callback reads afterward.
                AddVillage request = new AddVillage(con.tileIndex, addVillageError);
                request.execute();

                // Dismissing menus and showing a dialog happen on the UI thread; the dialog
                // appears only when the server reported an error.
                con.activity.runOnUiThread(() -> {
                    con.dismissContextMenuIfExists();

                    if (addVillageError.hasError()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(con.activity);
                        builder.setMessage(Localization.localizedServerError(addVillageError.getError()))
                                .setTitle(Localization.localizedStringForId("alliance.found"))
                                .setCancelable(false)
                                .setPositiveButton("OK", null);
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }
                });

                // Force refresh
                Engine.worldmap.invalidateAllObjects();
            }

            return null;
        }
    }

}
