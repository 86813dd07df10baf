/*
 * Supplies the rows of a bookmark list. Each row shows one bookmark's name, icon and type label,
 * plus an owner, a fortress image or a rank-and-score image depending on its type. Tapping a row
 * either centers the world map on the bookmark or opens a profile web dialog. When editing is
 * allowed, each row gets a delete button and a tappable icon that opens an icon chooser. Icon
 * changes arrive as a local broadcast carrying position, bookmark id and icon, which the receiver
 * built in the constructor applies to the list. Deleting changes the list at once, while the
 * server requests for delete and alliance-add run on background tasks.
 */
package com.renvirex.strategy.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renvirex.strategy.Engine;
import com.renvirex.strategy.Localization;
import com.renvirex.strategy.R;
import com.renvirex.strategy.model.worldmap.Bookmark;
import com.renvirex.strategy.view.HighscoreButton;
import com.renvirex.strategy.webservice.request.AddBookmark;
import com.renvirex.strategy.webservice.request.DeleteBookmark;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

class BookmarksAdapter extends BaseAdapter {

	private final BookmarksActivity activity;
	/**
	 * Held by reference, not copied, so deletes and icon changes made here alter the caller's list
	 * too; getCount reads its size on every call.
	 */
	private final ArrayList<Bookmark> bookmarks;
	/**
	 * Fixed for the adapter's lifetime, so every row of one adapter is either editable or
	 * read-only.
	 */
	private final boolean canEdit;
	
	/**
	 * Public so the owner can unregister it; it stays registered until then.
	 */
	public BroadcastReceiver setIcon;
	
	public BookmarksAdapter(BookmarksActivity activity, ArrayList<Bookmark> bookmarks, boolean canEdit) {
		this.activity = activity;
		this.bookmarks = bookmarks;
		this.canEdit = canEdit;
		
		setIcon = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// A missing position extra yields -1, which fails the range check, so the
				// broadcast is ignored.
				int position = intent.getIntExtra("position", -1);
				if(position >= 0 && position < bookmarks.size()){
					int icon = intent.getIntExtra("icon", 0);
					int id = intent.getIntExtra("bookmarkId", 0);
					Bookmark bm = bookmarks.get(position);
					// A delete can shift rows after the chooser was opened, so the position may
					// now name another bookmark. For example, deleting row 1 moves the bookmark
					// that was at row 3 to row 2. The id check then drops the update instead of
					// changing the wrong row.
					if(bm.getId() == id){
						bm.setIcon(icon);
						notifyDataSetChanged();
					}
				}
			}
		};
		// The receiver is registered once, when the adapter is built, on the local broadcast
		// manager of the bookmarks activity, which unregisters it (BookmarksActivity.releaseAdapter).
		LocalBroadcastManager.getInstance(activity).registerReceiver(setIcon, new IntentFilter("bookmark-icon-changed"));
	}
	
	@Override
	public int getCount() {
		return bookmarks.size();
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	/**
	 * A single view type lets the list hand any recycled row to any position.
	 */
	@Override
	public int getItemViewType(int i) {
		return 0;
	}
	
	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A recycled row keeps whatever the previous bookmark put into it, and
		// updateContentViewWithBookmark overwrites those values for the new one.
		if (view == null) {
			// Load the appropriate view from resources.
			LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(R.layout.bookmark, null);
		}

		// Set the contents of the view.
		if (view != null) {
			updateContentViewWithBookmark(view, position);
		}

		// Return the view.
		return view;
	}

	/**
	 * Updates the contents of a view to match the data from the specified bookmark.
	 * 
	 * @param contentView The content view to update.
	 * @param index       The index of the bookmark data in the list.
	 */
	private void updateContentViewWithBookmark(View contentView, int index) {
		// Don't do anything if we don't have a content view.
		if (contentView == null) return;

		// Get the bookmark data.
		final Bookmark bookmark = bookmarks.get(index);

		// If any lookup, cast or setter throws, the trace is printed and the row stays partly
		// filled; the list itself keeps working.
		try {
			// Look up the views of the bookmark row.
			ImageView titleImageView = (ImageView) contentView.findViewById(R.id.titleImageView);
			TextView typeTextView = (TextView) contentView.findViewById(R.id.typeTextView);
			TextView nameTextView = (TextView) contentView.findViewById(R.id.nameTextView);
			TextView ownerTextView = (TextView) contentView.findViewById(R.id.ownerTextView);
			ImageButton allianceButton = (ImageButton) contentView.findViewById(R.id.allianceButton);
			ImageButton deleteButton = (ImageButton) contentView.findViewById(R.id.deleteButton);
			ImageButton iconButton = (ImageButton) contentView.findViewById(R.id.iconButton);
			nameTextView.setText(bookmark.getName());
			iconButton.setImageBitmap(bookmark.getIcon());

			if(canEdit){
				// The listeners capture this binding's bookmark and index, and binding the row
				// again replaces them.
				deleteButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The row is removed locally before the request finishes, so it disappears
						// at once; the outcome of the server delete is not checked.
						new deleteBookmarkTask().execute(bookmark.getId());
						bookmarks.remove(bookmark);
						notifyDataSetChanged();
						activity.setHint();
					}
				});
				iconButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The position travels with the chooser intent so that the icon broadcast
						// can find the row again.
						showIconSelect(bookmark.getId(), index);
					}
				});
				iconButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.android_btn1));
			}else{
				// Read-only rows get no button background and no click action on the icon, and the
				// delete button is hidden.
				iconButton.setBackgroundDrawable(null);
				iconButton.setOnClickListener(null);
				deleteButton.setVisibility(View.GONE);
			}

			// Whether a bookmark can be added for the alliance is decided per bookmark,
			// independently of canEdit.
			if(bookmark.canAdd()){
				allianceButton.setVisibility(View.VISIBLE);
				allianceButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						new AddAllianceBookmarkTask(bookmark.getTarget(), bookmark.getType(), activity).execute();
					}
				});
			}else{
				allianceButton.setVisibility(View.GONE);
			}
			// Only Fortress (when an owner is set) and Village write an owner, so clearing it
			// first stops a recycled row from showing the previous bookmark's owner.
			ownerTextView.setText("");
			switch (bookmark.getType()){
				case Fortress:
					typeTextView.setText(Localization.localizedStringForId("bookmark.fortress"));
					if(bookmark.getOwner() != null) {
						ownerTextView.setText(bookmark.getOwner());
					}
					// An identifier outside these four, or none, leaves the image of the row's
					// previous use in place.
					switch (String.valueOf(bookmark.getIdentifier())){
						case "smallfortress":
							titleImageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.alliance_fortress_1_icon));
							break;
						case "mediumfortress":
							titleImageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.alliance_fortress_2_icon));
							break;
						case "largefortress":
							titleImageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.alliance_fortress_3_icon));
							break;
						case "kingfortress":
							titleImageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.alliance_fortress_4_icon));
							break;
					}
					// The map is opened before it is centered on the bookmark's tile, and the
					// dialog stack is closed last to reveal it.
					contentView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Engine.mainActivity.openWorldmap();
							Engine.mainActivity.getWorldmapScrolling().centerTileIndex(bookmark.getPosition());
							Engine.closeDialogStack();
						}
					});
					break;
				case Avatar:
					typeTextView.setText(Localization.localizedStringForId("player.name"));
					// The HighscoreButton is used here only to render rank and score into a bitmap
					// for the title image.
					HighscoreButton avatarRank = new HighscoreButton(activity);
					avatarRank.setRank(bookmark.getRank());
					avatarRank.setScore(bookmark.getScore());
					titleImageView.setImageBitmap(avatarRank.imageWithCurrentRankAndScore());
					contentView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The JSON argument is built by concatenation; a target of 42 gives
							// {"avatar_id":42}.
							Engine.mainActivity.getWebApp().showWebDialog("profile", "{\"avatar_id\":"+bookmark.getTarget()+"}");
							Engine.closeDialogStack();
						}
					});
					break;
				case Alliance:
					typeTextView.setText(Localization.localizedStringForId("alliance.name"));
					HighscoreButton allianceRank = new HighscoreButton(activity);
					allianceRank.setRank(bookmark.getRank());
					allianceRank.setScore(bookmark.getScore());
					titleImageView.setImageBitmap(allianceRank.imageWithCurrentRankAndScore());
					contentView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Engine.mainActivity.getWebApp().showWebDialog("allianceProfile", "{\"alliance_id\":"+bookmark.getTarget()+"}");
							Engine.closeDialogStack();
						}
					});
					break;
				case Village:
					typeTextView.setText(Localization.localizedStringForId("system.village.name"));
					// Unlike Fortress, the owner is set without a null check.
					ownerTextView.setText(bookmark.getOwner());
					titleImageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_village));
					contentView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Engine.mainActivity.openWorldmap();
							Engine.mainActivity.getWorldmapScrolling().centerTileIndex(bookmark.getPosition());
							Engine.closeDialogStack();
						}
					});
					break;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showIconSelect(int bookmarkId, int position) {
		// The intent is built with the main activity as its context but started from the bookmarks
		// activity.
		Intent iconIntent = new Intent(Engine.mainActivity, BookmarkIconActivity.class);
		iconIntent.putExtra("bookmarkId",bookmarkId);
		iconIntent.putExtra("position",position);
		activity.startActivity(iconIntent);
	}

	/**
	 * Holds the activity weakly, so a pending request does not keep a closed activity alive; on
	 * completion the list is reloaded only if the activity still exists.
	 */
	protected static class AddAllianceBookmarkTask extends AsyncTask<Void, Void, Void> {
		private final int targetId;
		private final String targetType;
		private final String sourceType = "alliance";
		private final WeakReference<BookmarksActivity> activity;

		public AddAllianceBookmarkTask(int target, Bookmark.Type type, BookmarksActivity bookmarks) {
			targetId = target;
			// Converts the bookmark type into the string the request expects; any other type falls
			// back to "alliance".
			switch (type){
				case Alliance: targetType = "alliance";
					break;
				case Avatar: targetType = "avatar";
					break;
				case Village: targetType = "village";
					break;
				case Fortress: targetType = "fortress";
					break;
				default: targetType = "alliance";
			}
			this.activity = new WeakReference<BookmarksActivity>(bookmarks);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The source type is always "alliance", so the new bookmark belongs to the alliance
			// rather than to the player.
			new AddBookmark(targetId, targetType, sourceType).execute();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			BookmarksActivity activity = this.activity.get();
			if(activity != null) {
				activity.retrieveBookmarks();
			}
			// The confirmation is shown whether or not the activity survived, and the request's
			// outcome is not checked.
			Engine.mainActivity.getInfoBar().showInfo(Localization.localizedStringForId("bookmark.added"));
		}
	}

	/**
	 * Deletes the bookmark whose id is passed as the single parameter and reports nothing back.
	 */
	private static class deleteBookmarkTask extends AsyncTask<Integer, Void, Void> {

		@Override
		protected Void doInBackground(Integer... params) {
			new DeleteBookmark(params[0]).execute();
			return null;
		}
	}
}
