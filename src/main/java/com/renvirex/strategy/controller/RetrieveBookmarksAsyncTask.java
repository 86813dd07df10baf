/*
 * Loads the player's and the alliance's bookmarks off the main thread and fills the two lists of a
 * bookmarks screen. doInBackground stores the GetBookmarks results in fields that onPostExecute
 * later reads on the main thread. The screen and both lists are held weakly so a pending task does
 * not keep them alive, while the progress dialog is held strongly and dismissed in every case.
 */
package com.renvirex.strategy.controller;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.ListView;

import com.renvirex.strategy.model.worldmap.Bookmark;
import com.renvirex.strategy.webservice.request.GetBookmarks;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

class RetrieveBookmarksAsyncTask extends AsyncTask<Void, Void, Void> {

    private ArrayList<Bookmark> avatarBookmarks;
    private ArrayList<Bookmark> allianceBookmarks;
    // is this user the leader of his alliance
    private boolean isLeader;

    private final WeakReference<BookmarksActivity> activity;
    private final WeakReference<ListView> avatarListView;
    private final WeakReference<ListView> allianceListView;
    private final ProgressDialog progressDialog;

    public RetrieveBookmarksAsyncTask(BookmarksActivity activity, ListView avatarListView,
                                      ListView allianceListView, ProgressDialog progressDialog) {
        this.activity = new WeakReference<>(activity);
        this.avatarListView = new WeakReference<>(avatarListView);
        this.allianceListView = new WeakReference<>(allianceListView);
        this.progressDialog = progressDialog;
    }

    @Override
    protected Void doInBackground(Void... params) {
        GetBookmarks getBookmarks = new GetBookmarks();
        getBookmarks.execute();
        avatarBookmarks = getBookmarks.getAvatarBookmarks();
        allianceBookmarks = getBookmarks.getAllianceBookmarks();
        isLeader = getBookmarks.isLeader();

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        ListView avatarList = avatarListView.get();
        ListView allianceList = allianceListView.get();
        BookmarksActivity activity = this.activity.get();
        // A screen destroyed meanwhile gets no adapters, whose receivers nothing would release.
        if (activity != null && activity.isDestroyed()) {
            activity = null;
        }
        if (avatarList != null && activity != null) {
            // The list's previous adapter is released before a new one replaces it.
            activity.releaseAdapter(avatarList);
            // The avatar list always gets true, whereas the alliance list takes this flag from
            // isLeader.
            avatarList.setAdapter(new BookmarksAdapter(activity, avatarBookmarks, true));
        }
        if (allianceList != null && activity != null) {
            activity.releaseAdapter(allianceList);
            allianceList.setAdapter(new BookmarksAdapter(activity, allianceBookmarks, isLeader));
        }
        if (activity != null) {
            activity.setHint();
        }
        // Dismissed even when the screen or lists are gone, so the dialog never outlives the task.
        progressDialog.dismiss();
    }
}
