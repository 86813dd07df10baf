/*
 * Sends a lottery play call to the game server and parses the reply into the Lottery given at
 * construction. The only request parameter is the session hash. The overrides supply the server
 * type, parameters, method name and response handling for GetWebserviceData.
 */
package com.renvirex.strategy.webservice.request;

import com.renvirex.strategy.model.Lottery;
import com.renvirex.strategy.webservice.GetWebserviceData;
import com.renvirex.strategy.webservice.RequestParameters;
import com.renvirex.strategy.webservice.parser.JsonLotteryPlayParser;
import com.renvirex.strategy.webservice.parser.JsonParseException;

import java.io.InputStream;

public class LotteryPlay extends GetWebserviceData {
	private final Lottery lottery;

	public LotteryPlay(Lottery lottery) {
		this.lottery = lottery;
	}

	@Override
	protected ServerType getServerType() {
		return ServerType.GAMESERVER;
	}

	@Override
	protected void setupRequestWithRequestParameters(RequestParameters requestParameters) {
		requestParameters.addSessionHash();
	}

	@Override
	protected void handleInputStream(InputStream inputStream) throws JsonParseException {
		// Results land in the shared Lottery instance, and this request keeps nothing of the
		// reply.
		new JsonLotteryPlayParser(lottery).parse(inputStream);
	}

	@Override
	protected String getMethodName() {
		return "Application.Lottery.Service.Lottery.play";
	}

}
