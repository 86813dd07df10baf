/*
 * Loads details for one village from the game server into an InfoForVillage given by the caller.
 * The village id taken from that object is sent as "village_id" with the session hash. The parser
 * then writes the response back into the same object.
 */
package com.renvirex.strategy.webservice.request;

import com.renvirex.strategy.model.InfoForVillage;
import com.renvirex.strategy.webservice.GetWebserviceData;
import com.renvirex.strategy.webservice.RequestParameters;
import com.renvirex.strategy.webservice.parser.JsonGetInfoForVillageParser;
import com.renvirex.strategy.webservice.parser.JsonParseException;

import java.io.InputStream;

public class GetInfoForVillage extends GetWebserviceData {

	private final InfoForVillage infoForVillage;

	public GetInfoForVillage(final InfoForVillage infoForVillage) {
		this.infoForVillage = infoForVillage;
	}

	@Override
	protected ServerType getServerType() {
		return ServerType.GAMESERVER;
	}

	@Override
	protected String getMethodName() {
		return "Application.Map.Service.Village.getInfoForVillage";
	}

	@Override
	protected void setupRequestWithRequestParameters(final RequestParameters requestParameters) {
		requestParameters.addSessionHash();
		// The id is read when the parameters are built, so the info object must already carry the
		// target village's id at that point.
		requestParameters.addParameter("village_id", infoForVillage.getVillageId());
	}

	@Override
	protected void handleInputStream(final InputStream inputStream) throws JsonParseException {
		JsonGetInfoForVillageParser parser = new JsonGetInfoForVillageParser(infoForVillage);
		parser.parse(inputStream);
	}
}
