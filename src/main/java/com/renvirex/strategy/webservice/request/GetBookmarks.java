/*
 * Fetches the user's bookmarks from the game server and keeps them for the getters. Only the
 * session hash is sent. handleInputStream copies the avatar list, the alliance list and the leader
 * flag from the parser, then works out canAdd on avatar bookmarks for leaders only. Until a
 * response has been handled, the lists are null and the flag is false.
 */
package com.renvirex.strategy.webservice.request;

import com.renvirex.strategy.model.worldmap.Bookmark;
import com.renvirex.strategy.webservice.GetWebserviceData;
import com.renvirex.strategy.webservice.RequestParameters;
import com.renvirex.strategy.webservice.parser.JsonGetBookmarksParser;
import com.renvirex.strategy.webservice.parser.JsonParseException;

import java.io.InputStream;
import java.util.ArrayList;

public class GetBookmarks extends GetWebserviceData {
	
	private ArrayList<Bookmark> avatarBookmarks;
	private ArrayList<Bookmark> allianceBookmarks;
	private boolean isLeader;
	
	public ArrayList<Bookmark> getAvatarBookmarks() {
		return avatarBookmarks;
	}
	
	public ArrayList<Bookmark> getAllianceBookmarks() {
		return allianceBookmarks;
	}
	
	public boolean isLeader() {
		return isLeader;
	}
	
	@Override
	protected ServerType getServerType() {
		return ServerType.GAMESERVER;
	}

	@Override
	protected String getMethodName() {
		return "Application.Map.Service.Bookmark.getBookmarks";
	}

	@Override
	protected void setupRequestWithRequestParameters(RequestParameters requestParameters) {
		requestParameters.addSessionHash();
	}

	@Override
	protected void handleInputStream(InputStream inputStream) throws JsonParseException {
		JsonGetBookmarksParser parser = new JsonGetBookmarksParser();
		parser.parse(inputStream);
		
		this.avatarBookmarks = parser.getAvatarBookmarks();
		this.allianceBookmarks = parser.getAllianceBookmarks();
		this.isLeader = parser.isLeader();
		
		// Compute .canAdd for all avatarBookmarks.
		// Only required for alliance leaders.
		if (this.isLeader) {
			// For a leader, each avatar bookmark starts as addable and is turned off at the first
			// alliance bookmark with the same type and target. For example, if avatar bookmarks A
			// and B exist and only B matches an alliance entry, A ends true and B ends false. For
			// non-leaders this loop does not run, so canAdd is not changed here.
			for (Bookmark avatarBookmark : this.avatarBookmarks) {
				avatarBookmark.setCanAdd(true);
				
				for (Bookmark allianceBookmark : this.allianceBookmarks) {
					if (avatarBookmark.getType() == allianceBookmark.getType() && avatarBookmark.getTarget() == allianceBookmark.getTarget()) {
						avatarBookmark.setCanAdd(false);
						break;
					}
				}
			}
		}
	}
}
