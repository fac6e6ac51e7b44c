/*
 * Preference screen built from the categories_preferences XML returned by a(). It tracks analytics
 * between start and stop, and it pins the category_basic checkbox as checked with a change
 * listener. The cast and calls assume that XML defines a CheckBoxPreference with key
 * category_basic; otherwise onCreate fails.
 */
package com.norvenia.photoroulette.activity;

import android.os.Bundle;
import android.preference.CheckBoxPreference;

import com.lb.action_bar_preference_activity_library.ActionBarPreferenceActivity;
import com.norvenia.photoroulette.AnalyticsTracker;
import com.norvenia.photoroulette.R;

public class CategoriesPreferences extends ActionBarPreferenceActivity {

    @Override
    protected int a() {
        return R.xml.categories_preferences;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        b().setTitle(getTitle());
        a(true);

        // Forced to checked on every create, whatever was stored, before the listener is attached.
        CheckBoxPreference preference = (CheckBoxPreference)findPreference("category_basic");
        preference.setChecked(true);
        preference.setOnPreferenceChangeListener(new CategoriesPreferenceChangeListener(this));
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
