/*
 * Requests the avatar's villages with minimal data from the game server and sends only the session
 * hash. The response is handed to a new parser that is discarded after parsing. The class keeps no
 * result and takes no arguments, so every instance issues the same request.
 */
package com.renvirex.strategy.webservice.request;

import com.renvirex.strategy.webservice.GetWebserviceData;
import com.renvirex.strategy.webservice.RequestParameters;
import com.renvirex.strategy.webservice.parser.JsonGetVillagesParser;
import com.renvirex.strategy.webservice.parser.JsonParseException;

import java.io.InputStream;

public class GetVillages extends GetWebserviceData {

	public GetVillages() {
	}

	@Override
	protected ServerType getServerType() {
		return ServerType.GAMESERVER;
	}

	@Override
	protected String getMethodName() {
		return "Application.Account.Service.Avatar.getVillagesWithMinimalData";
	}

	@Override
	protected void setupRequestWithRequestParameters(final RequestParameters requestParameters) {
		requestParameters.addSessionHash();
	}

	@Override
	protected void handleInputStream(final InputStream inputStream) throws JsonParseException {
		JsonGetVillagesParser parser = new JsonGetVillagesParser();
		parser.parse(inputStream);
	}
}
