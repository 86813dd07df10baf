/*
 * Fetches the account settings from the login server and sends only the session hash. The
 * NotificationSettings given at construction is passed to the parser, which writes the response
 * into it. The caller reads the updated settings from the same instance it supplied.
 */
package com.renvirex.strategy.webservice.request;

import com.renvirex.strategy.model.NotificationSettings;
import com.renvirex.strategy.webservice.GetWebserviceData;
import com.renvirex.strategy.webservice.RequestParameters;
import com.renvirex.strategy.webservice.parser.JsonGetUserSettingsParser;
import com.renvirex.strategy.webservice.parser.JsonParseException;

import java.io.InputStream;

public class GetUserSettings extends GetWebserviceData {

	/**
	 * Owned by the caller; this class only forwards it to the parser.
	 */
	private final NotificationSettings notificationSettings;

	public GetUserSettings(final NotificationSettings notificationSettings) {
		this.notificationSettings = notificationSettings;
	}

	@Override
	protected ServerType getServerType() {
		return ServerType.LOGINSERVER;
	}

	@Override
	protected String getMethodName() {
		return "Application.Account.Service.Account.getSettings";
	}

	@Override
	protected void setupRequestWithRequestParameters(final RequestParameters requestParameters) {
		requestParameters.addSessionHash();
	}

	@Override
	protected void handleInputStream(final InputStream inputStream) throws JsonParseException {
		JsonGetUserSettingsParser parser = new JsonGetUserSettingsParser(this.notificationSettings);
		parser.parse(inputStream);
	}
}
