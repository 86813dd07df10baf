/*
 * Sends a Google sign-in token to the login server to activate Google sync for the current
 * session. The answer is parsed into the DoGoogleSyncResult given by the caller. Note that the
 * constructor takes the token first and the result second.
 */
package com.renvirex.strategy.webservice.request;

import com.renvirex.strategy.model.DoGoogleSyncResult;
import com.renvirex.strategy.webservice.GetWebserviceData;
import com.renvirex.strategy.webservice.RequestParameters;
import com.renvirex.strategy.webservice.parser.JsonDoGoogleSyncParser;
import com.renvirex.strategy.webservice.parser.JsonParseException;

import java.io.InputStream;

public class DoGoogleSync extends GetWebserviceData {
	private final DoGoogleSyncResult result;
	private final String token;

	public DoGoogleSync(String token, DoGoogleSyncResult result) {
		super();
		this.result = result;
		this.token = token;
	}

	@Override
	protected ServerType getServerType() {
		return ServerType.LOGINSERVER;
	}

	@Override
	protected void setupRequestWithRequestParameters(RequestParameters parameters) {
		parameters.addSessionHash();
		// The token is forwarded exactly as received, together with the session hash.
		parameters.addParameter("token", token);
	}

	@Override
	protected void handleInputStream(InputStream inputStream) throws JsonParseException {
		// The caller's result object is the only place the sync outcome ends up.
		new JsonDoGoogleSyncParser(result).parse(inputStream);
	}

	@Override
	protected String getMethodName() {
		return "Application.Account.Service.Account.activateGoogleSync";
	}
}
