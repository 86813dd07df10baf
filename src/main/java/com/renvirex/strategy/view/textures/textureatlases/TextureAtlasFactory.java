/*
 * Maps a tileset name to a newly built atlas instance and lists the names it accepts. The 18 names
 * returned by getTilesetNames match the 18 switch cases one for one, so each listed name yields a
 * non-null atlas.
 */
package com.renvirex.strategy.view.textures.textureatlases;

import com.renvirex.strategy.view.textures.TextureAtlas;

public class TextureAtlasFactory
{
	public static TextureAtlas textureAtlasForTileset(String tilesetName)
	{
		TextureAtlas ret = null;
		// Switching on a null String throws NullPointerException, and a name with no case leaves
		// ret null, which is then returned.
		switch (tilesetName)
		{
			// basis1 to basis3 share BasisTextureAtlas, and mountain1 and mountain2 share
			// MountainTextureAtlas, differing only by the name passed in; mountain3 has its own
			// class.
			case "basis1":
				ret = new BasisTextureAtlas(tilesetName);
				break;
			case "basis2":
				ret = new BasisTextureAtlas(tilesetName);
				break;
			case "basis3":
				ret = new BasisTextureAtlas(tilesetName);
				break;
			case "decoration":
				ret = new DecorationTextureAtlas(tilesetName);
				break;
			case "forest":
				ret = new ForestTextureAtlas(tilesetName);
				break;
			case "genobjects":
				ret = new GenObjectsTextureAtlas(tilesetName);
				break;
			case "ground_wave":
				ret = new GroundWaveTextureAtlas(tilesetName);
				break;
			case "mountain1":
				ret = new MountainTextureAtlas(tilesetName);
				break;
			case "mountain2":
				ret = new MountainTextureAtlas(tilesetName);
				break;
			case "mountain3":
				ret = new Mountain3TextureAtlas(tilesetName);
				break;
			case "mountain_tops":
				ret = new MountainTopsTextureAtlas(tilesetName);
				break;
			case "path":
				ret = new PathTextureAtlas(tilesetName);
				break;
			case "ressources":
				ret = new ResourcesTextureAtlas(tilesetName);
				break;
			case "river":
				ret = new RiverTextureAtlas(tilesetName);
				break;
			case "swamp":
				ret = new SwampTextureAtlas(tilesetName);
				break;
			case "variation_green":
				ret = new VariationGreenTextureAtlas(tilesetName);
				break;
			case "fortresses":
				ret = new FortressesTextureAtlas(tilesetName);
				break;
			case "fortress_regions":
				ret = new FortressRegionsTextureAtlas(tilesetName);
				break;
		}

		return ret;
	}

	public static String[] getTilesetNames()
	{
		// A new array is built on each call, so a caller can change it freely; keep this list in
		// step with the switch cases above.
		return new String[] {"basis1", "basis2", "basis3", "decoration", "forest", "genobjects", "ground_wave", "mountain1", "mountain2", "mountain3", "mountain_tops", "path", "ressources", "river", "swamp", "variation_green", "fortresses", "fortress_regions"};
	}
}
