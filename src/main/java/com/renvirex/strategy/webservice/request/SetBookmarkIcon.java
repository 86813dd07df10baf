/*
 * Sets the icon of a map bookmark on the game server, sending the bookmark id and icon number with
 * the session hash.
 */
package com.renvirex.strategy.webservice.request;

import com.renvirex.strategy.webservice.GetWebserviceData;
import com.renvirex.strategy.webservice.RequestParameters;
import com.renvirex.strategy.webservice.parser.JsonParseException;

import java.io.InputStream;

public class SetBookmarkIcon extends GetWebserviceData {
	private final int bookmarkId;
	private final int icon;

	public SetBookmarkIcon(int bookmarkId, int icon) {
		this.bookmarkId = bookmarkId;
		this.icon = icon;
	}

	@Override
	protected ServerType getServerType() {
		return ServerType.GAMESERVER;
	}

	@Override
	protected void setupRequestWithRequestParameters(RequestParameters requestParameters) {
		requestParameters.addSessionHash();
		requestParameters.addParameter("bookmarkId", bookmarkId);
		requestParameters.addParameter("icon", icon);
	}

	@Override
	protected String getMethodName() {
		return "Application.Map.Service.Bookmark.setIcon";
	}

	/**
	 * Empty body, so the response is neither parsed nor stored and the caller gets nothing from
	 * the reply through this class.
	 */
	@Override
	protected void handleInputStream(InputStream inputStream) throws JsonParseException {
	}

}
