/*
 * Dialog button handler that opens the system sync settings screen over the given activity. The
 * button index is not checked, so any button it is attached to does the same.
 */
package com.norvenia.photoroulette.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

class SyncSettingsClickListener implements DialogInterface.OnClickListener {
	final BugSenseActivity activity;

	SyncSettingsClickListener(BugSenseActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.startActivity(new Intent(Settings.ACTION_SYNC_SETTINGS));
	}
}
