/*
 * Drives the main screen over a prepared pool: three buffered PNGs, the oldest current, and a pool
 * size of 2. start() builds Main, idle() drains the main looper, and shownWidth() polls the image
 * view until Picasso, which loads on its own threads, has delivered the expected image. Because
 * each file has a distinct width, a width identifies a file. Separate tests cover the next button,
 * the rate prompt after sharing, the error label and the no-face dialog.
 */
package com.norvenia.photoroulette.activity;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvenia.photoroulette.Device;
import com.norvenia.photoroulette.ImagePool;
import com.norvenia.photoroulette.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    Application app;
    ImagePool pool;
    /**
     * Index order is age order: buffer[0] is the oldest and starts as current.
     */
    File[] buffer = new File[3];
    Main main;

    /** The current image (oldest, 10 px wide) and two buffered ones (11 and 12 px), pool 2, as processing leaves them. */
    @Before
    public void processed() throws Exception {
        app = Device.setUp();
        // Unlike MainFirstStartTest, an original photo file exists before Main starts, and this
        // test expects no ChoosePhoto to open.
        new FileOutputStream(ChoosePhoto.getOriginalFile(app)).close();
        pool = new ImagePool(app);
        for (int i = 0; i < 3; i++) {
            buffer[i] = new File(pool.getBufferDir(), i + ".png");
            FileOutputStream out = new FileOutputStream(buffer[i]);
            // Widths 10, 11 and 12 make each file recognisable by the drawable's intrinsic width
            // alone.
            Bitmap.createBitmap(10 + i, 10 + i, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            buffer[i].setLastModified(1000000L * (i + 1));
        }
        pool.setCurrent(buffer[0]);
        // The pool size is what the next button shows as its count, "2" at the start.
        pool.setPoolSize(2);
    }

    void start() {
        main = Robolectric.buildActivity(Main.class).setup().get();
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Width of what the image view shows once Picasso (own threads, batched by the clock) delivers the given width. */
    int shownWidth(int expected) throws InterruptedException {
        Drawable d = null;
        // Up to 100 rounds, each sleeping 20 ms of real time and advancing the looper clock by 250
        // ms. The loop stops early once the wanted width is showing. It returns -1 only if nothing
        // is shown at all.
        for (int i = 0; i < 100 && (d == null || d.getIntrinsicWidth() != expected); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            d = ((ImageView) main.findViewById(android.R.id.primary)).getDrawable();
        }
        return d == null ? -1 : d.getIntrinsicWidth();
    }

    String count() {
        return ((TextView) main.findViewById(R.id.next)).getText().toString();
    }

    @Test
    public void nextShowsTheNextImageLowersTheCountAndArchivesTheOld() throws Exception {
        start();
        assertEquals(10, shownWidth(10));
        assertEquals("2", count());

        main.findViewById(R.id.next).performClick();
        idle();

        assertEquals(11, shownWidth(11));
        // One next step uses one image from the pool, so the count drops from 2 to 1, and
        // buffer[1] becomes current.
        assertEquals("1", count());
        assertEquals(buffer[1], pool.getCurrent());
        assertFalse(buffer[0].exists());
        // The old current keeps its file name when it moves from the buffer into history.
        assertTrue(new File(ImagePool.getHistoryDir(), "0.png").exists());
    }

    Dialog share() {
        main.findViewById(R.id.shareButton).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // 1001 is the request code Main uses for the share chooser; the result below only takes
        // effect under that code.
        assertEquals(1001, chooser.requestCode);
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void ratePromptOpensAfterTheFirstShareOnly() {
        start();
        Dialog rate = share();
        assertTrue(rate.isShowing());
        // button2 is the dialog's negative button; it closes the prompt without leaving the
        // screen.
        rate.findViewById(android.R.id.button2).performClick();
        assertFalse(rate.isShowing());

        Dialog second = share();
        // getLatestDialog may still return the first, dismissed prompt, so the check only demands
        // that no dialog is showing.
        assertFalse(second != null && second.isShowing());
    }

    @Test
    public void exceptionBroadcastSetsTheLabelAndCodeZeroClearsIt() {
        start();
        TextView label = (TextView) main.findViewById(R.id.errorText);
        pool.broadcastException(R.string.error_file);
        idle();
        assertEquals(View.VISIBLE, label.getVisibility());
        assertEquals(app.getString(R.string.error_file), label.getText().toString());

        // Code 0 means no error, and it hides the label rather than showing empty text.
        pool.broadcastException(0);
        idle();
        assertEquals(View.GONE, label.getVisibility());
    }

    @Test
    public void noFaceDialogButtonOpensChoosePhoto() {
        // Set before start, so Main shows the alert button as soon as it is built.
        pool.setNoFace(true);
        start();
        View alert = main.findViewById(R.id.alertButton);
        assertEquals(View.VISIBLE, alert.getVisibility());
        alert.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // button1 is the positive button, which leads to ChoosePhoto as a plain start, not for a
        // result.
        dialog.findViewById(android.R.id.button1).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(ChoosePhoto.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
