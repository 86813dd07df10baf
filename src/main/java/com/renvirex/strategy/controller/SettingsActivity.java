/*
 * Shows the game's settings screen from a preference XML, localizes its titles, dialog titles,
 * summaries and list entries through Localization, and reacts to each change of a stored
 * preference. Troop movement and quality choices are stored locally and shown only in their
 * summaries, and a troop movement change also triggers a new retrieval on the main activity's
 * world map updates. Notification intervals are fetched from the server by
 * RetrieveNotificationSettingsTask into the shared notificationSettings object and turned into
 * list choices once it returns. After a user edit, SaveNotificationSettingsTask sends them back.
 * The Google sync checkbox is handed to GoogleAccountSyncController, and an account chosen through
 * showAccountPicker reaches it again in onActivityResult.
 */
package com.renvirex.strategy.controller;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.DialogPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.Toast;

import com.renvirex.strategy.Engine;
import com.renvirex.strategy.Localization;
import com.renvirex.strategy.R;
import com.renvirex.strategy.TimeFormatter;
import com.renvirex.strategy.model.NotificationSettings;
import com.renvirex.strategy.webservice.request.GetUserSettings;
import com.renvirex.strategy.webservice.request.UpdateUserSettings;
import com.google.android.gms.common.AccountPicker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Keys of the four notification interval lists; each stores the chosen interval in seconds as
	 * a decimal string, and isNotificationsSetting routes a change of any of the four to one
	 * common save.
	 */
	private static final String SETTING_KEY_PERSONAL = "preferenceNotificationsPlayer";
	private static final String SETTING_KEY_ALLIANCE = "preferenceNotificationsAlliance";
	private static final String SETTING_KEY_PROGRESS = "preferenceNotificationsProgress";
	private static final String SETTING_KEY_COMBAT   = "preferenceNotificationsCombat";
	
	/**
	 * key to check if google account should be synced 
	 */
	private static final String SETTING_KEY_GOOGLESYNC = "preferenceGoogleSync";

	public static final String SETTING_KEY_TROOPMOVEMENTS_COUNT = "preferenceTroopMovementsCount";

	/**
	 * key to access the quality mode
	 */
	public static final String SETTING_KEY_QUALITY_MODE = "preferenceQualityMode";

	/**
	 * Shared between the UI thread and a background thread: GetUserSettings fills it inside
	 * RetrieveNotificationSettingsTask, setValuesForNotificationPreference reads its ranges and
	 * intervals, and saveNotificationSettings overwrites its four intervals before sending it.
	 */
	private final NotificationSettings notificationSettings = new NotificationSettings();

	private GoogleAccountSyncController googleSync;
	/**
	 * True between onResume and onPause; onPostExecute reads it to decide whether to register the
	 * change listener again after applying the server's values.
	 */
	private boolean resumed;
	/**
	 * Tags the account picker's result so onActivityResult can tell it apart; results with any
	 * other request code go to the superclass.
	 */
	private static final int REQUEST_CODE_PICK_ACCOUNT = 1717;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before every findPreference lookup below, or those lookups find nothing and
		// the null checks skip the localization and display steps.
		addPreferencesFromResource(R.xml.preferences);
		googleSync = new GoogleAccountSyncController(this);

		// Runs before the values are shown, so the summaries, which are copied from the list
		// entries, already carry the localized text.
		setLocalizedTexts();
		retrieveAndShowCurrentSettings();

		Preference buttonPreference = getPreferenceManager().findPreference("closeButton");
		if (buttonPreference != null) {
			// Returning false lets the preference's normal click handling continue after
			// onBackPressed has closed the screen.
			buttonPreference.setOnPreferenceClickListener(preference -> {
                onBackPressed();
                return false;
            });
		}
	}

	@Override
	protected void onResume() {
		// Set up a listener for key changes
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		resumed = true;
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Unregister the key change listener
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		// Cleared so that a settings retrieval finishing while paused leaves the listener
		// unregistered.
		resumed = false;
		super.onPause();
	}

	private void setLocalizedTexts() {
		setLocalizedTitleForPreference("preferenceTroopMovements");
		setLocalizedTitleForPreference("preferenceTroopMovementsCount");
		setLocalizedDialogTitleForPreference("preferenceTroopMovementsCount");
		setLocalizedSummaryForPreference("preferenceTroopMovementsExplanation");

		setLocalizedTitleForPreference("preferenceNotifications");
		setLocalizedTitleForPreference(SETTING_KEY_PERSONAL);
		setLocalizedDialogTitleForPreference(SETTING_KEY_PERSONAL);
		setLocalizedTitleForPreference(SETTING_KEY_ALLIANCE);
		setLocalizedDialogTitleForPreference(SETTING_KEY_ALLIANCE);
		setLocalizedTitleForPreference(SETTING_KEY_PROGRESS);
		setLocalizedDialogTitleForPreference(SETTING_KEY_PROGRESS);
		setLocalizedTitleForPreference(SETTING_KEY_COMBAT);
		setLocalizedDialogTitleForPreference(SETTING_KEY_COMBAT);
		setLocalizedSummaryForPreference("preferenceNotificationsExplanation");

		setLocalizedTitleForPreference("preferenceGoogleAccount");
		setLocalizedTitleForPreference(SETTING_KEY_GOOGLESYNC);
		setLocalizedSummaryForPreference("preferenceGooglesyncExplanation");

		setLocalizedTitleForPreference("preferenceQuality");
		setLocalizedTitleForPreference(SETTING_KEY_QUALITY_MODE);
		setLocalizedDialogTitleForPreference(SETTING_KEY_QUALITY_MODE);
		setLocalizedSummaryForPreference("preferenceQualityExplanation");

		setLocalizedTitleForPreference("closeButton");
	}

	private void setLocalizedTitleForPreference(final String key) {
		setLocalizedTitleForPreference(getPreferenceManager().findPreference(key));
	}

	/**
	 * The current title is the Localization id, so each preference is meant to be localized once:
	 * a second call would pass the already translated text as the id.
	 */
	private void setLocalizedTitleForPreference(final Preference setting) {
		if (setting != null) {
			setting.setTitle(Localization.localizedStringForId(setting.getTitle().toString()));
		}
	}

	private void setLocalizedDialogTitleForPreference(final String key) {
		// The key must name a DialogPreference, such as a ListPreference, or the cast throws; a
		// key absent from the screen gives null, which is skipped.
		setLocalizedDialogTitleForDialogPreference((DialogPreference)getPreferenceManager().findPreference(key));
	}

	private void setLocalizedDialogTitleForDialogPreference(final DialogPreference setting) {
		if (setting != null) {
			setting.setDialogTitle(Localization.localizedStringForId(setting.getDialogTitle().toString()));
		}
	}

	private void setLocalizedSummaryForPreference(final String key) {
		setLocalizedSummaryForPreference(getPreferenceManager().findPreference(key));
	}

	private void setLocalizedSummaryForPreference(final Preference setting) {
		if (setting != null) {
			setting.setSummary(Localization.localizedStringForId(setting.getSummary().toString()));
		}
	}

	/**
	 * Troop movement and quality show their values at once from local storage, while the
	 * notification lists wait for the server's values, which arrive in
	 * RetrieveNotificationSettingsTask.onPostExecute.
	 */
	private void retrieveAndShowCurrentSettings() {
		showTroopMovementSettings();
		showQualitySettings();
		new RetrieveNotificationSettingsTask(SettingsActivity.this).execute();
	}

	private void showTroopMovementSettings() {
		final ListPreference troopMovementPreference = (ListPreference)getPreferenceManager()
				.findPreference(SETTING_KEY_TROOPMOVEMENTS_COUNT);
		setValuesForTroopMovementPreference(troopMovementPreference);
		showCurrentValueForTroopMovementPreference(troopMovementPreference);
	}

	/**
	 * Writes each localized entry back into the array that getEntries returns, in place; the entry
	 * values, which are what gets stored, stay unchanged.
	 */
	private void setValuesForTroopMovementPreference(ListPreference troopMovementPreference) {
		if (troopMovementPreference == null) {return;}

		troopMovementPreference.getEntryValues();
		CharSequence[] entries = troopMovementPreference.getEntries();

		for (int i = 0; i < entries.length; i++) {
			entries[i] = Localization.localizedStringForId(entries[i].toString());
		}
	}

	private void showCurrentValueForTroopMovementPreference(ListPreference troopMovementPreference) {
		if (troopMovementPreference == null) {return;}

		// Finds the stored value's position among the entry values and shows the entry at that
		// same position, e.g. a stored value equal to the second entry value shows the second,
		// localized, entry as summary.
		int valueIndex = troopMovementPreference.findIndexOfValue(troopMovementPreference.getValue());
		troopMovementPreference.setSummary(troopMovementPreference.getEntries()[valueIndex].toString());
	}

	private void showCurrentSettings() {
		setRangesInSettings();
	}

	private void setRangesInSettings() {
		final ListPreference personal = (ListPreference)getPreferenceManager().findPreference(SETTING_KEY_PERSONAL);
		setValuesForNotificationPreference(personal, notificationSettings.getPersonal());

		final ListPreference alliance = (ListPreference)getPreferenceManager().findPreference(SETTING_KEY_ALLIANCE);
		setValuesForNotificationPreference(alliance, notificationSettings.getAlliance());

		final ListPreference progress = (ListPreference)getPreferenceManager().findPreference(SETTING_KEY_PROGRESS);
		setValuesForNotificationPreference(progress, notificationSettings.getProgress());

		final ListPreference combat = (ListPreference)getPreferenceManager().findPreference(SETTING_KEY_COMBAT);
		setValuesForNotificationPreference(combat, notificationSettings.getCombat());
	}

	/**
	 * Rebuilds one list from notificationSettings.getRanges(), in their order: each interval in
	 * seconds becomes a localized label as entry and its decimal string as value, and the matching
	 * interval becomes the selected value.
	 */
	private void setValuesForNotificationPreference(final ListPreference notificationPreference, final int currentIntervalInSeconds) {
		if (notificationPreference == null) {return;}

		final ArrayList<CharSequence> entries = new ArrayList<>();
		final ArrayList<CharSequence> entryValues = new ArrayList<>();

		// Example: with ranges 0 and 3600 and a current interval of 3600, the entries are the
		// never text and the text for 3600 seconds, the values are "0" and "3600", and "3600" is
		// selected.
		for (Integer intervalInSeconds : notificationSettings.getRanges()) {
			entries.add(humanReadableForValue(intervalInSeconds));
			final String intervalAsString = intervalInSeconds.toString();
			entryValues.add(intervalAsString);

			// When no range equals the current interval, the list keeps its earlier stored value,
			// while the summary below still shows the current interval.
			if (intervalInSeconds == currentIntervalInSeconds) {
				// The server's values are applied without the change listener (see
				// RetrieveNotificationSettingsTask), so only a user's change is saved.
				notificationPreference.setValue(intervalAsString);
			}
		}

		notificationPreference.setEntries(charSequenceArrayForArrayList(entries));
		notificationPreference.setEntryValues(charSequenceArrayForArrayList(entryValues));
		// Enabled only now (preferences.xml starts it disabled): before, it had no entries to
		// offer, and a choice would have met GetUserSettings filling notificationSettings on its
		// thread.
		notificationPreference.setEnabled(true);

		final String unlocalizedNever = "settings.notification.never";
		final String localizedNever = Localization.localizedStringForId(unlocalizedNever);
		// Zero or a negative interval shows the never text; any positive interval is formatted,
		// even one that is not among the ranges.
		notificationPreference.setSummary(currentIntervalInSeconds > 0 ? humanReadableForValue(currentIntervalInSeconds) : localizedNever);
	}

	/**
	 * Returns the never text for 0. Otherwise the %interval% placeholder in the localized template
	 * becomes %s and is filled with TimeFormatter's text for the seconds; a template such as
	 * "every %interval%" therefore reads "every" followed by that text.
	 */
	private String humanReadableForValue(final int intervalInSeconds) {
		if (intervalInSeconds == 0) {
			return Localization.localizedStringForId("settings.notification.never");
		}

		final String unlocalizedInterval = "settings.notification.interval";
		final String localizedInterval = Localization.localizedStringForId(unlocalizedInterval);
		final String parsableInterval = localizedInterval.replace("%interval%", "%s");
		return String.format(parsableInterval, TimeFormatter.humanReadableForSeconds(intervalInSeconds));
	}

	/**
	 * Copies the items in list order; an empty list gives an empty array.
	 */
	private CharSequence[] charSequenceArrayForArrayList(ArrayList<CharSequence> list) {
		final CharSequence[] charSequenceArray = new CharSequence[list.size()];
		for (int i = 0; i < charSequenceArray.length; i++) {
			charSequenceArray[i] = list.get(i);
		}
		return charSequenceArray;
	}

	private void showQualitySettings() {
		ListPreference qualitySetting = (ListPreference)getPreferenceManager().findPreference(SETTING_KEY_QUALITY_MODE);
		setValuesForQualityPreference(qualitySetting);
		showCurrentValueForQualityPreference(qualitySetting);
	}

	/**
	 * Localizes the quality entries in place, as for troop movements; the stored entry values stay
	 * unchanged.
	 */
	private void setValuesForQualityPreference(ListPreference qualitySetting) {
		if (qualitySetting == null) {return;}
		qualitySetting.getEntryValues();
		CharSequence[] entries = qualitySetting.getEntries();
		for (int i = 0; i < entries.length; i++) {
			entries[i] = Localization.localizedStringForId(entries[i].toString());
		}
	}

	private void showCurrentValueForQualityPreference(ListPreference qualitySetting) {
		if (qualitySetting == null) {return;}
		int valueIndex = qualitySetting.findIndexOfValue(qualitySetting.getValue());
		qualitySetting.setSummary(qualitySetting.getEntries()[valueIndex].toString());
	}

	/**
	 * Runs for each key written to this screen's shared preferences while the listener is
	 * registered; keys outside the four groups are ignored.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if (isTroopMovementSetting(key)) {
			/* always retrieve and show the troop movements for the updated setting directly */
			Engine.mainActivity.getWorldmapUpdates().retrieveTroopMovements();
			// The entries were localized in onCreate, so only the summary follows the new value.
			showCurrentValueForTroopMovementPreference((ListPreference)getPreferenceManager().findPreference(key));
		}
		else if (isNotificationsSetting(key)) {
			// Saves first, then rebuilds all four lists and summaries from the intervals just
			// written into notificationSettings.
			saveNotificationSettings();
			showCurrentSettings();
		}
		else if (isGoogleAccountSetting(key)) {
			final CheckBoxPreference syncCheckBox = (CheckBoxPreference) getPreferenceManager().findPreference(key);
			final boolean currentValue = syncCheckBox.isChecked();
			// The controller gets the checkbox itself along with its new checked state.
			googleSync.settingChanged(currentValue, syncCheckBox);
		}
		else if (isQualitySetting(key)) {
			showCurrentValueForQualityPreference((ListPreference)getPreferenceManager().findPreference(key));
		}
	}

	private boolean isTroopMovementSetting(String key) {
		return key.equals(SETTING_KEY_TROOPMOVEMENTS_COUNT);
	}

	private boolean isNotificationsSetting(String key) {
		return
				key.equals(SETTING_KEY_PERSONAL) ||
				key.equals(SETTING_KEY_ALLIANCE) ||
				key.equals(SETTING_KEY_PROGRESS) ||
				key.equals(SETTING_KEY_COMBAT);
	}

	private boolean isGoogleAccountSetting(String key) {
		return key.equals(SETTING_KEY_GOOGLESYNC);
	}

	private boolean isQualitySetting(String key) {
		return key.equals(SETTING_KEY_QUALITY_MODE);
	}

	/**
	 * Reads all four lists, not just the changed one, since one NotificationSettings object
	 * carrying every interval is sent. If a list has no value or a non-numeric one, the exception
	 * stops the method before the task starts, so nothing is sent, although setters that already
	 * ran have changed notificationSettings.
	 */
	private void saveNotificationSettings() {
		try {
			notificationSettings.setPersonal(currentValueForPreferenceKey(SETTING_KEY_PERSONAL));
			notificationSettings.setAlliance(currentValueForPreferenceKey(SETTING_KEY_ALLIANCE));
			notificationSettings.setProgress(currentValueForPreferenceKey(SETTING_KEY_PROGRESS));
			notificationSettings.setCombat(currentValueForPreferenceKey(SETTING_KEY_COMBAT));

			// The task holds a reference to the activity's own notificationSettings object, not a
			// separate one.
			new SaveNotificationSettingsTask(notificationSettings).execute();
		}
		catch (final NullPointerException | NumberFormatException e) {
			// ignore wrong user input
		}
	}

	private int currentValueForPreferenceKey(final String key) {
		final ListPreference notificationPreference = (ListPreference)getPreferenceManager().findPreference(key);
		final String currentValueAsString = notificationPreference.getValue();
		return Integer.parseInt(currentValueAsString);
	}

	public void showAccountPicker() {
		// Limits the picker to accounts of type com.google; the true argument asks it to prompt
		// even when only one such account exists.
		Intent intent = AccountPicker.newChooseAccountIntent(null, null, new String[] {"com.google"},
				true, null, null, null, null);
		startActivityForResult(intent, REQUEST_CODE_PICK_ACCOUNT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CODE_PICK_ACCOUNT) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}

		if (resultCode == RESULT_OK) {

			// authAccount is the account manager's extra key for the chosen account's name.
			final String accountName = data.getStringExtra("authAccount");

			/* keep tracking of chosen google account */
			googleSync.readGoogleSyncStatusWithAccount(accountName);
		}
		else if (resultCode == RESULT_CANCELED) {
			/* user requested operation to cancel OR user has cancelled by pressing hardware back button */
			Toast.makeText(this, "Google-Account wird benoetigt.", Toast.LENGTH_SHORT).show();
			// A cancelled pick switches sync off through the controller.
			googleSync.setGoogleSyncStatus(false);
		}
	}

	/**
	 * Static and holding only the settings object, so it keeps no reference to the activity while
	 * the request runs on a background thread.
	 */
	private static class SaveNotificationSettingsTask extends AsyncTask<Void, Void, Void> {

		private final NotificationSettings notificationSettings;

		SaveNotificationSettingsTask(final NotificationSettings notificationSettings) {
			this.notificationSettings = notificationSettings;
		}

		@Override
		protected Void doInBackground(final Void... unused) {
			new UpdateUserSettings(notificationSettings).execute();
			return null;
		}

	}

	private static class RetrieveNotificationSettingsTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Held weakly so a closed activity can be collected while the request runs; both callbacks
		 * then find null and do nothing.
		 */
		private final WeakReference<SettingsActivity> activity;

		RetrieveNotificationSettingsTask(final SettingsActivity activity) {
			this.activity = new WeakReference<>(activity);
		}

		@Override
		protected Void doInBackground(final Void... unused) {
			final SettingsActivity settingsActivity = activity.get();
			if (settingsActivity != null) {
				// Fills the activity's notificationSettings off the UI thread; the lists read it
				// only in onPostExecute, after this has returned.
				new GetUserSettings(settingsActivity.notificationSettings).execute();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			final SettingsActivity settingsActivity = activity.get();
			if (settingsActivity != null) {
				// Without the listener, the server's values are not sent back to it.
				final SharedPreferences preferences = settingsActivity.getPreferenceScreen().getSharedPreferences();
				preferences.unregisterOnSharedPreferenceChangeListener(settingsActivity);
				settingsActivity.showCurrentSettings();
				if (settingsActivity.resumed) {
					preferences.registerOnSharedPreferenceChangeListener(settingsActivity);
				}
			}

			super.onPostExecute(result);
		}

	}
}
