/*
 * Reads a world-map objects answer from a UTF-8 stream and adds the villages, resources and
 * fortresses it contains to Engine.worldmap. parse steps through two wrapper levels using the
 * base-class helpers, then walks the keys of the inner object. Cooldown numbers are collected into
 * a set that is handed to every village parser, so villages read before the cooldowns key get the
 * set as it stands at that moment. Villages and fortresses are copied token by token into a JSON
 * string for their own parsers, while resources are read in place. Encoding and I/O failures
 * surface as JsonParseException.
 */
package com.renvirex.strategy.webservice.parser;

import com.renvirex.strategy.Engine;
import com.renvirex.strategy.MapPosition;
import com.renvirex.strategy.model.worldmap.Fortress;
import com.renvirex.strategy.model.worldmap.Resource;
import com.renvirex.strategy.model.worldmap.Village;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.HashSet;

public class JsonWorldmapObjectsParser extends JsonGsonParserBase {

	/**
	 * Shared by all villages of one parse and never cleared, so a second parse on the same
	 * instance still holds the earlier entries; duplicate numbers collapse into one entry.
	 */
	private final HashSet<Integer> cooldowns = new HashSet<Integer>();

	public void parse(InputStream inputStream) throws JsonParseException {
		try {
			this.reader = new JsonReader(new InputStreamReader(inputStream, "UTF-8"));
			// Two wrapper levels are entered before the root object and left again in reverse
			// order after it, keeping the reader balanced.
			beginSkippedResultElement();
			beginSkippedResultElement();
			parseRootLevelElements();
			endSkippedResultElement();
			endSkippedResultElement();

		} catch (UnsupportedEncodingException e) {
			throw new JsonParseException(e);
		} catch (IOException e) {
			throw new JsonParseException(e);
		}

	}

	private void parseRootLevelElements() throws IOException {

		reader.beginObject();

		while (reader.hasNext()) {
			String name = reader.nextName();
			// Both villages and npcvillages go through the same village path; reservations are
			// passed over with the base-class skipElement and any other key with skipValue, so
			// unknown keys do not break the parse.
			switch (name) {
			case "cooldowns":
				parseCooldowns();
				break;
			case "villages":
				parseVillages();
				break;
			case "npcvillages":
				parseVillages();
				break;
			case "resources":
				parseResources();
				break;
			case "fortresses":
				parseFortresses();
				break;
			case "reservations":
				skipElement();
				break;
			default:
				reader.skipValue();
				break;
			}
		}

		reader.endObject();

	}

	private void parseCooldowns() throws IOException {
		reader.beginArray();
		while (reader.hasNext()) {
			Integer cooldown = reader.nextInt();
			cooldowns.add(cooldown);
		}
		reader.endArray();
	}

	private void parseVillages() throws IOException {
		reader.beginArray();
		while (reader.hasNext()) {
			// Each call consumes exactly one array element from the shared reader, so the loop
			// advances even though no token is read here directly.
			parseVillage(createJsonStringForJsonObject());
		}
		reader.endArray();
	}

	/**
	 * Re-serialises the object under the reader into a standalone string; the shared reader ends
	 * up past that object.
	 */
	private String createJsonStringForJsonObject() throws IOException {
		StringWriter stringWriter = new StringWriter();
		JsonWriter objectWriter = new JsonWriter(stringWriter);
		transferAllReaderObjectTokens(objectWriter);
		return stringWriter.toString();
	}

	private void parseVillage(String villageAsJsonString) throws IOException {
		// The cooldown set is passed as it is, so the village parser sees every cooldown read so
		// far.
		Village village = new JsonVillageParser(villageAsJsonString, cooldowns).parseVillage();
		Engine.worldmap.addVillage(village);
	}

	private void parseResources() throws IOException {
		reader.beginArray();
		while (reader.hasNext()) {
			parseResource();
		}
		reader.endArray();
	}

	private void parseResource() throws IOException {
		reader.beginObject();

		// A key that is missing keeps its default, so {"value":5} becomes a resource at (0,0) with
		// a null identifier and value 5.
		String identifier = null;
		int positionX = 0;
		int positionY = 0;
		int value = 0;

		while (reader.hasNext()) {
			String name = reader.nextName();
			switch (name) {
			case "value":
				value = reader.nextInt();
				break;
			case "position_x":
				positionX = reader.nextInt();
				break;
			case "position_y":
				positionY = reader.nextInt();
				break;
			case "identifier":
				identifier = reader.nextString();
				break;
			default:
				reader.skipValue();
				break;
			}
		}

		createResource(positionX, positionY, identifier, value);

		reader.endObject();
	}

	private void createResource(int positionX, int positionY, String identifier, int value) {
		MapPosition mapPosition = new MapPosition(positionX, positionY);
		Resource resource = new Resource(identifier, mapPosition, value);
		Engine.worldmap.addResource(resource);
	}

	private void parseFortresses() throws IOException {
		reader.beginArray();
		while (reader.hasNext()) {
			// Same copy-then-parse route as villages, but fortresses receive no cooldown set.
			parseFortress(createJsonStringForJsonObject());
		}
		reader.endArray();
	}

	private void parseFortress(String fortressAsJsonString) throws IOException {
		Fortress fortress = new JsonFortressParser(fortressAsJsonString).parseFortress();
		Engine.worldmap.addFortress(fortress);
	}
}
