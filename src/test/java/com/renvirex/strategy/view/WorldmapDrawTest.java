package com.renvirex.strategy.view;

import android.graphics.PointF;
import android.graphics.RectF;

import com.renvirex.strategy.Engine;
import com.renvirex.strategy.MapPosition;
import com.renvirex.strategy.model.worldmap.Layer;
import com.renvirex.strategy.model.worldmap.WorldmapLoadingTest;
import com.renvirex.strategy.model.worldmap.Worldmap;
import com.renvirex.strategy.webservice.request.GetTroopMovements;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.microedition.khronos.opengles.GL10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WorldmapDrawTest {
    private final RecordingGL recorder = RecordingGL.create();

    @Before
    public void setUp() {
        WorldmapLoadingTest.setUpMap();
        GameRenderer.calculateViewDimensions(720, 1280, 2f);
        Engine.mainActivity.getWorldmapScrolling().setupZoomAndScroll();
    }

    /** Centres the tile and sets the viewport the renderer makes from the scroller: the screen's corners in GL. */
    private void centre(MapPosition tile) {
        Engine.mainActivity.getWorldmapScrolling().centerTileIndex(tile);
        PointF topLeft = Worldmap.GLPointForUIPoint(new PointF(0, 0));
        PointF bottomRight = Worldmap.GLPointForUIPoint(new PointF(Engine.viewWidth, Engine.viewHeight));
        Engine.worldmap.setViewport(new RectF(topLeft.x, bottomRight.y, bottomRight.x, topLeft.y));
    }

    private List<RecordingGL.Call> draw() {
        int start = recorder.calls.size();
        Engine.worldmap.draw(recorder.gl, false);
        return new ArrayList<>(recorder.calls.subList(start, recorder.calls.size()));
    }

    /** The calls after the HUD projection (the last glOrthof), where the homing arrow is drawn. */
    private static List<RecordingGL.Call> hud(List<RecordingGL.Call> calls) {
        int start = 0;
        for (int i = 0; i < calls.size(); i++)
            if (calls.get(i).name.equals("glOrthof"))
                start = i;
        return calls.subList(start, calls.size());
    }

    private static int count(List<RecordingGL.Call> calls, String name) {
        int n = 0;
        for (RecordingGL.Call call : calls)
            if (call.name.equals(name))
                n++;
        return n;
    }

    @Test
    public void eachSurfacesFirstFrameSetsTheProjectionEvenWithoutTheInfoOverlay() {
        // setUpMap's MainActivity is not created: it has no info overlay yet
        GameRenderer renderer = new GameRenderer();
        renderer.onSurfaceCreated(recorder.gl, null);
        Engine.worldmap.setVisible(true);
        // the map's top left corner at scale 1
        Engine.scale = 1;
        Engine.scroller.startScroll(0, 0, 0, 0, 0);
        renderer.onDrawFrame(recorder.gl);
        assertEquals(1, recorder.named("glOrthof").size());
        assertEquals(new RectF(0, 150 - Engine.numberOfYTilesOnScreen, Engine.numberOfXTilesOnScreen, 150), Engine.worldmap.getViewport());
        // a new surface comes with a new GL context: its first frame sets the projection again
        renderer.onSurfaceCreated(recorder.gl, null);
        renderer.onDrawFrame(recorder.gl);
        assertEquals(2, recorder.named("glOrthof").size());
    }

    @Test
    public void drawsTheVisibleSegmentsTroopMovementsAndTheHomingArrowOffScreen() {
        new GameRenderer().onSurfaceCreated(recorder.gl, null);
        // one texture per atlas; the mountain tops share mountain3's
        assertEquals(17, recorder.named("glGenTextures").size());

        centre(new MapPosition(150, 150));
        // before the terrain is loaded only the background is drawn
        assertEquals(1, count(draw(), "glDrawArrays"));

        WorldmapLoadingTest.loadTerrain();
        WorldmapLoadingTest.loadObjects();
        new GetTroopMovements().execute();
        draw(); // the objects loaded meanwhile come in after this frame
        List<RecordingGL.Call> calls = draw();

        // every bind is of a texture that was loaded
        Set<Object> loaded = new HashSet<>();
        for (RecordingGL.Call call : recorder.named("glGenTextures"))
            loaded.add(((int[]) call.args[1])[0]);
        assertEquals(19, loaded.size());
        for (RecordingGL.Call call : calls)
            if (call.name.equals("glBindTexture"))
                assertTrue(call + " binds no loaded texture", loaded.contains(call.args[1]));

        // tiles are drawn at their draw positions (MODELVIEW translations before the troop lines):
        // every ground tile on screen, the town's sprite over its ground, nothing far off screen
        RectF viewport = Engine.worldmap.getViewport();
        Set<String> drawn = new HashSet<>();
        int firstLine = 0;
        while (!calls.get(firstLine).name.equals("glLineWidth"))
            firstLine++;
        int mode = 0;
        for (RecordingGL.Call call : calls.subList(0, firstLine)) {
            if (call.name.equals("glMatrixMode"))
                mode = (int) call.args[0];
            if (!call.name.equals("glTranslatef") || mode != GL10.GL_MODELVIEW)
                continue;
            float x = (float) call.args[0], y = (float) call.args[1];
            drawn.add(x + "," + y + "," + ((float) call.args[2] > 0));
            assertTrue(call.toString(), x > viewport.left - 1.5f && x < viewport.right + 0.5f);
            assertTrue(call.toString(), y > viewport.top - 3f && y < viewport.bottom + 1.5f);
        }
        assertTrue(drawn.contains("150.0,75.0,true"));
        Layer ground = Engine.worldmap.getLayers().get(0);
        int onScreen = 0;
        for (int x = 0; x < 300; x++)
            for (int y = 0; y < 300; y++) {
                PointF p = Worldmap.calculateDrawPositionForTilePosition(new MapPosition(x, y));
                if (ground.hasContentTileAtMapPosition(new MapPosition(x, y)) && viewport.contains(p.x, p.y)) {
                    assertTrue(x + "," + y, drawn.contains(p.x + "," + p.y + ",false"));
                    onScreen++;
                }
            }
        assertTrue(onScreen > 20);

        // own and enemy movement (the alliance one is not drawn); the own path starts at the town's centre
        assertEquals(6, count(calls, "glLineWidth"));
        FloatBuffer line = (FloatBuffer) calls.get(firstLine - 2).args[3];
        assertEquals(150.5f, line.get(0), 1e-4f);
        assertEquals(75.25f, line.get(1), 1e-4f);

        // the town is on screen: no homing arrow
        assertEquals(0, count(hud(calls), "glDrawArrays"));

        centre(new MapPosition(100, 100));
        List<RecordingGL.Call> arrow = hud(draw());
        // shadow, arrow and two digits of the distance (about 25 tiles)
        assertEquals(2, count(arrow, "glRotatef"));
        assertEquals(4, count(arrow, "glDrawArrays"));
    }
}
