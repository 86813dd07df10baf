/*
 * Tests the flag picker that the web app opens through the bridge. `pick` opens
 * FlagSelectActivity, checks that the toolbar is hidden and the four-cell grid has loaded its
 * bitmaps, then taps one cell. Each test then checks that the server got the flag on the service
 * matching the alliance switch, and only that one. `pick` also waits until the web view receives
 * the matching `changeFlag` command.
 */
package com.renvirex.strategy.controller;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.GridView;
import android.widget.ImageView;

import com.renvirex.strategy.AppTestCase;
import com.renvirex.strategy.Engine;
import com.renvirex.strategy.TestApp;
import com.renvirex.strategy.R;

import org.junit.Test;

import static com.renvirex.strategy.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class FlagSelectTest extends AppTestCase {
    /**
     * Server method names; `lastParams` looks up the parameters of the last request recorded for
     * each name.
     */
    private static final String PLAYER = "Application.Account.Service.Avatar.changeFlag";
    private static final String ALLIANCE = "Application.Alliance.Service.Alliance.changeFlag";

    @Test
    public void playerFlagIsSentAndGivenToTheWebApp() {
        TestApp app = TestApp.loggedIn();
        pick(app, false, 2);
        assertEquals("green", app.server.lastParams(PLAYER).get("flag").getAsString());
        // A player pick must not also reach the alliance service; `pick` clears recorded requests,
        // so null means no call at all.
        assertNull(app.server.lastParams(ALLIANCE));
    }

    @Test
    public void allianceFlagIsSentAndGivenToTheWebApp() {
        TestApp app = TestApp.loggedIn();
        pick(app, true, 3);
        assertEquals("red", app.server.lastParams(ALLIANCE).get("flag").getAsString());
        assertNull(app.server.lastParams(PLAYER));
    }

    /** Opens the flag select as the web app does, checks the grid of flags and taps one. */
    private static void pick(TestApp app, boolean alliance, int position) {
        // Clearing recorded requests first is what lets the `assertNull` checks prove the other
        // service got no request.
        app.server.clearRequests();
        app.bridge("openFlagSelect", "{\"alliance\":" + alliance + "}");
        FlagSelectActivity select = (FlagSelectActivity) NavigatorTest.open(app.main, app.main);
        // The picker covers the toolbar while it is shown.
        assertFalse(Engine.toolbar.isShown());
        GridView grid = select.findViewById(R.id.flags);
        assertEquals(4, grid.getAdapter().getCount());
        // the flags load in order, in the background; an empty cell still holds a BitmapDrawable
        waitFor(() -> bitmap(grid, 3) != null);
        assertNotNull(bitmap(grid, 0));

        // The tapped position is also the index into `Engine.flags` used below to build the
        // expected command.
        grid.performItemClick(null, position, 0);
        // The tap finishes the picker right away, without waiting for the server's answer.
        assertTrue(select.isFinishing());
        String flag = Engine.flags[position];
        // The command reaches the web view asynchronously, so it is polled rather than read once.
        waitFor(() -> SettlingMapTest.webCommand().equals("changeFlag('{\"flag\":\"" + flag + "\",\"alliance\":" + alliance + "}');"));
    }

    private static Bitmap bitmap(GridView grid, int position) {
        // Passing a null convertView makes the adapter build a fresh cell, so the check sees what
        // the adapter currently holds.
        return ((BitmapDrawable) ((ImageView) grid.getAdapter().getView(position, null, grid)).getDrawable()).getBitmap();
    }
}
