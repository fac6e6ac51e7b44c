/*
 * Closes the given activity when its dialog ends. This happens on cancel and on a press of any
 * button, since the button index is ignored.
 */
package com.norvenia.photoroulette.activity;

import android.content.DialogInterface;

class FinishDialogListener implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener {
	final BugSenseActivity activity;

	FinishDialogListener(BugSenseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialogInterface) {
		activity.finish();
	}
	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		activity.finish();
	}
}
