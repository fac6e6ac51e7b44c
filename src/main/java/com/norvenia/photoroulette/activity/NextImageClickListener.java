package com.norvenia.photoroulette.activity;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.norvenia.photoroulette.R;

/**
 * Takes the next image (the old one goes to history) and shows it. With none to take it asks for
 * processing and explains the wait, as WidgetAction does. Failures are only logged.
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
			} else {
				String tooltip;
				// A buffer below 3 files means the original image is not processed yet.
				if (main.imageStore.getBufferSize() < 3) {
					tooltip = main.getString(R.string.empty_buffer_message);
				} else {
					int minutes = Math.max(0, (int) main.imageStore.minutesSinceLastPull());
					tooltip = main.getString(R.string.cooldown_message, minutes == 0
							? main.getString(R.string.numberOfMinutes_zero)
							: main.getResources().getQuantityString(R.plurals.numberOfMinutes, minutes, minutes));
				}
				Toast.makeText(main, tooltip, Toast.LENGTH_SHORT).show();
				main.imageStore.requestProcessing();
			}
			main.imageStore.scheduleUpdates();
		} catch (Throwable e) {
			Log.e("Roulette.Main", "next image", e);
		}
	}
}
