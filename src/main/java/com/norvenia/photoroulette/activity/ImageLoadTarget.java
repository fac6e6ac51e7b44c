/*
 * Picasso target for the history viewer. On success it puts the bitmap into the image switcher,
 * which fades it in; on failure it shows an error toast. In both cases it first removes itself
 * from the activity's pending list, because the load is over and there is nothing left to cancel.
 */
package com.norvenia.photoroulette.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.norvenia.photoroulette.R;

class ImageLoadTarget implements Target {
	final HistoryLarge activity;

	ImageLoadTarget(HistoryLarge activity) {
		this.activity = activity;
	}

	 @Override
	 public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
		activity.pendingTargets.remove(this);
		activity.imageSwitcher.setImageDrawable(new BitmapDrawable(activity.getResources(), bitmap));
	}

	 @Override
	 public void onBitmapFailed(Drawable drawable) {
		 activity.pendingTargets.remove(this);
        Toast.makeText(activity, R.string.error_file_history, Toast.LENGTH_LONG).show();
	}

	 @Override
	 public void onPrepareLoad(Drawable drawable) {

	}
}
