/*
 * Registers a push token with the login server, sending the token along with the session hash. The
 * reply goes through JsonSendPushtokenParser, which is built without arguments, so nothing from
 * the response is stored on this request or handed back through it.
 */
package com.renvirex.strategy.webservice.request;

import com.renvirex.strategy.webservice.GetWebserviceData;
import com.renvirex.strategy.webservice.RequestParameters;
import com.renvirex.strategy.webservice.parser.JsonParseException;
import com.renvirex.strategy.webservice.parser.JsonSendPushtokenParser;

import java.io.InputStream;

public class SendPushtoken extends GetWebserviceData {
	private final String pushtoken;

	public SendPushtoken(String pushtoken) {
		this.pushtoken = pushtoken;
	}

	@Override
	protected ServerType getServerType() {
		return ServerType.LOGINSERVER;
	}

	@Override
	protected void setupRequestWithRequestParameters(RequestParameters requestParameters) {
		requestParameters.addSessionHash();
		// The token string goes out as given; there is no null or empty check here.
		requestParameters.addParameter("token", pushtoken);
	}

	@Override
	protected void handleInputStream(InputStream inputStream) throws JsonParseException {
		new JsonSendPushtokenParser().parse(inputStream);
	}

	@Override
	protected String getMethodName() {
		return "Application.Notification.Service.Notification.updateToken";
	}

}
