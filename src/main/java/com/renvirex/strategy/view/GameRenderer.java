/*
 * Drives the OpenGL world-map view and takes its state from static Engine fields. Each frame it
 * skips everything while the world map is hidden or a web dialog shows. Otherwise it sleeps to
 * keep to about 60 frames per second. It then rebuilds the orthographic projection from the
 * scroller and scale only when they moved, clears, draws the world map and info overlay, and
 * repositions cooldown timers. A surface's creation resets the projection, loads textures and
 * registers a cooldown receiver once. Its size change sets the GL viewport and blending.
 */
package com.renvirex.strategy.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.RectF;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renvirex.strategy.Engine;
import com.renvirex.strategy.FPSCounter;
import com.renvirex.strategy.controller.InfoOverlayController;
import com.renvirex.strategy.controller.PerformanceDetector;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GameRenderer implements GLSurfaceView.Renderer {
    private int width;
    private int height;
    private RectF viewport;
    /**
     * loopStart is taken after each sleep, and loopRunTime is that frame's drawing time, which
     * sizes the next frame's sleep.
     */
    private long loopStart = 0, loopRunTime = 0;

    private FPSCounter fpsCounter = new FPSCounter();
    /**
     * Scroll and scale as of the last projection rebuild, compared against current values by
     * isWorldViewportChanged.
     */
    private float oldScrollPositionX = 0, oldScrollPositionY = 0;
    private float oldScale = 1;
    private BroadcastReceiver messageReceiver;

    @Override
    public void onDrawFrame(GL10 gl) {
        boolean worldmapVisible = Engine.worldmap.isVisible();
        boolean isShowingWebDialog = Engine.mainActivity.getWebApp().isShowsWebDialog();
        // Returning here also skips the frame-rate sleep and the cooldown timer positioning.
        if (!worldmapVisible || isShowingWebDialog) {
            return;
        }

        sleepCalculatedLoopDuration();

        setWorldToScreenPosition(gl);
        clearBuffers(gl);

        Engine.worldmap.setViewport(viewport);
        // Regions are drawn only when an overlay exists and is in REGIONS state.
        boolean showsFortressRegions = Engine.mainActivity.getInfoOverlay() != null && Engine.mainActivity.getInfoOverlay().getState() == InfoOverlayController.InfoOverlayState.REGIONS;
        Engine.worldmap.draw(gl, showsFortressRegions);
        if (Engine.mainActivity.getInfoOverlay() != null)
            Engine.mainActivity.getInfoOverlay().draw(gl);

        // Measured before positioning the cooldown timers, so that work is not counted in the next
        // sleep's calculation.
        storeLoopDuration();

        Engine.mainActivity.getCooldowns().setPositionOfCooldownTimers();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        enable2DTextureCapabilities(gl);
        enableDepthTest(gl);
        Engine.worldmap.loadTextures(gl);
        // A new surface comes with a new GL context, which holds no projection yet.
        viewport = null;
        registerForCooldownCompletedNotification();
    }

    /**
     * Registers once per renderer: a recreated surface keeps the receiver it has.
     */
    private void registerForCooldownCompletedNotification() {
        if (messageReceiver != null) {
            return;
        }
        messageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Engine.mainActivity.invalidateAllObjectsAndUpdateVillages();
            }
        };
        // On each "cooldown-completed" local broadcast, all objects are invalidated and villages
        // updated through the main activity.
        LocalBroadcastManager.getInstance(Engine.application).registerReceiver(messageReceiver, new IntentFilter("cooldown-completed"));
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        this.width = width;
        this.height = height;
        setupViewport(gl);
        // Opaque black, used by every glClear of the color buffer.
        gl.glClearColor(0, 0, 0, 1);
        blend(gl);
    }

    private void setWorldToScreenPosition(GL10 gl) { // => location/rectangle for drawing (position in worldmap)
        // Updated before the change check so this frame's scroll position is compared.
        Engine.scroller.computeScrollOffset();
        // The projection is rebuilt only when scroll or scale changed, and always on a surface's
        // first frame (viewport null), whatever its scroll and scale.
        if (viewport != null && isWorldViewportChanged() == false) {
            return;
        }

        float currentScrollPositionX = Engine.scroller.getCurrX();
        float currentScrollPositionY = Engine.scroller.getCurrY();

        // Visible world extent in tiles shrinks as scale grows, e.g. 8 tiles on screen at scale 2
        // gives a width of 4.
        float currentScaleX = Engine.numberOfXTilesOnScreen / Engine.scale;
        float currentScaleY = Engine.numberOfYTilesOnScreen / Engine.scale;

        float currentDeltaX = currentScrollPositionX / 128;
        // Scroll pixels become tiles by dividing by 128, and Y is flipped from 150: scrollY 1280
        // and height 4.5 give top 150 - 10 - 4.5 = 135.5.
        float currentDeltaY = 150 - currentScrollPositionY / 128 - currentScaleY;

        float x = currentDeltaX;
        float y = currentDeltaY;

        float width = currentScaleX;
        float height = currentScaleY;
        viewport = new RectF(x, y, x + width, y + height);

        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        // gluOrtho2D takes (left, right, bottom, top), so viewport.top is the screen bottom and
        // world Y grows upward.
        GLU.gluOrtho2D(gl, viewport.left, viewport.right, viewport.top, viewport.bottom);

        oldScrollPositionX = currentScrollPositionX;
        oldScrollPositionY = currentScrollPositionY;
        oldScale = Engine.scale;

        // The overlay's images depend on the projection, so they are rebuilt after every change.
        if (Engine.mainActivity.getInfoOverlay() != null)
            Engine.mainActivity.getInfoOverlay().setNeedRecreateOverlay(); // for creating new image (images)
    }

    private boolean isWorldViewportChanged() {
        float currentScrollPositionX = Engine.scroller.getCurrX();
        float currentScrollPositionY = Engine.scroller.getCurrY();
        boolean scrolledWorldX = currentScrollPositionX != oldScrollPositionX;
        boolean scrolledWorldY = currentScrollPositionY != oldScrollPositionY;
        // Exact float comparison, so any change in scroll or scale counts.
        boolean worldScaled = Engine.scale != oldScale;
        if (scrolledWorldX || scrolledWorldY || worldScaled)
            return true;
        else
            return false;

    }

    private void clearBuffers(GL10 gl) {
        // The depth buffer is cleared too, since depth testing is enabled when the surface is
        // created.
        int mask = gl.GL_COLOR_BUFFER_BIT | gl.GL_DEPTH_BUFFER_BIT;
        gl.glClear(mask);
    }

    private void storeLoopDuration() {
        loopRunTime = System.currentTimeMillis() - loopStart;
    }

    private void sleepCalculatedLoopDuration() {
        try {
            // 1000 / 60 is 16 in integer math: a 5 ms frame sleeps 11 ms, and 16 ms or more does
            // not sleep. The first frame sleeps the full 16.
            if (loopRunTime < 1000 / 60) {
                Thread.sleep(1000 / 60 - loopRunTime);
            }
        } catch (InterruptedException e) {
            // An interrupted sleep is only logged, and the frame still draws.
            e.printStackTrace();
        }
        // Set after the sleep, so the stored runtime is the frame's drawing time alone.
        loopStart = System.currentTimeMillis();
    }

    private void blend(GL10 gl) {
        gl.glAlphaFunc(gl.GL_GREATER, 0);
        gl.glEnable(gl.GL_ALPHA_TEST); /* Discard fully transparent fragments */
        // Standard alpha blending; the alpha test above also stops fully transparent pixels from
        // writing depth.
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glEnable(GL10.GL_BLEND);
    }

    private void setupViewport(GL10 gl) {
        // Covers the whole surface using the size stored by onSurfaceChanged.
        gl.glViewport(0, 0, width, height);
    }

    /**
     * Fills Engine's view fields and tile counts, which the projection uses. With 1024x768, X
     * tiles are 8 and the ratio 1.333 gives 6 Y tiles.
     */
    public static void calculateViewDimensions(int viewWidth, int viewHeight, float density) {
        Engine.viewWidth = viewWidth;
        Engine.viewHeight = viewHeight;
        Engine.density = density;
        // Density is stored first because the quality check reads Engine.density.
        detectGraphicsQualityMode();

        final int TILE_SIZE = 128;
        Engine.numberOfXTilesOnScreen = viewWidth / (float) TILE_SIZE;

        float ratioWH = (float) viewWidth / viewHeight;
        Engine.numberOfYTilesOnScreen = Engine.numberOfXTilesOnScreen / ratioWH;
    }

    private static void detectGraphicsQualityMode() {
        PerformanceDetector performanceDetector = new PerformanceDetector();
        performanceDetector.detectGraphicsQuality();

        // Only ever sets the flag to true, and only on high-performance devices at density 2 or
        // more.
        if (performanceDetector.isHighPerformanceMode() && Engine.density >= 2)
            Engine.useRetinaGraphics = true;
    }

    private void enableDepthTest(GL10 gl) {
        gl.glClearDepthf(1.0f);
        gl.glEnable(GL10.GL_DEPTH_TEST);
        // LEQUAL lets later draws at equal depth pass, so draw order decides among them.
        gl.glDepthFunc(GL10.GL_LEQUAL);
    }

    private void enable2DTextureCapabilities(GL10 gl) {
        gl.glEnable(GL10.GL_TEXTURE_2D);
    }
}
