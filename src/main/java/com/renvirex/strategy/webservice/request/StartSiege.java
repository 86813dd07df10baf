/*
 * Starts a siege on a fortress through the game server, identified only by the fortress id. The
 * StartSiegeError passed in is handed to the response parser. The fortress the parser produces is
 * kept, so the caller reads it with getResultingFortress once the response has been handled.
 */
package com.renvirex.strategy.webservice.request;

import com.renvirex.strategy.model.StartSiegeError;
import com.renvirex.strategy.model.worldmap.Fortress;
import com.renvirex.strategy.webservice.GetWebserviceData;
import com.renvirex.strategy.webservice.RequestParameters;
import com.renvirex.strategy.webservice.parser.JsonParseException;
import com.renvirex.strategy.webservice.parser.JsonStartSiegeParser;

import java.io.InputStream;

public class StartSiege extends GetWebserviceData {
	private final Fortress fortress;
	/**
	 * This is the only non-final field because it is filled from the reply; it stays null until
	 * handleInputStream has completed.
	 */
	private Fortress resultingFortress;
	private final StartSiegeError startSiegeError;

	public StartSiege(Fortress fortress, StartSiegeError startSiegeError) {
		this.fortress = fortress;
		this.startSiegeError = startSiegeError;
	}

	public Fortress getResultingFortress() {
		return resultingFortress;
	}

	@Override
	protected ServerType getServerType() {
		return ServerType.GAMESERVER;
	}

	@Override
	protected void setupRequestWithRequestParameters(RequestParameters requestParameters) {
		requestParameters.addSessionHash();
		requestParameters.addParameter("id", fortress.getId());
	}

	@Override
	protected void handleInputStream(InputStream inputStream) throws JsonParseException {
		// The caller's StartSiegeError goes to the parser rather than being used by the request
		// itself.
		JsonStartSiegeParser parser = new JsonStartSiegeParser(startSiegeError);
		parser.parse(inputStream);
		// Copied out of the parser so the result outlives this method. If parse throws, this line
		// is never reached and the field keeps its earlier value.
		resultingFortress = parser.getResultingFortress();
	}

	@Override
	protected String getMethodName() {
		return "Application.Fortress.Service.Siege.start";
	}

}
