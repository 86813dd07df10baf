package com.renvirex.strategy.view.textures;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import com.renvirex.strategy.Engine;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * One GL texture made from the raw resource of its name, or name + "_2x" with retina graphics.
 * A texture belongs to a GL context, and a new context comes with a new GL10, so the texture is
 * loaded again whenever it is used with another GL10 than the one it was loaded with.
 */
public class Texture
{
	private static final float[] squareVertices = {
			0, 0, 0f,
			1, 0, 0f,
			0, 1, 0f,
			1, 1, 0f
	};
	private static final float[] textureCoords = {
			0f, 1f,
			1f, 1f,
			0f, 0f,
			1f, 0f
	};

	protected int[] textures = new int[1];
	private final String name;
	private GL10 loadedWith;

	public Texture(String name)
	{
		this.name = name;
	}

	public void loadTextureIfNotLoaded(GL10 gl)
	{
		if (loadedWith == gl)
		{
			return;
		}
		String resourceName = name;
		if (Engine.useRetinaGraphics) resourceName += "_2x";
		Resources resources = Engine.application.getResources();
		int resourceId = resources.getIdentifier(resourceName, "raw", Engine.application.getPackageName());
		InputStream is = resources.openRawResource(resourceId);
		Bitmap bitmap;
		try
		{
			bitmap = BitmapFactory.decodeStream(is);
		}
		finally
		{
			try
			{
				is.close();
			}
			catch (IOException e) {}
		}

		gl.glGenTextures(1, textures, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		bitmap.recycle();
		loadedWith = gl;
	}

	/**
	 * Draws the whole texture on a unit square at the current modelview position.
	 */
	public void draw(GL10 gl)
	{
		loadTextureIfNotLoaded(gl);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, floatBufferFor(squareVertices));
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, floatBufferFor(textureCoords));
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
	}

	/**
	 * A direct buffer in native byte order holding the values, positioned at 0, as GL pointers
	 * need.
	 */
	public static FloatBuffer floatBufferFor(float[] values)
	{
		FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		buffer.put(values);
		buffer.position(0);
		return buffer;
	}
}
