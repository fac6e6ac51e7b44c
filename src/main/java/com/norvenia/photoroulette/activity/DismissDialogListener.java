/*
 * Closes the dialog it was built with when its view is clicked, storing no setting, unlike
 * DontShowRateClickListener.
 */
package com.norvenia.photoroulette.activity;

import android.app.Dialog;
import android.view.View;

class DismissDialogListener implements View.OnClickListener {
	final Main main;
	final Dialog dialog;

	DismissDialogListener(Main main, Dialog dialog) {
		this.main = main;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
