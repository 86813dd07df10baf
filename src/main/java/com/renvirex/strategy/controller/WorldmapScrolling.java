/*
 * Turns touch gestures into panning, flinging and pinch zooming of the world map. onTouchEvent
 * tracks whether a single finger is down and feeds each event to a GestureDetector and a
 * ScaleGestureDetector, so setupZoomAndScroll must create those first. Panning and flings move the
 * shared Engine.scroller together with the local scrollPosition. Pinches change Engine.scale,
 * clamped to 0.5–1.0 times Engine.density, and re-centre the tile under the pinch focus. The
 * finger, scaling and fling flags together tell other code through isNotScrollingAndZooming
 * whether the map is at rest.
 */
package com.renvirex.strategy.controller;

import android.content.Intent;
import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.Scroller;

import com.renvirex.strategy.Engine;
import com.renvirex.strategy.MapPosition;
import com.renvirex.strategy.model.worldmap.Worldmap;

import java.util.Timer;
import java.util.TimerTask;

public class WorldmapScrolling {
    /**
     * Cap on fling speed per axis in density-independent units; with density 2 the limit is 1400
     * either way.
     */
    private static final int FLING_MAXIMUM = 700;
    private static final int FLING_TIMER_INTERVAL = 10;

    private final MainActivity mainActivity;
    private GestureDetector gestureDetector;
    private Timer flingTimer;
    private boolean scaleInProgress = false;
    private boolean fingerDown = false;
    private boolean flingInProgress = false;
    private ScaleGestureDetector scaleGestureDetector;
    /**
     * Map offset in scroller units, synced with Engine.scroller when a fling ends or a touch stops
     * it. Drags clamp it to 0–38400 by 0–19200.
     */
    private PointF scrollPosition;

    public WorldmapScrolling(MainActivity main) {
        mainActivity = main;
    }

    public void setupZoomAndScroll() {
        Engine.scroller = new Scroller(Engine.application);
        // Starts at the middle of the scroll range, half of each limit; the zero-duration
        // startScroll puts the scroller there at once.
        scrollPosition = new PointF(19200, 9600);
        Engine.scroller.startScroll(
                0,
                0,
                (int) scrollPosition.x,
                (int) scrollPosition.y,
                0
        );

        // Begins at full zoom, density times one, which is the top of the range limitZoom
        // enforces.
        Engine.scale = Engine.density;
        limitZoom();
        scaleGestureDetector = new ScaleGestureDetector(Engine.application, new ScaleListener());
        gestureDetector = new GestureDetector(Engine.application, new GestureListener());
    }

    public void onTouchEvent(MotionEvent event) {
        if (isFingerDown(event)) {
            fingerDown = true;
        } else if (isFingerUp(event)) {
            fingerDown = false;
        }
        gestureDetector.onTouchEvent(event);
        scaleGestureDetector.onTouchEvent(event);
    }

    /**
     * Only a first finger touching with a single pointer counts; extra fingers report
     * ACTION_POINTER_DOWN, which the mask keeps distinct.
     */
    private boolean isFingerDown(MotionEvent event) {
        int pointerCount = event.getPointerCount();
        return (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN
                && pointerCount == 1;
    }

    private boolean isFingerUp(MotionEvent event) {
        int pointerCount = event.getPointerCount();
        return (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP
                && pointerCount == 1;
    }

    public boolean isNotScrollingAndZooming() {
        return !fingerDown && !scaleInProgress && !flingInProgress;
    }

    public void centerTileIndex(MapPosition aTileIndex) {
        centerTileIndex(aTileIndex, true);
    }

    /**
     * Moves the scroller so the tile's centre (its draw position shifted 0.5 on x and 0.25 on y)
     * lands at the view centre.
     */
    private void centerTileIndex(MapPosition aTileIndex, boolean animate) {
        PointF drawPosition = Worldmap.calculateDrawPositionForTilePosition(aTileIndex);
        drawPosition.x += 0.5f;
        drawPosition.y += 0.25f;
        PointF uiPoint = Worldmap.UIPointForGLPoint(drawPosition, 1, 0, 0);

        // Half the view size is divided by scale to get map units; a 1080-pixel-wide view at scale
        // 2 gives 270, so the origin sits 270 left of the tile centre.
        float scalerOriginX = uiPoint.x - (Engine.viewWidth / Engine.scale / 2);
        float scalerOriginY = uiPoint.y - (Engine.viewHeight / Engine.scale / 2);

        int scalerDestinationX = (int) scalerOriginX;
        int scalerDestinationY = (int) scalerOriginY;
        scrollPosition = new PointF(scalerDestinationX, scalerDestinationY);
        // computeScrollOffset moves getCurrX/getCurrY to where a running animation is now, so the
        // new scroll starts from the visible position, covers only the remaining delta and reuses
        // the previous duration.
        Engine.scroller.computeScrollOffset();
        int deltaX = scalerDestinationX - Engine.scroller.getCurrX();
        int deltaY = scalerDestinationY - Engine.scroller.getCurrY();
        Engine.scroller.startScroll(Engine.scroller.getCurrX(), Engine.scroller.getCurrY(), deltaX, deltaY, Engine.scroller.getDuration());
    }

    /**
     * Polls the scroller every 10 ms and copies its final position into scrollPosition once it
     * stops, then ends the timer and its thread. Until then flingInProgress stays true.
     */
    private class FlingTimerTask extends TimerTask {
        @Override
        public void run() {
            if (!Engine.scroller.computeScrollOffset()) {
                // the scroller is done scrolling
                setScrollPositionToScrollerPosition();
                flingTimer.cancel();
                flingInProgress = false;
            }
        }
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // While the context menu is open, flings, drags and pinches are consumed without
            // moving the map.
            if (mainActivity.getContextMenu().isShowsContextMenu()) return true;

            // Each axis is clamped to plus or minus maxVelocity; with density 2, a velocityX of
            // 3000 becomes 1400 and -3000 becomes -1400.
            float maxVelocity = FLING_MAXIMUM * Engine.density;
            velocityX = Math.min(velocityX, maxVelocity);
            velocityY = Math.min(velocityY, maxVelocity);
            velocityX = Math.max(velocityX, -maxVelocity);
            velocityY = Math.max(velocityY, -maxVelocity);

            Engine.scroller.abortAnimation();
            // Velocities are negated because dragging the content right must lower the scroll
            // offset; the fling is bounded by 0 and the scroll limits on each axis.
            Engine.scroller.fling(
                    (int) scrollPosition.x, (int) scrollPosition.y,
                    -(int) velocityX, -(int) velocityY,
                    0, (int) scrollLimitForX(),
                    0, (int) scrollLimitForY()
            );
            // The flag stays true until the fling timer sees the scroller finish, so
            // isNotScrollingAndZooming reports motion in the meantime.
            flingInProgress = true;
            startFlingTimer();
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (mainActivity.getContextMenu().isShowsContextMenu()) return true;

            // distanceX/Y are screen pixels since the last callback, scaled to map units and
            // clamped; the scroller is then restarted from the clamped position with Scroller's
            // default duration.
            appendOffsetToScrollPosition(distanceX, distanceY);
            limitScrollingToContent();
            Engine.scroller.startScroll(
                    (int) scrollPosition.x, (int) scrollPosition.y,
                    (int) distanceX, (int) distanceY
            );
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // A touch during a running scroll or fling stops it where it is and adopts that
            // position, so the next drag continues from what is on screen.
            if (Engine.scroller.computeScrollOffset()) {
                Engine.scroller.forceFinished(true);
                if (flingTimer != null) {
                    flingTimer.cancel();
                    flingInProgress = false;
                }
                setScrollPositionToScrollerPosition();
            }
            return super.onDown(e);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                //x and y coordinates are stored in the MotionEvent object
                mainActivity.singleTapOnMap(event.getX(), event.getY());
            }
            return super.onSingleTapUp(event);
        }

        private void startFlingTimer() {
            // A fling that is still running hands over to the new one.
            if (flingTimer != null) {
                flingTimer.cancel();
            }
            FlingTimerTask task = new FlingTimerTask();
            flingTimer = new Timer();
            // Delay 0 runs the first check at once on the Timer's own thread, then every 10 ms.
            flingTimer.scheduleAtFixedRate(task, 0, FLING_TIMER_INTERVAL);
        }

        private void limitScrollingToContent() {
            scrollPosition.x = Math.max(0, Math.min(scrollPosition.x, scrollLimitForX()));
            scrollPosition.y = Math.max(0, Math.min(scrollPosition.y, scrollLimitForY()));
        }

        private float scrollLimitForX() {
            return 38400.0f;
        }

        private float scrollLimitForY() {
            return 19200.0f;
        }
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        /**
         * Tile under the pinch focus when the pinch began; each onScale re-centres the map on it.
         */
        private MapPosition focusedTileIndexOnZoomStart;
        private float zoomStartScale;

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            scaleInProgress = true;
            zoomStartScale = Engine.scale;
            PointF focusInGl = Worldmap.GLPointForUIPoint(new PointF(detector.getFocusX(), detector.getFocusY()));
            focusedTileIndexOnZoomStart = Worldmap.tileIndexForGLPoint(focusInGl);
            return super.onScaleBegin(detector);
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if (mainActivity.getContextMenu().isShowsContextMenu()) return true;

            // The scale factor is relative to the previous event, so multiplying accumulates the
            // pinch; the result is clamped after re-centring.
            Engine.scale *= detector.getScaleFactor();
            handlePinchToZoom(detector.getFocusX(), detector.getFocusY());
            limitZoom();
            return true;
        }

        private void handlePinchToZoom(float x, float y) {
            centerTileIndex(focusedTileIndexOnZoomStart, false);
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            scaleInProgress = false;
            super.onScaleEnd(detector);
            // True only when a pinch starts and ends at the minimum zoom of 0.5 times density, for
            // example when pinching out further while already fully zoomed out, because limitZoom
            // snaps the scale back to that exact value.
            if (Engine.scale == zoomStartScale && Engine.scale == 0.5f * Engine.density) {
                // possibly show minimap
                Intent intent = new Intent(mainActivity, MinimapActivity.class);
                mainActivity.startActivity(intent);
            }
        }
    }

    private void appendOffsetToScrollPosition(float dx, float dy) {
        // Dividing by scale turns screen pixels into map units; 40 pixels at scale 2 move the map
        // by 20.
        scrollPosition.x += dx / Engine.scale;
        scrollPosition.y += dy / Engine.scale;
    }

    private void setScrollPositionToScrollerPosition() {
        scrollPosition.x = Engine.scroller.getCurrX();
        scrollPosition.y = Engine.scroller.getCurrY();
    }

    private void limitZoom() {
        // Clamps to 0.5–1.0 times density; with density 2, a scale of 2.4 becomes 2.0 and 0.8
        // becomes 1.0.
        Engine.scale = Math.max(0.5f * Engine.density, Math.min(Engine.scale, 1.0f * Engine.density));
    }
}
