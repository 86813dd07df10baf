/*
 * Supplies the village layout for the settling map: six building places at positions 0 to 5, plus
 * a village hall button. The hall button opens a dialog built from the "villagehall" identifier
 * rather than from a position. The position-to-id switches return 0 for positions they do not
 * list. Building retrieval runs GetVillageBuildings in an AsyncTask and then draws all six places
 * on the UI thread.
 */
package com.renvirex.strategy.controller.settlingmap;

import android.os.AsyncTask;
import android.view.View;

import com.renvirex.strategy.Engine;
import com.renvirex.strategy.JsonBuildingBuilder;
import com.renvirex.strategy.R;
import com.renvirex.strategy.webservice.request.GetVillageBuildings;

import java.lang.ref.WeakReference;

public class VillageMapController extends SettlingMapController {
	@Override
	public void setupClickHandlers() {
		setupClickHandler(0);
		setupClickHandler(1);
		setupClickHandler(2);
		setupClickHandler(3);
		setupClickHandler(4);
		setupClickHandler(5);

		setupVillageHallClickHandler();
	}

	private void setupVillageHallClickHandler() {
		View button = Engine.mainActivity.findViewById(R.id.villageBuildingButtonVillageHall);
		// The hall's dialog JSON comes from its identifier, not from a Building in the Village.
		button.setOnClickListener(v -> invokeBuildingDialog(JsonBuildingBuilder.buildingForIdentifier("villagehall")));
	}

	@Override
	public View getView() {
		return Engine.mainActivity.findViewById(R.id.villageMap);
	}

	@Override
	public void retrieveBuildingsFromServer() {
		new RetrieveBuildingsFromServerTask(this).execute();
	}

	@Override
	protected void resetBuildingPlaces() {
		clearBuildingPlace(0);
		clearBuildingPlace(1);
		clearBuildingPlace(2);
		clearBuildingPlace(3);
		clearBuildingPlace(4);
		clearBuildingPlace(5);
	}

	@Override
	protected void showBuildings() {
		showBuilding(0);
		showBuilding(1);
		showBuilding(2);
		showBuilding(3);
		showBuilding(4);
		showBuilding(5);
	}

	@Override
	protected int buttonIdForPosition(int position) {
		// Position 6 maps to the village hall button; any other position outside 0 to 5 yields 0.
		switch (position) {
		case 0:
			return R.id.villageBuildingButton0;
		case 1:
			return R.id.villageBuildingButton1;
		case 2:
			return R.id.villageBuildingButton2;
		case 3:
			return R.id.villageBuildingButton3;
		case 4:
			return R.id.villageBuildingButton4;
		case 5:
			return R.id.villageBuildingButton5;
		case 6:
			return R.id.villageBuildingButtonVillageHall;
		}

		return 0;
	}

	@Override
	protected int flagIdForPosition(int position) {
		// Only positions 0 to 5 have flags; any other position yields 0.
		switch (position) {
		case 0:
			return R.id.villageBuildingFlag0;
		case 1:
			return R.id.villageBuildingFlag1;
		case 2:
			return R.id.villageBuildingFlag2;
		case 3:
			return R.id.villageBuildingFlag3;
		case 4:
			return R.id.villageBuildingFlag4;
		case 5:
			return R.id.villageBuildingFlag5;
		}

		return 0;
	}

	@Override
	protected int imageViewIdForPosition(int position) {
		// Only positions 0 to 5 have image views; any other position yields 0.
		switch (position) {
		case 0:
			return R.id.villageBuildingImageView0;
		case 1:
			return R.id.villageBuildingImageView1;
		case 2:
			return R.id.villageBuildingImageView2;
		case 3:
			return R.id.villageBuildingImageView3;
		case 4:
			return R.id.villageBuildingImageView4;
		case 5:
			return R.id.villageBuildingImageView5;
		}

		return 0;
	}

	/**
	 * Holds the controller through a WeakReference, so each step quietly does nothing once the
	 * controller has been collected.
	 */
	private static class RetrieveBuildingsFromServerTask extends AsyncTask<Void, Void, Void> {

		private final WeakReference<VillageMapController> controllerReference;

		RetrieveBuildingsFromServerTask(VillageMapController controller) {
			controllerReference = new WeakReference<>(controller);
		}

		@Override
		protected Void doInBackground(Void... voids) {
			VillageMapController controller = controllerReference.get();
			if (controller != null) {
				// Runs off the UI thread with the village the controller holds when the task
				// starts.
				new GetVillageBuildings(controller.getVillage()).execute();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			VillageMapController controller = controllerReference.get();
			if (controller != null) {
				// onPostExecute runs on the UI thread, where showBuildings updates the tile views.
				controller.showBuildings();
			}
			super.onPostExecute(aVoid);
		}
	}

}
