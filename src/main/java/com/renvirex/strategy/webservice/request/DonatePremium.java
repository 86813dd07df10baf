/*
 * Donates a premium amount to a fortress on the game server. The fortress id is read from the
 * FortressProfile, and the amount is sent under the name premium. Both the profile and the
 * DonatePremiumResult are handed to the answer parser, so the parsed reply can reach both objects
 * the caller holds.
 */
package com.renvirex.strategy.webservice.request;

import com.renvirex.strategy.model.DonatePremiumResult;
import com.renvirex.strategy.model.FortressProfile;
import com.renvirex.strategy.webservice.GetWebserviceData;
import com.renvirex.strategy.webservice.RequestParameters;
import com.renvirex.strategy.webservice.parser.JsonDonatePremiumParser;
import com.renvirex.strategy.webservice.parser.JsonParseException;

import java.io.InputStream;

public class DonatePremium extends GetWebserviceData {

	private final int amount;
	private final FortressProfile fortressProfile;
	private final DonatePremiumResult result;

	public DonatePremium(int amount, FortressProfile fortressProfile, DonatePremiumResult result) {
		this.amount = amount;
		this.fortressProfile = fortressProfile;
		this.result = result;
	}

	@Override
	protected ServerType getServerType() {
		return ServerType.GAMESERVER;
	}

	@Override
	protected void setupRequestWithRequestParameters(RequestParameters parameters) {
		parameters.addSessionHash();
		// fortressProfile must be non-null here because its id is read while the request is being
		// built.
		parameters.addParameter("id", fortressProfile.getFortressId());
		parameters.addParameter("premium", amount);
	}

	@Override
	protected void handleInputStream(InputStream inputStream) throws JsonParseException {
		// The same profile that supplied the id is passed on to the parser together with the
		// result object.
		new JsonDonatePremiumParser(fortressProfile, result).parse(inputStream);
	}

	@Override
	protected String getMethodName() {
		return "Application.Fortress.Service.Donation.donatePremium";
	}
}
