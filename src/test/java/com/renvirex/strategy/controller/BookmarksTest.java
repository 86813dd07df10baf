package com.renvirex.strategy.controller;

import android.app.Activity;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renvirex.strategy.AppTestCase;
import com.renvirex.strategy.Engine;
import com.renvirex.strategy.Localization;
import com.renvirex.strategy.MapPosition;
import com.renvirex.strategy.R;
import com.renvirex.strategy.TestApp;
import com.renvirex.strategy.TestSupport;
import com.renvirex.strategy.model.worldmap.Bookmark;
import com.renvirex.strategy.model.worldmap.Worldmap;
import com.renvirex.strategy.webservice.request.GetWorldmapObjectData;

import org.junit.Test;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static com.renvirex.strategy.TestSupport.waitFor;
import static com.renvirex.strategy.controller.NavigatorTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class BookmarksTest extends AppTestCase {
    private static final String ADD = "Application.Map.Service.Bookmark.addBookmark";
    private static final String GET = "Application.Map.Service.Bookmark.getBookmarks";
    /**
     * Local broadcast action whose registered receivers the leader test counts.
     */
    private static final String ICON_CHANGED = "bookmark-icon-changed";

    @Test
    public void avatarAndAllianceTabsListTheBookmarksNewestFirst() {
        TestApp app = TestApp.loggedIn();
        NavigatorActivity navigator = NavigatorTest.openNavigator(app);
        navigator.onBookmarkButton(null);
        // open waits for the alliance list's adapter, so both lists can be read right away.
        BookmarksActivity bookmarks = open(app, navigator);
        ListView avatar = bookmarks.findViewById(R.id.avatarBookmarks);
        assertEquals(List.of("Ravenhold", "Greyhold", "Eaglecrest", "Gunhild"), names(avatar));
        // Row 0, Ravenhold, is a village, so its type is the localized village name and its owner
        // is the avatar Gunhild.
        View village = row(avatar, 0);
        assertEquals(Localization.localizedStringForId("system.village.name"), text(village, R.id.typeTextView));
        assertEquals("Gunhild", text(village, R.id.ownerTextView));
        assertEquals("Iron Wolves", text(row(avatar, 1), R.id.ownerTextView));
        assertTrue(avatar.isShown());
        assertFalse(bookmarks.findViewById(R.id.hintTextView).isShown());

        // The alliance tab swaps which list is shown.
        bookmarks.onAllianceButton(null);
        ListView alliance = bookmarks.findViewById(R.id.allianceBookmarks);
        assertTrue(alliance.isShown() && !avatar.isShown());
        assertEquals(List.of("Greyhold", "Red Ravens"), names(alliance));
        assertEquals(View.VISIBLE, row(alliance, 1).findViewById(R.id.deleteButton).getVisibility());
    }

    @Test
    public void nonLeaderCanNeitherEditAllianceBookmarksNorAddToThem() throws IOException {
        TestApp app = TestApp.loggedIn();
        // Takes the stub's getBookmarks answer, sets isLeader to false and serves it inside the
        // result.result envelope. Only the leader flag differs from the other tests.
        JsonObject data = JsonParser.parseString(Files.readString(Path.of("stubs/server/data/" + GET + ".json"))).getAsJsonObject();
        data.addProperty("isLeader", false);
        app.server.setAnswer(GET, "{\"result\":{\"result\":" + data + "}}");
        BookmarksActivity bookmarks = openFromBridge(app);
        // Row 3 is Gunhild. Without leadership it has no alliance button, and the alliance row has
        // no delete button and an icon button with no click handler.
        View gunhild = row(bookmarks.findViewById(R.id.avatarBookmarks), 3);
        assertEquals(View.GONE, gunhild.findViewById(R.id.allianceButton).getVisibility());
        View ravens = row(bookmarks.findViewById(R.id.allianceBookmarks), 1);
        assertEquals(View.GONE, ravens.findViewById(R.id.deleteButton).getVisibility());
        assertFalse(ravens.findViewById(R.id.iconButton).hasOnClickListeners());
    }

    @Test
    public void tapOnABookmarkGoesToItsTarget() {
        TestApp app = TestApp.loggedIn();
        BookmarksActivity bookmarks = openFromBridge(app);
        ListView avatar = bookmarks.findViewById(R.id.avatarBookmarks);
        // Gunhild is an avatar bookmark, so the click hands the web app a profile command for
        // avatar 2 and closes the list.
        row(avatar, 3).performClick();
        assertEquals("profile('{\"avatar_id\":2}');", SettlingMapTest.webCommand());
        assertTrue(bookmarks.isFinishing());

        // Ravenhold is a map bookmark, so the click shows the world map.
        row(avatar, 0).performClick();
        assertTrue(Engine.worldmap.isVisible());
        // the map scrolls so that Ravenhold (158, 152) is in the middle of the screen
        PointF ravenhold = Worldmap.calculateDrawPositionForTilePosition(new MapPosition(158, 152));
        // The scroller's final offsets give where the scroll ends, so no wait for the animation is
        // needed. A tile's draw position is its quad's corner: +0.5 and +0.25 reach the middle of
        // a 1 x 65/128 tile, within 0.05.
        PointF middle = Worldmap.GLPointForUIPoint(new PointF(Engine.viewWidth / 2f, Engine.viewHeight / 2f),
                Engine.scale, Engine.scroller.getFinalX(), Engine.scroller.getFinalY());
        assertEquals(ravenhold.x + 0.5f, middle.x, 0.05f);
        assertEquals(ravenhold.y + 0.25f, middle.y, 0.05f);
    }

    @Test
    public void deleteRemovesTheRowAndTellsTheServer() {
        TestApp app = TestApp.loggedIn();
        BookmarksActivity bookmarks = openFromBridge(app);
        ListView avatar = bookmarks.findViewById(R.id.avatarBookmarks);
        // Cleared so lastParams sees only this delete.
        app.server.clearRequests();
        row(avatar, 0).findViewById(R.id.deleteButton).performClick();
        // The row disappears at once, without waiting for a server answer.
        assertEquals(List.of("Greyhold", "Eaglecrest", "Gunhild"), names(avatar));
        waitFor(() -> app.server.lastParams("Application.Map.Service.Bookmark.deleteBookmark") != null);
        // 2 is Ravenhold's bookmark id in the stub answer.
        assertEquals(2, app.server.lastParams("Application.Map.Service.Bookmark.deleteBookmark").get("bookmarkId").getAsInt());
    }

    @Test
    public void webAppAddsABookmarkAndOpensTheList() {
        TestApp app = TestApp.loggedIn();
        openFromBridge(app);
        // openFromBridge already sent addBookmark for fortress 402. This waits until the server
        // got it, then checks the localized confirmation.
        assertAdded(app, 402, "fortress", "avatar");
        assertInfoAdded();
    }

    @Test
    public void fortressMenuOnTheMapAddsABookmark() {
        TestApp app = TestApp.loggedIn();
        app.main.openWorldmap();
        // what the GL thread, which never runs here, does: a viewport and the objects in it
        Engine.worldmap.setViewport(new RectF(145, 70, 155, 76));
        new GetWorldmapObjectData().execute();
        MapPosition greyhold = new MapPosition(160, 140);
        app.main.getContextMenu().createAndShowContextMenuForTile(greyhold);
        // The button is looked up again on each pass because the menu for Greyhold's tile (160,
        // 140) may only build it later.
        waitFor(() -> app.main.findViewById(R.id.avatarBookmarkButton) != null
                && app.main.findViewById(R.id.avatarBookmarkButton).isShown());
        app.main.findViewById(R.id.avatarBookmarkButton).performClick();
        // The added target is 401, the fortress found on Greyhold's tile, unlike the 402 that
        // openFromBridge sends.
        assertTrue(open(app, app.main) instanceof BookmarksActivity);
        assertAdded(app, 401, "fortress", "avatar");
    }

    @Test
    public void leaderAddsAnAvatarBookmarkForTheAllianceOnlyOnce() {
        TestApp app = TestApp.loggedIn();
        // Baseline taken before this test's screen registers any receivers.
        int receivers = TestSupport.receivers(ICON_CHANGED).size();
        BookmarksActivity bookmarks = openFromBridge(app);
        ListView avatar = bookmarks.findViewById(R.id.avatarBookmarks);
        ListAdapter first = avatar.getAdapter();
        // Greyhold is already an alliance bookmark
        assertEquals(View.GONE, row(avatar, 1).findViewById(R.id.allianceButton).getVisibility());
        assertEquals(View.VISIBLE, row(avatar, 3).findViewById(R.id.allianceButton).getVisibility());
        // Requests recorded so far. The wait below looks only past them for the refresh of the
        // lists after the add.
        int gets = app.server.getRequests().size();
        // Sends addBookmark for target 2, Gunhild's avatar, with source alliance.
        row(avatar, 3).findViewById(R.id.allianceButton).performClick();
        assertAdded(app, 2, "avatar", "alliance");
        waitFor(() -> app.server.getRequests().stream().skip(gets).anyMatch(r -> r.method().equals(GET)));
        // the refreshed lists' adapters take the old ones' place on the broadcasts, and the closed screen leaves none
        waitFor(() -> avatar.getAdapter() != first);
        // After the refresh there are exactly two receivers more than the baseline, so the
        // replaced adapters' registrations were removed, not stacked.
        assertEquals(receivers + 2, TestSupport.receivers(ICON_CHANGED).size());
        // Destroying the screen must bring the count back to the baseline.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(bookmarks);
        assertEquals(receivers, TestSupport.receivers(ICON_CHANGED).size());
    }

    @Test
    public void chosenIconIsSentAndShownInTheList() {
        TestApp app = TestApp.loggedIn();
        BookmarksActivity bookmarks = openFromBridge(app);
        ListView avatar = bookmarks.findViewById(R.id.avatarBookmarks);
        row(avatar, 1).findViewById(R.id.iconButton).performClick();
        // The icon button started the icon picker, and next builds it.
        Activity icons = TestApp.next(bookmarks);
        GridView grid = icons.findViewById(R.id.icons);
        assertEquals(8, grid.getAdapter().getCount());
        app.server.clearRequests();
        // Item 5 picks icon 5. Requests were cleared just before, so setIcon is the only new call.
        grid.performItemClick(null, 5, 0);
        assertTrue(icons.isFinishing());

        // Compares by identity: the row must show the very bitmap that Bookmark.getIcon(5)
        // returns.
        waitFor(() -> ((BitmapDrawable) ((ImageButton) row(avatar, 1).findViewById(R.id.iconButton)).getDrawable())
                .getBitmap() == Bookmark.getIcon(5));
        JsonObject params = app.server.lastParams("Application.Map.Service.Bookmark.setIcon");
        // 6 is Greyhold's bookmark id in the stub answer.
        assertEquals(6, params.get("bookmarkId").getAsInt());
        assertEquals(5, params.get("icon").getAsInt());
    }

    /** The web app's addBookmark: the fortress Eaglecrest for the avatar, then the list opens. */
    private static BookmarksActivity openFromBridge(TestApp app) {
        // Cleared so assertAdded matches only this addBookmark.
        app.server.clearRequests();
        app.bridge("addBookmark", "{\"target_id\":402,\"target_type\":\"fortress\",\"source_type\":\"avatar\"}");
        return open(app, app.main);
    }

    private static BookmarksActivity open(TestApp app, Activity front) {
        BookmarksActivity bookmarks = (BookmarksActivity) NavigatorTest.open(app.main, front);
        ListView alliance = bookmarks.findViewById(R.id.allianceBookmarks);
        // Returns only after the alliance list has an adapter; otherwise waitFor fails the test
        // after ten seconds.
        waitFor(() -> alliance.getAdapter() != null);
        return bookmarks;
    }

    private static void assertAdded(TestApp app, int target, String type, String source) {
        // Passes once any recorded addBookmark carries all three values; otherwise waitFor fails
        // the test after ten seconds.
        waitFor(() -> app.server.getRequests().stream().anyMatch(r -> r.method().equals(ADD)
                && r.params().get("target_id").getAsInt() == target && r.params().get("target_type").getAsString().equals(type)
                && r.params().get("source_type").getAsString().equals(source)));
    }

    private static void assertInfoAdded() {
        // The confirmation shows on whichever activity is in front, so the wait first lets its
        // info view exist.
        waitFor(() -> Engine.currentActivity.findViewById(R.id.infoTextView) != null);
        assertEquals(Localization.localizedStringForId("bookmark.added"), text(Engine.currentActivity, R.id.infoTextView));
    }

    private static View row(ListView list, int position) {
        // Asks the adapter for the row with no view to reuse, instead of reading the list's
        // children.
        return list.getAdapter().getView(position, null, list);
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            names.add(text(row(list, i), R.id.nameTextView));
        return names;
    }
}
