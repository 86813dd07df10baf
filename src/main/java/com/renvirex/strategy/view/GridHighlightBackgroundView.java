/*
 * Paints a translucent black layer over the view and leaves a 2:1 diamond around a given center
 * unpainted. The diamond's size follows Engine.scale. The full-view rectangle is cached and reset
 * whenever a new center is set.
 */
package com.renvirex.strategy.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.renvirex.strategy.Engine;

/**
 * Darkens the whole view except for a diamond-shaped area around the highlighting center.
 */
public class GridHighlightBackgroundView extends View {

    /**
     * Diamond width and height at scale 1, in a 2:1 ratio.
     */
    private static final float HIGHLIGHT_WIDTH = 633;
    private static final float HIGHLIGHT_HEIGHT = 316.5f;

    private PointF highlightingCenter;
    private final Paint blackTransparent = new Paint();
    private final Path path = new Path();
    /**
     * Built from the canvas size on the first draw after creation or setHighlightingCenter; a size
     * change alone does not refresh it.
     */
    private RectF rect;

    public GridHighlightBackgroundView(Context context) {
        super(context);
        setup();
    }

    public GridHighlightBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public GridHighlightBackgroundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    public void setHighlightingCenter(PointF highlightingCenter) {
        this.highlightingCenter = highlightingCenter;
        rect = null;
    }

    private void setup() {
        blackTransparent.setColor(Color.BLACK);
        // 179 of 255 alpha is about 70% opaque black.
        blackTransparent.setAlpha(179);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (rect == null) {
            rect = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
        }

        // Without a center nothing is painted.
        if (highlightingCenter == null) {
            return;
        }
        // For example, scale 1 and center (400,300) give left and top 83.5,141.75 and right and
        // bottom 716.5,458.25.
        float highlightLeft = highlightingCenter.x - (HIGHLIGHT_WIDTH * Engine.scale / 2);
        float highlightTop = highlightingCenter.y - (HIGHLIGHT_HEIGHT * Engine.scale / 2);
        float highlightRight = highlightLeft + HIGHLIGHT_WIDTH * Engine.scale;
        float highlightBottom = highlightTop + HIGHLIGHT_HEIGHT * Engine.scale;

        // The path is reused across draws, so the previous outline must be cleared.
        path.reset();
        path.moveTo(0, 0);
        // A zero-width spur from the top edge reaches the diamond's top corner and returns,
        // tracing the diamond top, left, bottom, right.
        path.lineTo(highlightingCenter.x, 0);
        path.lineTo(highlightingCenter.x, highlightTop);
        path.lineTo(highlightLeft, highlightingCenter.y);
        path.lineTo(highlightingCenter.x, highlightBottom);
        path.lineTo(highlightRight, highlightingCenter.y);
        path.lineTo(highlightingCenter.x, highlightTop);
        path.lineTo(highlightingCenter.x, 0);

        // The rectangle runs clockwise, against the diamond's direction. Under the default
        // non-zero winding fill, the diamond's windings cancel and it stays unpainted.
        path.addRect(rect, Path.Direction.CW);
        path.close();

        canvas.drawPath(path, blackTransparent);
    }
}
