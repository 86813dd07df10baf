/*
 * Asks the game server what placing a village on the tile at x and y would involve, sending the
 * same coordinates as the add-village request. The answer is parsed into the AddVillageInfo
 * supplied by the caller. The caller reads that object afterwards.
 */
package com.renvirex.strategy.webservice.request;

import com.renvirex.strategy.MapPosition;
import com.renvirex.strategy.model.AddVillageInfo;
import com.renvirex.strategy.webservice.GetWebserviceData;
import com.renvirex.strategy.webservice.RequestParameters;
import com.renvirex.strategy.webservice.parser.JsonGetAddVillageInfoParser;
import com.renvirex.strategy.webservice.parser.JsonParseException;

import java.io.InputStream;

public class GetAddVillageInfo extends GetWebserviceData {

	private final MapPosition tileIndex;
	private final AddVillageInfo addVillageInfo;

	public GetAddVillageInfo(MapPosition tileIndex, AddVillageInfo addVillageInfo) {
		this.tileIndex = tileIndex;
		this.addVillageInfo = addVillageInfo;
	}

	@Override
	protected ServerType getServerType() {
		return ServerType.GAMESERVER;
	}

	@Override
	protected void setupRequestWithRequestParameters(RequestParameters parameters) {
		parameters.addSessionHash();
		// The tile coordinates and the session hash are the only parameters; tileIndex must be
		// non-null here.
		parameters.addParameter("x", tileIndex.getX());
		parameters.addParameter("y", tileIndex.getY());
	}

	@Override
	protected void handleInputStream(InputStream inputStream) throws JsonParseException {
		// The caller's AddVillageInfo is the only place the answer ends up.
		new JsonGetAddVillageInfoParser(addVillageInfo).parse(inputStream);
	}

	@Override
	protected String getMethodName() {
		return "Application.Map.Service.Map.getAddVillageInfo";
	}
}
