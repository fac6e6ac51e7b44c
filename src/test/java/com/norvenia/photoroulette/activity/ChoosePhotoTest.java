/*
 * Robolectric tests for choosing a photo. A gallery pick runs from ChoosePhoto to
 * ChosePhotoConfirm, whose confirm button copies the picked content into
 * ChoosePhoto.getOriginalFile. The returned result then makes ChoosePhoto start
 * PhotoProcessingService on that file. pickFromGallery drives the shared first half and checks
 * each intent on the way; it sets the app, choose and picked fields, so it must run first in any
 * test that reads them. The copy runs off the main thread, so waitForFinish keeps idling the main
 * looper until the screen finishes. Other tests cover recreating the screen mid-copy, cancelling,
 * and the widget configure launch.
 */
package com.norvenia.photoroulette.activity;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.norvenia.photoroulette.Device;
import com.norvenia.photoroulette.R;
import com.norvenia.photoroulette.service.PhotoProcessingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChoosePhotoTest {

    /**
     * JUnit makes a fresh instance for each test, so these fields never carry over between tests.
     */
    private Application app;
    private ChoosePhoto choose;
    private File picked;

    /** Starts ChoosePhoto, picks a file from the gallery and returns the confirm screen it opens. */
    private ActivityController<ChosePhotoConfirm> pickFromGallery() throws Exception {
        // Device.setUp runs before any activity is built, so external storage already reads as
        // mounted.
        app = Device.setUp();
        picked = new File(app.getCacheDir(), "picked.jpg");
        // The bytes are only compared byte for byte later; nothing reads them as an image.
        Files.write(picked.toPath(), new byte[]{1, 2, 3, 4, 5});
        choose = Robolectric.buildActivity(ChoosePhoto.class).setup().get();
        // The gallery button must start an ACTION_PICK for result under request code 2.
        choose.findViewById(R.id.galleryButton).performClick();

        ShadowActivity.IntentForResult pick = shadowOf(choose).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(2, pick.requestCode);
        // Feeds the pick back as the gallery would, with the picked file's Uri as the data.
        shadowOf(choose).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        // ChoosePhoto answers the pick by opening the confirm screen under request code 0, with
        // the picked Uri and the original file's path as target_path.
        ShadowActivity.IntentForResult confirm = shadowOf(choose).getNextStartedActivityForResult();
        assertEquals(0, confirm.requestCode);
        assertEquals(Uri.fromFile(picked), confirm.intent.getData());
        assertEquals(ChoosePhoto.getOriginalFile(app).getAbsolutePath(), confirm.intent.getStringExtra("target_path"));
        // Returns the controller rather than the activity, so a test can recreate the screen.
        return Robolectric.buildActivity(ChosePhotoConfirm.class, confirm.intent).setup();
    }

    /** Lets the copy run and its result reach the screen. */
    private static void waitForFinish(Activity activity) throws InterruptedException {
        // Up to 200 rounds of 50 ms, about ten seconds, before the assertion fails.
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            // Idling runs the main-thread work that was posted, where the copy's result reaches
            // the screen.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void galleryPickConfirmedIsCopiedAndProcessed() throws Exception {
        ChosePhotoConfirm confirm = pickFromGallery().get();
        // android.R.id.button1 is the dialog's positive button; clicking it starts the copy.
        confirm.findViewById(android.R.id.button1).performClick();
        waitForFinish(confirm);
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
        File original = ChoosePhoto.getOriginalFile(app);
        assertArrayEquals(Files.readAllBytes(picked.toPath()), Files.readAllBytes(original.toPath()));

        // Hands the confirm screen's result back to ChoosePhoto under the intent it was started
        // with.
        shadowOf(choose).receiveResult(confirm.getIntent(), Activity.RESULT_OK, shadowOf(confirm).getResultIntent());
        // ChoosePhoto must start PhotoProcessingService on the copied file and finish with
        // RESULT_OK.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(PhotoProcessingService.class.getName(), service.getComponent().getClassName());
        assertEquals(Uri.fromFile(original), service.getData());
        assertTrue(choose.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
    }

    @Test
    public void rotatedWhileCopyingTheNewScreenGetsTheResult() throws Exception {
        ActivityController<ChosePhotoConfirm> controller = pickFromGallery();
        controller.get().findViewById(android.R.id.button1).performClick();
        // recreate destroys the screen while the copy may still be running; the new instance must
        // still finish with RESULT_OK.
        ChosePhotoConfirm rotated = controller.recreate().get();
        waitForFinish(rotated);
        assertEquals(Activity.RESULT_OK, shadowOf(rotated).getResultCode());
    }

    @Test
    public void cancelOnConfirmReturnsCanceledWithoutCopy() throws Exception {
        ChosePhotoConfirm confirm = pickFromGallery().get();
        // android.R.id.button2 is the negative button, which must finish without copying.
        confirm.findViewById(android.R.id.button2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(confirm.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(confirm).getResultCode());
        // A fresh app has no original file, so its absence shows that no copy ran.
        assertFalse(ChoosePhoto.getOriginalFile(app).exists());
    }

    @Test
    public void widgetConfigureReturnsItsIdAndInvalidIdFinishes() throws Exception {
        app = Device.setUp();
        // With an original file already present, a configure launch finishes at once with
        // RESULT_OK and echoes widget id 7.
        Files.write(ChoosePhoto.getOriginalFile(app).toPath(), new byte[]{9});
        Intent launch = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7);
        ChoosePhoto widget = Robolectric.buildActivity(ChoosePhoto.class, launch).setup().get();
        assertTrue(widget.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(widget).getResultCode());
        assertEquals(7, shadowOf(widget).getResultIntent()
                .getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID));

        // The assertion also proves the file existed. Without it, an invalid widget id must still
        // finish the screen; its result is not checked.
        assertTrue(ChoosePhoto.getOriginalFile(app).delete());
        launch.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        assertTrue(Robolectric.buildActivity(ChoosePhoto.class, launch).setup().get().isFinishing());
    }
}
