/*
 * Handles the widget's ACTION_NEXT_IMAGE. With images available it advances ImagePool to the next
 * one; with none it requests processing. Either way it reschedules updates. When fewer than two
 * images remain, it first shows a toast saying no photo has been processed yet or how long to
 * wait. Each start then stops by its own start id.
 */
package com.norvenia.photoroulette.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.norvenia.photoroulette.R;
import com.norvenia.photoroulette.ImagePool;

/**
 * This service delegates image taking to ImagePool.
 * It makes sure random image is appeared even
 * when main activity was not started.
 */
public class WidgetAction extends Service {

	private void nextImage() {
		try {
			Context context = getApplicationContext();
			ImagePool pool = new ImagePool(getApplicationContext());
			int poolSize = pool.getAvailableCount();
			// The toast shows for both zero and one remaining image; at one, the next image is
			// still taken below.
			if(poolSize < 2) {
				String tooltip = null;
				Resources resources = getResources();
				// A buffer size below three means the original has not been processed yet.
				if(pool.getBufferSize() < 3) {
					// original image was not processed yet
					Log.w("WidgetAction", "buffer is empty");
					tooltip = resources.getString(R.string.empty_buffer_message);
				} else {
					// cool your heels
					int minutes = (int) pool.minutesSinceLastPull();
					// A negative elapsed time shows no toast. Zero uses its own string, and other
					// values use the plural resource, e.g. 3 fills in the plural text for 3.
					if(minutes >= 0) {
						String number;
						if (minutes == 0) {
							number = resources.getString(R.string.numberOfMinutes_zero);
						} else {
							number = resources.getQuantityString(R.plurals.numberOfMinutes, minutes, minutes);
						}
						tooltip = resources.getString(R.string.cooldown_message, number);
					} else {
						Log.w("WidgetAction", "cooldown is less than 0");
					}
				}
				if (tooltip != null) {
					Toast toast = Toast.makeText(context, tooltip, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.TOP, 15, 85);
					toast.show();
				}
			}
			// This inner catch keeps a failed take or request from skipping scheduleUpdates.
			try {
				if(poolSize <= 0) {
					pool.requestProcessing();
				} else {
					pool.takeNextImage();
				}
			} catch (Throwable e) {
				Log.e("WidgetAction", "Next image:", e);
			}
			pool.scheduleUpdates();
		} catch (Throwable e) {
			Log.e("WidgetAction", "Next image:", e);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand (Intent intent,
		int flags,
		int startId) {
		int result = super.onStartCommand(intent, flags, startId);
		if(intent == null) return result;
		if("ACTION_NEXT_IMAGE".equals(intent.getAction())) {
			nextImage();
		}
		// Stops only if no newer start has arrived since this one.
		stopSelf(startId);
		return result;
	}

}
