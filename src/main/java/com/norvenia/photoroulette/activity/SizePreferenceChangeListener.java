/*
 * Trims the image history to a newly chosen size as soon as the size preference changes, and
 * reports file errors with a toast.
 */
package com.norvenia.photoroulette.activity;

import android.preference.Preference;
import android.widget.Toast;

import com.norvenia.photoroulette.ImagePool;
import com.norvenia.photoroulette.R;

import java.io.IOException;

class SizePreferenceChangeListener implements Preference.OnPreferenceChangeListener {
	final Preferences preferences;

	SizePreferenceChangeListener(Preferences preferences) {
		this.preferences = preferences;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// The history is trimmed at once; the value is stored either way.
		try {
			// newValue arrives as a String and is parsed to the count passed to trimHistory.
			ImagePool.trimHistory(preferences.getContentResolver(), Integer.parseInt((String) newValue));
		} catch (IOException e) {
			Toast.makeText(preferences, R.string.error_file_history, Toast.LENGTH_LONG).show();
		}
		return true;
	}
}
