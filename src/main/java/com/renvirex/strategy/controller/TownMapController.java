/*
 * Drives the own town's map screen on top of the shared settling map logic. It supplies the town
 * layout's view ids for each building position, wires click handlers and fetches the town's
 * buildings from the server. Positions 0 to 9 are the regular building places. Position 10 is the
 * castle, which has a button and an image view but no flag. retrieveBuildingsFromServer loads the
 * buildings on a background thread and then calls showBuildings on the main thread.
 */
package com.renvirex.strategy.controller;

import android.os.AsyncTask;
import android.view.View;

import com.renvirex.strategy.Engine;
import com.renvirex.strategy.JsonBuildingBuilder;
import com.renvirex.strategy.R;
import com.renvirex.strategy.controller.settlingmap.SettlingMapController;
import com.renvirex.strategy.model.worldmap.Village;
import com.renvirex.strategy.webservice.request.GetTownBuildings;

import java.lang.ref.WeakReference;

public class TownMapController extends SettlingMapController {

    @Override
    public void setupClickHandlers() {
        // Positions 0 to 10 match the cases of buttonIdForPosition, with 10 being the castle.
        setupClickHandler(0);
        setupClickHandler(1);
        setupClickHandler(2);
        setupClickHandler(3);
        setupClickHandler(4);
        setupClickHandler(5);
        setupClickHandler(6);
        setupClickHandler(7);
        setupClickHandler(8);
        setupClickHandler(9);
        setupClickHandler(10);
        // The skeleton and lottery buttons sit outside the numbered positions, so each gets its
        // own handler.
        setupMamutSkeletonClickHandler();
        setupLotteryClickHandler();

    }

    private void setupMamutSkeletonClickHandler() {
        // Views are looked up in the main activity, so its layout must be set before this runs;
        // otherwise findViewById returns null and setOnClickListener throws.
        View view = Engine.mainActivity.findViewById(R.id.townMamutSkeletonButton);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the building dialog for the building with identifier mamutskeleton instead
                // of a numbered position.
                invokeBuildingDialog(JsonBuildingBuilder.buildingForIdentifier("mamutskeleton"));
            }
        };
        view.setOnClickListener(onClickListener);
    }


    private void setupLotteryClickHandler() {
        View view = Engine.mainActivity.findViewById(R.id.townBuildingButtonLottery);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                Engine.mainActivity.showLottery();

            }
        };
        view.setOnClickListener(onClickListener);
    }

    @Override
    protected Village getVillage() {
        // Falls back to the player's own town when the superclass has no village.
        Village actualVillage = super.getVillage();
        if (actualVillage == null) {
            actualVillage = Engine.worldmap.getOwnTown();
        }
        return actualVillage;
    }

    @Override
    public View getView() {
        return Engine.mainActivity.findViewById(R.id.townMap);
    }

    @Override
    public void retrieveBuildingsFromServer() {
        // The task holds the controller weakly, so a screen closed during the request isn't kept
        // alive.
        new RetrieveBuildingsFromServerTask(this).execute();
    }

    private static class RetrieveBuildingsFromServerTask extends AsyncTask<Void, Void, Void> {
        private final WeakReference<TownMapController> controllerReference;

        RetrieveBuildingsFromServerTask(TownMapController controller) {
            controllerReference = new WeakReference<TownMapController>(controller);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // If the controller is already gone, no request is made, and onPostExecute then finds
            // it gone too and shows nothing.
            TownMapController townMapController = controllerReference.get();
            if (townMapController != null) {
                // Requests the buildings of the village from getVillage, which is the own town
                // when no other village is set.
                GetTownBuildings presource = new GetTownBuildings(townMapController.getVillage());
                presource.execute();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            // get a reference to the controller if it is still there
            TownMapController townMapController = controllerReference.get();
            if (townMapController != null) {
                // Back on the main thread, redraws places 0 to 9 through showBuildings.
                townMapController.showBuildings();
            }
            super.onPostExecute(v);
        }
    }

    @Override
    protected void resetBuildingPlaces() {
        // Only the level flag is cleared at position 0, while places 1 to 9 are cleared fully; the
        // castle at 10 isn't touched.
        this.clearLevelFlag(0);
        this.clearBuildingPlace(1);
        this.clearBuildingPlace(2);
        this.clearBuildingPlace(3);
        this.clearBuildingPlace(4);
        this.clearBuildingPlace(5);
        this.clearBuildingPlace(6);
        this.clearBuildingPlace(7);
        this.clearBuildingPlace(8);
        this.clearBuildingPlace(9);
    }

    @Override
    protected void showBuildings() {
        // Shows places 0 to 9; the castle at 10 isn't refreshed here.
        this.showBuilding(0);
        this.showBuilding(1);
        this.showBuilding(2);
        this.showBuilding(3);
        this.showBuilding(4);
        this.showBuilding(5);
        this.showBuilding(6);
        this.showBuilding(7);
        this.showBuilding(8);
        this.showBuilding(9);
    }

    @Override
    protected int buttonIdForPosition(int position) {
        // Maps a position to its button id. 10 is the castle, and any value outside 0 to 10 gives
        // 0.
        switch (position) {
            case 0:
                return R.id.townBuildingButton0;
            case 1:
                return R.id.townBuildingButton1;
            case 2:
                return R.id.townBuildingButton2;
            case 3:
                return R.id.townBuildingButton3;
            case 4:
                return R.id.townBuildingButton4;
            case 5:
                return R.id.townBuildingButton5;
            case 6:
                return R.id.townBuildingButton6;
            case 7:
                return R.id.townBuildingButton7;
            case 8:
                return R.id.townBuildingButton8;
            case 9:
                return R.id.townBuildingButton9;
            case 10:
                return R.id.townBuildingButtonCastle;
            default:
                return 0;
        }
    }

    @Override
    protected int flagIdForPosition(int position) {
        // There is no case for 10, so the castle and any unknown position give 0.
        switch (position) {
            case 0:
                return R.id.townBuildingFlag0;
            case 1:
                return R.id.townBuildingFlag1;
            case 2:
                return R.id.townBuildingFlag2;
            case 3:
                return R.id.townBuildingFlag3;
            case 4:
                return R.id.townBuildingFlag4;
            case 5:
                return R.id.townBuildingFlag5;
            case 6:
                return R.id.townBuildingFlag6;
            case 7:
                return R.id.townBuildingFlag7;
            case 8:
                return R.id.townBuildingFlag8;
            case 9:
                return R.id.townBuildingFlag9;
            default:
                return 0;
        }
    }

    @Override
    protected int imageViewIdForPosition(int position) {
        // Follows the same layout as buttonIdForPosition: 0 to 9 numbered, 10 the castle, anything
        // else 0.
        switch (position) {
            case 0:
                return R.id.townBuildingImageView0;
            case 1:
                return R.id.townBuildingImageView1;
            case 2:
                return R.id.townBuildingImageView2;
            case 3:
                return R.id.townBuildingImageView3;
            case 4:
                return R.id.townBuildingImageView4;
            case 5:
                return R.id.townBuildingImageView5;
            case 6:
                return R.id.townBuildingImageView6;
            case 7:
                return R.id.townBuildingImageView7;
            case 8:
                return R.id.townBuildingImageView8;
            case 9:
                return R.id.townBuildingImageView9;
            case 10:
                return R.id.townBuildingImageViewCastle;
            default:
                return 0;
        }
    }
}
