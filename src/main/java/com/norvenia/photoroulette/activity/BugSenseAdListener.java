/*
 * Ad callbacks that only write to the log under the BugSenseActivity tag. One records a successful
 * ad load and the other a failed load with its error code.
 */
package com.norvenia.photoroulette.activity;

import android.util.Log;

import com.google.android.gms.ads.AdListener;

class BugSenseAdListener extends AdListener {
	final BugSenseActivity activity;

	BugSenseAdListener(BugSenseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAdLoaded() {
		Log.i("BugSenseActivity", "onAdLoaded");
	}

	@Override
	public void onAdFailedToLoad(int errorCode) {
		Log.i("BugSenseActivity", "onAdFailedToLoad: " + errorCode);
	}
}
