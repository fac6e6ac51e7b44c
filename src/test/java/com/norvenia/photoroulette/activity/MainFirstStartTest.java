/*
 * Checks a first start: with nothing prepared beyond Device.setUp, Main at once opens ChoosePhoto
 * for a result, with the action "HIDE_NAVI_BACK". A cancelled result then makes Main finish.
 */
package com.norvenia.photoroulette.activity;

import android.app.Activity;
import android.content.Intent;

import com.norvenia.photoroulette.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainFirstStartTest {

    @Test
    public void firstStartOpensChoosePhotoAndBackingOutFinishesMain() {
        Device.setUp();
        Main main = Robolectric.buildActivity(Main.class).setup().get();

        ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ChoosePhoto.class.getName(), chooser.intent.getComponent().getClassName());
        assertEquals("HIDE_NAVI_BACK", chooser.intent.getAction());

        // A cancelled choice on first start means no photo exists, so Main is expected to close
        // rather than stay empty.
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_CANCELED, new Intent());
        assertTrue(main.isFinishing());
    }
}
