/*
 * Reads the array at result.result and adds each entry's alliance tag and x/y position to a
 * caller-supplied MinimapRegions, in array order.
 */
package com.renvirex.strategy.webservice.parser;

import com.renvirex.strategy.model.MinimapRegions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonGetMinimapRegionsParser extends JsonParserBase {
	private final MinimapRegions regions;
	
	public JsonGetMinimapRegionsParser(MinimapRegions regions) {
		this.regions = regions;
	}
	@Override
	protected void parseJsonObject(JSONObject json) throws JsonParseException {
		try {
			JSONArray territories = json.getJSONObject("result").getJSONArray("result");
			
			for (int i=0; i<territories.length(); i++) {
				JSONObject regionJSON = territories.getJSONObject(i);
				String alliance_tag = regionJSON.getString("alliance_tag");
				int position_x = regionJSON.getInt("position_x");
				int position_y = regionJSON.getInt("position_y");
				// A malformed entry throws partway through, so regions added from earlier entries
				// remain in the collection.
				regions.addRegion(alliance_tag, position_x, position_y);
			}
		} catch (JSONException e) {
			throw new JsonParseException(e);
		}
	}
}
