package com.norvenia.photoroulette.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import com.norvenia.photo.opeapi.EffectProcessor;
import com.norvenia.photo.opeapi.ImageUploader;
import com.norvenia.photo.opeapi.exceptions.BadImage;
import com.norvenia.photo.opeapi.exceptions.ImageUrlNotFound;
import com.norvenia.photo.opeapi.exceptions.InvalidRectangle;
import com.norvenia.photo.opeapi.exceptions.NoFace;
import com.norvenia.photoroulette.ImagePool;
import com.norvenia.photoroulette.PhotoUtils;
import com.norvenia.photoroulette.R;

import java.io.File;
import java.io.IOException;
import java.net.URL;

/**
 * Uploads the photo (unless a server uri is given), has each effect name rendered on the server
 * at the screen size and downloads the results into the buffer, oldest first. Runs on its own
 * thread; stop() ends it between two images.
 */
public class ProcessingTask implements Runnable {

	/** requestProcessing asks for work while the buffer holds fewer files than this. */
	private static final int BUFFER_TARGET = 8;

	private final Context context;
	private final PhotoProcessingService service;
	private final ImagePool pool;
	private final File local;
	private final Uri server;
	private final File bufferDir;
	private final int screenSize;
	private final Thread thread = new Thread(this, "PR.ProcessingTask");
	private volatile boolean stopped;
	private boolean showStarter;

	public ProcessingTask(Context context, PhotoProcessingService service, ImagePool pool,
			File local, File bufferDir, int screenSize) {
		this(context, service, pool, local, null, bufferDir, screenSize);
	}

	public ProcessingTask(Context context, PhotoProcessingService service, ImagePool pool,
			Uri server, File bufferDir, int screenSize) {
		this(context, service, pool, null, server, bufferDir, screenSize);
	}

	private ProcessingTask(Context context, PhotoProcessingService service, ImagePool pool,
			File local, Uri server, File bufferDir, int screenSize) {
		this.context = context.getApplicationContext();
		this.service = service;
		this.pool = pool;
		this.local = local;
		this.server = server;
		this.bufferDir = bufferDir;
		this.screenSize = screenSize;
	}

	public void setShowStarter(boolean showStarter) {
		this.showStarter = showStarter;
	}

	public void start() {
		thread.start();
	}

	public void stop() {
		stopped = true;
	}

	public boolean isAlive() {
		return thread.isAlive();
	}

	@Override
	public void run() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		try {
			Uri image = server;
			if (image == null) {
				image = ImageUploader.upload(local);
				prefs.edit().putString("last_server_uri", image.toString()).commit();
			}
			String[] names = showStarter ? PhotoProcessingService.getShuffledNames()
					: service.getEffectNames(Math.max(0, BUFFER_TARGET - bufferDir.listFiles().length));
			for (String name : names) {
				if (stopped) {
					return;
				}
				try {
					Uri result = EffectProcessor.process(image, name, screenSize);
					if (stopped) {
						return;
					}
					File file = download(result);
					if (file == null) {
						pool.broadcastException(R.string.error_file);
						return;
					}
					if (!pool.hasCurrent()) {
						pool.setCurrent(file);
					}
					pool.broadcastNewImages();
					pool.scheduleUpdates();
				} catch (NoFace e) {
					Log.i("PR.ProcessingTask", "no face for " + name);
					pool.setNoFace(true);
				}
			}
		} catch (ImageUrlNotFound e) {
			// The server lost the upload: the next start uploads the local file again.
			Log.w("PR.ProcessingTask", "server image gone", e);
			prefs.edit().putString("last_server_uri", "").commit();
			pool.broadcastException(R.string.error_network);
		} catch (BadImage | InvalidRectangle e) {
			Log.e("PR.ProcessingTask", "bad image", e);
			pool.broadcastException(R.string.error_bad_image);
		} catch (IOException e) {
			Log.e("PR.ProcessingTask", "network", e);
			pool.broadcastException(R.string.error_network);
		}
	}

	/**
	 * Downloads into a side file, then moves it into the buffer under a millisecond timestamp, so
	 * the buffer never lists a partial file and PhotoUtils.sortFiles keeps the arrival order.
	 * Returns null when the file cannot be moved into the buffer.
	 */
	private File download(Uri result) throws IOException {
		File file = new File(bufferDir, System.currentTimeMillis() + ".jpg");
		File part = new File(bufferDir.getParentFile(), file.getName() + ".part");
		PhotoUtils.writeStreamToFile(new URL(result.toString()).openStream(), part);
		return part.renameTo(file) ? file : null;
	}
}
