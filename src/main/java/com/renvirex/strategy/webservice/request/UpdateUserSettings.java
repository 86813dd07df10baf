/*
 * Sends the user's notification settings to the login server. The parameter setup builds a JSON
 * object from the NotificationSettings given at construction and adds it as the settings parameter
 * beside the session hash. The reply is not read.
 */
package com.renvirex.strategy.webservice.request;

import com.renvirex.strategy.model.NotificationSettings;
import com.renvirex.strategy.webservice.GetWebserviceData;
import com.renvirex.strategy.webservice.RequestParameters;
import com.renvirex.strategy.webservice.parser.JsonParseException;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateUserSettings extends GetWebserviceData {
	private final NotificationSettings notificationSettings;
	
	public UpdateUserSettings(NotificationSettings notificationSettings) {
		this.notificationSettings = notificationSettings;
	}

	@Override
	protected ServerType getServerType() {
		return ServerType.LOGINSERVER;
	}

	@Override
	protected void setupRequestWithRequestParameters(RequestParameters requestParameters) {
		requestParameters.addSessionHash();
		// The JSON is built each time the parameters are set up, so it reflects the settings
		// object's values at that moment rather than at construction.
		requestParameters.addParameter("settings", settingsJSON());
	}
	
	/**
	 * Builds the nesting notification, then interval, holding personal, alliance, progress and
	 * combat from the settings, plus the active flag. If a put throws JSONException, the stack
	 * trace is printed and the object is still returned. It then holds only what was added before
	 * the failure, and the request goes out with that.
	 */
	private JSONObject settingsJSON() {
		JSONObject jsonObject = new JSONObject();
		try {
			JSONObject notificationObject = new JSONObject();
			JSONObject intervalObject = new JSONObject();
			intervalObject.put("personal", notificationSettings.getPersonal());
			intervalObject.put("alliance", notificationSettings.getAlliance());
			intervalObject.put("progress", notificationSettings.getProgress());
			intervalObject.put("combat", notificationSettings.getCombat());
			
			notificationObject.put("interval", intervalObject);
			// Active is always sent as true; the settings object has no say in it.
			notificationObject.put("active", true); // hardcoded
			jsonObject.put("notification", notificationObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	@Override
	protected String getMethodName() {
		return "Application.Account.Service.Account.updateSettings";
	}

	@Override
	protected void handleInputStream(InputStream inputStream) throws JsonParseException {}
}
