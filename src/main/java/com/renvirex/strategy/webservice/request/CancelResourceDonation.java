/*
 * Cancels one resource donation on the game server by its id. The answer is parsed into the
 * CancelDonationResult supplied by the caller, which the caller reads afterwards.
 */
package com.renvirex.strategy.webservice.request;

import com.renvirex.strategy.model.CancelDonationResult;
import com.renvirex.strategy.webservice.GetWebserviceData;
import com.renvirex.strategy.webservice.RequestParameters;
import com.renvirex.strategy.webservice.parser.JsonCancelResourceDonationParser;
import com.renvirex.strategy.webservice.parser.JsonParseException;

import java.io.InputStream;

public class CancelResourceDonation extends GetWebserviceData {

	private final int donationId;
	private final CancelDonationResult result;

	public CancelResourceDonation(int donationId, CancelDonationResult result) {
		this.donationId = donationId;
		this.result = result;
	}

	@Override
	protected ServerType getServerType() {
		return ServerType.GAMESERVER;
	}

	@Override
	protected void setupRequestWithRequestParameters(RequestParameters parameters) {
		parameters.addSessionHash();
		// The donation id is sent unchanged; this class does no range or validity checks on it.
		parameters.addParameter("donation_id", donationId);
	}

	@Override
	protected void handleInputStream(InputStream inputStream) throws JsonParseException {
		// The caller's result object is the only place the answer ends up.
		new JsonCancelResourceDonationParser(result).parse(inputStream);
	}

	@Override
	protected String getMethodName() {
		return "Application.Fortress.Service.Donation.cancelDonation";
	}
}
