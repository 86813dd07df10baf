/*
 * Robolectric tests of app start-up, driven through TestApp and the static Engine state. On the
 * first launch the loading screen starts the Intro. Backing out of the Intro stores
 * "intro_displayed" in the default preferences, and a later launch reads it and starts no intro. A
 * web-app login then fills the progress bar and shows the town map. A subtitle that starts during
 * the fade-out stays shown, and an unreachable login server leads to an error activity carrying a
 * code.
 */
package com.renvirex.strategy.controller;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ProgressBar;

import com.renvirex.strategy.AppTestCase;
import com.renvirex.strategy.Engine;
import com.renvirex.strategy.R;
import com.renvirex.strategy.TestApp;
import com.renvirex.strategy.TestSupport;
import com.renvirex.strategy.intro.Intro;
import com.renvirex.strategy.intro.IntroView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestCase {

    @Test
    public void firstStartShowsIntroThenLoadsAndLogsInToTheTownMap() {
        TestApp app = new TestApp().launch();
        // next gives the activity the loading screen started, or null if it started none, as the
        // second-start test expects.
        Activity intro = TestApp.next(app.loading);
        assertTrue(intro instanceof Intro);
        intro.onBackPressed();
        assertTrue(intro.isFinishing());
        // The same back press that finishes the Intro must also store the flag that the next
        // launch checks.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app.main).getBoolean("intro_displayed", false));

        app.loginAsWebApp();
        // The bar is read only after the loading activity finishes, so its progress is final.
        TestSupport.waitFor(app.loading::isFinishing);
        ProgressBar bar = app.loading.findViewById(R.id.progressBar);
        assertEquals(5 + 3, bar.getMax());
        assertEquals(bar.getMax(), bar.getProgress());

        // The map counts as shown only when both the town map and its first building flag are on
        // screen.
        TestSupport.waitFor(() -> app.main.findViewById(R.id.townMap).isShown()
                && app.main.findViewById(R.id.townBuildingFlag0).isShown());
        assertEquals("Hometown", Engine.worldmap.getOwnTown().getName());
        assertTrue(app.main.findViewById(R.id.toolbar).isShown());
        assertFalse(Engine.worldmap.isVisible());
    }

    @Test
    public void introSubtitleThatStartsDuringTheFadeOutStaysShown() {
        TestApp app = new TestApp().launch();
        Activity intro = TestApp.next(app.loading);
        // The IntroView is the first child of the first child of the activity's content frame.
        ViewGroup layout = (ViewGroup) ((ViewGroup) intro.findViewById(android.R.id.content)).getChildAt(0);
        IntroView video = (IntroView) layout.getChildAt(0);
        video.__playerFrameTakt(300); // intro.step1
        video.__playerFrameTakt(450); // no subtitle: the box fades out
        Animation fadeOut = video.ssaView().getAnimation();
        Transformation transformation = new Transformation();
        // The animation clock is driven by hand: this first call at 1000 ms fixes the fade's start
        // time.
        fadeOut.getTransformation(1000, transformation);
        video.__playerFrameTakt(480); // intro.step2, 200 ms into the fade-out
        // This moves the clock to 1600, 600 ms past the fade's first frame. The view must still be
        // VISIBLE, because step2 began during the fade.
        fadeOut.getTransformation(1600, transformation);
        assertEquals(View.VISIBLE, video.ssaView().getVisibility());
    }

    @Test
    public void secondStartSkipsTheIntro() {
        TestApp first = new TestApp().launch();
        // Backing out of the first launch's intro stores the flag that the second launch reads.
        TestApp.next(first.loading).onBackPressed();
        TestApp second = new TestApp().launch();
        assertNull(TestApp.next(second.loading));
    }

    @Test
    public void unreachableServerOpensTheErrorScreenWithItsCode() {
        Engine.gameroundId = 0; // no game round yet (an earlier test may have logged in), so the login server is pinged
        // The ".invalid" top-level domain is reserved and never resolves, so the connection check
        // must fail.
        Engine.setupLoginserverWithString("https://unreachable.invalid:8443/");
        Engine.application.checkConnection();
        // The connection check finishes off the test thread, so this polls until the shadow
        // records a started activity.
        TestSupport.waitFor(() -> shadowOf(Engine.application).peekNextStartedActivity() != null);
        Intent intent = shadowOf(Engine.application).getNextStartedActivity();
        assertEquals("com.error.activity", intent.getAction());
        // The default of 0 makes a missing extra fail the check.
        assertEquals(2002, intent.getIntExtra("errorcode", 0));
    }
}
