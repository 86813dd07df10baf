/*
 * Base class for a settling map screen, where subclasses map tile positions to button, image and
 * flag view ids and fetch buildings. showBuilding draws one building of the held Village with a
 * cross-fade and a level flag. For a building still in progress it also moves the shared
 * BuildTimer to that tile. reload clears every tile and the timer, then fetches buildings only
 * when the village was set during the current game round. A tap on a tile opens a web dialog with
 * that building's JSON, or a placeholder for an empty place. updateBuildingTile applies a single
 * JSON update for the same village and redraws that position.
 */
package com.renvirex.strategy.controller.settlingmap;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.widget.ImageView;

import com.renvirex.strategy.Engine;
import com.renvirex.strategy.JsonBuildingBuilder;
import com.renvirex.strategy.R;
import com.renvirex.strategy.model.building.Building;
import com.renvirex.strategy.model.worldmap.Village;
import com.renvirex.strategy.view.TwoDScrollView;
import com.renvirex.strategy.webservice.parser.JsonBuildingParser;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SettlingMapController {
	/**
	 * A single timer is shared by all tiles, so starting it for one in-progress building moves it
	 * away from any other.
	 */
	private final BuildTimer buildTimer = new BuildTimer(this);

	private Village village;
	/**
	 * Game round captured in setVillage; reload compares it with Engine.gameroundId and skips the
	 * fetch for a village set in an earlier round.
	 */
	private int gameround;

	public void init() {
		setupClickHandlers();
	}

	protected void setupClickHandler(final int position) {
		int buttonId = buttonIdForPosition(position);
		View button = Engine.mainActivity.findViewById(buttonId);
		button.setOnClickListener(v -> clickedOnBuilding(position));
	}

	public void reload() {
		resetBuildingPlaces();
		resetTimer();
		if (village != null) {
			if (gameround == Engine.gameroundId) {
				retrieveBuildingsFromServer();
			}
		}
	}

	private void clickedOnBuilding(int position) {
		Village village = getVillage();
		if (village == null) {
			return;
		}

		Building building = village.getBuilding(position);

		String buildingJson;
		// A position without a building still opens the dialog, with placeholder JSON built for
		// that position.
		buildingJson = building != null ? building.getJson() : JsonBuildingBuilder.emptyBuildingForPosition(position);
		invokeBuildingDialog(buildingJson);
	}

	protected void invokeBuildingDialog(String buildingJson) {
		if (buildingJson != null) {
			Engine.mainActivity.getWebApp().showWebDialog("buildingTileClick", buildingJson);
		}
	}

	public void setVillage(Village village) {
		this.village = village;
		gameround = Engine.gameroundId;
	}

	protected Village getVillage() {
		return village;
	}

	protected void clearBuildingPlace(int position) {
		imageViewForPosition(position).setImageResource(R.drawable.town_buildingground);
		clearLevelFlag(position);
	}

	public ImageView imageViewForPosition(int position) {
		int imageViewId = imageViewIdForPosition(position);
		return Engine.mainActivity.findViewById(imageViewId);
	}

	protected void clearLevelFlag(int position) {
		flagForPosition(position).setVisibility(View.INVISIBLE);
	}

	private ImageView flagForPosition(int position) {
		int flagId = flagIdForPosition(position);
		return Engine.mainActivity.findViewById(flagId);
	}

	/**
	 * Returns without drawing when there is no village, no building at the position, or no image
	 * view for it.
	 */
	protected void showBuilding(int position) {
		if (getVillage() == null) {
			return;
		}

		Building building = getVillage().getBuilding(position);
		if (building == null) {
			return;
		}

		ImageView imageView = imageViewForPosition(position);
		if (imageView == null) {
			return;
		}

		int drawableId = building.getDrawableId();
		// Restarts the countdown for this tile and swaps in the under-construction image.
		if (building.isInProgress()) {
			buildTimer.cancel();
			buildTimer.start(position, building.getProgressLeft(), building.getProgressLeftReferencingDate());
			drawableId = building.getDrawableIdForInProgress();
		}

		// A "cancel" event removes the building and clears its place, and also stops the timer
		// that may have just been started above.
		if (building.getEvent() != null) {
			if (building.getEvent().equals("cancel")) {
				buildTimer.cancel();
				getVillage().removeBuilding(position);
				clearBuildingPlace(position);
				return;
			}
		}

		setImage(imageView, drawableId);

		if (building.hasLevelFlag()) {
			showLevelFlag(position, building.getLevel());
		}

	}

	/**
	 * Cross-fades from the tile's current drawable (layer 0) to the new one (layer 1) over 200 ms.
	 */
	private void setImage(ImageView imageView, int drawableId) {
		Drawable[] layers = new Drawable[2];
		layers[0] = imageView.getDrawable();
		layers[1] = Engine.application.getResources().getDrawable(drawableId);

		TransitionDrawable crossFader = new TransitionDrawable(layers);
		// When both layers are the same object the new drawable is set directly, without the
		// fader.
		if (layers[0] == layers[1]) {
			imageView.setImageDrawable(Engine.application.getResources().getDrawable(drawableId));
		} else {
			imageView.setImageDrawable(crossFader);
		}
		crossFader.setCrossFadeEnabled(true);
		crossFader.startTransition(200);
	}

	private void showLevelFlag(int position, int level) {
		ImageView imageView = flagForPosition(position);
		if (imageView == null) {
			return;
		}

		String levelFlagName = levelFlagNameForLevel(level);
		// The flag drawable is resolved by resource name at runtime, and getIdentifier yields 0
		// when no drawable has that name.
		imageView.setImageResource(Engine.application.getResources().getIdentifier(levelFlagName, "drawable", Engine.application.getPackageName()));
		imageView.setVisibility(View.VISIBLE);
	}

	private String levelFlagNameForLevel(int level) {
		// Zero-pads to two digits: level 3 gives "flag_03", level 12 gives "flag_12".
		return String.format(Locale.ROOT, "flag_%02d", level);
	}

	public void updateBuildingTile(String buildingJson) {

		JSONObject buildingJsonObject = null;
		try {
			buildingJsonObject = new JSONObject(buildingJson);
			// Updates for any other village are ignored.
			if (buildingJsonObject.getInt("village_id") == getVillage().getVillageId()) {
				int position = buildingJsonObject.getInt("position");
				// The timer is stopped based on the state before parsing, because showBuilding
				// restarts it only when the new state is still in progress.
				if (isBuildingInProgress(position)) {
					buildTimer.cancel();
				}
				new JsonBuildingParser(getVillage(), buildingJsonObject).parse();
				showBuilding(position);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private boolean isBuildingInProgress(int buildingPosition) {
		Building building = getVillage().getBuilding(buildingPosition);
		if (building == null) {
			return false;
		}
		return building.isInProgress();
	}

	public void resetTimer() {
		buildTimer.cancel();
	}

	public void scrollToInitialPosition() {
		TwoDScrollView twoDScrollView = (TwoDScrollView) getView();
		// Fixed scroll offset of 512 px on both axes.
		twoDScrollView.scrollTo(512, 512);
	}

	/**
	 * Subclass hooks: the tile layout, the view ids per position, the map view, drawing all tiles
	 * and fetching buildings.
	 */
	protected abstract void resetBuildingPlaces();

	protected abstract void setupClickHandlers();

	protected abstract int buttonIdForPosition(int position);

	protected abstract int imageViewIdForPosition(int position);

	protected abstract int flagIdForPosition(int position);

	public abstract View getView();

	protected abstract void showBuildings();

	protected abstract void retrieveBuildingsFromServer();
}
