/*
 * Stores dont_show_rate as true in the default shared preferences, then closes the dialog.
 */
package com.norvenia.photoroulette.activity;

import android.app.Dialog;
import android.preference.PreferenceManager;
import android.view.View;

class DontShowRateClickListener implements View.OnClickListener {
	final Main main;
	final Dialog dialog;

	DontShowRateClickListener(Main main, Dialog dialog) {
		this.main = main;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// commit writes synchronously, so the flag is saved before the dialog goes away.
		PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("dont_show_rate", true).commit();
		dialog.dismiss();
	}
}
