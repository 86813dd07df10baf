/*
 * Sets the player's avatar flag on the game server, using the same parameter name as the alliance
 * flag request but a different method. The answer body is never read.
 */
package com.renvirex.strategy.webservice.request;

import com.renvirex.strategy.webservice.GetWebserviceData;
import com.renvirex.strategy.webservice.RequestParameters;
import com.renvirex.strategy.webservice.parser.JsonParseException;

import java.io.InputStream;

public class ChangePlayerFlag extends GetWebserviceData {

	private final String flag;

	public ChangePlayerFlag(String flag) {
		this.flag = flag;
	}

	@Override
	protected ServerType getServerType() {
		return ServerType.GAMESERVER;
	}

	@Override
	protected void setupRequestWithRequestParameters(RequestParameters parameters) {
		parameters.addSessionHash();
		// The flag string is passed through unchanged, with no checks.
		parameters.addParameter("flag", flag);
	}

	/**
	 * The body is left empty, so nothing from the reply is kept.
	 */
	@Override
	protected void handleInputStream(InputStream inputStream) throws JsonParseException {
	}

	@Override
	protected String getMethodName() {
		return "Application.Account.Service.Avatar.changeFlag";
	}
}
