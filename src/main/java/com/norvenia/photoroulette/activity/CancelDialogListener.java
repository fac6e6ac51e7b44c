package com.norvenia.photoroulette.activity;

import android.content.DialogInterface;

/**
 * Closes the delete dialog and keeps the image.
 */
class CancelDialogListener implements DialogInterface.OnClickListener {
	final HistoryLarge activity;

	CancelDialogListener(HistoryLarge activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		dialogInterface.dismiss();
	}
}
