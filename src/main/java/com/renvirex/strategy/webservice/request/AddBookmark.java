/*
 * Sends a bookmark-add call to the game server carrying the session hash, the target id, the
 * target type and the source type. The answer body is not read, so the caller learns nothing back
 * from the server.
 */
package com.renvirex.strategy.webservice.request;

import com.renvirex.strategy.webservice.GetWebserviceData;
import com.renvirex.strategy.webservice.RequestParameters;

import java.io.InputStream;

public class AddBookmark extends GetWebserviceData {
	private final int targetId;
	private final String targetType;
	private final String sourceType;

	public AddBookmark(int targetId, String targetType, String sourceType) {
		super();
		this.targetId = targetId;
		this.targetType = targetType;
		this.sourceType = sourceType;
	}

	@Override
	protected ServerType getServerType() {
		return ServerType.GAMESERVER;
	}

	@Override
	protected void setupRequestWithRequestParameters(RequestParameters parameters) {
		parameters.addSessionHash();
		// The three values are passed through exactly as the constructor received them.
		parameters.addParameter("target_id", targetId);
		parameters.addParameter("target_type", targetType);
		parameters.addParameter("source_type", sourceType);
	}

	@Override
	protected String getMethodName() {
		return "Application.Map.Service.Bookmark.addBookmark";
	}

	@Override
	protected void handleInputStream(InputStream inputStream) {
		// NOOP
	}
}
