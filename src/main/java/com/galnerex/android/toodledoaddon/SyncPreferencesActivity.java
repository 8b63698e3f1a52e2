/*
 * Shows the sync preference screen and tracks two kinds of change. A theme change sets a static
 * flag that Main reads in onResume to restart itself. An auto-sync interval change sets a
 * per-screen flag, so that onPause redoes the schedule once, with "Settings Changed" as the
 * reason.
 */
package com.galnerex.android.toodledoaddon;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import app.ralvizo.api.session.Utilities;

/**
 * Reads / writes to the default shared preferences used by the app.
 * @see android.content.SharedPreferences
 */
public class SyncPreferencesActivity extends PreferenceActivity {

	// Set when the theme preference changes; the main Activity then restarts itself.
	public static boolean themeChanged = false;

	/**
	 * Only the interval listener sets this; onPause clears it after rescheduling, so later pauses
	 * without a new change do nothing.
	 */
	private boolean preferencesChanged = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Utilities.migrateAutoSyncPref(this);

		addPreferencesFromResource(R.xml.sync_preferences);
		Preference msgPreference;
		msgPreference = findPreference("general_theme_pref");
		msgPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				themeChanged = true;
				// Returning true lets the preference store the new value.
				return true;
			}
		});

		msgPreference = findPreference("auto_sync_interval_pref");
		msgPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				preferencesChanged = true;
				return true;
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (preferencesChanged) {
			// scheduleSync reads the stored interval: it schedules the worker when the interval is
			// above zero and cancels it otherwise.
			SchedulerBroadcastReceiver.scheduleSync(this, "Settings Changed");
			preferencesChanged = false;
		}
	}
}
