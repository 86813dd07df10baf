/*
 * Decides when the OpenGL info overlay is rebuilt and drawn, using a mode kept in shared
 * preferences under "InfoOverlayState". If the preference is missing, the mode defaults to
 * ENABLED. toggle cycles the stored mode and flags a rebuild. draw, called with the GL context,
 * draws only in the ENABLED mode: it first rebuilds the overlay if the flag is set and the map is
 * not moving, then draws. In the REGIONS or DISABLED mode, draw skips both steps, so the flag
 * stays set until the mode returns to ENABLED.
 */
package com.renvirex.strategy.controller;

import android.content.SharedPreferences;

import com.renvirex.strategy.Engine;
import com.renvirex.strategy.model.InfoOverlayImage;
import com.renvirex.strategy.view.InfoOverlayDrawer;
import com.renvirex.strategy.view.InfoOverlayGenerator;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class InfoOverlayController {

	private final InfoOverlayGenerator imageGenerator = new InfoOverlayGenerator();
	private final InfoOverlayDrawer drawer = new InfoOverlayDrawer();
	private boolean needsRecreateOverlay = false;


	public void setNeedRecreateOverlay() {
		needsRecreateOverlay = true;
	}
	
	private void recreateOverlayIfNeeded(GL10 gl) {
		// The flag is cleared only while the map is neither scrolling nor zooming. Otherwise the
		// rebuild is retried on the next draw.
		if (needsRecreateOverlay && Engine.mainActivity.getScrolling().isNotScrollingAndZooming()) {
			needsRecreateOverlay = false;
			// Old images are always released first. When the world map is missing or hidden, the
			// overlay is left empty until the next rebuild.
			drawer.cleanup(gl);
			if (isEnabled() && Engine.worldmap != null && Engine.worldmap.isVisible()) {
				ArrayList<InfoOverlayImage> overlayImages = imageGenerator.generate();
				drawer.prepareWithImages(gl, overlayImages);
			}
		}
	}

	private boolean isEnabled() {
		return getState() == InfoOverlayState.ENABLED;
	}
	
	public int getState() {
		// Mode 0 is Context.MODE_PRIVATE.
		SharedPreferences settings = Engine.application.getSharedPreferences("StrategyPreferences", 0);
		if (settings != null) {
			return settings.getInt("InfoOverlayState", InfoOverlayState.ENABLED);
		}
		return InfoOverlayState.ENABLED;
	}
	

	public void toggle() {
		toggleState();
		setNeedRecreateOverlay();
	}
	
	private void toggleState() {
		int newState = getState();
		// The cycle runs DISABLED to ENABLED to REGIONS and back to DISABLED. Any other stored
		// value matches no case and is written back unchanged.
		switch(newState) {
		case InfoOverlayState.DISABLED:
			newState = InfoOverlayState.ENABLED;
			break;
		case InfoOverlayState.ENABLED:
			newState = InfoOverlayState.REGIONS;
			break;
		case InfoOverlayState.REGIONS:
			newState = InfoOverlayState.DISABLED;
			break;
		}
		SharedPreferences settings = Engine.application.getSharedPreferences("StrategyPreferences", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("InfoOverlayState", newState);
		editor.apply();
	}

	public void draw(GL10 gl) {
		if (isEnabled()) {
			recreateOverlayIfNeeded(gl);
			drawer.draw(gl);
		}
	}
	
	public static class InfoOverlayState {
		public static final int DISABLED = 0;
		public static final int ENABLED = 1;
		public static final int REGIONS = 2;
	}
}
