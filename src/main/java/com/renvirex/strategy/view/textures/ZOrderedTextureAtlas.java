package com.renvirex.strategy.view.textures;

import android.graphics.PointF;

/**
 * An atlas of object sprites that overlap the tiles behind them. Each tile gets a depth from its
 * draw position: the lower on the map (smaller y), the nearer, so with the depth test a sprite in
 * front covers the ones behind it whatever order they are drawn in. Depths stay between the
 * terrain (0) and the troop movements and overlays (1).
 */
public class ZOrderedTextureAtlas extends TextureAtlas
{
	private static final float MAP_HEIGHT = 150f;

	public ZOrderedTextureAtlas(String tilesetName, float tileWidthInTexture, float tileHeightInTexture, float tileHeightInTextureRetina, float[] squareVertices, float[] textureCoords, float[] textureCoordsRetina)
	{
		super(tilesetName, tileWidthInTexture, tileHeightInTexture, tileHeightInTextureRetina, squareVertices, textureCoords, textureCoordsRetina);
	}

	@Override
	protected float zForDrawPosition(PointF drawPosition)
	{
		return 0.1f + 0.8f * (MAP_HEIGHT - drawPosition.y) / MAP_HEIGHT;
	}
}
