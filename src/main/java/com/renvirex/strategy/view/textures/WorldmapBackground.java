package com.renvirex.strategy.view.textures;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * The ground under the map: a flat-coloured diamond around all 300x300 tiles, drawn behind
 * everything (z -0.9), so the map area shows before and between terrain tiles.
 */
public class WorldmapBackground
{
	/** Strip order left, bottom, top, right: the outer corners of tiles (0,299), (299,299), (0,0), (299,0). */
	private static final float[] vertices = {
			0.5f, 75.5f, -0.9f,
			150.5f, 0.5f, -0.9f,
			150.5f, 150.5f, -0.9f,
			300.5f, 75.5f, -0.9f
	};
	private static final float[] color = {0.16f, 0.27f, 0.11f, 1f};

	private final FloatBuffer vertexBuffer = Texture.floatBufferFor(vertices);

	public WorldmapBackground()
	{

	}

	/**
	 * Leaves texturing on, MODELVIEW at identity and the colour white, as the textured draws after
	 * it expect.
	 */
	public void draw(GL10 gl)
	{
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		gl.glColor4f(color[0], color[1], color[2], color[3]);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glColor4f(1f, 1f, 1f, 1f);
		gl.glEnable(GL10.GL_TEXTURE_2D);
	}
}
