package com.norvenia.photoroulette.activity;

import android.content.DialogInterface;

import com.norvenia.photoroulette.MediaScannerHelper;

import java.io.File;

/**
 * Deletes the selected image and its media store row, then finishes with RESULT_FIRST_USER so the
 * grid refreshes.
 */
class DeleteFileListener implements DialogInterface.OnClickListener {
	final HistoryLarge activity;

	DeleteFileListener(HistoryLarge activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		File file = (File) activity.galleryView.getAdapter().getItem(activity.selection);
		MediaScannerHelper.deleteFiles(new File[]{file}, activity.getContentResolver());
		activity.setResult(HistoryLarge.RESULT_FIRST_USER);
		activity.finish();
	}
}
