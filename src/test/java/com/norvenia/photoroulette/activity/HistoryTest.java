/*
 * Exercises the photo history end to end: trimming the history folder when an image is archived,
 * the grid that lists it, and deleting from the full-size view. The helper history(n) creates the
 * files with rising modification times, so every test can rely on a fixed order from oldest to
 * newest. grid() reads the list screen's adapter. delete() drives the delete dialog and then
 * drains the main looper, so work the screens post has run before the assertions.
 */
package com.norvenia.photoroulette.activity;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Adapter;
import android.widget.GridView;

import com.norvenia.photoroulette.Device;
import com.norvenia.photoroulette.ImagePool;
import com.norvenia.photoroulette.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
	private Application app;

	@Before
	public void setUp() {
		app = Device.setUp();
	}

	/** Files h1..hn in the history dir, each newer than the one before. */
	private static File[] history(int n) throws Exception {
		// Each call needs an empty history folder, because createNewFile is asserted true and
		// fails for a name that already exists.
		File[] files = new File[n];
		for (int i = 0; i < n; i++) {
			files[i] = new File(ImagePool.getHistoryDir(), "h" + (i + 1) + ".jpg");
			assertTrue(files[i].createNewFile());
			// Gives h1 the time 1000000 ms, h2 2000000 and so on, so a higher number is always
			// newer; for n = 3 the newest is h3.
			files[i].setLastModified(1000000L * (i + 1));
		}
		return files;
	}

	private static Adapter grid(HistoryList list) {
		return ((GridView) list.findViewById(android.R.id.primary)).getAdapter();
	}

	/** Clicks delete, then the dialog's button. */
	private static void delete(HistoryLarge large, int button) {
		large.findViewById(R.id.deleteButton).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		// Without this idle, work posted by the dialog's click would not have run before the
		// caller checks files or results.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void archivingPastHistorySizeKeepsNewestAndScansArchived() throws Exception {
		// Stored as a string because the settings screen keeps this value as a list choice, as
		// SettingsTest reads it back with getString.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("history_size", "2").commit();
		history(3);
		ImagePool pool = new ImagePool(app);
		File current = new File(pool.getBufferDir(), "c.jpg");
		assertTrue(current.createNewFile());
		pool.setCurrent(current);

		pool.archiveCurrent();

		String[] left = ImagePool.getHistoryDir().list();
		Arrays.sort(left);
		// With a limit of 2, the archived c.jpg takes one slot and only the newest older file, h3,
		// keeps the other; h1 and h2 are removed.
		assertEquals("[c.jpg, h3.jpg]", Arrays.toString(left));
		assertFalse(current.exists());
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(new File(ImagePool.getHistoryDir(), "c.jpg").getPath()));
		// Two delete statements, as many as the trimmed files h1 and h2.
		assertEquals(2, shadowOf(app.getContentResolver()).getDeleteStatements().size());
	}

	@Test
	public void gridShowsEmptyLabelWithoutHistoryAndListsNewestFirst() throws Exception {
		HistoryList empty = Robolectric.buildActivity(HistoryList.class).setup().get();
		GridView grid = (GridView) empty.findViewById(android.R.id.primary);
		assertTrue(grid.getAdapter().isEmpty());
		assertEquals(View.VISIBLE, grid.getEmptyView().getVisibility());

		File[] files = history(3);
		Adapter adapter = grid(Robolectric.buildActivity(HistoryList.class).setup().get());
		assertEquals(3, adapter.getCount());
		// Newest first: files[2] (h3, time 3000000) is at position 0, and the oldest, files[0], is
		// last at position 2.
		assertEquals(files[2], adapter.getItem(0));
		assertEquals(files[0], adapter.getItem(2));
	}

	@Test
	public void deleteFromLargeRemovesFileAndGridDropsIt() throws Exception {
		File[] files = history(2);
		HistoryList list = Robolectric.buildActivity(HistoryList.class).setup().get();
		((GridView) list.findViewById(android.R.id.primary)).performItemClick(null, 1, 1);
		Intent open = shadowOf(list).getNextStartedActivityForResult().intent;
		assertEquals(HistoryLarge.class.getName(), open.getComponent().getClassName());
		HistoryLarge large = Robolectric.buildActivity(HistoryLarge.class, open).setup().get();

		delete(large, DialogInterface.BUTTON_POSITIVE);

		assertFalse(files[0].exists());
		assertTrue(files[1].exists());
		assertTrue(large.isFinishing());
		// RESULT_FIRST_USER is the code the large view reports after a delete; passing it back to
		// the list below makes the list reload.
		assertEquals(HistoryLarge.RESULT_FIRST_USER, shadowOf(large).getResultCode());
		shadowOf(list).receiveResult(open, HistoryLarge.RESULT_FIRST_USER, null);
		Adapter adapter = grid(list);
		assertEquals(1, adapter.getCount());
		assertEquals(files[1], adapter.getItem(0));
	}

	@Test
	public void cancelKeepsFile() throws Exception {
		File[] files = history(1);
		// Opened with a bare intent, because a cancel never reaches the file lookup that a real
		// image would need.
		HistoryLarge large = Robolectric.buildActivity(HistoryLarge.class, new Intent(app, HistoryLarge.class)).setup().get();

		delete(large, DialogInterface.BUTTON_NEGATIVE);

		assertTrue(files[0].exists());
		// A negative answer leaves the large view open, unlike the delete path, which finishes it.
		assertFalse(large.isFinishing());
	}
}
