/*
 * Each start raises ImagePool's pool size by one, keeping it below the buffer size minus one and
 * below five, then stops. Once either limit blocks growth, it cancels the alarm built from this
 * same intent. It returns START_NOT_STICKY, so the system does not restart it after the process is
 * killed.
 */
package com.norvenia.photoroulette.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.norvenia.photoroulette.R;
import com.norvenia.photoroulette.ImagePool;

import java.io.IOException;

/**
 * This service periodically checks number of available photos
 * to update widget
 */
public class UpdateIndicator extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand (Intent intent,
		int flags,
		int startId) {
		super.onStartCommand(intent, flags, startId);
		ImagePool im = new ImagePool(getApplicationContext());
		int poolSize = im.getPoolSize();
		Log.i("R.UpdateIndicator", String.format("getPoolSize() = %d", poolSize));
		try {
			// E.g. with buffer size 4 and pool size 2: 2 < 3 and 2 < 5, so the pool becomes 3. On
			// the next start 3 < 3 fails, and the timer is cancelled.
			if (poolSize < (im.getBufferSize()-1) && poolSize < 5) {
				im.setPoolSize(poolSize + 1);
				stopSelf();
			} else {
				Log.w("R.UpdateIndicator", "indicator could not be increased, stop timer");
				AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
				// This PendingIntent matches the alarm's only if that alarm was set with an equal
				// intent and request code 0; otherwise cancel has nothing to remove.
				PendingIntent pending = PendingIntent.getService(this, 0, intent, 0);
				am.cancel(pending);
				stopSelf();
			}
		} catch (Exception e) {
			Log.e("R.UpdateIndicator", "onStart", e);
			if(e instanceof IOException) {
				// File errors get a toast; any other failure is only logged, and the service is
				// left running.
				Toast.makeText(this, R.string.error_file, Toast.LENGTH_SHORT).show();
			} else {
				Log.e("R.UpdateIndicator", "onStartCommand", e);
			}
		}
		return Service.START_NOT_STICKY;
	}
}
