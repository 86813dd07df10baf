package com.renvirex.strategy.view.textures.textureatlases;

import com.renvirex.strategy.view.textures.ZOrderedTextureAtlas;

/**
 * Fortress sprites 256x256 in a 1024x1024 sheet (2048x2048 at 2x), 4 by 4; the fortress type is
 * the offset. A fortress covers 2x2 or 3x3 tiles from its position down the map, so its quad is
 * two units wide and two high, centred on that block and reaching below the fortress's tile.
 */
class FortressesTextureAtlas extends ZOrderedTextureAtlas
{
	private static final float TILE_HEIGHT_IN_TEXTURE = 0.25f;
	private static final float TILE_WIDTH_IN_TEXTURE = 0.25f;
	private static final float TILE_HEIGHT = 256.0f;
	private static final float[] squareVertices = {
			-0.5f, -0.75f, 0f,
			1.5f, -0.75f, 0f,
			-0.5f, TILE_HEIGHT/128f - 0.75f, 0f,
			1.5f, TILE_HEIGHT/128f - 0.75f, 0f
	};
	private static final float[] textureCoords = {
			0f, TILE_HEIGHT_IN_TEXTURE,
			TILE_WIDTH_IN_TEXTURE, TILE_HEIGHT_IN_TEXTURE,
			0f, 0f,
			TILE_WIDTH_IN_TEXTURE, 0f
	};

	public FortressesTextureAtlas(String tilesetName)
	{
		super(tilesetName, TILE_WIDTH_IN_TEXTURE, TILE_HEIGHT_IN_TEXTURE, TILE_HEIGHT_IN_TEXTURE, squareVertices, textureCoords, textureCoords);
	}

}
