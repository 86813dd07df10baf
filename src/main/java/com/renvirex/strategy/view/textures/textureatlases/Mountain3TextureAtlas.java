package com.renvirex.strategy.view.textures.textureatlases;

import com.renvirex.strategy.view.textures.TextureAtlas;

/**
 * Large mountain sprites 128x300 in a 1024x1024 sheet (2048x2048 at 2x), 8 by 3. The mountain
 * tops atlas draws from the same texture.
 */
class Mountain3TextureAtlas extends TextureAtlas
{
	private static final float TILE_HEIGHT_IN_TEXTURE = 0.29296875f;
	private static final float TILE_WIDTH_IN_TEXTURE = 0.125f;
	private static final float TILE_HEIGHT = 300.0f;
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

	public Mountain3TextureAtlas(String tilesetName)
	{
		super(tilesetName, TILE_WIDTH_IN_TEXTURE, TILE_HEIGHT_IN_TEXTURE, TILE_HEIGHT_IN_TEXTURE, squareVertices, textureCoords, textureCoords);
	}

}
