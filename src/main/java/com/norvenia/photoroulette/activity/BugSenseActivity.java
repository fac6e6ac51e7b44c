/*
 * Base activity for the app's screens. On create it runs LoaderSetup.init. When the layout has a
 * Toolbar, it installs that Toolbar as the action bar with an up arrow that finishes the activity.
 * Each start and stop is bracketed by AnalyticsTracker calls, and every resume shows a quit-only
 * dialog if external storage is not writable. If the layout holds an AdView with id adView, it is
 * set up in onPostCreate and then called from pause, resume and destroy; any failure during setup
 * discards it, so those calls are skipped.
 */
package com.norvenia.photoroulette.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;

import com.google.android.gms.ads.AdView;
import com.norvenia.photoroulette.AnalyticsTracker;
import com.norvenia.photoroulette.PhotoUtils;
import com.norvenia.photoroulette.R;
import com.norvenia.photoroulette.loader.LoaderSetup;

public class BugSenseActivity extends ActionBarActivity {

    /**
     * Null when the layout has no AdView or its setup threw; the lifecycle methods check for null
     * before using it.
     */
    private AdView adView;

    /**
     * Returns 0 for attr 0, and also when the attribute does not resolve, because a fresh
     * TypedValue keeps resourceId 0; otherwise references are followed to the final resource id,
     * such as the drawable behind homeAsUpIndicator.
     */
    protected static int resolveThemeAttribute(Activity activity, int attr) {
        if (attr == 0) {
            return 0;
        }
        TypedValue value = new TypedValue();
        activity.getTheme().resolveAttribute(attr, value, true);
        return value.resourceId;
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * Returns null when the layout has no toolbar view or it is another view type, so layouts
     * without a toolbar still work.
     */
    protected Toolbar findToolbar() {
        final View view = findViewById(R.id.toolbar);
        return view instanceof Toolbar ? (Toolbar) view : null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoaderSetup.init(this);
    }

    /**
     * Id 1 offers enable or quit, and id 3 offers only quit; cancelling either counts as quitting,
     * and any other id throws.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog dialog;
        switch (id) {
            case 1:
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.background_data_title)
                        .setMessage(R.string.background_data_message)
                        .setPositiveButton(R.string.enable, new SyncSettingsClickListener(this))
                        .setNegativeButton(R.string.quit, new FinishDialogListener(this))
                        .setOnCancelListener(new FinishDialogListener(this))
                        .create();
                break;
            case 3:
                dialog = new AlertDialog.Builder(this)
                        .setMessage(R.string.no_storage)
                        .setNegativeButton(R.string.quit, new FinishDialogListener(this))
                        .setOnCancelListener(new FinishDialogListener(this))
                        .create();
                break;
            default:
                throw new IllegalArgumentException("dialog id");
        }
        return dialog;
    }

    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.a();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (adView != null) {
            adView.b();
        }
        super.onPause();
    }

    /**
     * Runs after onCreate, so the subclass has already inflated its layout and the adView lookup
     * can find it.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        final View view = findViewById(R.id.adView);
        if (view instanceof AdView) {
            adView = (AdView) view;

            try {
                adView.setAdListener(new BugSenseAdListener(this));
                adView.a(new com.google.android.gms.ads.d().a());
            } catch (Throwable e) {
                e.printStackTrace();

                if (adView != null) {
                    try {
                        adView.a();
                    } catch (Throwable ignored) {
                        ignored.printStackTrace();
                    }
                    adView = null;
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so storage that becomes unwritable while the app is in the
        // background is caught when the user returns.
        if (!PhotoUtils.isExternalStorageWritable()) {
            showDialog(3);
        }
        if (adView != null) {
            adView.c();
        }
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

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        Toolbar toolbar = findToolbar();
        if (toolbar != null) {
            toolbar.setNavigationIcon(resolveThemeAttribute(this, R.attr.homeAsUpIndicator));
            setSupportActionBar(toolbar);
        }
    }
}
