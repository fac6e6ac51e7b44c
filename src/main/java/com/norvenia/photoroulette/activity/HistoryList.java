/*
 * Grid of thumbnails for every saved history image, newest first, with a centred message when the
 * folder is empty. refresh reads the folder and replaces the grid adapter. It runs once in
 * onCreate, and again when a screen started from here returns RESULT_FIRST_USER. The thumbnail
 * size is read from resources before the first refresh, which uses it for every cell.
 */
package com.norvenia.photoroulette.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvenia.photoroulette.ImagePool;
import com.norvenia.photoroulette.PhotoUtils;
import com.norvenia.photoroulette.R;

import java.io.File;
import java.io.IOException;

public class HistoryList extends BugSenseActivity {

	private GridView grid;
	/**
	 * Pixel edge of each square cell, read from the history_preview dimension.
	 */
	private int thumbSize;

	void refresh() {
		try {
			// listFiles returns null when the folder is missing or unreadable. Turning that into
			// an exception sends it to the toast below instead of handing null to the adapter.
			File[] files = ImagePool.getHistoryDir().listFiles();
			if (files == null) {
				throw new IOException(
						"listFiles() returns null!");
			}

			PhotoUtils.sortFilesReversed(files);
			HistoryPreviewAdapter adapter = new HistoryPreviewAdapter(
					this,
					files,
					new AbsListView.LayoutParams(
							thumbSize,
							thumbSize));
			grid.setAdapter(adapter);
		} catch (Throwable e) {
			Toast.makeText(
					this,
					R.string.error_file_history,
					Toast.LENGTH_LONG).show();
			Log.e(
					"Roulette.HistoryList",
					"refresh",
					e);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(
				requestCode,
				resultCode,
				data);

		// Only RESULT_FIRST_USER triggers a reload; any other result keeps the current grid.
		if (resultCode == RESULT_FIRST_USER) {
			refresh();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.history);
		grid = (GridView) findViewById(android.R.id.primary);
		// measure preview size
		this.thumbSize = getResources().getDimensionPixelSize(R.dimen.history_preview);

		grid.setOnItemClickListener(new HistoryItemClickListener(this));

		TextView emptyView = new TextView(this);
		emptyView.setText(R.string.history_empty);
		emptyView.setGravity(Gravity.CENTER);
		// The empty text is layered over the whole content area. setEmptyView makes the grid show
		// it only while the adapter has no items.
		addContentView(
				emptyView,
				new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT));

		grid.setEmptyView(emptyView);

		refresh();
	}
}
