/*
 * Deletes one bookmark on the game server by its id, sent with the session hash. The answer body
 * is never read.
 */
package com.renvirex.strategy.webservice.request;

import com.renvirex.strategy.webservice.GetWebserviceData;
import com.renvirex.strategy.webservice.RequestParameters;
import com.renvirex.strategy.webservice.parser.JsonParseException;

import java.io.InputStream;

public class DeleteBookmark extends GetWebserviceData {

	private final int bookmarkId;

	public DeleteBookmark(int bookmarkId) {
		this.bookmarkId = bookmarkId;
	}

	@Override
	protected ServerType getServerType() {
		return ServerType.GAMESERVER;
	}

	@Override
	protected void setupRequestWithRequestParameters(RequestParameters parameters) {
		parameters.addSessionHash();
		// The id goes out under the camelCase name bookmarkId, unlike the snake_case names used by
		// the add request.
		parameters.addParameter("bookmarkId", bookmarkId);
	}

	/**
	 * The reply is not read, so the caller gets no confirmation beyond the request itself
	 * completing.
	 */
	@Override
	protected void handleInputStream(InputStream inputStream) throws JsonParseException {
		// NOOP
	}

	@Override
	protected String getMethodName() {
		return "Application.Map.Service.Bookmark.deleteBookmark";
	}
}
