/*
 * Streams one village object from a JSON string with Gson's JsonReader, collecting known keys into
 * local defaults and skipping all others, then builds a Village through one of two constructors
 * chosen by identifier. Entries of type "town" and "village" carry owner, alliance and progress
 * data and may be registered with Engine.worldmap as in progress. Any other identifier gets the
 * shorter constructor, with a repair-cooldown flag looked up in the cooldowns set. The raw json
 * string is also passed on to the Village.
 */
package com.renvirex.strategy.webservice.parser;

import com.renvirex.strategy.Engine;
import com.renvirex.strategy.MapPosition;
import com.renvirex.strategy.model.worldmap.Village;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashSet;

class JsonVillageParser {
    private final String json;
    /**
     * parseVillage consumes this reader, so each instance can parse its string only once.
     */
    private final JsonReader reader;

    /**
     * Ids of villages that have a repair cooldown; may be null, which means that none has one.
     */
    private final HashSet<Integer> cooldowns;

    public JsonVillageParser(String json, HashSet<Integer> cooldowns) {
        this.json = json;
        StringReader stringReader = new StringReader(this.json);
        this.reader = new JsonReader(stringReader);
        this.cooldowns = cooldowns;
    }

    public Village parseVillage() throws IOException {
        Village village = null;

        // The string must hold a single JSON object; anything else makes beginObject throw.
        reader.beginObject();

        String identifier = "";
        String avatarName = "";
        int x = 0;
        int y = 0;
        // Stays null when name is absent or JSON null, and in that case no Village is built and
        // null is returned.
        String villageName = null;
        int villageId = 0;

        // Left null when icon is absent, and then passed to setIcon as null.
        Integer icon = null;

        boolean isInProgress = false;
        boolean isAttackable = false;
        int progress = 0;
        boolean hasExtractBonus = false;
        boolean isAllianceBookmarked = false;
        boolean isAvatarBookmarked = false;
        boolean isLeader = false;
        int avatarId = 0;
        int allianceId = 0;
        String allianceName = null;
        String allianceTag = null;

        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("identifier")) {
                identifier = reader.nextString();
            }
            else if (name.equals("id")) {
                villageId = reader.nextInt();
            }
            else if (name.equals("name") && elementIsNotNull()) {
                villageName = reader.nextString();
            }
            else if (name.equals("position_x")) {
                x = reader.nextInt();
            }
            else if (name.equals("position_y")) {
                y = reader.nextInt();
            }
            else if (name.equals("isAllianceBookmarked") && elementIsNotNull()) {
                isAllianceBookmarked = boolForInt(reader.nextInt());
            }
            else if (name.equals("isAvatarBookmarked") && elementIsNotNull()) {
                isAvatarBookmarked = boolForInt(reader.nextInt());
            }
            else if (name.equals("isLeader") && elementIsNotNull()) {
                isLeader = boolForInt(reader.nextInt());
            }
            else if (name.equals("avatar_name") && elementIsNotNull()) {
                avatarName = reader.nextString();
            }
            else if (name.equals("avatar_id") && elementIsNotNull()) {
                avatarId = reader.nextInt();
            }
            else if (name.equals("alliance_id") && elementIsNotNull()) {
                allianceId = reader.nextInt();
            }
            else if (name.equals("alliance_name") && elementIsNotNull()) {
                allianceName = reader.nextString();
            }
            else if (name.equals("alliance_tag") && elementIsNotNull()) {
                allianceTag = reader.nextString();
            }
            else if (name.equals("inprogress") && elementIsNotNull()) {
                isInProgress = boolForInt(reader.nextInt());
            }
            else if (name.equals("progress") && elementIsNotNull()) {
                progress = reader.nextInt();
            }
            else if (name.equals("attackable") && elementIsNotNull()) {
                isAttackable = boolForInt(reader.nextInt());
            }
            else if (name.equals("has_extract_bonus") && elementIsNotNull()) {
                hasExtractBonus = boolForInt(reader.nextInt());
            }
            else if (name.equals("icon") && elementIsNotNull()) {
                icon = reader.nextInt();
            }
            else {
                // Unknown keys are skipped whole, including any nested objects or arrays.
                reader.skipValue();
            }
        }

        MapPosition position = new MapPosition(x, y);

        if (identifier != null && villageName != null && json != null) {
            // Any other identifier, including the empty default when identifier is absent, falls
            // through to the cooldown branch.
            if (identifier.equals("town") || identifier.equals("village")) {
                village = new Village(identifier, villageName, villageId, json, position, avatarId, allianceId, isInProgress, hasExtractBonus, isAllianceBookmarked, isAvatarBookmarked, isLeader);

                village.setAvatarName(avatarName);
                village.setAllianceName(allianceName);
                village.setAllianceTag(allianceTag);
                village.setAttackable(isAttackable);
                village.setIcon(icon);

                // Only a positive progress registers the village as in progress; a progress of 0
                // or a missing key leaves it unregistered.
                if (progress > 0) {
                    village.setProgressLeft(progress);
                    Engine.worldmap.addInProgressVillage(village);
                }
            } else {
                boolean hasRepairCooldown = false;
                // With cooldowns {12, 40}, id 40 gives true and id 7 gives false; a null set
                // always gives false.
                if (cooldowns != null && cooldowns.contains(villageId)) {
                    hasRepairCooldown = true;
                }
                village = new Village(identifier, villageName, villageId, json, position, hasRepairCooldown, isAllianceBookmarked, isAvatarBookmarked, isLeader);
            }
        }

        // Closes the object after the loop has read all of its members, matching the beginObject
        // above.
        reader.endObject();

        return village;
    }

    private boolean elementIsNotNull() throws IOException {
        // Peeks without consuming, so the caller can still read or skip the value.
        return reader.peek() != JsonToken.NULL;
    }

    private boolean boolForInt(int value) {
        // Only 1 counts as true; 0, 2 and -1 all give false.
        return value == 1;
    }
}
