/*
 * Reloads the buildings of one village from the game server. The constructor clears the village's
 * buildings at once. The village's id is sent as "village_id" with the session hash, and the
 * parser fills that same village from the response.
 */
package com.renvirex.strategy.webservice.request;

import com.renvirex.strategy.model.worldmap.Village;
import com.renvirex.strategy.webservice.GetWebserviceData;
import com.renvirex.strategy.webservice.RequestParameters;
import com.renvirex.strategy.webservice.parser.JsonGetBuildings;
import com.renvirex.strategy.webservice.parser.JsonParseException;

import java.io.InputStream;

public class GetVillageBuildings extends GetWebserviceData {

	private final Village village;

	public GetVillageBuildings(final Village village) {
		this.village = village;
		// Clearing happens at construction, so the village has no buildings until a response is
		// parsed. A null village throws NullPointerException here.
		this.village.clearBuildings();
	}

	@Override
	protected ServerType getServerType() {
		return ServerType.GAMESERVER;
	}

	@Override
	protected String getMethodName() {
		return "Application.Map.Service.Village.getBuildings";
	}

	@Override
	protected void setupRequestWithRequestParameters(final RequestParameters requestParameters) {
		requestParameters.addSessionHash();
		requestParameters.addParameter("village_id", this.village.getVillageId());
	}

	@Override
	protected void handleInputStream(final InputStream inputStream) throws JsonParseException {
		JsonGetBuildings parser = new JsonGetBuildings(this.village);
		parser.parse(inputStream);
	}
}
