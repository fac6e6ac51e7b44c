/*
 * Serves one recycled ImageView per file, with Picasso loading each file's thumbnail.
 */
package com.norvenia.photoroulette.activity;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.norvenia.photoroulette.loader.PicassoHelper;

import java.io.File;

/**
 * Thumbnails of the given files, in the given order, each an ImageView with the given layout params.
 */
class HistoryPreviewAdapter extends BaseAdapter {
	final Activity activity;
	final File[] files;
	final ViewGroup.LayoutParams params;

	HistoryPreviewAdapter(Activity activity, File[] files, ViewGroup.LayoutParams params) {
		this.activity = activity;
		this.files = files;
		this.params = params;
	}

	@Override
	public int getCount() {
		return files.length;
	}

	@Override
	public Object getItem(int position) {
		return files[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView view;
		// Only an ImageView is reused; any other recycled view is replaced with a new one.
		if (convertView instanceof ImageView) {
			view = (ImageView) convertView;
		} else {
			view = new ImageView(activity);
			// Params and scale type are set once, at creation; a reused view keeps them.
			view.setLayoutParams(params);
			view.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		// params.width is used as the pixel size of the square decode bounds, so it must be a
		// concrete width, not a layout constant. Loading into a reused view replaces that view's
		// earlier request.
		PicassoHelper.loadImageSized(activity, Uri.fromFile(files[position]), params.width).into(view);
		return view;
	}
}
