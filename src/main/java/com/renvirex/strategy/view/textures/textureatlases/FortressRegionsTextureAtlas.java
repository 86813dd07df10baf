/*
 * Supplies its superclass with the quad for a region ground tile and its texture cell for both
 * sheet sizes. The constructor passes these on with the tileset name.
 */
package com.renvirex.strategy.view.textures.textureatlases;

import com.renvirex.strategy.view.textures.TextureAtlas;

/**
 * Region ground tiles 128x65 in a 512x512 sheet (1024x1024 at 2x): 0 own alliance, 1 another
 * alliance, 2 no alliance.
 */
class FortressRegionsTextureAtlas extends TextureAtlas
{
	/**
	 * 65/512 in the normal sheet. At 2x the tile is 129 of 1024 pixels, so its fraction 129/1024
	 * is a little smaller than 130/1024.
	 */
	private static final float TILE_HEIGHT_IN_TEXTURE = 0.12695312f;
	private static final float TILE_HEIGHT_IN_TEXTURE_RETINA = 0.12597656f;
	private static final float TILE_WIDTH_IN_TEXTURE = 0.25f;
	private static final float TILE_HEIGHT = 65.0f;
	/**
	 * The quad is one unit wide and 65/128 ≈ 0.51 high, keeping the 128x65 shape.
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
	private static final float[] textureCoordsRetina = {
			0f, TILE_HEIGHT_IN_TEXTURE_RETINA,
			TILE_WIDTH_IN_TEXTURE, TILE_HEIGHT_IN_TEXTURE_RETINA,
			0f, 0f,
			TILE_WIDTH_IN_TEXTURE, 0f
	};

	public FortressRegionsTextureAtlas(String tilesetName)
	{
		super(tilesetName, TILE_WIDTH_IN_TEXTURE, TILE_HEIGHT_IN_TEXTURE, TILE_HEIGHT_IN_TEXTURE_RETINA, squareVertices, textureCoords, textureCoordsRetina);
	}

}
