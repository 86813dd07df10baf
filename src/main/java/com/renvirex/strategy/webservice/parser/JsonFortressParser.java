/*
 * Streams one fortress JSON object into a Fortress with a Gson JsonReader. Each known key fills a
 * local that starts at a default, unknown keys are skipped, and the raw JSON string is handed to
 * the Fortress as well. A parser wraps exactly one string, and its reader is consumed by a single
 * parseFortress call.
 */
package com.renvirex.strategy.webservice.parser;

import com.renvirex.strategy.MapPosition;
import com.renvirex.strategy.model.worldmap.Fortress;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.io.StringReader;

class JsonFortressParser {

    /**
     * The reader is built once over the string in the constructor and never reset, so a second
     * parseFortress call on the same instance starts at the end of the input.
     */
    private final JsonReader reader;
    private final String json;

    public JsonFortressParser(String json) {
        this.json = json;
        StringReader stringReader = new StringReader(json);
        this.reader = new JsonReader(stringReader);
    }

    public Fortress parseFortress() throws IOException {
        // These defaults survive for any key that is absent or null. For example, a fortress
        // without alliance data keeps allianceId 0 and null alliance name, tag and icon.
        String identifier = "";
        String fortressName = null;
        int id = 0;
        int posX = 0;
        int posY = 0;
        int siegeAmount = 0;
        boolean underSiege = false;
        boolean canStartSiege = false;
        int bonusLevel = 0;
        float bonusValue = 0.0f;
        String bonusIdentifier = "";
        int bonusDistance = 0;
        int allianceId = 0;
        String allianceName = null;
        String allianceTag = null;
        Integer icon = null;
        boolean isAllianceBookmarked = false;
        boolean isAvatarBookmarked = false;

        reader.beginObject();

        while (reader.hasNext()) {
            String name = reader.nextName();

            // "identifier", "id", "position_x" and "position_y" are read without a null check, so
            // they must hold real values; a JSON null there makes the reader throw.
            if (name.equals("identifier")) {
                identifier = reader.nextString();
            } else if (name.equals("id")) {
                id = reader.nextInt();
            } else if (name.equals("name") && elementIsNotNull()) {
                fortressName = reader.nextString();
            } else if (name.equals("position_x")) {
                posX = reader.nextInt();
            } else if (name.equals("position_y")) {
                posY = reader.nextInt();
            } else if (name.equals("siege_amount") && elementIsNotNull()) {
                siegeAmount = reader.nextInt();
            } else if (name.equals("under_siege") && elementIsNotNull()) {
                underSiege = reader.nextBoolean();
            } else if (name.equals("isAllianceBookmarked") && elementIsNotNull()) {
                isAllianceBookmarked = reader.nextBoolean();
            } else if (name.equals("isAvatarBookmarked") && elementIsNotNull()) {
                isAvatarBookmarked = reader.nextBoolean();
            } else if (name.equals("can_start_siege") && elementIsNotNull()) {
                canStartSiege = reader.nextBoolean();
            } else if (name.equals("bonus_level") && elementIsNotNull()) {
                bonusLevel = reader.nextInt();
            } else if (name.equals("bonus_value") && elementIsNotNull()) {
                bonusValue = (float) reader.nextDouble();
            } else if (name.equals("bonus_identifier") && elementIsNotNull()) {
                bonusIdentifier = reader.nextString();
            } else if (name.equals("bonus_distance") && elementIsNotNull()) {
                bonusDistance = reader.nextInt();
            } else if (name.equals("alliance_id") && elementIsNotNull()) {
                allianceId = reader.nextInt();
            } else if (name.equals("alliance_name") && elementIsNotNull()) {
                allianceName = reader.nextString();
            } else if (name.equals("alliance_tag") && elementIsNotNull()) {
                allianceTag = reader.nextString();
            } else if (name.equals("icon") && elementIsNotNull()) {
                icon = reader.nextInt();
            } else {
                reader.skipValue();
            }
        }

        // The Fortress is built while the reader is still inside the object; endObject afterwards
        // only checks that no tokens remain and does not affect the values.
        MapPosition position = new MapPosition(posX, posY);
        Fortress fortress = new Fortress(identifier, fortressName, id, position, siegeAmount, underSiege,
                canStartSiege, bonusLevel, bonusValue, bonusIdentifier, bonusDistance, allianceId, allianceName,
                allianceTag, json, icon, isAllianceBookmarked, isAvatarBookmarked);

        reader.endObject();

        return fortress;
    }

    private boolean elementIsNotNull() throws IOException {
        return reader.peek() != JsonToken.NULL;
    }
}
