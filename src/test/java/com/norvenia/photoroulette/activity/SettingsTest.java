/*
 * Tests the settings screens as a user works them: lowering the history limit, the basic category
 * checkbox, the up arrow, and picking a photo from settings. tap() clicks a row of a
 * PreferenceActivity's list by position.
 */
package com.norvenia.photoroulette.activity;

import android.app.Activity;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;

import com.norvenia.photoroulette.Device;
import com.norvenia.photoroulette.ImagePool;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() {
        Device.setUp();
    }

    /** A click on the row at position, as the user taps it in the screen's list. */
    private static void tap(PreferenceActivity screen, int position) {
        // Passing the position as the id too matches what the list's own click would report for
        // these rows.
        screen.getListView().performItemClick(null, position, position);
    }

    @Test
    public void lowerHistorySizeTrimsOldestHistoryFiles() throws Exception {
        File dir = ImagePool.getHistoryDir();
        // Fifteen files, ha through ho, with times rising by 1000000 ms each, so ha is the oldest.
        for (int i = 0; i < 15; i++) {
            File f = new File(dir, "h" + (char) ('a' + i) + ".jpg");
            assertTrue(f.createNewFile());
            f.setLastModified(1000000L * (i + 1));
        }
        Preferences screen = Robolectric.buildActivity(Preferences.class).setup().get();

        // What ListPreference does on a dialog choice (callChangeListener, then setValue).
        ListPreference size = (ListPreference) screen.findPreference("history_size");
        // The value is stored only if the listener accepts it, as ListPreference does for a dialog
        // choice.
        if (size.getOnPreferenceChangeListener().onPreferenceChange(size, "10")) {
            size.setValue("10");
        }

        String[] left = dir.list();
        Arrays.sort(left);
        // The limit of 10 keeps the ten newest, hf to ho, and removes the five oldest, ha to he.
        assertEquals("[hf.jpg, hg.jpg, hh.jpg, hi.jpg, hj.jpg, hk.jpg, hl.jpg, hm.jpg, hn.jpg, ho.jpg]", Arrays.toString(left));
        assertEquals("10", size.getSharedPreferences().getString("history_size", null));
    }

    @Test
    public void basicCategoryStaysCheckedWhenClearedAndUpArrowCloses() {
        CategoriesPreferences screen = Robolectric.buildActivity(CategoriesPreferences.class).setup().get();
        CheckBoxPreference basic = (CheckBoxPreference) screen.findPreference("category_basic");

        // Row 0 is the basic category; a tap would clear it, but the screen keeps it checked both
        // on screen and in the stored preference.
        tap(screen, 0);

        assertTrue(basic.isChecked());
        assertTrue(basic.getSharedPreferences().getBoolean("category_basic", false));

        // android.R.id.home is the up arrow in the action bar.
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void photoChosenFromSettingsFinishesPreferences() {
        Preferences screen = Robolectric.buildActivity(Preferences.class).setup().get();

        tap(screen, 0);

        ShadowActivity.IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ChoosePhoto.class.getName(), chooser.intent.getComponent().getClassName());
        // 543 is the request code the settings screen uses; a RESULT_OK under it makes Preferences
        // finish.
        assertEquals(543, chooser.requestCode);
        shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent());
        assertTrue(screen.isFinishing());
    }
}
