/*
 * Lets the user pick an icon for one bookmark from a grid. The bookmark id and list position
 * arrive as intent extras. Tapping an icon starts a background request with the icon's grid index
 * and closes the screen at once. When the request finishes, a "bookmark-icon-changed" local
 * broadcast carries the position, icon and id back to listeners, and the main activity's info bar
 * confirms the change.
 */
package com.renvirex.strategy.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renvirex.strategy.Engine;
import com.renvirex.strategy.Localization;
import com.renvirex.strategy.R;
import com.renvirex.strategy.webservice.request.SetBookmarkIcon;

import java.lang.ref.WeakReference;

public class BookmarkIconActivity extends Activity {

    private int position;
    private int bookmarkId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Missing extras give bookmark id 0 and position -1, which are passed on unchanged.
        bookmarkId = intent.getIntExtra("bookmarkId", 0);
        position = intent.getIntExtra("position", -1);

        setContentView(R.layout.bookmark_icon_select);

        GridView iconsGridView = findViewById(R.id.icons);

        final float scale = getResources().getDisplayMetrics().density;
        // Converts 64 dp to pixels, rounded up: density 1.5 gives 96 and 2.625 gives 168. The same
        // size sets the grid columns and the adapter's square cells.
        int iconSize = (int) Math.ceil(64 * scale);
        iconsGridView.setColumnWidth(iconSize);
        iconsGridView.setAdapter(new BookmarkIconAdapter(this, iconSize));
        setupClickHandler(iconsGridView);
    }

    private void setupClickHandler(GridView iconsGridView) {

        if (iconsGridView != null) {
            // The clicked position is used as the icon index, since the adapter shows the Bookmark
            // icons in array order.
            iconsGridView.setOnItemClickListener((adapter, v, whichIcon, i) -> {
                new SetBookmarkIconTask(bookmarkId, position, whichIcon, BookmarkIconActivity.this).execute();
                // The screen closes without waiting. The task holds only a weak reference, so it
                // does not keep the finished activity alive.
                BookmarkIconActivity.this.finish();
            });
        }
    }

    public void onCloseButton(View v) {
        finish();
    }

    private static class SetBookmarkIconTask extends AsyncTask<Void, Void, Void> {
        private final int position;
        private final int bookmarkId;
        private final int icon;
        private final WeakReference<BookmarkIconActivity> activity;

        SetBookmarkIconTask(int bookmarkId, int position, int icon, BookmarkIconActivity activity) {
            this.position = position;
            this.bookmarkId = bookmarkId;
            this.icon = icon;
            this.activity = new WeakReference<>(activity);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The web request runs off the UI thread.
            new SetBookmarkIcon(bookmarkId, icon).execute();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // If the activity has already been collected, no broadcast is sent, but the info bar
            // message below is still shown.
            BookmarkIconActivity activity = this.activity.get();
            if(activity != null) {
                super.onPostExecute(aVoid);

                Intent intent = new Intent("bookmark-icon-changed");
                intent.putExtra("position", position);
                intent.putExtra("icon", icon);
                intent.putExtra("bookmarkId", bookmarkId);
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            }
            Engine.mainActivity.getInfoBar().showInfo(Localization.localizedStringForId("bookmark.iconset"));
        }
    }
}
