/*
 * Tells the game server that a nag screen was closed. It sends the screen's identifier as the id
 * parameter together with the session hash, and ignores the reply.
 */
package com.renvirex.strategy.webservice.request;

import com.renvirex.strategy.webservice.GetWebserviceData;
import com.renvirex.strategy.webservice.RequestParameters;
import com.renvirex.strategy.webservice.parser.JsonParseException;

import java.io.InputStream;

public class TrackNagScreenClosing extends GetWebserviceData {

	private final String identifer;


	public TrackNagScreenClosing(String identifer) {
		this.identifer = identifer;
	}

	@Override
	protected ServerType getServerType() {
		return ServerType.GAMESERVER;
	}

	@Override
	protected void setupRequestWithRequestParameters(RequestParameters requestParameters) {
		requestParameters.addSessionHash();
		// The identifier goes out as a plain string under id, the same parameter
		// TrackNagScreenConfirmation uses for its own call.
		requestParameters.addParameter("id", identifer);
	}

	@Override
	protected String getMethodName() {
		return "Application.NagScreen.Service.NagScreen.trackNagScreenClosing";
	}

	/**
	 * The reply is not read, so nothing comes back to the caller from it.
	 */
	@Override
	protected void handleInputStream(InputStream inputStream) throws JsonParseException {}

}
