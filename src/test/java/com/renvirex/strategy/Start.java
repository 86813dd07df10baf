package com.renvirex.strategy;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app in its host, Robolectric, against the stand-in server, plays the web
 * app's part through the native:// bridge and prints what each screen shows; a PNG of each
 * screen lands in target/screens/. Run: mvn -B -q test -Dtest=Start
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTestCase {
    private int screen;

    @Test
    public void start() throws IOException {
        TestApp app = new TestApp().launch();
        show(app.main);
        show(app.loading);
        Activity intro = TestApp.next(app.loading);
        if (intro != null) {
            show(intro);
            intro.onBackPressed();
        }
        app.loginAsWebApp();
        TestSupport.waitFor(app.loading::isFinishing);
        TestSupport.waitFor(() -> app.main.findViewById(R.id.townMap).isShown()
                && app.main.findViewById(R.id.townBuildingFlag0).isShown());
        show(app.main);
        app.main.onButtonGotoWorldmap(null);
        show(app.main);
    }

    private void show(Activity activity) throws IOException {
        shadowOf(Looper.getMainLooper()).idle();
        String name = ++screen + "-" + activity.getClass().getSimpleName();
        System.out.println("== " + name + (activity.isFinishing() ? " (closing)" : "") + " ==");
        for (String text : TestApp.visibleTexts(activity))
            System.out.println("   " + text);
        System.out.println("   -> " + TestApp.screenshot(activity, name));
    }
}
