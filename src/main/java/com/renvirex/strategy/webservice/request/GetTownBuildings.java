/*
 * Reloads a village's buildings from the game server's town service. The constructor resets the
 * village's buildings and places a castle at slot 10 before any request is made. The response
 * parser then fills the same village. Only the session hash is sent, with no village id.
 */
package com.renvirex.strategy.webservice.request;

import com.renvirex.strategy.model.building.Building;
import com.renvirex.strategy.model.worldmap.Village;
import com.renvirex.strategy.webservice.GetWebserviceData;
import com.renvirex.strategy.webservice.RequestParameters;
import com.renvirex.strategy.webservice.parser.JsonGetBuildings;
import com.renvirex.strategy.webservice.parser.JsonParseException;

import java.io.InputStream;

/**
 * Fetches the server-saved buildings-state.
 */
public class GetTownBuildings extends GetWebserviceData {

	private Village village;

	/**
	 * With a null village the constructor returns before clearing or seeding anything, and the
	 * field stays null.
	 */
	public GetTownBuildings(final Village village) {
		if (null == village){
			return;
		}
		
		this.village = village;
		village.clearBuildings();
		// The castle is placed right after clearing, so it is already present in the village while
		// the request is still pending.
		village.setBuilding(10, Building.buildingWithId("castle"));
	}

	@Override
	protected ServerType getServerType() {
		return ServerType.GAMESERVER;
	}

	@Override
	protected String getMethodName() {
		return "Application.Map.Service.Town.getBuildings";
	}

	@Override
	protected void setupRequestWithRequestParameters(
			final RequestParameters requestParameters) {
		requestParameters.addSessionHash();
	}

	@Override 
	protected void handleInputStream(final InputStream inputStream)  throws JsonParseException {
		JsonGetBuildings parser = new JsonGetBuildings(village);
		parser.parse(inputStream);
	}
}
