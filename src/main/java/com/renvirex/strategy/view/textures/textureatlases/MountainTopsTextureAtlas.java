/*
 * Describes the mountain-top tiles to the base TextureAtlas: a quad 1 unit wide and 130/128 ≈
 * 1.016 units tall, plus texture coordinates for normal and retina graphics, all passed to the
 * super constructor. translationForOffset adds texture origins for offsets 0 and 1, and these
 * depend on Engine.useRetinaGraphics.
 */
package com.renvirex.strategy.view.textures.textureatlases;

import android.graphics.PointF;

import com.renvirex.strategy.Engine;
import com.renvirex.strategy.view.textures.TextureAtlas;

import javax.microedition.khronos.opengles.GL10;

public class MountainTopsTextureAtlas extends TextureAtlas
{
	private static final float TILE_HEIGHT_IN_TEXTURE = 0.12695312f;
	private static final float TILE_HEIGHT_IN_TEXTURE_RETINA = 0.12597656f;
	private static final float TILE_WIDTH_IN_TEXTURE = 0.125f;
	private static final float TILE_HEIGHT = 130.0f;
	private static final float[] squareVertices = {
			0, 0, 0f,
			1, 0, 0f,
			0, TILE_HEIGHT/128f, 0f,
			1, TILE_HEIGHT/128f, 0f
	};
	/**
	 * Vertex (0,0) samples v = TILE_HEIGHT_IN_TEXTURE and the two top vertices sample v = 0, so
	 * the image is flipped vertically against vertex y.
	 */
	private static final float[] textureCoords = {
			0f, TILE_HEIGHT_IN_TEXTURE,
			TILE_WIDTH_IN_TEXTURE, TILE_HEIGHT_IN_TEXTURE,
			0f, 0f,
			TILE_WIDTH_IN_TEXTURE, 0f
	};
	private static final float[] textureCoordsRetina = {
			0f, TILE_HEIGHT_IN_TEXTURE_RETINA,
			TILE_WIDTH_IN_TEXTURE, TILE_HEIGHT_IN_TEXTURE_RETINA,
			0f, 0f,
			TILE_WIDTH_IN_TEXTURE, 0f
	};

	public MountainTopsTextureAtlas(String tilesetName)
	{
		super(tilesetName, TILE_WIDTH_IN_TEXTURE, TILE_HEIGHT_IN_TEXTURE, TILE_HEIGHT_IN_TEXTURE_RETINA, squareVertices, textureCoords, textureCoordsRetina);
	}

	@Override
	protected PointF translationForOffset(int i)
	{
		// Offsets other than 0 and 1 return the default PointF, which is (0, 0); the retina flag
		// is read again on every call.
		PointF ret = new PointF();
		if (i == 0)
		{
			ret.x = 0.25f;
			if (Engine.useRetinaGraphics)
			{
				ret.y = 0.7441406f;
			}
			else
			{
				ret.y = 0.7519531f;
			}
		}
		else if (i == 1)
		{
			ret.x = 0.5f;
			if (Engine.useRetinaGraphics)
			{
				ret.y = 0.1640625f;
			}
			else
			{
				ret.y = 0.16601562f;
			}
		}
		return ret;
	}

	@Override
	public void loadTextureIfNotLoaded(GL10 gl)
	{

	}
}
