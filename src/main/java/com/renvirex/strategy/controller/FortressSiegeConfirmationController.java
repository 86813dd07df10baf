/*
 * Shows an overlay inside an activity that asks whether to start a siege on one fortress.
 * confirmSiege adds the overlay to the activity's mainLayout and shows a cancelable progress
 * dialog; LoadSiegeDataTask then fetches the siege counts and shows either the siege button or a
 * not-possible notice. Pressing the siege button starts StartSiegeTask and removes the overlay;
 * its result either shows a server error dialog or broadcasts SIEGE_STARTED_EVENT with the
 * resulting fortress as JSON. The tasks, the buttons and a local "reinitialize" receiver all share
 * the controller's view, progressDialog and siegeSent flag, and the host activity must contain a
 * ViewGroup with id mainLayout.
 */
package com.renvirex.strategy.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renvirex.strategy.Engine;
import com.renvirex.strategy.Localization;
import com.renvirex.strategy.R;
import com.renvirex.strategy.model.SiegeInfo;
import com.renvirex.strategy.model.StartSiegeError;
import com.renvirex.strategy.model.worldmap.Fortress;
import com.renvirex.strategy.webservice.request.GetSiegeInfo;
import com.renvirex.strategy.webservice.request.StartSiege;

import java.lang.ref.WeakReference;

public class FortressSiegeConfirmationController {
	private final Fortress fortress;
	/**
	 * Hosts the overlay, the progress dialog and the error dialog; the one-argument constructor
	 * uses Engine.mainActivity.
	 */
	private final Activity activity;

	/**
	 * Action of the local broadcast sent after a successful start; its "fortress" extra holds the
	 * resulting fortress as Gson JSON.
	 */
	public static final String SIEGE_STARTED_EVENT = "siege-started-event";

	/**
	 * Null before createView and after removeView; the load task checks it to tell whether the
	 * overlay is still shown.
	 */
	private View view;
	private ProgressDialog progressDialog;
	private LoadSiegeDataTask requestDataTask;
	private BroadcastReceiver broadcastReceiver;
	/**
	 * Set before StartSiegeTask starts; while it is true, removeView leaves the receiver
	 * registered and StartSiegeTask unregisters it after handling the answer.
	 */
	private boolean siegeSent;

	public FortressSiegeConfirmationController(Fortress fortress) {
		this.fortress = fortress;
		activity = Engine.mainActivity;

		registerForReinitialzeNotification();
	}

	public FortressSiegeConfirmationController(Fortress fortress, Activity context) {
		this.fortress = fortress;
		activity = context;

		registerForReinitialzeNotification();
	}

	/**
	 * Any local "reinitialize" broadcast removes the overlay. A new receiver is registered with
	 * each construction and unregistered when the overlay is removed, or, once a siege is sent,
	 * when its answer has been handled: the tasks hold this controller only weakly.
	 */
	private void registerForReinitialzeNotification() {
		broadcastReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				removeView();
			}
		};

		LocalBroadcastManager.getInstance(Engine.application).registerReceiver(broadcastReceiver, new IntentFilter("reinitialize"));
	}

	/**
	 * The overlay and loading dialog are created first, so progressDialog is already set when the
	 * load task's onPostExecute dismisses it.
	 */
	public void confirmSiege() {
		showConfirmationView();
		loadSiegeData();
	}

	private static class LoadSiegeDataTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Filled by GetSiegeInfo on the background thread and read on the main thread in
		 * onPostExecute.
		 */
		final SiegeInfo siegeInfo;
		private final WeakReference<FortressSiegeConfirmationController> controllerWeakReference;

		LoadSiegeDataTask(FortressSiegeConfirmationController controller) {
			super();

			this.siegeInfo = new SiegeInfo();
			this.controllerWeakReference = new WeakReference<>(controller);
		}

		@Override
		protected Void doInBackground(Void... voids) {
			GetSiegeInfo request = new GetSiegeInfo(this.siegeInfo);
			request.execute();

			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);

			// A cancelled AsyncTask calls onCancelled instead of this method, so backing out of
			// the loading dialog skips filling the view. A view removed meanwhile, as by a
			// reinitialize broadcast, is not filled either.
			FortressSiegeConfirmationController controller = controllerWeakReference.get();
			if (controller != null) {
				if (controller.view != null) {
					controller.showSiegeInfoInView(this.siegeInfo);
				}
				// The loading dialog is dismissed even when the view has already been removed.
				controller.progressDialog.dismiss();
			}
		}
	}

	private void showConfirmationView() {
		createView();
		setLocalizedTexts();
		setupButtonClickHandlers();
		showView();
		showLoadingIndicator();
	}

	private void createView() {
		final LayoutInflater layoutInflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (layoutInflater != null) {
			view = layoutInflater.inflate(R.layout.fortress_siege_confirmation, null);
			// Making the overlay clickable keeps taps from reaching the views underneath, and a
			// tap on its background closes it.
			view.setClickable(true);
			view.setOnClickListener(v -> removeView());
		}
	}

	/**
	 * Each listed view holds a localization key as its layout text, which is replaced by the
	 * localized string.
	 */
	private void setLocalizedTexts() {
		setLocalizedTextForTextView(R.id.fortressSiegeConfirmationMessage);
		setLocalizedTextForTextView(R.id.fortressSiegeConfirmationNotice);
		setLocalizedTextForTextView(R.id.fortressSiegeConfirmationCountLabel);
		setLocalizedTextForTextView(R.id.fortressSiegeConfirmationCountAmount);
		setLocalizedTextForTextView(R.id.fortressSiegeConfirmationSiegeNotPossible);

		setLocalizedTextForButton(R.id.fortressSiegeConfirmationSiegeButton);
		setLocalizedTextForButton(R.id.fortressSiegeConfirmationCancelButton);
	}

	private void setLocalizedTextForTextView(int viewId) {
		TextView textView = view.findViewById(viewId);
		if (textView != null) {
			final String localizedText = Localization.localizedStringForId(textView.getText().toString());
			textView.setText(localizedText);
		}
	}

	private void setLocalizedTextForButton(int viewId) {
		Button button = view.findViewById(viewId);
		if (button != null) {
			final String localizedText = Localization.localizedStringForId(button.getText().toString());
			button.setText(localizedText);
		}
	}

	private void setupButtonClickHandlers() {
		Button cancelButton = view.findViewById(R.id.fortressSiegeConfirmationCancelButton);
		if (cancelButton != null) {
			cancelButton.setOnClickListener(v -> removeView());
		}

		Button saveButton = view.findViewById(R.id.fortressSiegeConfirmationSiegeButton);
		if (saveButton != null) {
			// The request starts before removeView, so siegeSent is already true there and the
			// receiver stays registered for the answer.
			saveButton.setOnClickListener(v -> {
				sendStartSiegeToServer();
				removeView();
			});
		}
	}

	private void showView() {
		if (view != null) {
			final ViewGroup mainLayout = activity.findViewById(R.id.mainLayout);
			mainLayout.addView(view);
		}
	}

	/**
	 * Can be reached from the cancel button, a background tap, the siege button, a cancelled
	 * loading dialog or the reinitialize broadcast; the null check makes removing the view a no-op
	 * after the first call.
	 */
	private void removeView() {
		if (view != null) {
			final ViewGroup mainLayout = activity.findViewById(R.id.mainLayout);
			mainLayout.removeView(view);
			view = null;
		}
		if (!siegeSent) {
			LocalBroadcastManager.getInstance(Engine.application).unregisterReceiver(broadcastReceiver);
		}
	}

	private void loadSiegeData() {
		// Kept in a field so the progress dialog's cancel listener can cancel it.
		requestDataTask = new LoadSiegeDataTask(this);
		requestDataTask.execute();
	}

	private void showLoadingIndicator() {
		progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage(Localization.localizedStringForId("system.loading"));
		progressDialog.setCancelable(true);
		// Cancelling the loading dialog, for example with the back key, removes the overlay and
		// cancels the load task, interrupting its thread.
		progressDialog.setOnCancelListener(dialogInterface -> { removeView(); if (requestDataTask != null) requestDataTask.cancel(true); });
		progressDialog.show();
	}

	private void showSiegeInfoInView(SiegeInfo siegeInfo) {
		showSiegeCountLabel();
		showSiegeCountAmount(siegeInfo);

		// The siege button appears only when at least one siege remains; with 0 remaining the
		// not-possible notice is shown instead.
		if (siegeInfo.getRemainingSiegesCount() > 0) {
			showSiegeButton();
		} else {
			showSiegeNotPossible();
		}
	}

	private void showSiegeCountLabel() {
		TextView textView = view.findViewById(R.id.fortressSiegeConfirmationCountLabel);
		if (textView != null) {
			textView.setVisibility(View.VISIBLE);
		}
	}

	private void showSiegeCountAmount(SiegeInfo siegeInfo) {
		TextView textView = view.findViewById(R.id.fortressSiegeConfirmationCountAmount);
		if (textView != null) {
			// Shows active over total, where total is active plus remaining; for example, 2 active
			// and 1 remaining give "2/3".
			textView.setText(String.format("%d/%d", siegeInfo.getActiveSiegesCount(), siegeInfo.getActiveSiegesCount() + siegeInfo.getRemainingSiegesCount()));
			textView.setVisibility(View.VISIBLE);
		}
	}

	private void showSiegeButton() {
		Button saveButton = view.findViewById(R.id.fortressSiegeConfirmationSiegeButton);
		if (saveButton != null) {
			saveButton.setVisibility(View.VISIBLE);
		}
	}

	private void showSiegeNotPossible() {
		TextView textView = view.findViewById(R.id.fortressSiegeConfirmationSiegeNotPossible);
		if (textView != null) {
			textView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Carries the request's error state and resulting fortress from the background thread to
	 * onPostExecute.
	 */
	private static class StartSiegeTask extends AsyncTask<Void, Void, Void>  {
		private final StartSiegeError startSiegeError;
		private final WeakReference<FortressSiegeConfirmationController> controllerWeakReference;
		private Fortress resultingFortress;

		StartSiegeTask(FortressSiegeConfirmationController controller) {
			super();

			this.startSiegeError = new StartSiegeError();
			this.controllerWeakReference = new WeakReference<>(controller);
		}

		@Override
		protected Void doInBackground(Void... voids) {
			FortressSiegeConfirmationController controller = controllerWeakReference.get();
			if (controller != null) {
				final StartSiege siegeStartRequest = new StartSiege(controller.fortress, this.startSiegeError);
				siegeStartRequest.execute();
				resultingFortress = siegeStartRequest.getResultingFortress();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);

			FortressSiegeConfirmationController controller = controllerWeakReference.get();
			if (controller != null) {
				// Exactly one outcome is shown: the error dialog when the request reported an
				// error, otherwise the success broadcast.
				if (startSiegeError.hasError()) {
					controller.showErrorMessage(this.startSiegeError);
				} else {
					controller.broadcastStartSiegeEvent(resultingFortress);
				}
				// Unregistered here because removeView skipped it once siegeSent was set.
				LocalBroadcastManager.getInstance(Engine.application).unregisterReceiver(controller.broadcastReceiver);
			}
		}
	}

	private void sendStartSiegeToServer() {
		siegeSent = true;
		new StartSiegeTask(this).execute();
	}

	private void showErrorMessage(StartSiegeError startSiegeError) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// The server error is localized for the message; the dialog cannot be dismissed by back or
		// an outside tap, only by its OK button, which has no listener and simply closes it.
		builder.setMessage(Localization.localizedServerError(startSiegeError.getError())).setTitle(Localization.localizedStringForId("error.title")).setCancelable(false)
			   .setPositiveButton("OK", null);

		final AlertDialog alert = builder.create();
		alert.show();
	}

	private void broadcastStartSiegeEvent(Fortress fortress)
	{
		Intent intent = new Intent(SIEGE_STARTED_EVENT);
		// Serialized with Engine's Gson so receivers can rebuild the Fortress from the string
		// extra.
		intent.putExtra("fortress", Engine.getGson().toJson(fortress));
		LocalBroadcastManager.getInstance(Engine.application).sendBroadcast(intent);
	}
}
