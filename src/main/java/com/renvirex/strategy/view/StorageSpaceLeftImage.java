/*
 * Shows a fill level by drawing one frame of an 11 frame horizontal strip from the capacity
 * drawable, stretched over the view's clip bounds. setFillRatio picks the frame by moving the
 * source rectangle and asks for a redraw; onDraw copies just that frame.
 */
package com.renvirex.strategy.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.renvirex.strategy.R;

public class StorageSpaceLeftImage extends AppCompatImageView {

    private static final int spriteCount = 11;
    private final Rect dest = new Rect();
    private int spriteWidth;
    private Rect src;
    private Bitmap bitmap;

    public StorageSpaceLeftImage(Context context) {
        super(context);
        initBitmap();
    }

    public StorageSpaceLeftImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBitmap();
    }

    public StorageSpaceLeftImage(Context context, AttributeSet attrs,
                                 int defStyle) {
        super(context, attrs, defStyle);
        initBitmap();
    }

    /**
     * Sets the view's fill ratio. Should be between 0.0f and 1.0f
     */
    public void setFillRatio(float fillRatio) {
        // Frame index truncates fillRatio times 10: 0.55 gives 5.5, then 5, so sx is five frame
        // widths; 1.0 reaches the last frame, index 10.
        int sx = bitmap.getWidth() / spriteCount * (int) (fillRatio * (spriteCount - 1));
        src.left = sx;
        src.right = sx + spriteWidth;
        invalidate();
    }

    private void initBitmap() {
        this.bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.capacity);
        // Integer division, so any leftover pixels at the strip's right end are never shown.
        this.spriteWidth = bitmap.getWidth() / spriteCount;
        this.src = new Rect(0, 0, spriteWidth, bitmap.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Destination is the current clip bounds, so the frame is scaled to fill them;
        // super.onDraw is not called, so only this frame appears.
        canvas.getClipBounds(dest);
        canvas.drawBitmap(bitmap, src, dest, null);
    }

}
