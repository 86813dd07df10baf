/*
 * Gives its superclass the quad and texture cell of a square decoration sprite.
 */
package com.renvirex.strategy.view.textures.textureatlases;

import com.renvirex.strategy.view.textures.TextureAtlas;

/**
 * Decoration sprites 128x128 in a 512x512 sheet (1024x1024 at 2x), 4 by 4.
 */
class DecorationTextureAtlas extends TextureAtlas
{
	/**
	 * 128/512 = 0.25, and the 2x sheet keeps 256/1024 = 0.25. One coordinate array therefore
	 * serves both sizes, and the constructor passes it twice.
	 */
	private static final float TILE_HEIGHT_IN_TEXTURE = 0.25f;
	private static final float TILE_WIDTH_IN_TEXTURE = 0.25f;
	private static final float TILE_HEIGHT = 128.0f;
	/**
	 * A 1 x 1 quad, since 128/128.
	 */
	private static final float[] squareVertices = {
			0, 0, 0f,
			1, 0, 0f,
			0, TILE_HEIGHT/128f, 0f,
			1, TILE_HEIGHT/128f, 0f
	};
	private static final float[] textureCoords = {
			0f, TILE_HEIGHT_IN_TEXTURE,
			TILE_WIDTH_IN_TEXTURE, TILE_HEIGHT_IN_TEXTURE,
			0f, 0f,
			TILE_WIDTH_IN_TEXTURE, 0f
	};

	public DecorationTextureAtlas(String tilesetName)
	{
		super(tilesetName, TILE_WIDTH_IN_TEXTURE, TILE_HEIGHT_IN_TEXTURE, TILE_HEIGHT_IN_TEXTURE, squareVertices, textureCoords, textureCoords);
	}

}
