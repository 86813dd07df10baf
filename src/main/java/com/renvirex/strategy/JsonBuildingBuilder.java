package com.renvirex.strategy;

import org.json.JSONObject;

/**
 * Builds the building JSON for tiles that have no building from the server, in the shape the
 * server sends buildings in (JsonBuildingParser): the web dialog "buildingTileClick" gets it.
 */
public class JsonBuildingBuilder {
    /**
     * Identifier given to a free building place.
     */
    private static final String EMPTY_IDENTIFIER = "empty";

    /**
     * For buildings without a place number (castle, village hall, mammoth skeleton), e.g.
     * "castle" gives {"identifier":"castle"}.
     */
    public static String buildingForIdentifier(String identifier) {
        return "{\"identifier\":" + JSONObject.quote(identifier) + "}";
    }

    /**
     * A free place, e.g. position 3 gives {"identifier":"empty","position":3}.
     */
    public static String emptyBuildingForPosition(int position) {
        return "{\"identifier\":" + JSONObject.quote(EMPTY_IDENTIFIER) + ",\"position\":" + position + "}";
    }
}
