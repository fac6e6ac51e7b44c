/*
 * Starts HistoryLarge for a result, passing the tapped grid position as the "selection" extra.
 */
package com.norvenia.photoroulette.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/**
 * Opens HistoryLarge on the tapped image. HistoryList refreshes when it returns RESULT_FIRST_USER.
 */
class HistoryItemClickListener implements AdapterView.OnItemClickListener {
	/**
	 * The list screen that owns the grid and receives HistoryLarge's result.
	 */
	final HistoryList activity;

	HistoryItemClickListener(HistoryList activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		Intent intent = new Intent(activity, HistoryLarge.class);
		intent.putExtra("selection", position);
		// Request code 1 identifies this start when the result comes back to HistoryList.
		activity.startActivityForResult(intent, 1);
	}
}
