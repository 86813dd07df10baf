package com.renvirex.strategy.controller;

import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvirex.strategy.AppTestCase;
import com.renvirex.strategy.Engine;
import com.renvirex.strategy.MapPosition;
import com.renvirex.strategy.R;
import com.renvirex.strategy.TestApp;
import com.renvirex.strategy.TimeFormatter;
import com.renvirex.strategy.model.worldmap.Worldmap;

import org.junit.Test;

import java.util.Locale;
import java.util.stream.IntStream;

import static com.renvirex.strategy.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettlingMapTest extends AppTestCase {
    private static final String TOWN_BUILDINGS = "Application.Map.Service.Town.getBuildings";

    @Test
    public void townMapPlacesTheBuildingsWithLevelFlagsAndATapOpensTheBuildingDialog() {
        TestApp app = TestApp.loggedIn();
        assertImage(app, R.id.townBuildingImageView0, R.drawable.town_headquarter);
        assertImage(app, R.id.townBuildingFlag0, R.drawable.flag_05);
        assertImage(app, R.id.townBuildingImageView2, R.drawable.town_barracks);
        assertImage(app, R.id.townBuildingFlag2, R.drawable.flag_03);
        assertImage(app, R.id.townBuildingImageView3, R.drawable.town_building_progress);
        assertImage(app, R.id.townBuildingImageView4, R.drawable.town_buildingground);
        assertFalse(app.main.findViewById(R.id.townBuildingFlag4).isShown());

        app.main.findViewById(R.id.townBuildingButton1).performClick();
        assertTrue(webCommand().startsWith("buildingTileClick('{\"identifier\":\"marketplace\",\"position\":1,"));
        assertTrue(Engine.webView.isShown());
        app.main.findViewById(R.id.townBuildingButton5).performClick();
        assertEquals("buildingTileClick('{\"identifier\":\"empty\",\"position\":5}');", webCommand());
        app.main.findViewById(R.id.townBuildingButtonCastle).performClick();
        assertEquals("buildingTileClick('{\"identifier\":\"castle\"}');", webCommand());
        app.main.findViewById(R.id.townMamutSkeletonButton).performClick();
        assertEquals("buildingTileClick('{\"identifier\":\"mamutskeleton\"}');", webCommand());
    }

    @Test
    public void buildTimerCountsDownAndReloadsTheBuildingsWhenItRunsOut() {
        TestApp app = TestApp.loggedIn();
        TextView time = app.main.findViewById(R.id.townMap).findViewById(R.id.cooldownTime);
        assertTrue(time.isShown());
        // the academy is 900 s in progress, the timer adds two seconds
        waitFor(() -> showsAbout(time, 902));

        int requests = townBuildingRequests(app);
        app.bridge("updateBuildingTile", "{\"village_id\":101,\"position\":3,\"identifier\":\"academy\","
                + "\"event\":\"upgrade\",\"level\":1,\"inprogress\":1}");
        waitFor(() -> showsAbout(time, 3));
        waitFor(() -> townBuildingRequests(app) == requests + 1
                && showsAbout(time, 902));
        assertImage(app, R.id.townBuildingImageView0, R.drawable.town_headquarter);
    }

    /** The label shows one of the ten seconds up to the given start. */
    static boolean showsAbout(TextView time, int seconds) {
        return IntStream.rangeClosed(seconds - 10, seconds).mapToObj(TimeFormatter::humanReadableForSeconds)
                .anyMatch(time.getText().toString()::equals);
    }

    @Test
    public void bridgeUpdatesOneBuildingTileOfTheShownTownAndReloadsAll() {
        TestApp app = TestApp.loggedIn();
        app.bridge("updateBuildingTile", "{\"village_id\":101,\"position\":4,\"identifier\":\"warehouse\","
                + "\"event\":\"complete\",\"level\":12,\"inprogress\":null}");
        assertImage(app, R.id.townBuildingImageView4, R.drawable.town_warehouse);
        assertImage(app, R.id.townBuildingFlag4, R.drawable.flag_12);
        // a tile of another village is not this map's
        app.bridge("updateBuildingTile", "{\"village_id\":102,\"position\":5,\"identifier\":\"church\","
                + "\"event\":\"complete\",\"level\":1,\"inprogress\":null}");
        assertImage(app, R.id.townBuildingImageView5, R.drawable.town_buildingground);
        // a cancelled construction clears its place
        app.bridge("updateBuildingTile", "{\"village_id\":101,\"position\":1,\"identifier\":\"marketplace\","
                + "\"event\":\"cancel\",\"level\":2,\"inprogress\":null}");
        assertImage(app, R.id.townBuildingImageView1, R.drawable.town_buildingground);
        assertFalse(app.main.findViewById(R.id.townBuildingFlag1).isShown());

        // the academy is done: its countdown goes
        app.bridge("updateBuildingTile", "{\"village_id\":101,\"position\":3,\"identifier\":\"academy\","
                + "\"event\":\"complete\",\"level\":2,\"inprogress\":null}");
        assertImage(app, R.id.townBuildingImageView3, R.drawable.town_academy);
        assertImage(app, R.id.townBuildingFlag3, R.drawable.flag_02);
        assertFalse(app.main.findViewById(R.id.townMap).findViewById(R.id.cooldownTime).isShown());

        int requests = townBuildingRequests(app);
        app.bridge("reloadBuildings", "{}");
        waitFor(() -> townBuildingRequests(app) == requests + 1 && app.main.findViewById(R.id.townBuildingFlag1).isShown());
        assertImage(app, R.id.townBuildingImageView1, R.drawable.town_marketplace);
        assertImage(app, R.id.townBuildingImageView4, R.drawable.town_buildingground);
    }

    @Test
    public void levelFlagsShowInLocalesWithOtherDigits() {
        TestApp app = TestApp.loggedIn();
        Locale locale = Locale.getDefault();
        try {
            Locale.setDefault(Locale.forLanguageTag("ar"));
            app.bridge("updateBuildingTile", "{\"village_id\":101,\"position\":4,\"identifier\":\"warehouse\","
                    + "\"event\":\"complete\",\"level\":7,\"inprogress\":null}");
        } finally {
            Locale.setDefault(locale);
        }
        assertImage(app, R.id.townBuildingFlag4, R.drawable.flag_07);
    }

    @Test
    public void tapOnAnOwnVillageOnTheMapEntersItsVillageMap() {
        TestApp app = TestApp.loggedIn();
        app.main.openWorldmap();
        PointF tile = Worldmap.calculateDrawPositionForTilePosition(new MapPosition(153, 148));
        PointF ui = Worldmap.UIPointForGLPoint(new PointF(tile.x + 0.5f, tile.y + 0.25f));
        app.main.singleTapOnMap(ui.x, ui.y);

        assertFalse(Engine.worldmap.isVisible());
        assertTrue(app.main.findViewById(R.id.villageMap).isShown());
        assertFalse(app.main.findViewById(R.id.townMap).isShown());
        assertTrue(webCommand().startsWith("enterVillage('{\"identifier\":\"village\",\"id\":102,"));
        waitFor(() -> app.main.findViewById(R.id.villageBuildingFlag0).isShown());
        assertEquals(102, app.server.lastParams("Application.Map.Service.Village.getBuildings").get("village_id").getAsInt());
        assertImage(app, R.id.villageBuildingImageView0, R.drawable.village_smallhouse);
        assertImage(app, R.id.villageBuildingFlag0, R.drawable.flag_03);
        assertImage(app, R.id.villageBuildingImageView1, R.drawable.town_warehouse);
        assertTrue(app.main.findViewById(R.id.villageMap).findViewById(R.id.cooldownTime).isShown());

        app.main.findViewById(R.id.villageBuildingButtonVillageHall).performClick();
        assertEquals("buildingTileClick('{\"identifier\":\"villagehall\"}');", webCommand());
    }

    private static int townBuildingRequests(TestApp app) {
        return (int) app.server.getRequests().stream().filter(r -> r.method().equals(TOWN_BUILDINGS)).count();
    }

    /** The command and data of the last javascript: URL given to the web app, its escapes undone. */
    static String webCommand() {
        String url = shadowOf(Engine.webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith("javascript:$.app.nativeFacade."));
        return url.substring("javascript:$.app.nativeFacade.".length()).replace("\\u0022", "\"");
    }

    /** The image view is visible and shows the drawable (or cross-fades to it). */
    static void assertImage(TestApp app, int viewId, int drawableId) {
        assertEquals(View.VISIBLE, app.main.findViewById(viewId).getVisibility());
        assertShows(drawableId, app.main.findViewById(viewId));
    }

    static void assertShows(int drawableId, View view) {
        Drawable shown = ((ImageView) view).getDrawable();
        if (shown instanceof TransitionDrawable)
            shown = ((TransitionDrawable) shown).getDrawable(1);
        assertEquals(Engine.application.getResources().getDrawable(drawableId).getConstantState(), shown.getConstantState());
    }
}
