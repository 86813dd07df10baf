/*
 * Holds one village map and one town map and tracks which one is showing. enterSettling stops the
 * old map's timer, hides both maps, picks the village map when the Village says it is one
 * (otherwise the town map, including for null), scrolls it, shows it, hands it the village and
 * reloads. Building updates are passed only to the current map, and nothing happens while no
 * settling is entered.
 */
package com.renvirex.strategy.controller.settlingmap;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.renvirex.strategy.Engine;
import com.renvirex.strategy.R;
import com.renvirex.strategy.controller.TownMapController;
import com.renvirex.strategy.model.worldmap.Village;

public class SettlingSwitcherController {
	private final VillageMapController villageMap = new VillageMapController();
	private final TownMapController townMap = new TownMapController();
	private SettlingMapController currentSettling;

	public void init() {
		townMap.init();
		villageMap.init();
	}

	public void enterSettling(Village village) {
		if (currentSettling != null) {
			currentSettling.resetTimer();
		}
		// Fades out the current map before currentSettling is cleared, since the fade is chosen by
		// comparing against it.
		hideSettling();

		if (village != null && village.isVillage()) {
			currentSettling = villageMap;
		} else {
			currentSettling = townMap;
		}
		currentSettling.scrollToInitialPosition();
		showMapView();
		// setVillage must come before reload, which needs the village and its game round to fetch
		// buildings.
		currentSettling.setVillage(village);
		currentSettling.reload();
	}

	private void showMapView() {
		currentSettling.getView().setVisibility(View.VISIBLE);
	}

	public void hideSettling() {
		hideMapViewForSettling(townMap);
		hideMapViewForSettling(villageMap);
		currentSettling = null;
	}

	private void hideMapViewForSettling(SettlingMapController settling) {
		View mapView = settling.getView();
		if (mapView == null) {
			return;
		}
		// Only the map that was showing fades, and the other is hidden at once.
		if (settling == currentSettling) {
			Animation fadeAnimation = AnimationUtils.loadAnimation(Engine.mainActivity, R.anim.fadeout_slow);
			mapView.startAnimation(fadeAnimation);
		}
		mapView.setVisibility(View.INVISIBLE);
	}

	public void updateBuildingTile(String buildingJson) {
		if (currentSettling != null) {
			currentSettling.updateBuildingTile(buildingJson);
		}
	}

	public void reloadBuildings(String buildingJson) {
		if (currentSettling != null) {
			// Refreshes the whole current map from the server through reload.
			currentSettling.reload();
		}
	}
}
