package com.renvirex.strategy.model;

import android.graphics.Bitmap;
import android.graphics.PointF;

/**
 * One overlay bitmap for a tile, its GL draw position and the texture name it gets on upload.
 */
public class InfoOverlayImage {
    private final Bitmap image;
    private final PointF position;
    private final int[] texture = new int[1];

    public InfoOverlayImage(Bitmap image, PointF position) {
        this.image = image;
        this.position = position;
    }

    public Bitmap getImage() {
        return image;
    }

    public PointF getPosition() {
        return position;
    }

    /**
     * The live array: glGenTextures writes the name into [0].
     */
    public int[] getTexture() {
        return texture;
    }
}
