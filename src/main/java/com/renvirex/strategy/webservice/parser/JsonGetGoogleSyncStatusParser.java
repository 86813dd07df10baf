/*
 * Copies the integer at the top-level result key into a caller-supplied GetGoogleSyncStatusResult;
 * unlike the nested result.result used by other parsers here, the value is read directly.
 */
package com.renvirex.strategy.webservice.parser;

import com.renvirex.strategy.model.GetGoogleSyncStatusResult;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonGetGoogleSyncStatusParser extends JsonParserBase {
	private final GetGoogleSyncStatusResult result;
	
	public JsonGetGoogleSyncStatusParser(GetGoogleSyncStatusResult result) {
		this.result = result;
	}
	@Override
	protected void parseJsonObject(JSONObject json) throws JsonParseException {
		try {
			int status = json.getInt("result");
			result.setStatus(status);
		} catch (JSONException e) {
			throw new JsonParseException(e);
		}
	}
}
