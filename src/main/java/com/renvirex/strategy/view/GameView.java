/*
 * A layout-inflatable GLSurfaceView that starts rendering through its own new GameRenderer.
 */
package com.renvirex.strategy.view;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public class GameView extends GLSurfaceView {

    public GameView(Context context, AttributeSet attrs) {
        super(context, attrs);

        GameRenderer renderer = new GameRenderer();
        setRenderer(renderer);
    }
}
