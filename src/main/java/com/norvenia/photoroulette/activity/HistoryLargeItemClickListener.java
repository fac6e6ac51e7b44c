/*
 * Handles a tap on a history thumbnail. It stores the index as the viewer's selection and loads
 * that file. In the landscape list it also scrolls so that a neighbour of the tapped row, on the
 * side away from the list's middle, comes into view. The scroll is smooth on Honeycomb and later,
 * and an immediate jump on earlier versions.
 */
package com.norvenia.photoroulette.activity;

import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.norvenia.photoroulette.R;

import java.io.File;

class HistoryLargeItemClickListener implements AdapterView.OnItemClickListener {
	final HistoryLarge activity;

	HistoryLargeItemClickListener(HistoryLarge activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		activity.selection = position;
		File clickItem = (File) adapterView
				.getItemAtPosition(position);

		try {
			activity.loadImage(clickItem);
		} catch (Throwable e) {
			Toast.makeText(
					activity,
					R.string.error_file_history,
					Toast.LENGTH_LONG).show();
			Log.e(
					"HistoryLarge",
					e.getMessage());
		}

		if (adapterView instanceof ListView) {
			int start = adapterView.getFirstVisiblePosition();
			int end = adapterView.getLastVisiblePosition();

			// For rows 10 to 20 visible, middle is 15. A tap on 18 gives dir 1 and nextVisible 19,
			// and a tap on 12 gives dir -1 and nextVisible 11.
			int middle = start + (end - start) / 2;

			int dir = middle < position ? 1 : -1;

			// The neighbour index is then clamped to 0..count-1, so a tap on the first or last row
			// targets that row itself.
			int nextVisible = position + dir;

			// recalculate position to be visible
			nextVisible = Math.max(
					0,
					Math.min(
							adapterView.getCount() - 1,
							nextVisible));

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				// Posting runs the scroll on a later pass of the UI thread, after this click has
				// been handled.
				adapterView.post(new SmoothScrollRunnable(this, adapterView, nextVisible, middle, position));
			} else {
				adapterView.setSelection(nextVisible);
			}
		}
	}
}
