/*
 * Shows a dialog with the profile of one fortress, whose id comes in as the "fortressId" intent
 * extra. onCreate binds the views and, for a positive id, loadFortressProfile shows a blocking
 * progress dialog and starts a background task. That task fills a FortressProfile through a
 * GetFortressProfile request, stores it in Engine.selectedFortress, and then builds the option
 * list and header views on the main thread. onResume rebuilds the views whenever
 * Engine.selectedFortress is set, and onDestroy clears it and stops the countdown timer. Tapping
 * an option either opens another activity or passes a JSON payload to a web dialog and closes this
 * one.
 */
package com.renvirex.strategy.controller;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renvirex.strategy.Engine;
import com.renvirex.strategy.Localization;
import com.renvirex.strategy.R;
import com.renvirex.strategy.model.FortressProfile;
import com.renvirex.strategy.model.FortressProfileOption;
import com.renvirex.strategy.model.worldmap.Fortress;
import com.renvirex.strategy.webservice.request.GetFortressProfile;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class FortressProfileActivity extends DialogActivity {
	/**
	 * Holds this activity so the siege button's lambda can hand it to the confirmation controller
	 * as the Activity that hosts the overlay.
	 */
	private Activity context;
	private FortressProfile fortressProfile;

	private TextView fortressName;
	private ImageView fortressImage;
	private TextView fortressLevel;
	private TextView fortressBonus;
	private TextView supportBonusHeader;
	private TextView defenseSupportBonus;
	private ImageView defenseBonusImage;
	private TextView offenseSupportBonus;
	private ImageView offenseBonusImage;
	private Button siegeButton;
	private ImageView incomingSiegeImage;
	private TextView incomingSiegeCountdown;
	private ListView optionList;
	/**
	 * Filled by setupOptions in display order; list positions index straight into it, so the order
	 * of the adds is the order of the rows.
	 */
	private ArrayList<FortressProfileOption> profileOptions;
	private ProgressDialog progressDialog;
	private ImageView worldmapJumpIcon;

	/**
	 * Created only for alliance fortresses that have a next-siege countdown text; it ticks on its
	 * own thread and is cancelled in onDestroy.
	 */
	private Timer countdownTimer;
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted to it from
	 * the timer thread update the TextView on the UI thread.
	 */
	private final Handler myHandler = new Handler();
	/**
	 * Reads the countdown text again on every tick, so the label follows whatever the profile
	 * returns at that moment.
	 */
	private final Runnable myRunnable = new Runnable() {
		public void run() {
			if (incomingSiegeCountdown != null) {
				incomingSiegeCountdown.setText(fortressProfile.getNextSiegeCountdownText());
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		context = this;

		setContentView(R.layout.fortress_profile);

		fortressName = (TextView) findViewById(R.id.titleTextView);
		fortressImage = (ImageView) findViewById(R.id.fortressImage);
		fortressBonus = (TextView) findViewById(R.id.fortressBonus);
		fortressLevel = (TextView) findViewById(R.id.fortressLevel);
		supportBonusHeader = (TextView) findViewById(R.id.supportbonusHeader);
		defenseSupportBonus = (TextView) findViewById(R.id.fortressSupportBonus);
		defenseBonusImage = (ImageView) findViewById(R.id.defenseBonusImage);
		offenseSupportBonus = (TextView) findViewById(R.id.ownSupportBonus);
		offenseBonusImage = (ImageView) findViewById(R.id.offenseBonusImage);
		siegeButton = (Button) findViewById(R.id.buttonStartSiege);
		incomingSiegeImage = (ImageView) findViewById(R.id.incomingSiegeImage);
		incomingSiegeCountdown = (TextView) findViewById(R.id.incomingSiegeCountdown);
		optionList = (ListView) findViewById(R.id.fortressOptions);
		worldmapJumpIcon = (ImageView) findViewById(R.id.worldmapJumpIcon);
		profileOptions = new ArrayList<>();

		// A missing extra gives 0, so nothing is loaded and the views keep their layout defaults.
		int id = getIntent().getIntExtra("fortressId", 0);
		if(id > 0) {
			loadFortressProfile(id);
		}
	}

	/**
	 * Appends rows in a fixed order: espionage for a foreign fortress or upgrade for an alliance
	 * fortress, then sieges and garrison, then taxes only for a RESOURCE_TAX bonus. For example,
	 * an alliance fortress with a tax bonus gets UPGRADE, SIEGE, GARRISON, TAX. The list is not
	 * cleared first; the load task calls this once.
	 */
	private void setupOptions() {
		if(fortressProfile != null && fortressProfile.getFortress() != null){
			if (!fortressProfile.getFortress().isAllianceFortress()){
				profileOptions.add(
						new FortressProfileOption(
							Localization.localizedStringForId("fortress.espionage.title"),
							"",
							FortressProfileOption.Action.ESPIONAGE,
							R.drawable.icon_spy_fortressprofile
						)
				);
			}
			if (fortressProfile.getFortress().isAllianceFortress()) {
				profileOptions.add(
						new FortressProfileOption(
							Localization.localizedStringForId("fortress.upgrade.title"),
							"",
							FortressProfileOption.Action.UPGRADE,
							R.drawable.icon_upgrade_fortressprofile
						)
				);
			}
			profileOptions.add(
					new FortressProfileOption(
						Localization.localizedStringForId("fortress.sieges.title"),
						fortressProfile.getFortress().getSiegeAmount() + " " + Localization.localizedStringForId("fortress.sieges.subtitle"),
						FortressProfileOption.Action.SIEGE,
						R.drawable.icon_siege_fortressprofile
					)
			);
			// The garrison subtitle shows the unit count only when getMissingSpyCount is 0;
			// otherwise it shows the short not-spied warning.
			profileOptions.add(
					new FortressProfileOption(
						Localization.localizedStringForId("fortress.garrison.title"),
						(fortressProfile.getMissingSpyCount() == 0
							? fortressProfile.getGarrisonedUnits() + " " + Localization.localizedStringForId("fortress.garrison.subtitle")
							: Localization.localizedStringForId("fortress.siege.notSpied.warning.short")
						),
						FortressProfileOption.Action.GARRISON,
						R.drawable.icon_station_fortressprofile
					)
			);
			if (fortressProfile.getFortress().getBonusType() == Fortress.FortressBonusType.RESOURCE_TAX) {
				profileOptions.add(
						new FortressProfileOption(
							Localization.localizedStringForId("fortress.taxes.title"),
							fortressProfile.getHourlyTaxIncome() + Localization.localizedStringForId("fortress.taxes.subtitle"),
							FortressProfileOption.Action.TAX,
							R.drawable.icon_taxes
						)
				);
			}
			// The adapter gets an array copy of the list taken at this point, in the same order.
			FortressOptionsArrayAdapter adapter = new FortressOptionsArrayAdapter(this, profileOptions.toArray(new FortressProfileOption[profileOptions.size()]));
			optionList.setAdapter(adapter);
			// The clicked position is used as an index into profileOptions, which matches the
			// adapter because both hold the same rows in the same order.
			optionList.setOnItemClickListener((parent, view, position, id) -> executeFortressOption(profileOptions.get(position).getAction()));
		}
	}

	/**
	 * Fills the header from the loaded profile. A foreign fortress shows the own support bonus
	 * and, when not under siege, a start-siege button that opens the confirmation overlay. An
	 * alliance fortress hides the offense bonus and starts the one-second countdown if a
	 * next-siege text exists. Runs after loading and again on each resume.
	 */
	private void setupViews() {
		if(fortressProfile != null && fortressProfile.getFortress() != null) {
			fortressName.setText(fortressProfile.getFortress().getName());
			fortressBonus.setText(Fortress.getBonusTypeText(fortressProfile.getFortress().getBonusType()) + " +" + Fortress.getBonusValueText(fortressProfile.getBonusValue()));
			fortressLevel.setText(String.valueOf(fortressProfile.getBonusLevel()));
			supportBonusHeader.setText(Localization.localizedStringForId("fortress.supportbonus.header"));
			defenseSupportBonus.setText(fortressProfile.getFortressSupportBonusText());

			if (!fortressProfile.getFortress().isAllianceFortress()) {
				offenseSupportBonus.setText(fortressProfile.getOwnSupportBonusText());
				offenseSupportBonus.setVisibility(View.VISIBLE);
				offenseBonusImage.setVisibility(View.VISIBLE);

				if (!fortressProfile.getFortress().isUnderSiege())
				{
					siegeButton.setText(Localization.localizedStringForId("fortress.action.startSiege"));
					siegeButton.setVisibility(View.VISIBLE);
					siegeButton.setOnClickListener(v -> new FortressSiegeConfirmationController(fortressProfile.getFortress(), context).confirmSiege());
				}
			}
			else {
				offenseSupportBonus.setVisibility(View.INVISIBLE);
				offenseBonusImage.setVisibility(View.INVISIBLE);

				if (fortressProfile.getNextSiegeCountdownText() != null) {
					incomingSiegeImage.setVisibility(View.VISIBLE);
					// setupViews runs again on resume; stop the previous timer first
					if (countdownTimer != null) {
						countdownTimer.cancel();
					}
					countdownTimer = new Timer();
					// A delay of 0 and a period of 1000 ms give the first update at once and one
					// per second after it.
					countdownTimer.scheduleAtFixedRate(new TimerTask() {
						@Override
						public void run() {
							updateSiegeCountdownTimer();
						}
					}, 0, 1000);
				}
			}

			// Types 1 and 2 use the third header image, 3 and 4 the second, and 5 and 6 the first;
			// any other type keeps the image from the layout.
			int[] fortressImages = { R.drawable.header_fortress_1, R.drawable.header_fortress_2, R.drawable.header_fortress_3 };
			switch (fortressProfile.getFortress().getType()) {
				case 1:
				case 2:
					fortressImage.setImageResource(fortressImages[2]);
					break;

				case 3:
				case 4:
					fortressImage.setImageResource(fortressImages[1]);
					break;

				case 5:
				case 6:
					fortressImage.setImageResource(fortressImages[0]);
					break;

				default:
					break;
			}
			// Runs after the image resource is chosen, because the scale is computed from the
			// drawable now set on the view.
			scaleFortressImage();

			LinearLayout infobox = (LinearLayout) findViewById(R.id.headerFrame);

			BitmapDrawable background = (BitmapDrawable) getResources().getDrawable(R.drawable.header_frame);
			// Repeating on the X axis tiles the frame bitmap across the header's width.
			background.setTileModeX(Shader.TileMode.REPEAT);
			// setBackground exists only from API 16 (Jelly Bean); older devices use
			// setBackgroundDrawable.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				infobox.setBackgroundDrawable(background);
			} else {
				infobox.setBackground(background);
			}

			// Opens the world map, centers it on the fortress via its JSON, and closes the whole
			// dialog stack rather than only this dialog.
			worldmapJumpIcon.setOnClickListener(view -> {
				Engine.mainActivity.openWorldmap();
				Engine.mainActivity.centerOnVillageInJson(fortressProfile.getFortress().getJson());
				Engine.closeDialogStack();
			});
		}
	}

	/**
	 * The scale is the view's current height divided by the drawable's intrinsic height and is
	 * applied to both axes from the top-left corner. For example, a 300 px tall view and a 600 px
	 * tall drawable give 0.5, so the width is halved as well.
	 */
	private void scaleFortressImage() {
		Drawable d = fortressImage.getDrawable();
		float scale = (float) fortressImage.getHeight() / d.getIntrinsicHeight();

		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		matrix.postTranslate(0, 0);
		fortressImage.setImageMatrix(matrix);
		fortressImage.setScaleType(ImageView.ScaleType.MATRIX);
		fortressImage.invalidate();
	}

	/**
	 * Called on the timer thread; it only posts myRunnable so the label changes on the main
	 * thread.
	 */
	private void updateSiegeCountdownTimer() {
		myHandler.post(myRunnable);
	}

	/**
	 * Builds a JSON object from the fortress id, both spy amounts and the map position. For
	 * example, id 42, spies 3 and 1, position 10,20 gives
	 * {"fortressId":42,"attackerSpyAmount":3,"defenderSpyAmount":1,"positionX":10,"positionY":20}.
	 * SIEGE, GARRISON and ESPIONAGE pass it to a web dialog and finish this activity; UPGRADE and
	 * TAX start native activities and keep this one open.
	 */
	private void executeFortressOption(FortressProfileOption.Action action) {
		String json = "{\"fortressId\":" + fortressProfile.getFortressId() +
				",\"attackerSpyAmount\":" + fortressProfile.getAttackerSpyAmount() +
				",\"defenderSpyAmount\":" + fortressProfile.getDefenderSpyAmount() +
				",\"positionX\":" + fortressProfile.getFortress().getMapPosition().getX() +
				",\"positionY\":" + fortressProfile.getFortress().getMapPosition().getY() + "}";
		switch (action) {
			case UPGRADE:
				startActivity(new Intent(this, FortressUpgradesActivity.class));
				break;

			case SIEGE:
				Engine.mainActivity.getWebApp().showWebDialog("openSiegeList", json);
				finish();
				break;

			case GARRISON:
				Engine.mainActivity.getWebApp().showWebDialog("openFortressGarrisonedArmies", json);
				finish();
				break;

			case TAX:
				startActivity(new Intent(this, FortressTaxesActivity.class));
				break;

			case ESPIONAGE:
				Engine.mainActivity.getWebApp().showWebDialog("openFortressEspionage", json);
				finish();
				break;

			default:
				break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The loading dialog is dismissed whenever the activity pauses, not only when loading
		// ends.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	private void loadFortressProfile(int id) {
		// The profile starts with only its id; the background request fills in the rest. The
		// dialog is not cancelable, so the user waits for the load to finish.
		fortressProfile = new FortressProfile(id);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(Localization.localizedStringForId("system.loading"));
		progressDialog.setCancelable(false);
		progressDialog.show();

		new LoadFortressProfileTask(this).execute();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the profile the load task stored, so a later onResume check does not pick up this
		// fortress.
		Engine.selectedFortress = null;
		if (countdownTimer != null) {
			countdownTimer.cancel();
		}
	}

	@Override
	protected void onResume() {
		// In this file Engine.selectedFortress is set by the load task after its request, so a
		// resume before the load has finished skips setupViews.
		if (Engine.selectedFortress != null) {
			setupViews();
		}
		super.onResume();
	}

	@Override
	public void onCloseButton(View view){
		Engine.closeCurrentDialog();
	}

	/**
	 * Holds the activity weakly so the request does not keep a closed activity alive; if it is
	 * gone, nothing is requested or rendered, and if it is destroyed, nothing is rendered.
	 */
	private static class LoadFortressProfileTask extends AsyncTask<Void, Void, Void> {
		private final WeakReference<FortressProfileActivity> activityRef;

		LoadFortressProfileTask(FortressProfileActivity activity) {
			activityRef = new WeakReference<>(activity);
		}

		@Override
		protected Void doInBackground(Void... params) {
			FortressProfileActivity myActivity = activityRef.get();
			if (myActivity != null) {
				// The request runs on the background thread and fills the activity's shared
				// fortressProfile object in place.
				GetFortressProfile request = new GetFortressProfile(myActivity.fortressProfile);
				request.execute();
				// Stored only after the request has run, so onResume sees a loaded profile.
				Engine.selectedFortress = myActivity.fortressProfile;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			FortressProfileActivity myActivity = activityRef.get();
			// A dialog destroyed meanwhile renders nothing: its countdown timer would never stop.
			if (myActivity != null && !myActivity.isDestroyed()) {
				myActivity.progressDialog.dismiss();
				myActivity.setupOptions();
				myActivity.setupViews();
			}
		}
	}

	/**
	 * getView inflates a new row on each call without reusing convertView and fills the title,
	 * subtitle and icon from the array entry at that position.
	 */
	class FortressOptionsArrayAdapter extends ArrayAdapter<FortressProfileOption> {
		private final Context context;
		private final FortressProfileOption[] values;

		FortressOptionsArrayAdapter(Context context, FortressProfileOption[] values) {
			super(context, R.layout.fortress_options_row, values);
			this.context = context;
			this.values = values;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View row = inflater.inflate(R.layout.fortress_options_row, parent, false);

			TextView firstLine = row.findViewById(R.id.firstLine);
			firstLine.setText(values[position].getTitle());

			TextView secondLine = row.findViewById(R.id.secondLine);
			secondLine.setText(values[position].getSubtitle());

			ImageView icon = row.findViewById(R.id.icon);
			icon.setImageResource(values[position].getImageResource());

			return row;
		}
	}
}
