/*
 * Cuts a raw tileset image into equal tiles, 128 units wide and tileHeight high, once in the
 * constructor, and returns them by index. Subclasses give the resource name and sheet size; with
 * retina graphics the "_2x" resource is read and every source rectangle is doubled. Tiles are
 * stored row by row, so a tile's index is row times column count plus column.
 */
package com.renvirex.strategy.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;

import com.renvirex.strategy.Engine;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public abstract class ObjectImages {
	private final ArrayList<Bitmap> tileImages = new ArrayList<Bitmap>();
	
	private final int tilesetWidth;
	private final int tilesetHeight;
	private final int tileHeight;
	private final Context context;
	private final String tileset;
	
	ObjectImages(Context context, String tileset, int tilesetWidth, int tilesetHeight, int tileHeight) {
		this.context = context;
		this.tileset = tileset;
		this.tilesetWidth = tilesetWidth;
		this.tilesetHeight = tilesetHeight;
		this.tileHeight = tileHeight;
		
		loadImages();
	}
	
	private void loadImages() {
		String resourceName = tileset;
		if (Engine.useRetinaGraphics) resourceName += "_2x";
		int resId = Engine.application.getResources().getIdentifier(resourceName, "raw", context.getPackageName());
		InputStream fis = Engine.application.getResources().openRawResource(resId);
		try {
			Bitmap map = BitmapFactory.decodeStream(fis);
			// Counts truncate: a 512 wide sheet with 85 high tiles gives 4 columns and 6 rows
			// (512/85 ≈ 6.02), leaving the last 2 units of height unused.
			int maxTileX = (int) (this.tilesetWidth / 128.f);
			int maxTileY = (int) ((float)this.tilesetHeight / (float)this.tileHeight);
			for (int y = 0; y < maxTileY; y++) {
				for (int x = 0; x < maxTileX; x++) {
					RectF rect = rectForImage(y, x);
					Bitmap tileImage = Bitmap.createBitmap(map, (int) rect.left, (int) rect.top, (int) rect.width(), (int) rect.height());
					tileImages.add(tileImage);
				}
			}
		} catch(Exception e) {
			// Any failure while decoding or cutting is printed and ends loading, keeping the tiles
			// already cut.
			e.printStackTrace();
		} finally {
			try {
				// Runs after both success and failure so the raw stream is always closed.
				fis.close();
			} catch (IOException e) {}
		}
	}
	
	private RectF rectForImage(int row, int column) {
		float variationRatio;
		if (Engine.useRetinaGraphics) {
			variationRatio = 2;
		} else {
			variationRatio = 1;
		}
		
		int offsetX = (int) (column * 128.f * variationRatio);
		int offsetY = (int) (row * this.tileHeight * variationRatio);
		// Example with retina, row 1, column 2, tileHeight 85: left 512, top 170, right 768,
		// bottom 340.
		return new RectF(offsetX, offsetY, offsetX + 128.f * variationRatio, offsetY + this.tileHeight * variationRatio);
	}
	
	public Bitmap bitmapForOffset(int imageOffset) {
		// Offsets at or past the number of loaded tiles return null instead of throwing.
		if (imageOffset < tileImages.size()) {
			return tileImages.get(imageOffset);
		} else {
			return null;
		}
	}

}
