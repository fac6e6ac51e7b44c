package com.norvenia.photoroulette.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Follows the pool's broadcasts on the main screen: the counter, the error label and the current
 * image.
 */
class MainMessageReceiver extends BroadcastReceiver {
	final Main main;

	MainMessageReceiver(Main main) {
		this.main = main;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.norvenia.photoroulette.message.indicator_update".equals(action)) {
			main.setPendingCount(intent.getIntExtra("size", 0));
		} else if ("com.norvenia.photoroulette.message.exception".equals(action)) {
			main.setErrorLabel(main, intent.getIntExtra("code", 0));
		} else if ("com.norvenia.photoroulette.message.next_selected".equals(action)) {
			// A file shows the full layout with it; no current image goes back to the stub.
			if (intent.getData() == null) {
				main.showStubContent();
			} else {
				main.loadBitmap(intent.getData().getPath());
				main.setPendingCount(main.imageStore.getAvailableCount());
			}
		}
	}
}
