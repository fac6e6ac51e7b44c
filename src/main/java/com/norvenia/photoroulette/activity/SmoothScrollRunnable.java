/*
 * Deferred smooth scroll for the landscape history list, posted by the item click listener. It
 * scrolls to the target row over 300 ms. When the tapped row was below the middle row, the target
 * is placed half the list height from the top; otherwise it goes to the top. For example, in an
 * 800 px list a tap below centre leaves the target row 400 px down.
 */
package com.norvenia.photoroulette.activity;

import android.annotation.TargetApi;
import android.os.Build;
import android.widget.AdapterView;
import android.widget.ListView;

class SmoothScrollRunnable implements Runnable {
	final HistoryLargeItemClickListener owner;
	final AdapterView listView;
	final int targetPosition;
	final int centerPosition;
	final int clickedPosition;

	SmoothScrollRunnable(HistoryLargeItemClickListener owner, AdapterView listView, int targetPosition, int centerPosition, int clickedPosition) {
		this.owner = owner;
		this.listView = listView;
		this.targetPosition = targetPosition;
		this.centerPosition = centerPosition;
		this.clickedPosition = clickedPosition;
	}

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void run() {
		((ListView) listView).smoothScrollToPositionFromTop(
				targetPosition,
				centerPosition < clickedPosition ? listView
						.getHeight() / 2 : 0,
				300);
	}
}
