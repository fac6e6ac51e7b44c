/*
 * Settings screen built from the preferences XML under an action bar. The choose_photo and
 * history_size entries get their own listeners. Analytics tracking starts in onStart and stops in
 * onStop, pairing each visible period. A RESULT_OK reply to request 543 closes the screen; other
 * results go to the base class.
 */
package com.norvenia.photoroulette.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lb.action_bar_preference_activity_library.ActionBarPreferenceActivity;
import com.norvenia.photoroulette.AnalyticsTracker;
import com.norvenia.photoroulette.R;

public class Preferences extends ActionBarPreferenceActivity {

	@Override
	protected int a() {
		return R.xml.preferences;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK && requestCode == 543) {
			finish();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		b().setTitle(getTitle());
		a(true);

		findPreference("choose_photo").setOnPreferenceClickListener(new ChoosePhotoPreferenceListener(this));
		findPreference("history_size").setOnPreferenceChangeListener(new SizePreferenceChangeListener(this));
	}

	@Override
	protected void onStart() {
		super.onStart();
		AnalyticsTracker.initTracking(this);
	}

	@Override
	protected void onStop() {
		AnalyticsTracker.stopTracking(this);
		super.onStop();
	}

}
