package com.norvenia.photoroulette.activity;

import android.app.Dialog;
import android.content.DialogInterface;

class NoFaceWarningCancelListener implements DialogInterface.OnCancelListener {
	final Main main;
	final Dialog dialog;

	NoFaceWarningCancelListener(Main main, Dialog dialog) {
		this.main = main;
		this.dialog = dialog;
	}

	@Override
	public void onCancel(DialogInterface dialogInterface) {
		// Drops the dialog that showDialog(0) cached, so the next alert builds a fresh one.
		main.removeDialog(0);
	}
}
