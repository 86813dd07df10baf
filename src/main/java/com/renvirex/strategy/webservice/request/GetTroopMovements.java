/*
 * Requests recent troop movements from the game server, capped by a user preference. It sends the
 * session hash and a "limit" read from the default shared preferences. The response goes to a
 * parser that this class does not keep.
 */
package com.renvirex.strategy.webservice.request;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.renvirex.strategy.Engine;
import com.renvirex.strategy.webservice.GetWebserviceData;
import com.renvirex.strategy.webservice.RequestParameters;
import com.renvirex.strategy.webservice.parser.JsonGetTroopMovementsParser;
import com.renvirex.strategy.webservice.parser.JsonParseException;

import java.io.InputStream;

public class GetTroopMovements extends GetWebserviceData {

	public GetTroopMovements() {
	}

	@Override
	protected ServerType getServerType() {
		return ServerType.GAMESERVER;
	}

	@Override
	protected String getMethodName() {
		return "Application.Unit.Service.Army.getMovements";
	}

	@Override
	protected void setupRequestWithRequestParameters(final RequestParameters requestParameters) {
		requestParameters.addSessionHash();
		
		final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(Engine.mainActivity);
		// The preference is stored as a string and parsed each time the parameters are set up.
		// With no stored value the limit is 10, and a stored "25" gives 25. A non-numeric string
		// makes Integer.parseInt throw NumberFormatException.
		final int maximumMovements = Integer.parseInt(settings.getString("preferenceTroopMovementsCount", "10"));
		
		requestParameters.addParameter("limit", maximumMovements);
	}

	@Override
	protected void handleInputStream(final InputStream inputStream) throws JsonParseException {
		JsonGetTroopMovementsParser parser = new JsonGetTroopMovementsParser();
		parser.parse(inputStream);
	}
}
