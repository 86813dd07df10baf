/*
 * Fills a caller-supplied map of payment items, keyed by identifier, from result.active and
 * result.inactive; a null or missing result returns without touching the map. Active items get
 * their array index as display order and inactive ones are added afterwards, so an identifier
 * present in both lists ends up inactive.
 */
package com.renvirex.strategy.webservice.parser;

import com.renvirex.gflib.modules.payment.GfPaymentItem;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonGetPaymentProductsParser extends JsonParserBase {

	/**
	 * Entries are put without clearing first, so items from earlier calls stay unless the same
	 * identifier overwrites them.
	 */
	private final HashMap<String, GfPaymentItem> allProducts;

	public JsonGetPaymentProductsParser(
			HashMap<String, GfPaymentItem> allProducts) {
		this.allProducts = allProducts;
	}

	@Override
	protected void parseJsonObject(JSONObject json) throws JsonParseException {

		if (json.isNull("result")) {
			return;
		}
		try {
			JSONObject result = json.getJSONObject("result");
			JSONArray activeArray = result.getJSONArray("active");
			JSONArray inactiveArray = result.getJSONArray("inactive");

			for (int i = 0; i < activeArray.length(); i++) {
				GfPaymentItem item = getPaymentItemFromJSONObject(activeArray
						.getJSONObject(i));
				item.setActive(true);
				item.setDisplayOrder(i);
				allProducts.put(item.getIdentifier(), item);
			}
			for (int i = 0; i < inactiveArray.length(); i++) {
				GfPaymentItem item = getPaymentItemFromJSONObject(inactiveArray
						.getJSONObject(i));
				item.setActive(false);
				allProducts.put(item.getIdentifier(), item);
			}
		} catch (JSONException e) {
			throw new JsonParseException(e);
		}
	}

	/**
	 * identifier and amount are required; event and baseidentifier are set only when the keys are
	 * present.
	 */
	private GfPaymentItem getPaymentItemFromJSONObject(JSONObject item)
			throws JSONException {
		GfPaymentItem returnItem = new GfPaymentItem();
		returnItem.setIdentifier(item.getString("identifier"));
		returnItem.setPremiumAmount(item.getInt("amount"));
		if (item.has("event")) {
			returnItem.setEvent(item.getBoolean("event"));
		}
		if (item.has("baseidentifier")) {
			returnItem.setBaseIdentifier(item.getString("baseidentifier"));
		}
		return returnItem;
	}
}
