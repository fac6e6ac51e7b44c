package com.norvenia.photoroulette.activity;

import android.view.View;

/**
 * Opens the delete confirmation dialog of HistoryLarge.
 */
class DeleteClickListener implements View.OnClickListener {
	final HistoryLarge activity;

	DeleteClickListener(HistoryLarge activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.showDialog(0);
	}
}
