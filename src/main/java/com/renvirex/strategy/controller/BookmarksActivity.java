/*
 * Shows avatar and alliance bookmarks as two lists behind a pair of tab-like buttons, with only
 * one list visible at a time. On creation it localizes its labels and starts
 * RetrieveBookmarksAsyncTask with both lists and a loading dialog. Each list's adapter holds an
 * icon receiver that releaseAdapter unregisters.
 */
package com.renvirex.strategy.controller;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renvirex.strategy.Localization;
import com.renvirex.strategy.R;

public class BookmarksActivity extends DialogActivity {

    /**
     * Records which list is shown. It starts true to match the avatar tab, and it decides whether
     * the empty hint may appear.
     */
    private boolean showsAvatar = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.bookmarks);

        // These views hold a localization id as their layout text, which is replaced by the
        // localized string. Running this a second time would look up the already localized text as
        // an id.
        setLocalizedStringForTextViewWithId(R.id.titleTextView);
        setLocalizedStringForTextViewWithId(R.id.backTextView);
        setLocalizedStringForTextViewWithId(R.id.allianceButton);
        setLocalizedStringForTextViewWithId(R.id.avatarButton);
        setLocalizedStringForTextViewWithId(R.id.hintTextView);

        retrieveBookmarks();
    }

    private void setLocalizedStringForTextViewWithId(int textViewId) {

        TextView textView = findViewById(textViewId);
        if (textView != null) {
            String localeStringId = textView.getText().toString();
            String localizedText = Localization.localizedStringForId(localeStringId);
            textView.setText(localizedText);
        }
    }

    public void retrieveBookmarks() {

        // The dialog is shown here and handed to the task together with both lists.
        ProgressDialog myProgressDialog = new ProgressDialog(this);
        myProgressDialog.setMessage(Localization.localizedStringForId("system.loading"));
        myProgressDialog.show();

        ListView avatarBookmarksListView = findViewById(R.id.avatarBookmarks);
        ListView allianceBookmarksListView = findViewById(R.id.allianceBookmarks);
        new RetrieveBookmarksAsyncTask(this, avatarBookmarksListView, allianceBookmarksListView, myProgressDialog).execute();
    }

    public void onAvatarButton(View v) {

        showsAvatar = true;
        // The visible list's button gets android_btn1 and the other gets android_btn2;
        // onAllianceButton does the reverse.
        findViewById(R.id.avatarBookmarks).setVisibility(View.VISIBLE);
        findViewById(R.id.allianceBookmarks).setVisibility(View.GONE);
        ((Button) findViewById(R.id.avatarButton)).setBackgroundDrawable(getResources().getDrawable(R.drawable.android_btn1));
        ((Button) findViewById(R.id.allianceButton)).setBackgroundDrawable(getResources().getDrawable(R.drawable.android_btn2));
        setHint();
    }

    public void onAllianceButton(View v) {

        showsAvatar = false;
        findViewById(R.id.avatarBookmarks).setVisibility(View.GONE);
        findViewById(R.id.allianceBookmarks).setVisibility(View.VISIBLE);
        ((Button) findViewById(R.id.avatarButton)).setBackgroundResource(R.drawable.android_btn2);
        ((Button) findViewById(R.id.allianceButton)).setBackgroundResource(R.drawable.android_btn1);
        setHint();
    }

    public void setHint() {

        ListView avatarBookmarks = findViewById(R.id.avatarBookmarks);

        // The hint appears only on the avatar tab when the avatar list is empty. The alliance tab
        // never shows it, even when its list is empty.
        if (showsAvatar && avatarBookmarks.getCount() == 0) {
            findViewById(R.id.hintTextView).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.hintTextView).setVisibility(View.GONE);
        }
    }

    /**
     * Unregisters the icon receiver of the list's adapter, before the list gets a new adapter and
     * when the screen is destroyed.
     */
    void releaseAdapter(ListView list) {
        if (list.getAdapter() != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(((BookmarksAdapter) list.getAdapter()).setIcon);
        }
    }

    @Override
    protected void onDestroy() {
        // Both lists are released before super.onDestroy, so their receivers do not outlive the
        // screen.
        releaseAdapter(findViewById(R.id.avatarBookmarks));
        releaseAdapter(findViewById(R.id.allianceBookmarks));
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
