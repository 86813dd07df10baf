/*
 * Checks that GetBookmarks splits the server's answer into avatar and alliance bookmarks, avatar
 * ones newest first and with canAdd false for one the alliance already has. It also checks that
 * the add, icon and delete requests send their arguments under the expected param keys.
 */
package com.renvirex.strategy.webservice;

import com.renvirex.strategy.model.worldmap.Bookmark;
import com.renvirex.strategy.webservice.request.*;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

public class BookmarkRequestsTest extends StandInTest {

    @Test
    public void bookmarksComeNewestFirstAndMarkWhatTheLeaderCanAdd() {
        GetBookmarks request = new GetBookmarks();
        request.execute();
        assertTrue(request.isLeader());
        List<String> avatar = new ArrayList<>();
        // Each entry joins id and canAdd, as in "6:false", so one list compare checks order and
        // flags together.
        for (Bookmark bookmark : request.getAvatarBookmarks())
            avatar.add(bookmark.getId() + ":" + bookmark.canAdd());
        // Greyhold (6) is an alliance bookmark already
        assertEquals(List.of("2:true", "6:false", "3:true", "1:true"), avatar);
        assertEquals(5, request.getAllianceBookmarks().get(0).getId());
        Bookmark fortress = request.getAvatarBookmarks().get(2);
        assertEquals(Bookmark.Type.Fortress, fortress.getType());
        // Index 2 is the fortress entry; its owner stays null.
        assertNull(fortress.getOwner());
        assertEquals(152, request.getAvatarBookmarks().get(0).getPosition().getY());
    }

    @Test
    public void writeRequestsSendTheirParams() {
        // Arguments go out as text params: the numeric target 402 reads back as "402".
        new AddBookmark(402, "fortress", "alliance").execute();
        String add = "Application.Map.Service.Bookmark.addBookmark";
        assertEquals("402", param(add, "target_id"));
        assertEquals("fortress", param(add, "target_type"));
        assertEquals("alliance", param(add, "source_type"));
        new SetBookmarkIcon(3, 5).execute();
        assertEquals("3", param("Application.Map.Service.Bookmark.setIcon", "bookmarkId"));
        assertEquals("5", param("Application.Map.Service.Bookmark.setIcon", "icon"));
        new DeleteBookmark(3).execute();
        assertEquals("3", param("Application.Map.Service.Bookmark.deleteBookmark", "bookmarkId"));
    }
}
