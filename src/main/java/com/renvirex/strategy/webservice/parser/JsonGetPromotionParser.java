/*
 * Marks a caller-supplied CrossPromotion invalid when result is null or missing; otherwise marks
 * it valid and copies its title, code and text.
 */
package com.renvirex.strategy.webservice.parser;

import com.renvirex.strategy.model.CrossPromotion;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonGetPromotionParser extends JsonParserBase {

	private final CrossPromotion crossPromotion;

	public JsonGetPromotionParser(CrossPromotion crossPromotion) {
		this.crossPromotion = crossPromotion;
	}

	@Override
	protected void parseJsonObject(JSONObject json) throws JsonParseException {
		try {
			if (json.isNull("result")) {
				crossPromotion.setValid(false);
			} else {
				JSONObject result = json.getJSONObject("result");
				// Valid is set before the strings are read, so a missing field throws with the
				// promotion already flagged valid.
				crossPromotion.setValid(true);
				crossPromotion.setTitle(result.getString("title"));
				crossPromotion.setCode(result.getString("code"));
				crossPromotion.setText(result.getString("text"));
			}

		} catch (JSONException e) {
			throw new JsonParseException(e);
		}
	}
}
