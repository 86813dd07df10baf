/*
 * Reveals the card at a given position in a lottery on the game server and parses the reply into
 * that same Lottery. Besides the session hash, it sends the position and the reveal cost the
 * Lottery currently holds.
 */
package com.renvirex.strategy.webservice.request;

import com.renvirex.strategy.model.Lottery;
import com.renvirex.strategy.webservice.GetWebserviceData;
import com.renvirex.strategy.webservice.RequestParameters;
import com.renvirex.strategy.webservice.parser.JsonLotteryRevealCardParser;
import com.renvirex.strategy.webservice.parser.JsonParseException;

import java.io.InputStream;

public class LotteryRevealCard extends GetWebserviceData {
	/**
	 * Sent as given; no range check on the position happens here.
	 */
	private final int position;
	
	private final Lottery lottery;
	

	public LotteryRevealCard(Lottery lottery, int position) {
		this.lottery = lottery;
		this.position = position;
	}

	@Override
	protected ServerType getServerType() {
		return ServerType.GAMESERVER;
	}

	@Override
	protected void setupRequestWithRequestParameters(RequestParameters requestParameters) {
		requestParameters.addSessionHash();
		requestParameters.addParameter("position", position);
		// The cost is read from the lottery when the parameters are built, not at construction, so
		// it reflects whatever the Lottery holds at that moment.
		requestParameters.addParameter("expectedCost", lottery.getRevealCost());
	}

	@Override
	protected void handleInputStream(InputStream inputStream) throws JsonParseException {
		new JsonLotteryRevealCardParser(lottery).parse(inputStream);
	}

	@Override
	protected String getMethodName() {
		return "Application.Lottery.Service.Lottery.revealCard";
	}

}
