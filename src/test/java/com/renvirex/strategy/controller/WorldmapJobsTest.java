/*
 * Robolectric tests of the world map as the user drives it through MapDriver: opening it,
 * dragging, flinging, pinching, the info overlay toggle, troop lines and a village's cooldown
 * timer. Each test opens the map, feeds clicks or touches, and calls settle before reading
 * results. Results come from the static Engine state (the worldmap viewport, Engine.scale) and
 * from GL calls the driver counts. In the cooldown test the stub server's objects answer is
 * swapped before openMap, so the map loads the edited data.
 */
package com.renvirex.strategy.controller;

import android.content.SharedPreferences;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.renvirex.strategy.AppTestCase;
import com.renvirex.strategy.Engine;
import com.renvirex.strategy.MapPosition;
import com.renvirex.strategy.R;
import com.renvirex.strategy.TestSupport;
import com.renvirex.strategy.model.InfoOverlayImage;
import com.renvirex.strategy.model.worldmap.Worldmap;
import com.renvirex.strategy.view.InfoOverlayGenerator;

import org.junit.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WorldmapJobsTest extends AppTestCase {

    @Test
    public void worldmapButtonOpensTheMapCentredOnTheOwnTown() {
        MapDriver map = new MapDriver().openMap();
        assertTrue(Engine.worldmap.isVisible());
        assertFalse(map.main.findViewById(R.id.townMap).isShown());
        assertEquals("World map", ((TextView) map.main.findViewById(R.id.locationTextView)).getText().toString());
        // Tile (150,150) holds the own town.
        assertTrue(MapDriver.centredOn(150, 150));
        // the town is on screen: no homing arrow
        assertEquals(0, map.hudDraws());
    }

    @Test
    public void draggingScrollsAwayTheHomingArrowShowsAndTheButtonCentresBack() {
        MapDriver map = new MapDriver().openMap();
        // The finger moves 300 px to the left, so the map content follows it leftward.
        map.drag(-300, 0);
        map.settle();
        // the viewport went right: the town lies left of it
        assertTrue(Engine.worldmap.getViewport().left > 151);
        // hudDraws counts the HUD draws that make up the homing arrow, so a non-zero count means
        // the arrow is shown.
        assertTrue(map.hudDraws() > 0);

        // When the map is already open, the toggle re-centres it on the town.
        map.main.findViewById(R.id.gotoWorldmapToggleButton).performClick();
        map.settle();
        assertTrue(MapDriver.centredOn(150, 150));
        assertEquals(0, map.hudDraws());

        // a long drag toward the top left stops at the map's corner: after a short drag back it lies at the screen's top left
        map.drag(25000, 25000);
        map.settle();
        map.drag(-20, -20);
        map.settle();
        // A viewport left in [0,1) and a bottom in (149,150] mean the viewport is pinned at the
        // map's corner, give or take the 20 px drag back.
        assertTrue(Engine.worldmap.getViewport().left >= 0 && Engine.worldmap.getViewport().left < 1);
        assertTrue(Engine.worldmap.getViewport().bottom <= 150 && Engine.worldmap.getViewport().bottom > 149);
    }

    @Test
    public void aFlingGlidesOnAndItsTimerThreadEndsWithIt() {
        MapDriver map = new MapDriver().openMap();
        // Screen centre in pixels, where each fling gesture begins.
        float x = Engine.viewWidth / 2f, y = Engine.viewHeight / 2f;
        // The second pass checks that a new fling still works after the first fling's timer thread
        // has ended.
        for (int fling = 0; fling < 2; fling++) {
            float left = Engine.worldmap.getViewport().left;
            // timerThreadsStartedBy collects the threads started during the gesture, and the glide
            // must start at least one.
            Set<Thread> timer = MapDriver.timerThreadsStartedBy(() -> {
                map.touch(MotionEvent.ACTION_DOWN, x, y);
                map.touch(MotionEvent.ACTION_MOVE, x - 100, y);
                // The up event lands 200 px left of the down event after a 100 px move, which
                // gives the gesture the speed of a fling.
                map.touch(MotionEvent.ACTION_UP, x - 200, y);
            });
            assertFalse(timer.isEmpty());
            // settle is repeated until the scroller reports that neither scrolling nor zooming is
            // running.
            TestSupport.waitFor(() -> {
                map.settle();
                return map.main.getScrolling().isNotScrollingAndZooming();
            });
            // The glide must carry the viewport more than one tile to the right.
            assertTrue(Engine.worldmap.getViewport().left > left + 1);
            // The gliding must not leave its timer threads running.
            TestSupport.waitFor(() -> timer.stream().noneMatch(Thread::isAlive));
        }
    }

    @Test
    public void pinchingZoomsOutAroundItsFocusDownToTheLimit() {
        MapDriver map = new MapDriver().openMap();
        // The map opens at scale equal to density.
        assertEquals(Engine.density, Engine.scale, 0);
        map.pinchIn();
        map.settle();
        // Pinching in halves the scale, to 0.5 × density.
        assertEquals(0.5f * Engine.density, Engine.scale, 0);
        // centred on the tile under the focus
        assertTrue(MapDriver.centredOn(150, 150));
        // the pinch began above the minimum zoom, so no minimap
        assertNull(shadowOf(map.main).peekNextStartedActivity());
    }

    @Test
    public void troopMovementsFromTheServerAreDrawn() {
        MapDriver map = new MapDriver().openMap();
        // a white base line per movement: the own and the enemy army (the alliance army is left out)
        map.waitFor(() -> map.count("glLineWidth[6.0]") == 2);
        // Mode 1 is GL_LINES with two vertices, so each call draws one line segment, six in all.
        assertEquals(6, map.count("glDrawArrays[1, 0, 2]"));
    }

    @Test
    public void infoOverlayButtonCyclesItsStatesAndTheOverlayShowsTheVisibleObjects() {
        MapDriver map = new MapDriver().openMap();
        ImageButton button = map.main.findViewById(R.id.infoOverlayToggleButton);
        SharedPreferences prefs = Engine.application.getSharedPreferences("StrategyPreferences", 0);
        // The first click gives state 2, so three clicks run the whole cycle and return to 1.
        int[] states = {2, 0, 1};
        int[] images = {R.drawable.btn_info_overlay_alternatehighlight, R.drawable.btn_info_overlay, R.drawable.btn_info_overlay_highlight};
        for (int i = 0; i < 3; i++) {
            MapDriver.click(button);
            assertEquals(states[i], prefs.getInt("InfoOverlayState", -1));
            assertEquals(images[i], shadowOf(button.getDrawable()).getCreatedFromResId());
            // A frame has to be drawn before the overlay makes any textures.
            map.frame();
            // only the enabled overlay makes images (a texture each)
            assertEquals(states[i] == 1, map.count("glGenTextures[1, [0], 0]") > 0);
        }
        // A fresh generation yields the same images the frame drew, one texture per image.
        List<InfoOverlayImage> made = new InfoOverlayGenerator().generate();
        assertEquals(made.size(), map.count("glGenTextures[1, [0], 0]"));
        List<String> at = new ArrayList<>();
        for (InfoOverlayImage image : made)
            at.add(image.getPosition().x + "," + image.getPosition().y);
        // the town (150,150) and the wood (152,151) at their tiles
        assertTrue(at.toString(), at.contains("150.0,75.0") && at.contains("150.5,74.25"));
        // the foreign village (158,152) is off screen
        assertFalse(at.contains("153.0,72.5"));
    }

    @Test
    public void cooldownTimerOverAVillageInProgressCountsDownThenTheMapIsRefreshed() throws Exception {
        MapDriver map = new MapDriver();
        // This sets "inprogress" and "progress" from 0 to 1 for object id 103. "$11" is group 1
        // followed by the digit 1, not group 11, because the pattern has only two groups.
        String objects = Files.readString(Path.of("stubs/server/data/Application.Map.Service.Map.getObjects.json"))
                .replaceFirst("(\"id\": 103,[^}]*\"inprogress\": )0,(\\s*\"progress\": )0", "$11,$21");
        // The edited objects are wrapped in the same result/result/timestamp envelope the stub
        // server answers with.
        map.app.server.setAnswer("Application.Map.Service.Map.getObjects", "{\"result\":{\"result\":" + objects + ",\"timestamp\":1}}");
        // The broadcast listener is set up before the map opens, so the completion broadcast
        // cannot be missed.
        List<?> completed = TestSupport.broadcasts("cooldown-completed");
        map.openMap();
        // This makes a second surface; the refresh checked below must still run only once.
        map.createSurface();
        // The edited object shows up as the village at (147,154), now in progress.
        assertTrue(MapDriver.objects(147, 154).getVillage().isInProgress());
        map.waitFor(() -> map.menuView(R.id.cooldownTime) != null
                && ((TextView) map.menuView(R.id.cooldownTime)).length() > 0);
        // it stands over the village: 0.4 above the tile's draw position
        View timer = map.menuView(R.id.cooldownTime);
        // The loop climbs to the timer's ancestor that is a direct child of surfaceOverlay,
        // because that view's margins set its position.
        while (timer.getParent() != map.main.findViewById(R.id.surfaceOverlay))
            timer = (View) timer.getParent();
        PointF over = Worldmap.calculateDrawPositionForTilePosition(new MapPosition(147, 154));
        // The point is converted from GL to screen pixels; the margins are compared after int
        // truncation.
        over = Worldmap.UIPointForGLPoint(new PointF(over.x, over.y + 0.4f));
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) timer.getLayoutParams();
        assertEquals((int) over.x, params.leftMargin);
        assertEquals((int) over.y, params.topMargin);

        // Requests are cleared so that the final count sees only those of the refresh.
        map.app.server.clearRequests();
        map.waitFor(() -> !completed.isEmpty() && map.menuView(R.id.cooldownTime) == null);
        // the refresh: own villages and objects anew, where the village is done
        map.waitFor(() -> map.app.server.lastParams("Application.Account.Service.Avatar.getVillagesWithMinimalData") != null
                && MapDriver.objects(147, 154).getVillage() != null && !MapDriver.objects(147, 154).getVillage().isInProgress());
        // once, though the surface was made twice
        AtomicBoolean drained = new AtomicBoolean();
        // SERIAL_EXECUTOR runs tasks in order, so once this marker has run, every AsyncTask queued
        // before it has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> drained.set(true));
        map.waitFor(drained::get);
        assertEquals(1, map.app.server.getRequests().stream()
                .filter(r -> r.method().equals("Application.Account.Service.Avatar.getVillagesWithMinimalData")).count());
    }
}
