/*
 * Requests the navigator overview from the game server and keeps what the parser extracts: the
 * town, the village and fortress lists, and the attack-protection flag. Only the session hash is
 * sent. The values are copied from the parser in handleInputStream, so the getters return null,
 * and false for the flag, until a response has been parsed.
 */
package com.renvirex.strategy.webservice.request;

import com.renvirex.strategy.model.worldmap.Fortress;
import com.renvirex.strategy.model.worldmap.Village;
import com.renvirex.strategy.webservice.GetWebserviceData;
import com.renvirex.strategy.webservice.RequestParameters;
import com.renvirex.strategy.webservice.parser.JsonGetNavigatorVillagesParser;
import com.renvirex.strategy.webservice.parser.JsonParseException;

import java.io.InputStream;
import java.util.ArrayList;

public class GetNavigatorVillages extends GetWebserviceData {
	
	private Village town;
	private ArrayList<Village> villages;
	private ArrayList<Fortress> fortresses;
	private boolean hasAttackProtection;
	
	public Village getTown() {
		return town;
	}
	
	public ArrayList<Village> getVillages() {
		return villages;
	}
	
	public ArrayList<Fortress> getFortresses() {
		return fortresses;
	}
	
	public boolean isHasAttackProtection() {
		return hasAttackProtection;
	}
	
	@Override
	protected ServerType getServerType() {
		return ServerType.GAMESERVER;
	}

	@Override
	protected String getMethodName() {
		return "Native.Navigator.Service.Navigator.getOverview";
	}

	@Override
	protected void setupRequestWithRequestParameters(final RequestParameters requestParameters) {
		requestParameters.addSessionHash();
	}

	@Override
	protected void handleInputStream(final InputStream inputStream) throws JsonParseException {
		JsonGetNavigatorVillagesParser parser = new JsonGetNavigatorVillagesParser();
		parser.parse(inputStream);
		
		// If parse throws JsonParseException, these assignments are skipped, and any values from
		// an earlier response on this instance stay in place.
		this.town = parser.getTown();
		this.villages = parser.getVillages();
		this.fortresses = parser.getFortresses();
		this.hasAttackProtection = parser.isHasAttackProtection();
	}
}
