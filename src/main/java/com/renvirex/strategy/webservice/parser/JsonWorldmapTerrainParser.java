/*
 * Streams a terrain answer with Jackson and adds one terrain entry per position object to
 * Engine.worldmap under the layer given at construction. The expected shape is tileset name, then
 * numeric offset, then an array of position objects. The tileset and offset fields hold the
 * current outer keys while the inner loops run, so parseMapPosition only gives correct results
 * when called from inside parseTileset. The input stream stays open afterwards and is left to the
 * caller.
 */
package com.renvirex.strategy.webservice.parser;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.renvirex.strategy.Engine;
import com.renvirex.strategy.MapPosition;
import com.renvirex.strategy.model.worldmap.Layer;

import java.io.IOException;
import java.io.InputStream;

public class JsonWorldmapTerrainParser {

	private final InputStream inputStream;
	private final Layer layer;

	private JsonParser parser;
	private String tileset;
	/**
	 * Parsed from the object key, so "12" gives 12, and a non-numeric key throws
	 * NumberFormatException.
	 */
	private Integer offset;

	public JsonWorldmapTerrainParser(InputStream inputStream, Layer layer) {
		this.inputStream = inputStream;
		this.layer = layer;
	}

	public void parse() throws IOException {
		JsonFactory jsonFactory = new JsonFactory();
		// keep the input stream open after parsing
		boolean autoCloseSource = false;
		jsonFactory.configure(JsonParser.Feature.AUTO_CLOSE_SOURCE, autoCloseSource);

		parser = jsonFactory.createParser(inputStream);
		// The first token is taken as the opening brace without checking it, so the loop below
		// starts on the first tileset name.
		parser.nextToken(); // START_OBJECT, fallthrough to while

		while (parser.nextToken() != JsonToken.END_OBJECT) {
			// one entry per tileset
			parseTileset();
		}
	}

	private void parseTileset() throws IOException {

		// field name is the tileset
		tileset = parser.getCurrentName();

		parser.nextToken(); // START_OBJECT, fallthrough to while

		while (parser.nextToken() != JsonToken.END_OBJECT) {
			// field name is the numeric offset
			String offsetStr = parser.getCurrentName();
			offset = Integer.parseInt(offsetStr);

			parser.nextToken(); // START_ARRAY, fallthrough to while

			while (parser.nextToken() != JsonToken.END_ARRAY) {
				parseMapPosition();
			}
		}
	}

	private void parseMapPosition() throws IOException {

		// Keys that are absent keep these defaults, so an entry without "blocked" is treated as
		// not blocked and one without coordinates lands at (0,0).
		boolean blocked = false;
		int x = 0;
		int y = 0;

		while (parser.nextToken() != JsonToken.END_OBJECT) {
			String attribute = parser.getText();
			switch (attribute) {

			// boolean
			case "blocked":
				parser.nextToken();
				blocked = parser.getBooleanValue();
				break;

			// number
			case "x":
				parser.nextToken();
				x = parser.getIntValue();
				break;

			// number
			case "y":
				parser.nextToken();
				y = parser.getIntValue();
				break;
			}
		}

		MapPosition mapPosition = new MapPosition(x, y);
		Engine.worldmap.addTerrain(tileset, offset, blocked, mapPosition, layer);
	}
}
