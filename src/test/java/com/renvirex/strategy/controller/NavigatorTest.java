/*
 * Exercises the navigator against a logged-in TestApp whose data comes from the test server. Every
 * test first opens the navigator through openNavigator: it clicks the toolbar button, pauses the
 * main activity as Android would, and waits until the grid has an adapter. Village entries are
 * clicked through villageAction, which returns the Intent the navigator started, or null. That
 * Intent is then used to build a NavigatorVillageActionActivity with Robolectric, so each action
 * screen can be checked for its labels, its buttons, and the web commands and map changes those
 * buttons cause.
 */
package com.renvirex.strategy.controller;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.renvirex.strategy.AppTestCase;
import com.renvirex.strategy.Engine;
import com.renvirex.strategy.R;
import com.renvirex.strategy.TestApp;
import com.renvirex.strategy.TestSupport;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Timer;

import static com.renvirex.strategy.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.renvirex.strategy.controller.SettlingMapTest.assertShows;
import static org.robolectric.Shadows.shadowOf;

public class NavigatorTest extends AppTestCase {

    @Test
    public void navigatorListsTheTownTheVillagesAndTheFortresses() {
        TestApp app = TestApp.loggedIn();
        NavigatorActivity navigator = openNavigator(app);
        assertEquals("Hometown", text(navigator, R.id.navigatorTownLabel));
        assertTrue(navigator.findViewById(R.id.navigatorTownConstruction).isShown());
        GridView grid = navigator.findViewById(R.id.navigatorVillages);
        // The grid holds three entries: two villages at positions 0 and 1, followed by one
        // fortress at position 2.
        assertEquals(3, grid.getAdapter().getCount());

        View millbrook = grid.getAdapter().getView(0, null, grid);
        assertEquals("Millbrook", text(millbrook, R.id.navigatorVillageName));
        assertEquals("90", text(millbrook, R.id.navigatorVillageMorale));
        // Millbrook shows both the enemy-attack and the construction indicators. Stonefield has
        // them INVISIBLE, so they keep their space in the layout.
        assertEquals(View.VISIBLE, millbrook.findViewById(R.id.navigatorVillageEnemyAttackImageView).getVisibility());
        assertEquals(View.VISIBLE, millbrook.findViewById(R.id.navigatorVillageConstructionImageView).getVisibility());
        View stonefield = grid.getAdapter().getView(1, null, grid);
        assertEquals("Stonefield", text(stonefield, R.id.navigatorVillageName));
        assertEquals(View.INVISIBLE, stonefield.findViewById(R.id.navigatorVillageEnemyAttackImageView).getVisibility());
        assertEquals(View.INVISIBLE, stonefield.findViewById(R.id.navigatorVillageConstructionImageView).getVisibility());
        View greyhold = grid.getAdapter().getView(2, null, grid);
        assertEquals("Greyhold", text(greyhold, R.id.navigatorFortressNameTextView));
        assertShows(R.drawable.alliance_fortress_1_icon, greyhold.findViewById(R.id.navigatorFortressImageView));
        // without a village list the fortresses come first
        assertEquals(1, new NavigatorVillagesAdapter(navigator, null, ReflectionHelpers.getField(navigator, "fortresses"), false).getItemViewType(0));

        // The fortress profile is started from the main activity rather than from the navigator.
        // It carries the fortress id 401, and the navigator finishes at the same time.
        grid.performItemClick(greyhold, 2, 0);
        Intent profile = shadowOf(app.main).getNextStartedActivity();
        assertEquals(FortressProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(401, profile.getIntExtra("fortressId", 0));
        assertTrue(navigator.isFinishing());
    }

    @Test
    public void villageActionShowsTheVillageAndEntersIt() {
        TestApp app = TestApp.loggedIn();
        NavigatorActivity navigator = openNavigator(app);
        Intent intent = villageAction(navigator, 0);
        // setup() runs the activity's lifecycle up to resumed, so the labels and the countdown are
        // populated before the checks.
        Activity action = Robolectric.buildActivity(NavigatorVillageActionActivity.class, intent).setup().get();
        assertEquals("Millbrook", text(action, R.id.navigatorVillageActionTitleTextView));
        assertEquals("153:148", text(action, R.id.coordinatesText));
        assertEquals("90", text(action, R.id.navigatorVillageActionMoraleTextView));
        assertEquals("40", text(action, R.id.navigatorVillageActionDeployCountTextView));
        assertEquals("3", text(action, R.id.buildingImageText1));
        assertEquals("2", text(action, R.id.buildingImageText2));
        assertShows(R.drawable.village_smallhouse, action.findViewById(R.id.buildingImageView1));
        assertTrue(action.findViewById(R.id.navigatorVillageActionEnemyAttack).isShown());
        TextView countdown = action.findViewById(R.id.navigatorVillageActionEnemyAttackCountdownTextView);
        // The actual countdown text is passed as the assertion message, so a failure shows what
        // was displayed instead of about 299.
        assertTrue(countdown.getText().toString(), SettlingMapTest.showsAbout(countdown, 299));

        // Entering a village closes both the action screen and the navigator.
        action.findViewById(R.id.navigatorVillageActionEnterButton).performClick();
        assertTrue(action.isFinishing() && navigator.isFinishing());
        // The timer is read before the destroy call, so that the cancellation done on destroy can
        // be checked on the same object.
        Timer refresh = ReflectionHelpers.getField(action, "countdownRefreshTimer");
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(action);
        assertTrue(TestSupport.cancelled(refresh));
        assertTrue(app.main.findViewById(R.id.villageMap).isShown());
        // The web command must start with an enterVillage call whose JSON names village id 102,
        // the id of the first grid entry.
        assertTrue(SettlingMapTest.webCommand().startsWith("enterVillage('{\"identifier\":\"village\",\"id\":102,"));
        // The village map's building flags are filled asynchronously, so the test waits for them
        // instead of asserting at once.
        waitFor(() -> app.main.findViewById(R.id.villageBuildingFlag0).isShown());
    }

    @Test
    public void villageActionDeploysOrJumpsToTheWorldMap() {
        TestApp app = TestApp.loggedIn();
        NavigatorActivity navigator = openNavigator(app);
        Intent intent = villageAction(navigator, 0);
        Activity action = Robolectric.buildActivity(NavigatorVillageActionActivity.class, intent).setup().get();
        action.findViewById(R.id.navigatorVillageActionDeployButton).performClick();
        // The deploy button sends a garisson command for village 102 and brings the web view to
        // the front.
        assertTrue(SettlingMapTest.webCommand().startsWith("garisson('{\"identifier\":\"village\",\"id\":102,"));
        assertTrue(Engine.webView.isShown());
        assertTrue(action.isFinishing() && navigator.isFinishing());

        // The same Intent is reused to build a second action screen, because the first one has
        // already finished.
        action = Robolectric.buildActivity(NavigatorVillageActionActivity.class, intent).setup().get();
        action.findViewById(R.id.navigatorVillageActionWorldmapButton).performClick();
        // The world map button shows the world map and hides the town map, but only the action
        // screen is checked for finishing here.
        assertTrue(Engine.worldmap.isVisible());
        assertFalse(app.main.findViewById(R.id.townMap).isShown());
        assertTrue(action.isFinishing());
    }

    @Test
    public void townActionHidesMoraleAndBuildings() {
        TestApp app = TestApp.loggedIn();
        NavigatorActivity navigator = openNavigator(app);
        // The town entry is opened by a button handler called directly, not through the grid, and
        // it starts its action screen from the navigator.
        navigator.onTownButton(null);
        Activity action = TestApp.next(navigator);
        assertEquals("Hometown", text(action, R.id.navigatorVillageActionTitleTextView));
        // The town shows a deploy count of 250, but none of the morale, buildings or enemy-attack
        // sections.
        assertEquals("250", text(action, R.id.navigatorVillageActionDeployCountTextView));
        assertFalse(action.findViewById(R.id.navigatorVillageActionMorale).isShown());
        assertFalse(action.findViewById(R.id.buildingsGridView).isShown());
        assertFalse(action.findViewById(R.id.navigatorVillageActionEnemyAttack).isShown());
    }

    @Test
    public void villageUnderConstructionIsListedButOpensNothing() throws IOException {
        TestApp app = TestApp.loggedIn();
        String method = "Native.Navigator.Service.Navigator.getOverview";
        // Loads the stub server's JSON answer for the overview method from disk. The test edits it
        // and serves it back through setAnswer, wrapped as result.result.
        JsonObject data = JsonParser.parseString(Files.readString(Path.of("stubs/server/data/" + method + ".json"))).getAsJsonObject();
        // Marks villageList entry 2 as in progress with a progress of 600. The grid shows this
        // entry at position 1, as the icon checks below rely on.
        JsonObject stonefield = data.getAsJsonArray("villageList").get(2).getAsJsonObject();
        stonefield.addProperty("inprogress", 1);
        stonefield.addProperty("progress", 600);
        app.server.setAnswer(method, "{\"result\":{\"result\":" + data + "}}");
        NavigatorActivity navigator = openNavigator(app);
        GridView grid = navigator.findViewById(R.id.navigatorVillages);
        assertShows(R.drawable.icon_village_inprogress, grid.getAdapter().getView(1, null, grid).findViewById(R.id.villageIcon));
        assertShows(R.drawable.icon_village, grid.getAdapter().getView(0, null, grid).findViewById(R.id.villageIcon));
        // Clicking an entry under construction starts no activity, so villageAction returns null.
        assertNull(villageAction(navigator, 1));
    }

    /** Opens the navigator from the toolbar button and waits for its list. */
    static NavigatorActivity openNavigator(TestApp app) {
        ((ViewGroup) ((ViewGroup) Engine.toolbar).getChildAt(0)).getChildAt(0).performClick();
        // Opening the navigator pauses the main activity first, because the same activity both
        // started the navigator and is in front.
        NavigatorActivity navigator = (NavigatorActivity) open(app.main, app.main);
        GridView grid = navigator.findViewById(R.id.navigatorVillages);
        // The grid's adapter is only set once the overview has loaded, so the wait avoids checking
        // an empty grid.
        waitFor(() -> grid.getAdapter() != null);
        return navigator;
    }

    /** Starts what `from` asked for, after pausing the activity in front, as Android does. */
    static Activity open(Activity from, Activity front) {
        // Pausing the front activity comes before fetching the next started one, matching the
        // lifecycle order on a device.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(front);
        return TestApp.next(from);
    }

    private static Intent villageAction(NavigatorActivity navigator, int position) {
        GridView grid = navigator.findViewById(R.id.navigatorVillages);
        // A null view is enough here, because only the position and id reach the click listener.
        // The return value is whatever activity the navigator started, or null if it started none.
        grid.performItemClick(null, position, 0);
        return shadowOf(navigator).getNextStartedActivity();
    }

    static String text(Activity activity, int id) {
        // Fails with a ClassCastException if the id is not a TextView, and with a
        // NullPointerException if the activity has no such view.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
