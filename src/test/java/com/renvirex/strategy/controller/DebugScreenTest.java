/*
 * Sends synthetic multi-finger touches to the main activity and checks that three fingers open the
 * debug screen only when the build target is not "live". It also checks that choosing the second
 * entry of the debug screen's server spinner rewrites the login server URL and its path, finishes
 * the debug screen, starts the loading screen and broadcasts a reinitialisation. touchWithFingers
 * sends one event per finger, each carrying every finger already down, so the activity sees the
 * pointer count rise from one to the given count.
 */
package com.renvirex.strategy.controller;

import android.content.Intent;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.widget.Spinner;

import com.renvirex.strategy.AppTestCase;
import com.renvirex.strategy.Engine;
import com.renvirex.strategy.R;
import com.renvirex.strategy.TestApp;
import com.renvirex.strategy.TestSupport;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DebugScreenTest extends AppTestCase {

    /** Puts fingers down one after another, as a hand does, up to the given count. */
    static void touchWithFingers(MainActivity main, int count) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 200 + 60 * i;
            coords[i].y = 300;
            // The first finger is a plain ACTION_DOWN; each later one is ACTION_POINTER_DOWN with
            // its pointer index packed into the action's index bits, e.g. i = 2 gives
            // ACTION_POINTER_DOWN | (2 << ACTION_POINTER_INDEX_SHIFT).
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : MotionEvent.ACTION_POINTER_DOWN | (i << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
            // The pointer count is i + 1, so the arrays are read only up to the current finger,
            // and the event times step by 10 ms per finger.
            main.onTouchEvent(MotionEvent.obtain(0, 10 * i, action, i + 1, properties, coords, 0, 0, 1, 1, 0, 0,
                    InputDevice.SOURCE_TOUCHSCREEN, 0));
        }
    }

    @Test
    public void threeFingersOpenTheDebugScreenWhoseServerChoiceSwitchesTheLoginServerAndReloads() {
        TestApp app = TestApp.loggedIn();
        List<Intent> reinitialized = TestSupport.broadcasts(MainActivity.REINITIALIZE_EVENT);
        touchWithFingers(app.main, 3);
        DebugActivity debug = (DebugActivity) TestApp.next(app.main);
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("https://localhost:8443/", "standin-session", "1", "1", "3"), TestApp.visibleTexts(debug));

        Spinner servers = debug.findViewById(R.id.serverspinner);
        servers.setSelection(1);
        // Idle the main looper so that the selection's effects have run before the checks below.
        ShadowLooper.idleMainLooper();
        assertEquals("https://localhost:8443/dev/", Engine.rawLoginserverURL);
        assertEquals("/dev/", Engine.loginserver.getPath());
        assertTrue(debug.isFinishing());
        assertEquals(LoadingActivity.class.getName(), shadowOf(debug).getNextStartedActivity().getComponent().getClassName());
        assertFalse(reinitialized.isEmpty());
    }

    @Test
    public void onlyThreeFingersInTheDevBuildOpenIt() {
        TestApp app = TestApp.loggedIn();
        // Two fingers are one too few, and with "live" as the build target even three fingers
        // start no activity.
        touchWithFingers(app.main, 2);
        assertNull(TestApp.next(app.main));
        Engine.buildTarget = "live";
        touchWithFingers(app.main, 3);
        assertNull(TestApp.next(app.main));
    }
}
