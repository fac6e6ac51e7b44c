/*
 * A queued worker that starts one ProcessingTask per request, turning a photo into effect images
 * in ImagePool's buffer directory. A request carrying a Uri resets the pool and starts from that
 * local file. A request without one is skipped while a task is alive; otherwise it resumes from
 * the stored server uri, or falls back to the last local file when none is stored. Both paths live
 * in default preferences so later requests can resume. A task is started only after a network
 * check passes.
 */
package com.norvenia.photoroulette.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.norvenia.photoroulette.AnalyticsTracker;
import com.norvenia.photoroulette.ImagePool;
import com.norvenia.photoroulette.R;
import com.norvenia.photoroulette.model.FrameCategory;
import com.norvenia.photoroulette.model.PhotoFrame;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PhotoProcessingService extends IntentService {

	private ImagePool pool;
	/**
	 * Static, so isBusy works without an instance and each new task replaces the one set by any
	 * earlier request.
	 */
	private static ProcessingTask currentTask = null;

	public PhotoProcessingService() {
		super("PR.ProcessingService");
	}

	/**
	 * A null or empty path throws IllegalArgumentException, and a missing or unreadable file
	 * throws IOException; callers catch both and report a bad image.
	 */
	private File validateLocalFile(String path) throws IOException {
		if (TextUtils.isEmpty(path)) {
			throw new IllegalArgumentException("path is null");
		}

		File localFile = new File(path);
		if (!localFile.exists() || !localFile.canRead()) {
			throw new IOException("local file is not exists or damaged");
		}

		return localFile;
	}

	/**
	 * Asks the previous task to stop before replacing it.
	 */
	private static void setCurrentTask(ProcessingTask task) {
		if (currentTask != null) {
			currentTask.stop();
		}
		currentTask = task;
	}

	public static boolean isBusy() {
		return (currentTask != null && currentTask.isAlive());
	}

	/**
	 * Returns the titles of all featured frames in random order, in a new array on each call.
	 */
	static String[] getShuffledNames() {
		int size = FrameCategory.featuredFrames.length;
		List<String> list = new ArrayList<String>(size);
		for(PhotoFrame frame: FrameCategory.featuredFrames) {
			list.add(frame.title);
		}
		Collections.shuffle(list);
		return list.toArray(new String[size]);
	}

	/**
	 * Returns up to amount names, always from category 0 (featured) plus each other category whose
	 * category_<name> preference is true. Names come unused-first from RouletteDbHelper. If too
	 * few remain, every row is marked unused and the shortfall is picked again; e.g. amount 5 with
	 * 3 fresh names picks 2 more after the reset. Any failure is logged and yields an empty array.
	 * Reads pool, which onHandleIntent sets.
	 */
	String[] getEffectNames(int amount) {
		// load preferences
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// featured goes first
		List<Integer> categories = new ArrayList<Integer>(6);
		categories.add(0);
		{
			// others go after
			int i = 1;
			while(i<FrameCategory.categories.length) {
				String prefKey = "category_" + FrameCategory.categories[i].name;
				if(prefs.getBoolean(prefKey, false)) {
					categories.add(i);
				}
				i++;
			}
		}
		// With noFace set, rows whose face column is nonzero are left out.
		boolean noFaces = pool.isNoFace();
		// pick fresh
		List<String> result = new ArrayList<String>(5);
		RouletteDbHelper dbHelper = new RouletteDbHelper(this);
		try {
			String[] photos = dbHelper.pickNames(amount, categories, noFaces);
			result.addAll(Arrays.asList(photos));
			// if needed - mark all as unused and pick again
			int need = amount-result.size();
			if(need>0) {
				dbHelper.resetUsed();
				result.addAll(Arrays.asList(dbHelper.pickNames(need, categories, noFaces)));
			}
			return result.toArray(new String[result.size()]);
		} catch (Exception e) {
			Log.e("PR.ProcessingService", "getEffectNames", e);
		} finally {
			dbHelper.close();
		}
		return new String[0];
	}

	@Override
	protected synchronized void onHandleIntent(Intent intent) {
		// A null intent is ignored.
		if (intent == null)
			return;

		pool = new ImagePool(getApplicationContext());

		Uri uri = intent.getData();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor prefEdit = prefs.edit();

		Display display = ((WindowManager) getSystemService(
				Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		// The longer screen side, e.g. 1920 on a 1080x1920 display, is passed to the task as its
		// size.
		int screenSize = Math.max(metrics.heightPixels, metrics.widthPixels);

		File bufferDir;
		try {
			bufferDir = pool.getBufferDir();
		} catch (IOException e) {
			Log.e("PR.ProcessingService", "bufferDir", e);
			pool.broadcastException(R.string.error_bad_image);
			return;
		}

		// A user-chosen photo proceeds even while a task is busy, since setCurrentTask stops the
		// old one.
		if (uri != null) {
			// start from user-selected uri
			try {
				pool.resetPool();
			} catch (IOException e) {
				Log.e("PR.ProcessingService","newOriginal()", e);
				pool.broadcastException(R.string.error_file);
				return;
			}
			String path = uri.getPath();

			// Clearing the server uri makes a later request without a Uri start again from this
			// local file rather than from an earlier server copy.
			prefEdit.putString("last_local_uri", path);
			prefEdit.putString("last_server_uri", "");
			prefEdit.commit();

			try {
				File localFile = validateLocalFile(path);
				setCurrentTask(new ProcessingTask(this, this, pool, localFile, bufferDir, screenSize));
			} catch (Exception e) {
				Log.e("PR.ProcessingService", "path:"+path, e);
				pool.broadcastException(R.string.error_bad_image);
				return;
			}
		} else {
			// start from processing server-uploaded photo
			if (isBusy()) {
				Log.w("PR.ProcessingService", "busy, do not run another task");
				return;
			}

			String serverUri = prefs.getString("last_server_uri", null);

			if (TextUtils.isEmpty(serverUri)) {
				Log.w("PR.ProcessingService", "server uri is null, try to re-upload");
				String path = prefs.getString("last_local_uri", null);
				try {
					File localFile = validateLocalFile(path);
					setCurrentTask(new ProcessingTask(this, this, pool, localFile, pool.getBufferDir(), screenSize));
				} catch (Exception e) {
					Log.e("PR.ProcessingService", "path:"+path, e);
					pool.broadcastException(R.string.error_bad_image);
					return;
				}
			} else {
				setCurrentTask(new ProcessingTask(this, this, pool, Uri.parse(serverUri), bufferDir, screenSize));
			}
		}
		// The task is created before this check, but when there is no network or background data
		// is off, it is not started and the network error is broadcast.
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if(connectivityManager.getActiveNetworkInfo() == null || !connectivityManager.getBackgroundDataSetting()) {
			Log.i("PR.ProcessingService", "connection is not available or background data is disabled");
			pool.broadcastException(R.string.error_network);
			return;
		}
		// Defaults to true, and is stored as false the first time a request reaches this point.
		boolean showStarter = prefs.getBoolean("show_starter", true);
		currentTask.setShowStarter(showStarter);
		if(showStarter) {
			prefEdit.putBoolean("show_starter", false);
			prefEdit.commit();
		}
		// Code 0 signals a start; the widget shows its waiting text for codes below one.
		pool.broadcastException(0);
		AnalyticsTracker.trackProcessing(getApplicationContext());
		currentTask.start();
	}
}
