package com.renvirex.strategy;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Looper;

import com.renvirex.strategy.view.RecordingGL;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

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
        TestSupport.waitFor(() -> Engine.worldmap.getOwnTown() != null && !Engine.worldmap.hasInvalidObjectsAroundCurrentViewport());
        show(app.main);
        drawMapFrame(app.main);
    }

    /** The GL thread gets no surface here, so one frame of the map is drawn through a GL10 that records calls. */
    private void drawMapFrame(Activity main) {
        GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(main.findViewById(R.id.surfaceLayout), "mRenderer");
        RecordingGL recording = RecordingGL.create();
        renderer.onSurfaceCreated(recording.gl, null);
        renderer.onDrawFrame(recording.gl);
        renderer.onDrawFrame(recording.gl);
        System.out.println("   world map frame: " + recording.named("glGenTextures").size() + " textures made, "
                + recording.named("glBindTexture").size() + " binds, " + recording.named("glDrawArrays").size() + " quads and lines drawn");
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
