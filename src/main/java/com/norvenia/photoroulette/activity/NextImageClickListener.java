package com.norvenia.photoroulette.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.norvenia.photoroulette.service.WidgetAction;

/**
 * Takes the next image (the old one goes to history) and shows it. With none to take, the widget's
 * action explains the wait and asks for processing. Failures are only logged.
 */
class NextImageClickListener implements View.OnClickListener {
	final Main main;

	NextImageClickListener(Main main) {
		this.main = main;
	}

	@Override
	public void onClick(View v) {
		try {
			if (main.imageStore.getAvailableCount() > 0) {
				main.imageStore.takeNextImage();
				main.loadBitmap(null);
				main.imageStore.scheduleUpdates();
			} else {
				main.startService(new Intent(main, WidgetAction.class).setAction("ACTION_NEXT_IMAGE"));
			}
		} catch (Throwable e) {
			Log.e("Roulette.Main", "next image", e);
		}
	}
}
