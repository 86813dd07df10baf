/*
 * Holds one texture atlas per tileset, keyed by the tileset identifier's ordinal and built from
 * the factory's tileset names at construction. loadTexturesIfNotLoaded must run with a GL context
 * before drawing, and afterwards makes the mountain tops atlas reuse the mountain3 textures.
 * drawTerrain draws every tileset in the given map that has an atlas, while each object wrapper
 * picks one fixed atlas.
 */
package com.renvirex.strategy.view;

import android.graphics.RectF;
import android.util.SparseArray;

import com.renvirex.strategy.model.worldmap.Tileset;
import com.renvirex.strategy.view.textures.TextureAtlas;
import com.renvirex.strategy.view.textures.textureatlases.TextureAtlasFactory;

import javax.microedition.khronos.opengles.GL10;

public class TextureManager {
	private final SparseArray<TextureAtlas> textures = new SparseArray<TextureAtlas>();
	
	public TextureManager() {
		createSpriteTextures();
	}

	private void createSpriteTextures() {
		for (String tilesetName : TextureAtlasFactory.getTilesetNames()) {
			TextureAtlas textureAtlas = TextureAtlasFactory.textureAtlasForTileset(tilesetName); 
			Tileset.TilesetIdentifier tilesetIdentifier = Tileset.identifierForName(tilesetName);
			// Ordinal keys match the keys of the terrain maps passed to drawTerrain, so atlases
			// are looked up there directly.
			textures.put(tilesetIdentifier.ordinal(), textureAtlas);
		}
	}
	
	public void loadTexturesIfNotLoaded(GL10 gl) {
		for (int i = 0; i < textures.size(); i++) {
			int key = textures.keyAt(i);
			textures.get(key).loadTextureIfNotLoaded(gl);
		}
		// Has to follow the loads so mountain3's textures exist before they are shared.
		useTheSameTextureInfoForMountain3AndMountainTops();
	}
	
	private void useTheSameTextureInfoForMountain3AndMountainTops() {
		TextureAtlas mountain3Atlas = textures.get(Tileset.TilesetIdentifier.MOUNTAIN3.ordinal());
		TextureAtlas mountainTopsAtlas = textures.get(Tileset.TilesetIdentifier.MOUNTAIN_TOPS.ordinal());
		// Replaces the mountain tops textures on every call and needs the factory to have
		// registered both atlases.
		mountainTopsAtlas.setTextures(mountain3Atlas.getTextures());
	}

	public void drawTerrain(GL10 gl, SparseArray<Tileset> terrainAtlasIndexes, RectF visibleArea) {
		for (int i = 0; i < terrainAtlasIndexes.size(); i++) {
			// Keys are tileset identifier ordinals; a key with no atlas is skipped rather than
			// drawn.
			int key = terrainAtlasIndexes.keyAt(i);
			Tileset tileset = terrainAtlasIndexes.get(key);
			TextureAtlas textureAtlas = textures.get(key);
			if (textureAtlas != null) {
				textureAtlas.drawWithTileset(gl, tileset, visibleArea);				
			}
		}
	}
	
	public void drawResourcesWithTileset(GL10 gl, Tileset tileset, RectF visibleArea) {
		drawObjectsWithTileset(gl, Tileset.TilesetIdentifier.RESOURCES, tileset, visibleArea);
	}
	
	public void drawGenObjectsWithTileset(GL10 gl, Tileset tileset, RectF visibleArea) {
		drawObjectsWithTileset(gl, Tileset.TilesetIdentifier.GEN_OBJECTS, tileset, visibleArea);
	}
	
	public void drawFortressesWithTileset(GL10 gl, Tileset tileset, RectF visibleArea) {
		drawObjectsWithTileset(gl, Tileset.TilesetIdentifier.FORTRESSES, tileset, visibleArea);
	}

	public void drawFortressRegionsWithTileset(GL10 gl, Tileset tileset, RectF visibleArea) {
		drawObjectsWithTileset(gl, Tileset.TilesetIdentifier.FORTRESS_REGIONS, tileset, visibleArea);
	}

	private void drawObjectsWithTileset(GL10 gl, Tileset.TilesetIdentifier tilesetIdentifier, Tileset tileset, RectF visibleArea) {
		// A null tileset means there is nothing of that kind to draw.
		if (tileset == null) return;
		TextureAtlas textureAtlas = textures.get(tilesetIdentifier.ordinal());
		textureAtlas.drawWithTileset(gl, tileset, visibleArea);
	}		
	
}
