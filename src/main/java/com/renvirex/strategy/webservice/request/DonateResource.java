/*
 * Donates a single resource type to a fortress on the game server. The resource type and amount
 * are packed into a one-entry JSON object, and the fortress id comes from the FortressProfile. The
 * answer is parsed against the same profile, and isSuccess reports afterwards whether that parse
 * completed.
 */
package com.renvirex.strategy.webservice.request;

import com.renvirex.strategy.model.FortressProfile;
import com.renvirex.strategy.webservice.GetWebserviceData;
import com.renvirex.strategy.webservice.RequestParameters;
import com.renvirex.strategy.webservice.parser.JsonDonateResourceParser;
import com.renvirex.strategy.webservice.parser.JsonParseException;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class DonateResource extends GetWebserviceData {

	private final int amount;
	private final String resourceType;
	private final FortressProfile fortressProfile;
	/**
	 * Set only once the answer has been parsed, so a server or network error leaves it false.
	 */
	private boolean success;

	public DonateResource(int amount, String resourceType, FortressProfile fortressProfile) {
		this.amount = amount;
		this.resourceType = resourceType;
		this.fortressProfile = fortressProfile;
	}

	/**
	 * Read this after the request has run; it is false before then, and it is never reset if the
	 * instance is reused.
	 */
	public boolean isSuccess() {
		return success;
	}

	@Override
	protected ServerType getServerType() {
		return ServerType.GAMESERVER;
	}

	@Override
	protected void setupRequestWithRequestParameters(RequestParameters parameters) {
		parameters.addSessionHash();
		parameters.addParameter("id", fortressProfile.getFortressId());
		// The object holds exactly one entry, so resourceType "stone" with amount 50 is sent as
		// {"stone":50}.
		JSONObject resources = new JSONObject();
		try {
			resources.put(resourceType, amount);
		} catch (JSONException e) {
			// ignored, the resources object is sent as it is
		}
		// Sent even if put failed, in which case the server receives an empty object.
		parameters.addParameter("resources", resources);
	}

	@Override
	protected void handleInputStream(InputStream inputStream) throws JsonParseException {
		new JsonDonateResourceParser(fortressProfile).parse(inputStream);
		// Set only after the parser returns, so a JsonParseException thrown by the parser skips
		// it.
		success = true;

	}

	@Override
	protected String getMethodName() {
		return "Application.Fortress.Service.Donation.donateResources";
	}
}
