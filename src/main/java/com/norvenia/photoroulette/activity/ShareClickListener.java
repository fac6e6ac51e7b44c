/*
 * Shares the history image at the viewer's current selection, taken from the strip's adapter.
 * Nothing happens when the adapter returns no file for that index.
 */
package com.norvenia.photoroulette.activity;

import android.view.View;

import com.norvenia.photoroulette.PhotoUtils;

import java.io.File;

class ShareClickListener implements View.OnClickListener {
	final HistoryLarge activity;

	ShareClickListener(HistoryLarge activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		File image = (File) activity.galleryView.getAdapter().getItem(
				activity.selection);
		if (image != null) {
			PhotoUtils.sharePhoto(activity, image);
		}
	}
}
