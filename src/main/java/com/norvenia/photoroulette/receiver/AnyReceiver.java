/*
 * Reacts to three broadcasts. When background data is re-enabled while a network is present, or
 * when connectivity comes back after a recorded loss, it asks ImagePool to resume processing. When
 * a new-images message reports fewer than five images, it restarts scheduled updates. An
 * IOException from any branch is logged and reported through ImagePool.broadcastException with the
 * file error message.
 */
package com.norvenia.photoroulette.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.norvenia.photoroulette.R;
import com.norvenia.photoroulette.ImagePool;

import java.io.IOException;

public class AnyReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context ctx, Intent intent) {
		try {
			if(intent.getAction().equals(ConnectivityManager.ACTION_BACKGROUND_DATA_SETTING_CHANGED)) {
				ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
				if(connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getBackgroundDataSetting()) {
					// connection restored
					new ImagePool(ctx.getApplicationContext()).requestProcessing();
				}
			} else if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				// EXTRA_NO_CONNECTIVITY is true when the network was lost.
				boolean offline = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
				// The previous state is kept in default preferences under noConnectivity, so only
				// an offline-to-online change triggers processing; repeated online broadcasts do
				// not.
				boolean wasOffline = prefs.getBoolean("noConnectivity", false);
				if (!offline && wasOffline) {
					// connected again
					new ImagePool(ctx.getApplicationContext()).requestProcessing();
				}
				// Stored after the comparison, so the next broadcast compares against this one.
				SharedPreferences.Editor prefEdit = prefs.edit();
				prefEdit.putBoolean("noConnectivity", offline);
				prefEdit.commit();
			} else if (intent.getAction().equals("com.norvenia.photoroulette.message.new_images")) {
				int count = intent.getIntExtra("size", 0);
				// A missing size extra counts as 0 and also schedules updates; any failure there
				// is logged without reaching the outer catch.
				if(count<5) {
					try {
						new ImagePool(ctx.getApplicationContext()).scheduleUpdates();
					} catch (Throwable e) {
						Log.e("AnyReceiver", "startTimer", e);
					}
				}
			}
		} catch (IOException e) {
			Log.e("AnyReceiver", intent.getAction(), e);
			new ImagePool(ctx.getApplicationContext()).broadcastException(R.string.error_file);
		}
	}

}
