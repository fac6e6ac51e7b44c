/*
 * Opens the history grid from the main screen with a plain start, so no result returns to Main.
 */
package com.norvenia.photoroulette.activity;

import android.content.Intent;
import android.view.View;

class OpenHistoryListener implements View.OnClickListener {
	final Main main;

	OpenHistoryListener(Main main) {
		this.main = main;
	}

	@Override
	public void onClick(View v) {
		main.startActivity(new Intent(main, HistoryList.class));
	}
}
