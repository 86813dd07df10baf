/*
 * Shows the player's villages and fortresses in one grid dialog and sends each tap to the right
 * next screen. onCreate localizes the labels, installs the grid click handler and starts
 * NavigatorRetrieveVillagesAsyncTask. That task fills town, villages and fortresses through the
 * public setters from its background thread, then builds the adapter. Grid positions follow the
 * adapter's order, villages first and then fortresses, so a click maps a position back by
 * subtracting the village count. Village taps open NavigatorVillageActionActivity with the village
 * written into extras; fortress, worldmap and bookmark actions go through Engine.mainActivity.
 */
package com.renvirex.strategy.controller;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvirex.strategy.Engine;
import com.renvirex.strategy.Localization;
import com.renvirex.strategy.R;
import com.renvirex.strategy.model.building.Building;
import com.renvirex.strategy.model.worldmap.Fortress;
import com.renvirex.strategy.model.worldmap.Village;

import java.util.ArrayList;

public class NavigatorActivity extends DialogActivity
{
    /**
     * The player's town, set by the retrieval task; while it is null the worldmap and town buttons
     * do nothing.
     */
    private Village town;
    private ArrayList<Village> villages;
    private ArrayList<Fortress> fortresses;
    private ProgressDialog progressDialog;

    
    
    /**
     * Called from the retrieval task's background thread, so the field is set directly but the
     * label update is posted to the UI thread. A null town or name shows a fixed placeholder text
     * instead.
     */
    public void setTown (Village newTown)
    {
        town = newTown;

        runOnUiThread(() ->
        {
            TextView label = findViewById(R.id.navigatorTownLabel);

            if (label != null)
            {
                if (newTown != null && newTown.getName() != null)
                {
                    label.setText(newTown.getName());
                }

                else
                {
                    label.setText("ERROR_NAME_NOT_SET");
                }
            }

        });
    }

    /**
     * Set from the background retrieval task; the grid click handler reads it to map positions to
     * entries.
     */
    public void setVillages (ArrayList<Village> newVillages)
    {
        villages = newVillages;
    }

    public void setFortresses (ArrayList<Fortress> newFortresses)
    {
        fortresses = newFortresses;
    }



    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate (savedInstanceState);
        setContentView (R.layout.navigator);

        // These need setContentView first, since each looks up its view in the inflated layout.
        setLocalizedStringForTextViewWithId (R.id.titleTextView);
        setLocalizedStringForTextViewWithId (R.id.bookmarkTextView);
        setLocalizedStringForTextViewWithId (R.id.navigatorWorldmapLabel);
        setLocalizedStringForTextViewWithId (R.id.navigatorTownLabel);

        // The handler is installed before retrieval starts; taps that come before the data arrives
        // find villages null and are ignored.
        setupClickHandlerForVillagesList ();
        retrieveVillages ();
    }

    /**
     * Treats the text the layout gives the view as a localization key and replaces it with the
     * looked-up string; views missing from the layout are skipped.
     */
    private void setLocalizedStringForTextViewWithId (int textViewId)
    {
        TextView textView = findViewById (textViewId);

        if (textView != null)
        {
            String originalString = textView.getText().toString();
            String localizedString = Localization.localizedStringForId (originalString);
            textView.setText (localizedString);
        }
    }

    private void setupClickHandlerForVillagesList ()
    {
        GridView gridView = findViewById (R.id.navigatorVillages);

        if (gridView != null)
        {
            gridView.setOnItemClickListener ( (parent, view, position, id) ->
            {
                if (villages != null)
                {
                    // Example: with 3 villages and 2 fortresses, position 1 opens village 1 and
                    // position 4 opens fortress 4 - 3 = 1, matching NavigatorVillagesAdapter's
                    // order.
                    if (position < villages.size())
                    {
                        showVillageActionView (villages.get (position));
                    }

                    else if (fortresses != null)
                    {
                        showFortressProfile (fortresses.get (position - villages.size()));
                    }
                }

            });
        }
    }

    private void showVillageActionView (Village village)
    {
        String villageJson = Engine.getGson().toJson (village);

        // Villages of type 7 open no action view.
        if (village.getVillageType() == 7)
        {
            return;
        }

        // The action activity rebuilds the village from this JSON and then replaces its buildings
        // from the per-index extras below, so these key names must match the ones it reads.
        Intent intent = new Intent (this, NavigatorVillageActionActivity.class);
        intent.putExtra ("village", villageJson);

        // the buildings are passed as separate extras per building index:
        // identifier, status and level.
        for (int i = 0; i < village.getBuildingCount(); i ++)
        {
            Building building = village.getBuilding (i);

            String identifierKey = String.format ("building_identifier_%d", i);
            intent.putExtra (identifierKey, building.getIdentifier());

            String statusKey = String.format ("building_status_%d", i);
            intent.putExtra (statusKey, building.getStatus());

            String levelKey = String.format ("building_level_%d", i);
            // The level is sent as a string; the receiver parses it back with Integer.parseInt.
            intent.putExtra (levelKey, String.valueOf (building.getLevel()));
        }

        startActivity (intent);
    }

    private void showFortressProfile (Fortress fortress)
    {
        // The profile is started from the main activity rather than this dialog, and the dialog
        // then finishes itself.
        Intent intent = new Intent (Engine.mainActivity,  FortressProfileActivity.class);
        intent.putExtra ("fortressId", fortress.getId());
        Engine.mainActivity.startActivity (intent);

        finish();
    }

    @Override
    protected void onPause ()
    {
        super.onPause();

        // Closes the loading dialog if the user leaves before the task finishes; otherwise the
        // task's onPostExecute closes it.
        if (progressDialog != null)
        {
            progressDialog.dismiss();
        }
    }





    private void retrieveVillages ()
    {
        // Kept in a field so onPause can dismiss it, and also handed to the task.
        progressDialog = new ProgressDialog (this);
        progressDialog.setMessage (Localization.localizedStringForId ("system.loading"));
        progressDialog.show();

        GridView gridView = findViewById (R.id.navigatorVillages);
        ImageView townConstructionImageView = findViewById (R.id.navigatorTownConstruction);

        // The task holds the activity and views only weakly, so it does not keep this activity
        // alive while the request runs.
        NavigatorRetrieveVillagesAsyncTask task = new NavigatorRetrieveVillagesAsyncTask (this, gridView, progressDialog, townConstructionImageView);
        task.execute();
    }

    public void onWorldmapButton (View view)
    {
        if (town == null)
        {
            return;
        }

        // Opens the map on the main activity, centers it on the town, and then closes the
        // navigator.
        Engine.mainActivity.openWorldmap ();
        Engine.mainActivity.centerOnVillageInJson (town.getJson());

        finish ();
    }

    /**
     * Opens the same action view as tapping a village, for the player's own town.
     */
    public void onTownButton (View view)
    {
        if (town == null)
        {
            return;
        }

        showVillageActionView (town);
    }

    //Bookmark Click Handler
    public void onBookmarkButton (View view)
    {
        // Bookmarks are started from the main activity, and the navigator is not finished here.
        Intent intent = new Intent (Engine.mainActivity, BookmarksActivity.class );
        Engine.mainActivity.startActivity (intent);
    }
}
