/*
 * Loads the navigator's data off the UI thread and hands it to NavigatorActivity. doInBackground
 * runs the GetNavigatorVillages request and copies town, villages, fortresses and the
 * attack-protection flag into its own fields. It passes the first three to the activity through
 * its setters. onPostExecute then builds a NavigatorVillagesAdapter from those fields, shows the
 * town construction marker when the town is busy, and closes the loading dialog. The activity and
 * views are held weakly, and each step is skipped if they are gone.
 */
package com.renvirex.strategy.controller;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.renvirex.strategy.model.worldmap.Fortress;
import com.renvirex.strategy.model.worldmap.Village;
import com.renvirex.strategy.webservice.request.GetNavigatorVillages;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

class NavigatorRetrieveVillagesAsyncTask extends AsyncTask<Void, Void, Void>
{
    /**
     * Weak references: if the activity or views are collected while the request runs, the task
     * skips its work instead of touching them.
     */
    private final WeakReference<NavigatorActivity> activity;
    private final WeakReference<GridView> gridView;
    private final WeakReference<ImageView> townConstructionImageView;
    /**
     * Held strongly; the activity's onPause dismisses the same dialog.
     */
    private final ProgressDialog progressDialog;

    private ArrayList<Village> villages;
    private ArrayList<Fortress> fortresses;
    private boolean hasAttackProtection;
    private Village town;

    public NavigatorRetrieveVillagesAsyncTask (NavigatorActivity activity, GridView gridView, ProgressDialog progressDialog, ImageView townConstructionImageView)
    {
        this.activity = new WeakReference<> (activity);
        this.gridView = new WeakReference<> (gridView);
        this.progressDialog = progressDialog;
        this.townConstructionImageView = new WeakReference<> (townConstructionImageView);
    }

    @Override
    protected Void doInBackground (Void... voids)
    {
        // Resolved once at the start; if the activity is already gone, no request is made and all
        // fields stay null.
        NavigatorActivity activity = this.activity.get ();

        if (activity != null)
        {
            GetNavigatorVillages request = new GetNavigatorVillages ();
            // Runs synchronously here on the background thread, and the getters below are read
            // after it returns.
            request.execute ();

            town = request.getTown ();
            // setTown posts its own label update to the UI thread; the list setters only assign
            // fields.
            activity.setTown (town);

            villages = request.getVillages ();
            activity.setVillages (villages);

            fortresses = request.getFortresses ();
            activity.setFortresses (fortresses);

            hasAttackProtection = request.isHasAttackProtection ();
        }

        return null;
    }

    @Override
    protected void onPostExecute (Void aVoid)
    {
        super.onPostExecute (aVoid);

        GridView view = gridView.get ();
        NavigatorActivity activity = this.activity.get ();

        // When either reference is gone, nothing is shown and the progress dialog is left for the
        // activity's onPause to close.
        if (view != null && activity != null)
        {
            // Built from the same lists passed to the activity, so the adapter's positions and the
            // click handler's lookups agree.
            NavigatorVillagesAdapter adapter = new NavigatorVillagesAdapter (activity, villages, fortresses, hasAttackProtection);
            view.setAdapter (adapter);

            if (townConstructionImageView.get () != null && town != null)
            {
                // The marker is only made visible here, never hidden, so for an idle town it keeps
                // the visibility the layout gives it.
                if (!town.isIdle ())
                {
                    townConstructionImageView.get ().setVisibility (View.VISIBLE);
                }
            }

            progressDialog.dismiss ();
        }
    }
}
