/*
 * Asks the game server for the lottery overview and writes the reply into the Lottery given at
 * construction. Each override supplies one piece of a GetWebserviceData call: the target server,
 * the request parameters, the service method name, and the handling of the response stream.
 */
package com.renvirex.strategy.webservice.request;

import com.renvirex.strategy.model.Lottery;
import com.renvirex.strategy.webservice.GetWebserviceData;
import com.renvirex.strategy.webservice.RequestParameters;
import com.renvirex.strategy.webservice.parser.JsonLotteryGetOverviewParser;
import com.renvirex.strategy.webservice.parser.JsonParseException;

import java.io.InputStream;

public class LotteryGetOverview extends GetWebserviceData {
	private final Lottery lottery;
	private final boolean cancelPlaying;
	

	public LotteryGetOverview(Lottery lottery, boolean cancelPlaying) {
		this.lottery = lottery;
		this.cancelPlaying = cancelPlaying;
	}

	@Override
	protected ServerType getServerType() {
		return ServerType.GAMESERVER;
	}

	@Override
	protected void setupRequestWithRequestParameters(RequestParameters requestParameters) {
		requestParameters.addSessionHash();
		// The constructor flag is sent under the parameter name stopPlaying, alongside the session
		// hash.
		requestParameters.addParameter("stopPlaying", cancelPlaying);
	}

	@Override
	protected void handleInputStream(InputStream inputStream) throws JsonParseException {
		// The parser writes into the caller's Lottery, so results are read from that object rather
		// than from this request.
		new JsonLotteryGetOverviewParser(lottery).parse(inputStream);
	}

	@Override
	protected String getMethodName() {
		return "Application.Lottery.Service.Lottery.getOverview";
	}

}
