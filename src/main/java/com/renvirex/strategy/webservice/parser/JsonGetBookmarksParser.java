/*
 * Reads a get-bookmarks response, whose payload is at result.result, into two lists of Bookmark,
 * one for the "avatar" key and one for the "alliance" key, plus an isLeader flag. Each entry
 * becomes a Bookmark whose extra fields depend on its "target_type". Each list is then sorted
 * newest first by its "created" value. Callers read the outcome through the three getters after
 * parsing.
 */
package com.renvirex.strategy.webservice.parser;

import com.renvirex.strategy.MapPosition;
import com.renvirex.strategy.model.worldmap.Bookmark;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonGetBookmarksParser extends JsonParserBase {

    /**
     * Both lists are created once and never cleared, so parsing twice with the same instance
     * appends the second response's bookmarks to the first and sorts them together.
     */
    private ArrayList<Bookmark> avatarBookmarks = new ArrayList<>();
    private ArrayList<Bookmark> allianceBookmarks = new ArrayList<>();
    private boolean isLeader;

    public ArrayList<Bookmark> getAvatarBookmarks() {
        return avatarBookmarks;
    }

    public ArrayList<Bookmark> getAllianceBookmarks() {
        return allianceBookmarks;
    }

    public boolean isLeader() {
        return isLeader;
    }

    /**
     * Parses the result json object of a get-bookmarks web service request.
     *
     * @param jsonData The json data to parse
     * @throws JsonParseException Thrown if the json object couldn't be parsed
     */
    @Override
    protected void parseJsonObject(JSONObject jsonData) throws JsonParseException {
        JSONObject jsonResult;
        try {
            jsonResult = jsonData.getJSONObject("result");
            JSONObject jsonBookmarks = jsonResult.getJSONObject("result");

            parseBookmarks(jsonBookmarks, "avatar", avatarBookmarks);
            parseBookmarks(jsonBookmarks, "alliance", allianceBookmarks);

            // "isLeader" is read only after both lists are filled, so a missing flag throws with
            // the lists already populated.
            isLeader = jsonBookmarks.getBoolean("isLeader");
        } catch (JSONException e) {
            throw new JsonParseException(e);
        }
    }

    private void parseBookmarks(JSONObject result, String elementName, ArrayList<Bookmark> targetList) throws JSONException {
        JSONArray list = result.getJSONArray(elementName);
        for (int i = 0; i < list.length(); i++) {
            JSONObject bookmarkElement = list.getJSONObject(i);
            try {
                int id = bookmarkElement.getInt("id");
                long created = bookmarkElement.getLong("created");
                int targetId = bookmarkElement.getInt("target_id");
                String targetType = bookmarkElement.getString("target_type");
                String name = bookmarkElement.getString("name");
                int icon = bookmarkElement.getInt("icon");

                Bookmark bm;
                // Avatar and alliance bookmarks need "score" and "rank". Fortress bookmarks need
                // "position" and "identifier", and their "owner" may be null. Village bookmarks
                // need "position", "identifier" and a non-null "owner".
                switch (targetType) {
                    case "avatar":
                        bm = new Bookmark(id, Bookmark.Type.Avatar, targetId, name, icon);
                        bm.setScore(bookmarkElement.getInt("score"));
                        bm.setRank(bookmarkElement.getInt("rank"));
                        break;

                    case "alliance":
                        bm = new Bookmark(id, Bookmark.Type.Alliance, targetId, name, icon);
                        bm.setScore(bookmarkElement.getInt("score"));
                        bm.setRank(bookmarkElement.getInt("rank"));
                        break;

                    case "fortress":
                        bm = new Bookmark(id, Bookmark.Type.Fortress, targetId, name, icon);
                        bm.setPosition(parsePosition(bookmarkElement.getJSONObject("position")));

                        if (!bookmarkElement.isNull("owner")) {
                            bm.setOwner(bookmarkElement.getString("owner"));
                        }

                        bm.setIdentifier(bookmarkElement.getString("identifier"));
                        break;

                    case "village":
                        bm = new Bookmark(id, Bookmark.Type.Village, targetId, name, icon);
                        bm.setPosition(parsePosition(bookmarkElement.getJSONObject("position")));
                        bm.setIdentifier(bookmarkElement.getString("identifier"));
                        bm.setOwner(bookmarkElement.getString("owner"));
                        break;

                    // Any other target type is treated like an avatar bookmark, so it must still
                    // carry "score" and "rank".
                    default:
                        bm = new Bookmark(id, Bookmark.Type.Avatar, targetId, name, icon);
                        bm.setScore(bookmarkElement.getInt("score"));
                        bm.setRank(bookmarkElement.getInt("rank"));
                }

                bm.setCreated(created);
                targetList.add(bm);
            } catch (JSONException e) {
                // The new exception carries the offending element's text, and the original
                // exception's message is not included.
                throw new JSONException("Bookmark could not be parsed: " + bookmarkElement.toString());
            }
        }

        // Sorts descending by created time. For example, bookmarks created at 100, 300 and 200 end
        // up ordered 300, 200, 100, and equal times compare as 0.
        Collections.sort(targetList, (left, right) -> {
            final long created = left.getCreated();
            final long otherCreated = right.getCreated();
            return (created < otherCreated) ? 1 : (created == otherCreated ? 0 : -1);
        });
    }

    protected MapPosition parsePosition(JSONObject json) throws JSONException {
        return new MapPosition(json.getInt("x"), json.getInt("y"));
    }
}
