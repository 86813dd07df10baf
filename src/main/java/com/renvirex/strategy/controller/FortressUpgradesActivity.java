/*
 * Shows the selected fortress's current bonus, its bonus after the next upgrade, what is still
 * missing to upgrade it, and the list of active resource donations, each of which can be
 * cancelled. The views are filled in onResume through setupViews, so returning from the donate
 * screen redraws them with fresh values. A java.util.Timer ticks every second on its own thread
 * and posts a Handler runnable that redraws the list rows, which keeps each row's progress
 * current. A cancel runs in an AsyncTask that holds the activity weakly. On success it removes the
 * donation from the shared Engine.selectedFortress and builds a new adapter.
 */
package com.renvirex.strategy.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvirex.strategy.Engine;
import com.renvirex.strategy.Localization;
import com.renvirex.strategy.R;
import com.renvirex.strategy.model.CancelDonationResult;
import com.renvirex.strategy.model.FortressDonation;
import com.renvirex.strategy.model.worldmap.Fortress;
import com.renvirex.strategy.webservice.request.CancelResourceDonation;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class FortressUpgradesActivity extends DialogActivity {

	private TextView headerLabel;
	private TextView backButton;
	private TextView upgradeHeader;
	private TextView bonusAfterUpgradeLabel;
	private TextView bonusBeforeUpgradeLabel;
	private Button donateButton;
	private ListView donationList;
	/**
	 * Holds this activity as a Context so the cancel task, which only has a weak reference to the
	 * activity, can build a new adapter from it.
	 */
	private Activity context;
	private TextView currentDonationsHeader;
	private TextView missingResourcesHeader;
	private TextView missingResourcesLabel;
	private TextView missingResourcesOr;
	private TextView missingPremiumLabel;
	private ImageView premiumImage;
	private ImageView resourcesImage;
	private InfoBarController infoBar;
	/**
	 * Replaced on each setupViews run and cancelled before replacement and in onDestroy, so only
	 * one ticking timer is active at a time.
	 */
	private Timer countdownTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fortress_upgrade);
		context = this;
		infoBar = new InfoBarController();
	}

	/**
	 * Returns at once when no fortress is selected, leaving every view as the layout defines it;
	 * otherwise fills all views and restarts the one-second countdown.
	 */
	private void setupViews() {
		if (Engine.selectedFortress == null) {
			return;
		}
		headerLabel = (TextView) findViewById(R.id.headerLabel);
		headerLabel.setText(Localization.localizedStringForId("fortress.upgrade.title"));

		backButton = (TextView) findViewById(R.id.backTextView);
		backButton.setText(Localization.localizedStringForId((String) backButton.getText()));

		upgradeHeader = (TextView) findViewById(R.id.upgradeHeader);
		upgradeHeader.setText(Engine.selectedFortress.getFortress().getName());

		bonusBeforeUpgradeLabel = (TextView) findViewById(R.id.bonusBeforeUpgradeLabel);
		// Joins the bonus type text and value text with " +", giving text such as "<type>
		// +<value>".
		bonusBeforeUpgradeLabel.setText(String.format("%s +%s",
				Fortress.getBonusTypeText(Engine.selectedFortress.getFortress().getBonusType()),
				Fortress.getBonusValueText(Engine.selectedFortress.getBonusValue())));

		bonusAfterUpgradeLabel = (TextView) findViewById(R.id.bonusAfterUpgradeLabel);

		missingResourcesHeader = (TextView) findViewById(R.id.missingResourcesHeaderLabel);
		missingResourcesOr = (TextView) findViewById(R.id.missingResourcesOr);
		missingResourcesLabel = (TextView) findViewById(R.id.missingResourcesLabel);
		missingPremiumLabel = (TextView) findViewById(R.id.missingPremiumLabel);
		donateButton = (Button) findViewById(R.id.donateButton);
		premiumImage = (ImageView) findViewById(R.id.premiumImage);
		resourcesImage = (ImageView) findViewById(R.id.resourcesImage);

		// A fully upgraded fortress hides the missing-resource figures, the premium and resource
		// images and the donate button with INVISIBLE, so they keep their space in the layout.
		if (Engine.selectedFortress.isFullyUpgraded()) {
			bonusAfterUpgradeLabel.setText(Localization.localizedStringForId("fortress.fullyupgraded"));
			missingResourcesHeader.setVisibility(View.INVISIBLE);
			missingResourcesOr.setVisibility(View.INVISIBLE);
			missingResourcesLabel.setVisibility(View.INVISIBLE);
			missingPremiumLabel.setVisibility(View.INVISIBLE);
			donateButton.setVisibility(View.INVISIBLE);
			premiumImage.setVisibility(View.INVISIBLE);
			resourcesImage.setVisibility(View.INVISIBLE);
		} else {
			bonusAfterUpgradeLabel.setText(Engine.selectedFortress.getBonusAfterUpgradeText());
			missingResourcesHeader.setText(Localization.localizedStringForId("fortress.upgrade.missingresources.header"));
			missingResourcesOr.setText(Localization.localizedStringForId("fortress.upgrade.or"));
			// "%,d" groups digits by the device locale, so 12345 shows as "12,345" in an English
			// locale and "12.345" in a German one.
			missingResourcesLabel.setText(String.format(Locale.getDefault(), "%,d", Engine.selectedFortress.getUpgradeInfos().getMissingResources()));
			missingPremiumLabel.setText(String.format(Locale.getDefault(), "%,d", Engine.selectedFortress.getUpgradeInfos().getMissingPremium()));
			donateButton.setText(Localization.localizedStringForId("fortress.donations.donate"));
			// After the donate screen closes, onResume runs setupViews again, which refreshes the
			// missing amounts and the donation list.
			donateButton.setOnClickListener(view -> startActivity(new Intent(Engine.currentActivity, FortressDonateActivity.class)));
		}

		currentDonationsHeader = (TextView) findViewById(R.id.currentDonationsHeader);
		currentDonationsHeader.setText(Localization.localizedStringForId("fortress.activedonations.header"));

		donationList = (ListView) findViewById(R.id.listView1);
		// The adapter gets an array copy of the donation list, so a later change to the list only
		// shows once a new adapter is built, as the cancel task does.
		FortressDonationsArrayAdapter adapter = new FortressDonationsArrayAdapter(
				this,
				this,
				Engine.selectedFortress.getDonations().toArray(new FortressDonation[Engine.selectedFortress.getDonations().size()]));
		donationList.setAdapter(adapter);

		// setupViews runs on every resume, so stop the timer of the previous run
		if (countdownTimer != null) {
			countdownTimer.cancel();
		}
		countdownTimer = new Timer();
		TimerTask donationTick = new TimerTask() {
			@Override
			public void run() {
				updateDonationsCountdown();
			}
		};
		// The first tick comes at once (delay 0), then one every 1000 ms. The tick runs on the
		// timer's thread, so it only posts to the UI handler.
		countdownTimer.scheduleAtFixedRate(donationTick, 0, 1000);
	}

	private static class CancelResourceDonationTask extends AsyncTask<Void, Void, Void> {
		private final CancelDonationResult result;
		/**
		 * The weak reference keeps a pending cancel from holding a closed activity in memory. Both
		 * steps skip their work once the activity has been collected.
		 */
		private final WeakReference<FortressUpgradesActivity> activity;
		private final int donationId;

		CancelResourceDonationTask(FortressUpgradesActivity activity, int donationId) {
			super();
			result = new CancelDonationResult();
			this.activity = new WeakReference<FortressUpgradesActivity>(activity);
			this.donationId = donationId;
		}

		@Override
		protected Void doInBackground(Void... params) {
			FortressUpgradesActivity activity = this.activity.get();
			if (activity != null) {
				// result is handed to the request, and onPostExecute reads it on the UI thread.
				new CancelResourceDonation(donationId, result).execute();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void param) {
			super.onPostExecute(param);
			FortressUpgradesActivity activity = this.activity.get();
			if (activity != null) {
				// A failed request, or a fortress deselected in the meantime, leads to the error
				// message and leaves the list as it is.
				if (result.isSuccess() && Engine.selectedFortress != null) {
					Engine.selectedFortress.removeDonation(donationId);
					FortressDonationsArrayAdapter adapter = new FortressDonationsArrayAdapter(
							activity,
							activity.context,
							Engine.selectedFortress.getDonations().toArray(new FortressDonation[Engine.selectedFortress.getDonations().size()]));
					// The list's donations are copied into a new array and adapter because the old
					// adapter still holds an array that includes the cancelled donation.
					activity.donationList.setAdapter(adapter);
					activity.infoBar.showInfo(Localization.localizedStringForId("fortress.canceldonation.success"));
				} else {
					activity.infoBar.showInfo(Localization.localizedStringForId("fortress.canceldonation.error"));
				}
			}
		}
	}

	/**
	 * getView ignores convertView and inflates a new row on each call, so every redraw from the
	 * timer rebuilds the visible rows from the donations' current values.
	 */
	static class FortressDonationsArrayAdapter extends ArrayAdapter<FortressDonation> {
		private final Context context;
		private final FortressDonation[] values;
		private final FortressUpgradesActivity activity;

		FortressDonationsArrayAdapter(FortressUpgradesActivity activity, Context context, FortressDonation[] values) {
			super(context, R.layout.fortress_options_row, values);
			this.activity = activity;
			this.context = context;
			this.values = values;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View rowView = inflater.inflate(R.layout.fortress_donations_row, parent, false);
			final FortressDonation donation = values[position];

			TextView amountLabel = (TextView) rowView.findViewById(R.id.resourceAmount);
			amountLabel.setText(String.format(Locale.getDefault(), "%,d", donation.getAmount()));

			ImageView image = (ImageView) rowView.findViewById(R.id.resourceImage);
			image.setImageDrawable(context.getResources().getDrawable(donation.getResourceImage()));

			TextView nameLabel = (TextView) rowView.findViewById(R.id.avatarName);
			nameLabel.setText(donation.getAvatarName());

			ImageView deleteButton = (ImageView) rowView.findViewById(R.id.cancelButton);
			// The listener captures this row's donation, so tapping the cancel icon cancels
			// exactly that donation's id.
			deleteButton.setOnClickListener(view -> activity.cancelResourceDonation(donation.getId()));

			TextView progressLabel = (TextView) rowView.findViewById(R.id.donationProgressLabel);
			progressLabel.setText(donation.getProgressLeftText());

			ProgressBar progressBar = (ProgressBar) rowView.findViewById(R.id.donationProgressBar);
			progressBar.setMax(donation.getTotalProgress());
			// The bar shows the work already done: with a total of 3600 and 900 left, it stands at
			// 2700 of 3600, three quarters full.
			progressBar.setProgress(donation.getTotalProgress() - donation.getProgressLeft());

			return rowView;
		}
	}

	/**
	 * Each call starts its own task, so two quick taps on the same row send two cancel requests.
	 */
	private void cancelResourceDonation(int donationId) {
		new CancelResourceDonationTask(this, donationId).execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		setupViews();
	}

	/**
	 * Created while the activity is constructed on the main thread, so it posts to the UI thread's
	 * looper; timer ticks reach the views through it.
	 */
	private final Handler myHandler = new Handler();
	private final Runnable myRunnable = new Runnable() {

		@Override
		public void run() {
			// invalidateViews makes the list call getView again for visible rows, which reads the
			// latest progress text and bar values.
			donationList.invalidateViews();
		}
	};

	private void updateDonationsCountdown() {
		myHandler.post(myRunnable);
	}

	/**
	 * Posts the same list redraw as the donation tick does.
	 */
	protected void updateSiegeCountdownTimer() {
		myHandler.post(myRunnable);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Stops the once-a-second ticks so they no longer post redraws for a destroyed activity.
		if (countdownTimer != null) {
			countdownTimer.cancel();
		}
	}
}
