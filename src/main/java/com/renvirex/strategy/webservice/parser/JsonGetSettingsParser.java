/*
 * Reads the map tile layers from a settings response. It requires the nested path result, result,
 * map, tiles. The entries layer0 to layer3 there each become a Layer with that index, uri and
 * version. A missing object or field becomes a JsonParseException.
 */
package com.renvirex.strategy.webservice.parser;

import com.renvirex.strategy.model.worldmap.Layer;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonGetSettingsParser extends JsonParserBase
{
	
	/**
	 * Never cleared, so parsing a second response appends four more layers rather than replacing
	 * them.
	 */
	private ArrayList<Layer> layers = new ArrayList<Layer>();
	
	public ArrayList<Layer> getLayers()
	{
		return layers;
	}
	
	@Override
	protected void parseJsonObject(JSONObject jsonResponse) throws JsonParseException
	{
		try
		{
			JSONObject jsonResult = jsonResponse.getJSONObject("result");
			JSONObject jsonResultInner = jsonResult.getJSONObject("result");
			JSONObject jsonMap = jsonResultInner.getJSONObject("map");
			JSONObject jsonTiles = jsonMap.getJSONObject("tiles");
					
			// Layers are added in index order, so after success getLayers().get(i) is layer i; if
			// layer2 is missing, layers 0 and 1 stay in the list when the exception is thrown.
			parseLayerWithIndex(0, "layer0", jsonTiles);
			parseLayerWithIndex(1, "layer1", jsonTiles);
			parseLayerWithIndex(2, "layer2", jsonTiles);
			parseLayerWithIndex(3, "layer3", jsonTiles);
		} 
		catch (JSONException e)
		{
			throw new JsonParseException(e);
		}
	}

	private void parseLayerWithIndex(int layerIndex, String name,
			JSONObject jsonObject) throws JSONException
	{
		Layer layer = new Layer(layerIndex);
		
		JSONObject layerObject = jsonObject.getJSONObject(name);
		{
			String uri = layerObject.getString("uri");
			layer.setUri(uri);
			
			String version = layerObject.getString("version");
			layer.setVersion(version);
		}
		layers.add(layer);
	}
}
