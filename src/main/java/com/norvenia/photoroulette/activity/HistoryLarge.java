/*
 * Full-screen viewer for the saved history images. A thumbnail strip picks a file (a vertical list
 * in landscape, a horizontal gallery in portrait), and the image switcher fades that file in.
 * onCreate lists the history folder newest first, fills the strip and loads the file at the
 * selection index, which comes from the saved state or the launching intent. Each load goes
 * through Picasso into an ImageLoadTarget. pendingTargets keeps those targets alive, and a new
 * load or onDestroy cancels any that have not finished. The item click listener and the share and
 * delete buttons all work through the shared selection field.
 */
package com.norvenia.photoroulette.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.norvenia.photoroulette.ImagePool;
import com.norvenia.photoroulette.PhotoUtils;
import com.norvenia.photoroulette.R;
import com.norvenia.photoroulette.loader.PicassoHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class HistoryLarge extends BugSenseActivity implements ViewSwitcher.ViewFactory {

	ImageSwitcher imageSwitcher;
	AdapterView<?> galleryView;
	/**
	 * Index into the newest-first file list of the image on screen. It is saved across recreation
	 * under the key selection.
	 */
	int selection;
	/**
	 * Picasso holds a Target only weakly, so this list keeps each in-flight target reachable until
	 * it reports back or is cancelled.
	 */
	ArrayList<Target> pendingTargets = new ArrayList<Target>();

	void loadImage(File file) {
		// Any earlier load is cancelled first, so a slow earlier file cannot replace the newly
		// chosen one when it finishes late.
		releasePending();
		ImageLoadTarget target = new ImageLoadTarget(this);
		pendingTargets.add(target);

		// NO_CACHE makes Picasso neither read the full-size bitmap from its memory cache nor store
		// it there.
		PicassoHelper.loadImage(this.getApplicationContext(), Uri.fromFile(file))
				.memoryPolicy(MemoryPolicy.NO_CACHE)
				.into(target);
	}

	private void releasePending() {
		Picasso picasso = Picasso.with(this.getApplicationContext());

		for (Iterator<Target> it = pendingTargets.iterator(); it.hasNext(); ) {
			Target target = it.next();
			picasso.cancelRequest(target);
			// Removing through the iterator empties the list without a concurrent modification
			// error.
			it.remove();
		}
	}

	@Override
	public View makeView() {
		ImageView view = new ImageView(this);
		view.setScaleType(ImageView.ScaleType.FIT_CENTER);
		view.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT));
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (getIntent() == null) {
			return;
		}
		super.onCreate(savedInstanceState);

		// A saved state takes priority over the intent extra, so after rotation the viewer stays
		// on the image the user last tapped rather than the one it opened with.
		if (savedInstanceState != null) {
			selection = savedInstanceState.getInt(
					"selection",
					0);
		} else {
			selection = getIntent().getIntExtra(
					"selection",
					0);
		}

		setContentView(R.layout.history_large);

		imageSwitcher = (ImageSwitcher) findViewById(android.R.id.primary);
		imageSwitcher.setFactory(this);

		setResult(RESULT_OK);

		imageSwitcher.setInAnimation(AnimationUtils.loadAnimation(
				this,
				android.R.anim.fade_in));
		imageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(
				this,
				android.R.anim.fade_out));

		// The history_large layout supplies a different view under the gallery id for each
		// orientation, and the casts below depend on that pairing.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			galleryView = (ListView) findViewById(R.id.gallery);
		} else {
			((Gallery) findViewById(R.id.gallery)).setCallbackDuringFling(false);
			galleryView = (Gallery) findViewById(R.id.gallery);
		}

		findViewById(R.id.shareButton).setOnClickListener(new ShareClickListener(this));
		findViewById(R.id.deleteButton).setOnClickListener(new DeleteClickListener(this));

		galleryView.setOnItemClickListener(new HistoryLargeItemClickListener(this));

		// Any failure in this block is reported by one toast and a log entry, including an
		// unreadable folder or a selection past the end of the list.
		try {
			File[] files = ImagePool.getHistoryDir().listFiles();
			if (files == null) {
				throw new IOException(
						"listFiles() returns null!");
			}

			PhotoUtils.sortFilesReversed(files);

			int size = getResources().getDimensionPixelSize(R.dimen.history_large_preview);
			if (galleryView instanceof Gallery) {
				((Gallery) galleryView).setAdapter(new HistoryPreviewAdapter(
						this,
						files,
						new Gallery.LayoutParams(size, size)));
			} else if (galleryView instanceof ListView) {
				((ListView) galleryView).setAdapter(new HistoryPreviewAdapter(
						this,
						files,
						new AbsListView.LayoutParams(size, size)));
			}

			// A negative index from the intent or bundle is raised to 0, the newest file. An empty
			// folder still throws on files[0] and ends in the catch.
			if (selection < 0) selection = 0;

			loadImage(files[selection]);
		} catch (Throwable e) {
			Toast.makeText(
					this,
					R.string.error_file_history,
					Toast.LENGTH_LONG).show();
			Log.e(
					"HistoryLarge",
					"onCreate",
					e);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The selection is written only once the strip has been set up in onCreate.
		if (galleryView != null) {
			outState.putInt(
					"selection",
					selection);
		}

		super.onSaveInstanceState(outState);
	}

	/**
	 * The selection is read back in onCreate from the same bundle key, so nothing is done here.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Image will be removed. This operation cannot be undone")
				.setCancelable(false).setPositiveButton(
				android.R.string.ok,
				new DeleteFileListener(this)).setNegativeButton(
				android.R.string.cancel,
				new CancelDialogListener(this));
		return builder.create();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels loads still in flight so their targets stop holding this activity.
		releasePending();
	}
}
