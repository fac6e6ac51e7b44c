/*
 * Opens ChoosePhoto from the settings screen under request code 543 when its preference is tapped.
 */
package com.norvenia.photoroulette.activity;

import android.content.Intent;
import android.preference.Preference;

class ChoosePhotoPreferenceListener implements Preference.OnPreferenceClickListener {
	final Preferences preferences;

	ChoosePhotoPreferenceListener(Preferences preferences) {
		this.preferences = preferences;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		// A photo chosen there finishes the settings too (Preferences.onActivityResult).
		preferences.startActivityForResult(new Intent(preferences, ChoosePhoto.class), 543);
		// Returning true tells the preference framework the click was handled.
		return true;
	}
}
