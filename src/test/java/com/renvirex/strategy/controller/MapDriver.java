package com.renvirex.strategy.controller;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renvirex.strategy.Engine;
import com.renvirex.strategy.MapPosition;
import com.renvirex.strategy.R;
import com.renvirex.strategy.TestApp;
import com.renvirex.strategy.TestSupport;
import com.renvirex.strategy.model.worldmap.Worldmap;
import com.renvirex.strategy.view.GameRenderer;

import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import javax.microedition.khronos.opengles.GL10;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The logged-in app on its world map, driven as a user and the GL thread would: the toolbar button,
 * touch events into MainActivity.onTouchEvent, and frames drawn by the app's GameRenderer into a GL10
 * that records its calls (under Robolectric the GL thread never gets a surface).
 */
final class MapDriver {
    private final boolean isolated = isolateFromEarlierTests();
    final TestApp app = TestApp.loggedIn();
    final MainActivity main = app.main;
    final List<String> calls = new ArrayList<>();
    final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class}, (p, m, args) -> {
        calls.add(m.getName() + (args == null ? "" : Arrays.deepToString(args)));
        return m.getReturnType() == int.class ? 0 : m.getReturnType() == boolean.class ? false : null;
    });
    private final GameRenderer renderer = ReflectionHelpers.getField(main.findViewById(R.id.surfaceLayout), "mRenderer");
    private long downTime;
    private long time;

    MapDriver() {
        createSurface();
    }

    /** What the GL thread does when it gets a surface: at the start, and anew after a pause and resume. */
    void createSurface() {
        renderer.onSurfaceCreated(gl, null);
        renderer.onSurfaceChanged(gl, Engine.viewWidth, Engine.viewHeight);
    }

    /**
     * Earlier tests' activities live on: their timers act on the static Engine.worldmap and their
     * receivers in the process-wide LocalBroadcastManager get this test's broadcasts. A fresh one
     * keeps only this application's receivers; earlier main activities among the others stop their
     * update timer and drop what their other timers post.
     */
    private static boolean isolateFromEarlierTests() {
        Map<BroadcastReceiver, List<Object>> receivers = ReflectionHelpers.getField(LocalBroadcastManager.getInstance(Engine.application), "mReceivers");
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        receivers.forEach((receiver, records) -> {
            Object outer = Arrays.stream(receiver.getClass().getDeclaredFields()).anyMatch(f -> f.getName().equals("this$0"))
                    ? ReflectionHelpers.getField(receiver, "this$0") : null;
            if (outer == Engine.application)
                for (Object record : records)
                    LocalBroadcastManager.getInstance(Engine.application).registerReceiver(receiver, ReflectionHelpers.getField(record, "filter"));
            if (outer instanceof MainActivity) {
                MainActivity earlier = (MainActivity) outer;
                if (ReflectionHelpers.getField(earlier.getWorldmapUpdates(), "updateTimer") != null)
                    earlier.getWorldmapUpdates().stopUpdateTimer();
                ReflectionHelpers.setField(Activity.class, earlier, "mHandler", new Handler(Looper.getMainLooper()) {
                    @Override
                    public boolean sendMessageAtTime(Message message, long uptimeMillis) {
                        return false;
                    }
                });
            }
        });
        return true;
    }

    /** Opens the world map with its button and waits until the stand-in's objects around the town are in. */
    MapDriver openMap() {
        main.findViewById(R.id.gotoWorldmapToggleButton).performClick();
        settle();
        waitFor(() -> objects(158, 152).getVillage() != null && objects(138, 160).getFortress() != null
                && !Engine.worldmap.isObjectsAreLoading());
        frame();
        return this;
    }

    /** Lets running scroll animations end on the main clock, then draws a frame. */
    void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        frame();
    }

    void frame() {
        calls.clear();
        renderer.onDrawFrame(gl);
    }

    /** Waits as TestSupport.waitFor, drawing a frame at each look as the GL thread keeps doing. */
    void waitFor(BooleanSupplier condition) {
        TestSupport.waitFor(() -> {
            frame();
            return condition.getAsBoolean();
        });
    }

    long count(String call) {
        return calls.stream().filter(call::equals).count();
    }

    /** Draw calls of the frame's HUD pass (depth test off), where only the homing arrow draws. */
    long hudDraws() {
        int from = calls.indexOf("glDisable[2929]"), to = calls.indexOf("glEnable[2929]");
        return from < 0 ? 0 : calls.subList(from, to).stream().filter(c -> c.startsWith("glDrawArrays")).count();
    }

    /** Whether the last frame is centred on the tile's centre, so the centre point is that tile. */
    static boolean centredOn(int x, int y) {
        PointF p = Worldmap.calculateDrawPositionForTilePosition(new MapPosition(x, y));
        RectF v = Engine.worldmap.getViewport();
        return Math.abs(v.centerX() - p.x - 0.5f) < 0.02f && Math.abs(v.centerY() - p.y - 0.25f) < 0.02f
                && Worldmap.tileIndexForGLPoint(new PointF(v.centerX(), v.centerY())).equalsTileIndex(new MapPosition(x, y));
    }

    /** The threads of the java.util.Timers that the action starts: each lives until its timer is cancelled. */
    static Set<Thread> timerThreadsStartedBy(Runnable action) {
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        action.run();
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getClass().getName().equals("java.util.TimerThread") && !before.contains(t)).collect(Collectors.toSet());
    }

    static com.renvirex.strategy.model.worldmap.ObjectForPosition objects(int x, int y) {
        return Engine.worldmap.objectsForPosition(new MapPosition(x, y));
    }

    /** A finger tap on a tile's centre, once running scrolls have ended. */
    void tap(int x, int y) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        PointF point = Worldmap.calculateDrawPositionForTilePosition(new MapPosition(x, y));
        point.offset(0.5f, 0.25f);
        point = Worldmap.UIPointForGLPoint(point);
        touch(MotionEvent.ACTION_DOWN, point.x, point.y);
        touch(MotionEvent.ACTION_UP, point.x, point.y);
    }

    /** Taps a tile and waits for the context menu that shows once the map has centred on it. */
    void openMenu(int x, int y) {
        tap(x, y);
        waitFor(main.getContextMenu()::isShowsContextMenu);
    }

    /** One finger drags by (dx, dy) pixels and rests before lifting, so no fling follows. */
    void drag(float dx, float dy) {
        float x = Engine.viewWidth / 2f, y = Engine.viewHeight / 2f;
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_MOVE, x + dx, y + dy);
        time += 500;
        touch(MotionEvent.ACTION_MOVE, x + dx, y + dy);
        touch(MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    /** Two fingers on the diagonal move together around the screen centre (zooming out), rest and lift. */
    void pinchIn() {
        float cx = Engine.viewWidth / 2f, cy = Engine.viewHeight / 2f;
        touch(MotionEvent.ACTION_DOWN, cx - 150, cy - 220);
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        for (float f : new float[]{1, 0.8f, 0.6f, 0.4f, 0.3f})
            touch(f == 1 ? MotionEvent.ACTION_POINTER_DOWN | second : MotionEvent.ACTION_MOVE, cx - 150 * f, cy - 220 * f, cx + 150 * f, cy + 220 * f);
        touch(MotionEvent.ACTION_POINTER_UP | second, cx - 45, cy - 66, cx + 45, cy + 66);
        time += 500;
        touch(MotionEvent.ACTION_MOVE, cx - 45, cy - 66);
        touch(MotionEvent.ACTION_UP, cx - 45, cy - 66);
    }

    /** Sends one touch event with one pointer per (x, y) pair to MainActivity.onTouchEvent. */
    void touch(int action, float... xy) {
        time = Math.max(time + 20, SystemClock.uptimeMillis());
        if (action == MotionEvent.ACTION_DOWN)
            downTime = time;
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        main.onTouchEvent(MotionEvent.obtain(downTime, time, action, n, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** Clicks a button as a finger can: only while it is shown and enabled. */
    static void click(View view) {
        assertTrue(view.isShown() && view.isEnabled());
        view.performClick();
    }

    View menuView(int id) {
        return main.findViewById(R.id.surfaceOverlay).findViewById(id);
    }

    String lastWebCall() {
        return shadowOf(Engine.webView).getLastLoadedUrl();
    }
}
