/*
 * Asks the game server to place a village on the tile at x and y. The answer is parsed into the
 * AddVillageError object supplied by the caller. The caller reads that object after the request to
 * see the outcome.
 */
package com.renvirex.strategy.webservice.request;

import com.renvirex.strategy.MapPosition;
import com.renvirex.strategy.model.AddVillageError;
import com.renvirex.strategy.webservice.GetWebserviceData;
import com.renvirex.strategy.webservice.RequestParameters;
import com.renvirex.strategy.webservice.parser.JsonAddVillageParser;
import com.renvirex.strategy.webservice.parser.JsonParseException;

import java.io.InputStream;

public class AddVillage extends GetWebserviceData {
	private final MapPosition tileIndex;
	private final AddVillageError addVillageError;

	public AddVillage(MapPosition tileIndex, AddVillageError addVillageError) {
		super();
		this.tileIndex = tileIndex;
		this.addVillageError = addVillageError;
	}

	@Override
	protected ServerType getServerType() {
		return ServerType.GAMESERVER;
	}

	@Override
	protected void setupRequestWithRequestParameters(RequestParameters parameters) {
		parameters.addSessionHash();
		// Only the tile coordinates and the session hash are sent; tileIndex must be non-null
		// here.
		parameters.addParameter("x", tileIndex.getX());
		parameters.addParameter("y", tileIndex.getY());
	}

	@Override
	protected void handleInputStream(InputStream inputStream) throws JsonParseException {
		// The caller's AddVillageError is handed to the parser, which is the only way the answer
		// reaches the caller.
		new JsonAddVillageParser(addVillageError).parse(inputStream);
	}

	@Override
	protected String getMethodName() {
		return "Application.Map.Service.Map.addVillage";
	}
}
