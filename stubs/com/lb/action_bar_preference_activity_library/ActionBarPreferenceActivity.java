// Stand-in for com.lb.action_bar_preference_activity_library.ActionBarPreferenceActivity (an outside library, with
// the obfuscated names the app calls): a preference screen with an action bar. A small working replacement, not the
// library itself.
package com.lb.action_bar_preference_activity_library;

import android.app.ActionBar;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuItem;

public abstract class ActionBarPreferenceActivity extends PreferenceActivity {

    /** The preferences XML this screen shows. */
    protected abstract int a();

    /** The action bar. */
    protected ActionBar b() {
        return getActionBar();
    }

    /** Shows the up arrow, which closes the screen. */
    protected void a(boolean showUp) {
        b().setDisplayHomeAsUpEnabled(showUp);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(a());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
