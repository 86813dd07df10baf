/*
 * Asks the game server to update the account's avatar badges, sending only the session hash and
 * ignoring the reply. There are no fields or constructor arguments, so every instance sends the
 * same request.
 */
package com.renvirex.strategy.webservice.request;

import com.renvirex.strategy.webservice.GetWebserviceData;
import com.renvirex.strategy.webservice.RequestParameters;
import com.renvirex.strategy.webservice.parser.JsonParseException;

import java.io.InputStream;

public class UpdateBadges extends GetWebserviceData {
	
	@Override
	protected ServerType getServerType() {
		return ServerType.GAMESERVER;
	}

	@Override
	protected void setupRequestWithRequestParameters(RequestParameters requestParameters) {
		requestParameters.addSessionHash();
	}

	@Override
	protected String getMethodName() {
		return "Application.Account.Service.Avatar.updateBadges";
	}

	/**
	 * The response is deliberately left unread here.
	 */
	@Override
	protected void handleInputStream(InputStream inputStream) throws JsonParseException {}
}
