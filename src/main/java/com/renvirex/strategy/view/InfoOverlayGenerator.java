/*
 * Builds a list of info overlay bitmaps for the map tiles now in view, each a 128 by 128 unit
 * image tagged with its tile's draw position. generate walks the visible tile range, and
 * drawTilesForPosition looks up each tile's objects and picks what to draw: resources and
 * fortresses only when zoomed in past the threshold, villages at any zoom. Each draw method makes
 * a fresh bitmap, paints a label frame, text and symbol into it, and appends it to the
 * overlayImages list that generate resets and returns. Symbol bitmaps are kept in icons across
 * calls, keyed by name, icon number or village type.
 */
package com.renvirex.strategy.view;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;

import com.renvirex.strategy.Engine;
import com.renvirex.strategy.MapPosition;
import com.renvirex.strategy.MinMaxArea;
import com.renvirex.strategy.R;
import com.renvirex.strategy.model.InfoOverlayImage;
import com.renvirex.strategy.model.worldmap.Bookmark;
import com.renvirex.strategy.model.worldmap.Fortress;
import com.renvirex.strategy.model.worldmap.ObjectForPosition;
import com.renvirex.strategy.model.worldmap.Resource;
import com.renvirex.strategy.model.worldmap.Village;
import com.renvirex.strategy.model.worldmap.Worldmap;

import java.util.ArrayList;
import java.util.HashMap;

public class InfoOverlayGenerator {	
	/**
	 * Fraction of Engine.density that Engine.scale must exceed to count as zoomed in; with density
	 * 2 the scale must be above 1.4.
	 */
	private static final float ZOOM_THRESHOLD = 0.7f;
	/**
	 * Filled lazily by the symbol lookups; keys are a resource name, "icon" plus a bookmark icon
	 * number, or "flag" plus a village type.
	 */
	private final HashMap<String, Bitmap> icons = new HashMap<String, Bitmap>();
	/**
	 * Reassigned at the start of each generate call; the draw methods append to it, so they rely
	 * on generate having set it first.
	 */
	private ArrayList<InfoOverlayImage> overlayImages;
	/**
	 * Pixel multiplier for each overlay bitmap; canvases are scaled by it so all drawing
	 * coordinates stay in a 128 by 128 unit space.
	 */
	private int densityScale = 1;
	
	public ArrayList<InfoOverlayImage> generate() {
		overlayImages = new ArrayList<InfoOverlayImage>();
		// Double size is chosen only when density is above 1 and retina graphics are on; otherwise
		// the field keeps its current value.
		if (Engine.density > 1 && Engine.useRetinaGraphics) this.densityScale = 2;
		
		MinMaxArea visibleArea = Engine.worldmap.visibleAreaForCurrentViewport();
		// Both ranges are half-open, so max X and max Y themselves are not visited.
		for (int x = visibleArea.getMinX(); x < visibleArea.getMaxX(); x++) {
			for (int y = visibleArea.getMinY(); y < visibleArea.getMaxY(); y++) {
				drawTilesForPosition(new MapPosition(x, y));
			}
		}
		return overlayImages;
	}
	
	private void drawTilesForPosition(MapPosition mapPosition) {
		PointF drawPosition = positionForMapPosition(mapPosition);
		ObjectForPosition object = Engine.worldmap.objectsForPosition(mapPosition);
		
		// Resources and fortresses are skipped when zoomed out; villages below are drawn at every
		// zoom level.
		if (isZoomedIn()) {
			// resources
			if (object.getResource() != null && isTileVisible(drawPosition)) {
				drawResource(object.getResource(), drawPosition);
			}
			
			// fortresses
			if (object.getFortress() != null && isTileVisible(drawPosition) && object.getFortress().getMapPosition().equalsTileIndex(mapPosition)) {
				drawFortress(object.getFortress(), drawPosition);
			}
		}
		
		// villages
		if (object.getVillage() != null && isTileVisible(drawPosition)) {
			drawVillage(object.getVillage(), drawPosition);
		}
	}
	
	private boolean isZoomedIn() {
		// Example: with density 2 and scale 1.5, 1.5 > 1.4, so labels and the smaller symbol size
		// are used.
		return Engine.scale > Engine.density * ZOOM_THRESHOLD;
	}
	
	private PointF positionForMapPosition(MapPosition mapPosition) {
		return Worldmap.calculateDrawPositionForTilePosition(mapPosition);
	}
	
	/**
	 * A point counts as visible inside the viewport widened by one unit on the left and top; a
	 * null viewport hides every tile.
	 */
	private boolean isTileVisible(PointF point) {
		RectF viewport = Engine.worldmap.getViewport();
		if (viewport == null) return false;
		if (point.x < viewport.left - 1 || point.x > viewport.right) return false;
		if (point.y < viewport.top - 1 || point.y > viewport.bottom) return false;
		return true;
	}
	
	private void drawResource(Resource resource, PointF drawPosition) {
		// A new ARGB_8888 bitmap starts fully transparent, so only the painted label and symbol
		// show over the map.
		Bitmap bitmap = Bitmap.createBitmap(128 * densityScale, 128 * densityScale, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.scale(densityScale, densityScale);
		// Label goes first so the symbol, whose rectangle reaches down to y 83.2 when zoomed in,
		// is painted over the top 6.4 units of the frame that starts at 76.8.
		drawResourceLabel(canvas, resource);
		drawResourceSymbol(canvas, resource);
		InfoOverlayImage overlayImage = new InfoOverlayImage(bitmap, drawPosition);
		overlayImages.add(overlayImage);
	}
	
	private void drawResourceLabel(Canvas canvas, Resource resource) {
		int color = resource.getColor();
		RectF rect = rectForLabel(1);
		drawLabelFrameWithRect(canvas, rect, color);
		drawResourceLabelTextWithRect(canvas, rect, resource, color);
	}
	
	private RectF rectForLabel(int numberOfRows) {
		// Fixed span from x 25.6 to 102.4, 76.8 wide, starting at y 76.8; each row adds 20, so one
		// row ends at 96.8 and two at 116.8.
		return new RectF(25.6f, 76.8f, 102.4f, 76.8f + numberOfRows * 20);
	}
	
	/**
	 * Fills a black rounded rectangle, then strokes a 1 unit outline in the object's color over
	 * it; the fill has to come first or it would cover the outline.
	 */
	private void drawLabelFrameWithRect(Canvas canvas, RectF rect, int color) {
		Paint backgroundPaint = new Paint();
		backgroundPaint.setColor(Color.BLACK);
		backgroundPaint.setAntiAlias(true);
		backgroundPaint.setDither(true);
		canvas.drawRoundRect(rect, 12, 12, backgroundPaint);
		Paint paint = new Paint();
		paint.setColor(color);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		paint.setAntiAlias(true);
		paint.setDither(true);
		canvas.drawRoundRect(rect, 12, 12, paint);
	}
	
	private void drawResourceLabelTextWithRect(Canvas canvas, RectF rect, Resource resource, int color) {
		TextPaint textPaint = new TextPaint();
		textPaint.setColor(color);
		textPaint.setTextSize(14);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setAntiAlias(true);
		textPaint.setDither(true);
		// Baseline is 6 units above the frame bottom, y 90.8 for one row, centered on x 64.
		canvas.drawText(resource.getRoundedValue(), rect.centerX(), rect.bottom - 6, textPaint);			
	}
	
	private void drawResourceSymbol(Canvas canvas, Resource resource) {
		Bitmap bitmap = symbolForResource(resource);
		RectF rect = rectForSymbol();
		canvas.drawBitmap(bitmap, null, rect, null);
	}

	/**
	 * On first use loads the drawable named "r_" plus the resource name, then stores it under the
	 * plain resource name for later calls.
	 */
	private Bitmap symbolForResource(Resource resource) {
		String resourceName = resource.getName();
		Bitmap bitmap = icons.get(resourceName);
		if (bitmap == null) {
			String bitmapName = String.format("r_%s", resourceName);
			Resources resources = Engine.application.getResources();
			int resourceId = resources.getIdentifier(bitmapName, "drawable", Engine.application.getPackageName());
			bitmap = BitmapFactory.decodeResource(Engine.application.getResources(), resourceId);
			icons.put(resourceName, bitmap);
		}
		return bitmap;
	}
	
	/**
	 * Symbol is centered on x 64: zoomed out, size 64 gives 32 to 96 across and 44.8 to 108.8
	 * down; zoomed in, size 38.4 gives 44.8 to 83.2 on both axes.
	 */
	private RectF rectForSymbol() {
		float size;
		if (!isZoomedIn()) {
			size = 64;
		} else {
			size = 38.4f;
		}
		float x = 64 - size / 2f;
		float y = 44.8f;
		return new RectF(x, y, x + size, y + size);
	}
	
	private void drawVillage(Village village, PointF drawPosition) {
		Bitmap bitmap = Bitmap.createBitmap(128 * densityScale, 128 * densityScale, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.scale(densityScale, densityScale);
		// Village labels appear only when zoomed in; the symbol is added only for attackable or
		// non-player villages.
		if (isZoomedIn()) {
			drawVillageLabel(canvas, village);
		}
		if (village.isAttackable() || village.isNonPlayer()) {
			drawVillageSymbol(canvas, village);
		}
		InfoOverlayImage overlayImage = new InfoOverlayImage(bitmap, drawPosition);
		overlayImages.add(overlayImage);		
	}

	private void drawVillageLabel(Canvas canvas, Village village) {
		int color = village.getColor();
		int rows;
		// An alliance tag adds a second row above the description line.
		if (village.getAllianceTag() != null) rows = 2; else rows = 1;
		RectF rect = rectForLabel(rows);
		drawLabelFrameWithRect(canvas, rect, color);
		drawVillageLabelTextWithRect(canvas, rect, village, color);
	}

	private void drawVillageLabelTextWithRect(Canvas canvas, RectF rect, Village village, int color) {
		TextPaint textPaint = new TextPaint();
		textPaint.setColor(color);
		textPaint.setTextSize(14);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setAntiAlias(true);
		textPaint.setDither(true);
	
		if (village.getAllianceTag() != null) {
			// Tag baseline is 25 units above the frame bottom; with two rows, bottom 116.8, that
			// puts it at 91.8, above the description at 110.8.
			canvas.drawText("[" + village.getAllianceTag() + "]", rect.centerX(), rect.bottom - 25, textPaint);
		}
		
		if (village.getHasExtractBonus()) {
			drawResourceBonusSymbolForVillage(canvas, village);
		}
		
		String description = village.getDescription();
		if (description != null) {
			// Description is cut with an ellipsis to 70.8 units, the 76.8 frame width minus 6, so
			// it stays inside the frame.
			CharSequence trimmedDescription = TextUtils.ellipsize(description, textPaint, rect.width() - 6, TextUtils.TruncateAt.END);
			canvas.drawText(trimmedDescription.toString(), rect.centerX(), rect.bottom - 6, textPaint);
		}
	}
	
	private void drawVillageSymbol(Canvas canvas, Village village) {
		Bitmap bitmap = symbolForVillage(village);
		RectF rect = rectForSymbol();
		canvas.drawBitmap(bitmap, null, rect, null);
	}
	
	private void drawFortressSymbol(Canvas canvas, Fortress fortress) {
		Bitmap bitmap = symbolForFortress(fortress);
		RectF rect = rectForSymbol();
		canvas.drawBitmap(bitmap, null, rect, null);
	}
	
	/**
	 * A bookmark icon wins over the village flag. Flags are cached by village type but loaded by
	 * flag name, so villages of one type share whichever flag was loaded first.
	 */
	private Bitmap symbolForVillage(Village village) {
		Integer bookmarkIcon = village.getIcon();
		String bitmapKey;
		if (bookmarkIcon != null) {
			bitmapKey = "icon" + Integer.toString(bookmarkIcon);
		} else {
			bitmapKey = "flag" + Integer.toString(village.getVillageType());
		}
		Bitmap bitmap = icons.get(bitmapKey);
		if (bitmap == null) {
			if (bookmarkIcon != null) {
				bitmap = Bookmark.getIcon(bookmarkIcon);
				icons.put(bitmapKey, bitmap);
			} else {
				String flagName = village.getFlagName();
				Resources resources = Engine.application.getResources();
				int resourceId = resources.getIdentifier(flagName, "drawable", Engine.application.getPackageName());
				bitmap = BitmapFactory.decodeResource(Engine.application.getResources(), resourceId);
				icons.put(bitmapKey, bitmap);
			}
		}
		return bitmap;
	}
	
	/**
	 * Reached only through drawFortress when the fortress icon is non-null; it shares "icon" cache
	 * keys with village bookmark icons.
	 */
	private Bitmap symbolForFortress(Fortress fortress) {
		Integer bookmarkIcon = fortress.getIcon();
		String bitmapKey = "icon" + Integer.toString(bookmarkIcon);
		Bitmap bitmap = icons.get(bitmapKey);
		if (bitmap == null) {
			bitmap = Bookmark.getIcon(bookmarkIcon);
			icons.put(bitmapKey, bitmap);
		}
		return bitmap;
	}
	
	private void drawResourceBonusSymbolForVillage(Canvas canvas, Village village) {
		Bitmap bitmap = BitmapFactory.decodeResource(Engine.application.getResources(), R.drawable.plus);
		// Drawn after the frame, so it sits over the frame's left edge: x 0 to 36 overlaps the
		// frame starting at 25.6, and y 71.68 to 110.68.
		RectF rect = new RectF(0, 71.68f, 36, 110.68f);
		canvas.drawBitmap(bitmap, null, rect, null);
	}
	
	private void drawFortress(Fortress fortress, PointF drawPosition) {
		Bitmap bitmap = Bitmap.createBitmap(128 * densityScale, 128 * densityScale, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.scale(densityScale, densityScale);
		if (isZoomedIn()) {
			drawFortressLabel(canvas, fortress);
		}
		// Symbol only for fortresses with an icon, since symbolForFortress builds its cache key
		// from that number.
		if (fortress.getIcon() != null) {
			drawFortressSymbol(canvas, fortress);
		}
		InfoOverlayImage overlayImage = new InfoOverlayImage(bitmap, drawPosition);
		overlayImages.add(overlayImage);		
	}
	
	private void drawFortressLabel(Canvas canvas, Fortress fortress) {
		int color = fortress.getColor();
		int rows;
		if (fortress.getAllianceTag() != null) rows = 2; else rows = 1;
		RectF rect = rectForLabel(rows);
		drawLabelFrameWithRect(canvas, rect, color);
		drawFortressLabelTextWithRect(canvas, rect, fortress, color);
	}
	
	private void drawFortressLabelTextWithRect(Canvas canvas, RectF rect, Fortress fortress, int color) {
		TextPaint textPaint = new TextPaint();
		textPaint.setColor(color);
		textPaint.setTextSize(14);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setAntiAlias(true);
		textPaint.setDither(true);
	
		if (fortress.getAllianceTag() != null) {
			canvas.drawText("[" + fortress.getAllianceTag() + "]", rect.centerX(), rect.bottom - 25, textPaint);
		}
		
		String name = fortress.getName();
		if (name != null) {
			// Same ellipsizing as village descriptions: the name is cut to 70.8 units and drawn on
			// the bottom row.
			CharSequence trimmedName = TextUtils.ellipsize(name, textPaint, rect.width() - 6, TextUtils.TruncateAt.END);
			canvas.drawText(trimmedName.toString(), rect.centerX(), rect.bottom - 6, textPaint);
		}
	}
	
}
