/*
 * Covers the home-screen widget, the widget's next action, the timer that raises the pool size,
 * and the reaction to network changes. fill() lays out buffer files the way processing leaves them
 * and drains the looper, so the pool's broadcasts have reached their receivers.
 * ShadowPartialUpdate applies partial widget updates onto the view already on screen, so a test
 * can see which fields a full rebuild keeps. Tests share the single ImagePool set up in setUp.
 */
package com.norvenia.photoroulette.receiver;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.norvenia.photoroulette.Device;
import com.norvenia.photoroulette.ImagePool;
import com.norvenia.photoroulette.R;
import com.norvenia.photoroulette.service.PhotoProcessingService;
import com.norvenia.photoroulette.service.UpdateIndicator;
import com.norvenia.photoroulette.service.WidgetAction;
import com.squareup.picasso.Picasso;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WidgetAndTimerTest {
    private Application app;
    private ImagePool pool;

    @Before
    public void setUp() {
        app = Device.setUp();
        // Picasso's singleton outlives a test and would hold the previous test's application.
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
        // The pool is built after the Picasso reset, so anything it triggers uses the current
        // application.
        pool = new ImagePool(app);
    }

    /** As processing leaves it: n buffer files, oldest first, the oldest current, the given pool size. */
    private File[] fill(int n, int poolSize) throws IOException {
        File[] files = new File[n];
        for (int i = 0; i < n; i++) {
            files[i] = new File(pool.getBufferDir(), "img" + i + ".jpg");
            files[i].createNewFile();
            // Rising times make files[0] the oldest; fill then makes it current.
            files[i].setLastModified(1000000L * (i + 1));
        }
        pool.setCurrent(files[0]);
        pool.setPoolSize(poolSize);
        // setCurrent and setPoolSize notify other parts of the app; draining here lets the widget
        // and timer code see the new state.
        idle();
        return files;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void widgetUpdateShowsCountThenIconWithoutImages() throws IOException {
        fill(4, 2);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Creating the widget runs the provider's update, which fills the count before any
        // assertion.
        int id = widgets.createWidget(WidgetProvider.class, R.layout.widget_layout);
        View view = widgets.getViewFor(id);
        TextView count = view.findViewById(android.R.id.text1);
        assertEquals(View.VISIBLE, count.getVisibility());
        // The count shows the pool size passed to fill, 2, not the number of buffered files.
        assertEquals("2", count.getText().toString());
        assertEquals(View.GONE, view.findViewById(android.R.id.icon1).getVisibility());

        // With no current image the widget swaps the count for the icon.
        pool.setCurrent(null);
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app, WidgetProvider.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));
        idle();
        assertEquals(View.GONE, count.getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(android.R.id.icon1).getVisibility());
    }

    /** The launcher's side of a partial update, which Robolectric leaves out: it applies to the view as it stands. */
    @Implements(AppWidgetManager.class)
    public static class ShadowPartialUpdate extends ShadowAppWidgetManager {
        @Implementation
        protected void partiallyUpdateAppWidget(int appWidgetId, RemoteViews views) {
            // Reapplying onto the view the host already has keeps the fields the partial update
            // does not touch.
            views.reapply(RuntimeEnvironment.getApplication(), getViewFor(appWidgetId));
        }
    }

    @Test
    @Config(shadows = ShadowPartialUpdate.class)
    public void errorShowsOnWidgetAndCountOutlivesHostRecreation() throws IOException {
        fill(4, 2);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(WidgetProvider.class, R.layout.widget_layout);
        // The error is expected to arrive as a partial update to the status line text2.
        pool.broadcastException(R.string.error_network);
        idle();
        TextView status = widgets.getViewFor(id).findViewById(android.R.id.text2);
        assertEquals(app.getString(R.string.error_network), status.getText().toString());

        // A rebuild draws only from the last full update, so the count still shown proves it was
        // part of that full update and not lost to the partial one.
        widgets.reconstructWidgetViewAsIfPhoneWasRotated(id);
        TextView count = widgets.getViewFor(id).findViewById(android.R.id.text1);
        assertEquals(View.VISIBLE, count.getVisibility());
        assertEquals("2", count.getText().toString());
    }

    private static void widgetNext() {
        // Runs WidgetAction as the widget's next button would, using startCommand with flags 0 and
        // start id 1.
        Robolectric.buildService(WidgetAction.class, new Intent("ACTION_NEXT_IMAGE")).create().startCommand(0, 1);
    }

    @Test
    public void widgetNextTakesNextImageThenLastOneWithCooldownToast() throws IOException {
        File[] files = fill(4, 2);
        widgetNext();
        assertEquals(files[1], pool.getCurrent());
        // One next step takes one image from the pool, 2 down to 1, and shows no toast.
        assertEquals(1, pool.getPoolSize());
        assertNull(ShadowToast.getTextOfLatestToast());

        widgetNext();
        // The second step still advances to files[2] but also reports the wait until the next
        // image as a toast.
        assertEquals("The next image comes in 9 minutes.", ShadowToast.getTextOfLatestToast());
        assertEquals(files[2], pool.getCurrent());
    }

    private static void tick(PendingIntent alarm) {
        // Reuses the intent the alarm carries, so the service sees exactly what the timer would
        // send.
        Intent intent = shadowOf(alarm).getSavedIntent();
        Robolectric.buildService(UpdateIndicator.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void timerRaisesPoolByOneUpToItsCapThenCancelsAlarm() throws IOException {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // cap = min(buffer - 1, 5)
        for (int[] c : new int[][]{{4, 2, 3}, {8, 4, 5}}) {
            // Clears the alarm from the previous round; the first round's four files stay, and the
            // second round's fill reuses those names, giving a buffer of 8.
            pool.cancelUpdates();
            fill(c[0], c[1]);
            pool.scheduleUpdates();
            PendingIntent alarm = alarms.peekNextScheduledAlarm().operation;
            tick(alarm);
            assertEquals(c[2], pool.getPoolSize());
            assertNotNull(alarms.peekNextScheduledAlarm());
            tick(alarm);
            assertEquals(c[2], pool.getPoolSize());
            assertNull(alarms.peekNextScheduledAlarm());
        }
    }

    private void online(boolean on) {
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !on));
        idle();
    }

    @Test
    public void networkBackAfterLossAsksForProcessingOnce() {
        online(false);
        assertNull(shadowOf(app).getNextStartedService());
        online(true);
        assertEquals(PhotoProcessingService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        online(true);
        // A second online broadcast with no loss in between starts nothing, so processing is asked
        // for only on the change back from offline.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
