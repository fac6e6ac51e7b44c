/*
 * Preference change listener that rejects every change. Returning false tells the preference
 * framework not to store the new value.
 */
package com.norvenia.photoroulette.activity;

import android.preference.Preference;

class CategoriesPreferenceChangeListener implements Preference.OnPreferenceChangeListener {
	final CategoriesPreferences preferences;

	CategoriesPreferenceChangeListener(CategoriesPreferences preferences) {
		this.preferences = preferences;
	}

	@Override
	public boolean onPreferenceChange(Preference preference,
			Object newValue) {
		return false;
	}
}
