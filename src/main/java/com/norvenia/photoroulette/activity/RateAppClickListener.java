/*
 * Turns the rate prompt off and opens this app's store page.
 */
package com.norvenia.photoroulette.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

class RateAppClickListener implements View.OnClickListener {
	final Main main;
	final Dialog dialog;

	RateAppClickListener(Main main, Dialog dialog) {
		this.main = main;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// Rating turns the prompt off, as "don't ask" does.
		new DontShowRateClickListener(main, dialog).onClick(v);
		try {
			// The market scheme reaches the store app by package name. With no app to handle it,
			// the exception's message is toasted instead of crashing.
			main.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + main.getPackageName())));
		} catch (ActivityNotFoundException e) {
			Toast.makeText(main, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
		}
	}
}
