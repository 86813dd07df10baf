/*
 * Links the player's game account to a Google account from the settings screen, and keeps the
 * on/off state both in a checkbox preference and in default shared preferences. Turning the
 * setting on picks an account: a single account is used directly, several go to the settings
 * screen's picker, and none turns the setting back off. A background task then gets a Google ID
 * token for that account and asks the backend for the link status. That status decides whether the
 * setting is switched on or off, the account is linked at once, or two confirmation dialogs come
 * first. A link confirmed through both dialogs counts as an account change, which sends the app
 * back through LoadingActivity. Both tasks hold the controller weakly.
 */
package com.renvirex.strategy.controller;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;

import com.renvirex.strategy.Engine;
import com.renvirex.strategy.Localization;
import com.renvirex.strategy.model.DoGoogleSyncResult;
import com.renvirex.strategy.model.GetGoogleSyncStatusResult;
import com.renvirex.strategy.webservice.request.DoGoogleSync;
import com.renvirex.strategy.webservice.request.GetGoogleSyncStatus;
import com.google.android.gms.auth.GoogleAuthUtil;

import java.lang.ref.WeakReference;

class GoogleAccountSyncController {
	static class SyncGoogleAccountWithBackendTask extends AsyncTask<String, Void, Void> {
		private final WeakReference<GoogleAccountSyncController> controller;
		private final DoGoogleSyncResult result;
		/**
		 * True only for a link confirmed in the second dialog, where a successful link restarts
		 * loading instead of just leaving the setting on.
		 */
		private boolean isAccountChange = false;

		SyncGoogleAccountWithBackendTask(GoogleAccountSyncController controller, DoGoogleSyncResult result, boolean isAccountChange) {
			super();
			this.controller = new WeakReference<GoogleAccountSyncController>(controller);
			this.result = result;
			this.isAccountChange = isAccountChange;
		}

		@Override
		protected Void doInBackground(String... accountName) {
			String token;
			try {
				// The token request and backend call run together in one try block. Any failure is
				// swallowed and leaves result as the request left it.
				token = GoogleAuthUtil.getToken(controller.get().context, accountName[0], GOOGLE_WEBSERVICE_ID);
				new DoGoogleSync(token, result).execute();
			} catch (Exception e) {
				// Do nothing
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void param) {
			GoogleAccountSyncController controller = this.controller.get();
			if (controller != null) {
				// A false status switches the setting off. A true status without an account change
				// leaves the checkbox as the user set it.
				if (result.getStatus()) {
					if (isAccountChange) {
						// Starts LoadingActivity with no history or animation, then reloads the
						// main web view and closes the settings screen, so the game reloads for
						// the newly linked account.
						Intent loadingIntent = new Intent(controller.context, LoadingActivity.class);
						loadingIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NO_ANIMATION);
						controller.context.startActivity(loadingIntent);
						Engine.mainActivity.reloadWebView();
						controller.context.finish();
					}
				} else {
					controller.setGoogleSyncStatus(false);
				}
			}
			super.onPostExecute(param);
		}
	}

	static class ReadGoogleSyncStatusFromBackendTask extends AsyncTask<String, Void, String> {
		private final WeakReference<GoogleAccountSyncController> controller;
		private final GetGoogleSyncStatusResult result;

		ReadGoogleSyncStatusFromBackendTask(GoogleAccountSyncController controller, GetGoogleSyncStatusResult result) {
			super();
			this.controller = new WeakReference<GoogleAccountSyncController>(controller);
			this.result = result;
		}

		@Override
		protected String doInBackground(String... accountName) {
			String token;
			try {
				token = GoogleAuthUtil.getToken(controller.get().context, accountName[0], GOOGLE_WEBSERVICE_ID);
				new GetGoogleSyncStatus(token, result).execute();
			} catch (Exception e) {
				// Do nothing
			}
			// The account name is returned so onPostExecute can pass it on to the first dialog or
			// to a direct link.
			return accountName[0];
		}

		@Override
		protected void onPostExecute(String param) {
			GoogleAccountSyncController controller = this.controller.get();
			if (controller != null) {
				// -1 turns the setting off, 1 turns it on, 2 asks the user before linking, and 0
				// links at once without an account change. Any other value, such as the unknown
				// status of a failed token or request, turns the setting off as well.
				switch (result.getStatus()) {
					case -1:
						controller.setGoogleSyncStatus(false);
						break;
					case 1:
						controller.setGoogleSyncStatus(true);
						break;
					case 2:
						controller.showFirstSyncQuestion(param);
						break;
					case 0:
						controller.syncWithGoogleAccount(param, false);
						break;
					default:
						controller.setGoogleSyncStatus(false);
						break;
				}
			}
			super.onPostExecute(param);
		}
	}

	private static final String SETTING_KEY_ENABLED = "strategy_googlesync_enabled";
	/**
	 * Set by settingChanged and null before that, so setGoogleSyncStatus then only saves the value
	 * without touching a checkbox.
	 */
	private CheckBoxPreference preference;
	private final SettingsActivity context;
	private String[] googleAccounts;
	/**
	 * Passed as the scope to GoogleAuthUtil.getToken; the "audience:server:client_id:" form asks
	 * for an ID token meant for that backend client.
	 */
	private static final String GOOGLE_WEBSERVICE_ID = "audience:server:client_id:YOUR_CLIENT_ID.apps.googleusercontent.com";

	public GoogleAccountSyncController(SettingsActivity context) {
		super();
		this.context = context;
		// The account names are read once here, so accounts added later are only seen by a new
		// controller.
		getGoogleAccountNames();
	}

	private void getGoogleAccountNames() {
		AccountManager accountManager = AccountManager.get(context);
		Account[] accounts = accountManager.getAccountsByType("com.google");
		googleAccounts = new String[accounts.length];
		for (int i = 0; i < googleAccounts.length; i++) {
			googleAccounts[i] = accounts[i].name;
		}
	}

	public void settingChanged(boolean newValue, CheckBoxPreference preference) {
		// The preference is kept so later async results can set its checked state to match what
		// the backend reports.
		this.preference = preference;
		if (newValue) {
			activateGoogleSyncSelectAccount();
		} else {
			deactiveGoogleSync();
		}
	}

	private void activateGoogleSyncSelectAccount() {
		// One Google account is used without asking, several go to the picker on the settings
		// screen, and zero switches the setting back off.
		if (googleAccounts.length == 1) {
			readGoogleSyncStatusWithAccount(googleAccounts[0]);
		} else if (googleAccounts.length > 1) {
			context.showAccountPicker();
		} else {
			setGoogleSyncStatus(false);
		}
	}

	public void readGoogleSyncStatusWithAccount(String accountName) {
		new ReadGoogleSyncStatusFromBackendTask(this, new GetGoogleSyncStatusResult()).execute(accountName);
	}

	private void syncWithGoogleAccount(String accountName, boolean isAccountChange) {
		new SyncGoogleAccountWithBackendTask(this, new DoGoogleSyncResult(), isAccountChange).execute(accountName);
	}

	private void deactiveGoogleSync() {
		setGoogleSyncStatus(false);
	}

	/**
	 * Updates the checkbox when one is known and saves the value in every case, so the stored flag
	 * always follows the last result.
	 */
	public void setGoogleSyncStatus(boolean activated)
	{
		if (preference != null) {
			preference.setChecked(activated);
		}

		saveActivatedSetting(activated);
	}

	private void saveActivatedSetting(boolean activated) {
		// apply writes in the background, so the call does not wait for storage.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(SETTING_KEY_ENABLED, activated).apply();
	}

	/**
	 * Returns false when the value has never been saved.
	 */
	public boolean readActivatedSetting() {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(SETTING_KEY_ENABLED, false);
	}

	/**
	 * The dialog cannot be dismissed with back. "Yes" moves on to the second question, and "No"
	 * switches the setting off.
	 */
	private void showFirstSyncQuestion(final String accountName) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(Localization.localizedStringForId("settings.googlesync.title"));
		builder.setMessage(Localization.localizedStringForId("settings.googlesync.existingaccount.question"))
				.setCancelable(false)
				.setPositiveButton(Localization.localizedStringForId("settings.googlesync.existingaccount.question.yes"), (dialogInterface, i) -> showSecondSyncQuestion(accountName))
				.setNegativeButton(Localization.localizedStringForId("settings.googlesync.existingaccount.question.no"), (dialog, id) -> {
					dialog.cancel();
					setGoogleSyncStatus(false);
				});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	private void showSecondSyncQuestion(final String accountName)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(Localization.localizedStringForId("settings.googlesync.title"));
		builder.setMessage(Localization.localizedStringForId("settings.googlesync.existingaccount.securityquestion"))
				.setCancelable(false)
				.setPositiveButton(Localization.localizedStringForId("settings.googlesync.existingaccount.securitycontinue"), (dialogInterface, i) -> {
					// Linking from here passes isAccountChange true, so success reloads the game
					// and closes the settings screen.
					syncWithGoogleAccount(accountName, true);
				})
				.setNegativeButton(Localization.localizedStringForId("settings.googlesync.existingaccount.securitycancel"), (dialog, id) -> {
					dialog.cancel();
					setGoogleSyncStatus(false);
				});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
}
