/*
 * Keeps a buffer of ready images in the app's external Pictures directory, marks one of them as
 * current by its path in shared preferences, and counts the others in "pool_size". takeNextImage
 * archives the current file into a public history folder, promotes the first sorted buffer file
 * and decrements the count; each state change is announced by broadcast. A repeating ten-minute
 * alarm is armed and cancelled through the "last_pull" preference.
 */
package com.norvenia.photoroulette;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;

import com.norvenia.photoroulette.service.PhotoProcessingService;
import com.norvenia.photoroulette.service.UpdateIndicator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import lombok.SneakyThrows;

public class ImagePool {
    private final Context context;

    public ImagePool(Context context) {
        this.context = context;
    }

    /**
     * Deletes the surplus from the start of the sorted array, so the last maxItems files survive.
     * Example: 23 files with maxItems 19 give count 4, and files[0..3] are deleted; maxItems 0
     * deletes them all.
     */
    public static void trimHistory(ContentResolver resolver, int maxItems) throws IOException {
        File dir = getHistoryDir();
        if (dir != null) {
            File[] files = dir.listFiles();
            if (files.length > maxItems) {
                PhotoUtils.sortFiles(files);
                int count = files.length - maxItems;
                File[] forDelete = new File[count];
                System.arraycopy(files, 0, forDelete, 0, count);
                MediaScannerHelper.deleteFiles(forDelete, resolver);
            }
        }
    }

    /**
     * Creates the history folder on demand; the exists check after mkdirs separates a failed
     * creation (FileNotFoundException) from absent external storage (IOException).
     */
    public static File getHistoryDir() throws IOException {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + "/Photo Roulette/");
        if (dir == null) {
            throw new IOException("External Public directory is unavailable");
        }
        dir.mkdirs();
        if (!dir.exists()) {
            throw new FileNotFoundException("history dir");
        }
        return dir;
    }

    /**
     * Takes listFiles()[0] without sorting, so the pick follows the listing order. It neither
     * archives the old current nor checks the pool, and an empty buffer throws
     * ArrayIndexOutOfBoundsException.
     */
    public File nextFromBuffer() throws IOException {
        File result = getBufferDir().listFiles()[0];

        setCurrent(result);
        setPoolSize(getPoolSize() - 1);

        return result;
    }

    /**
     * Clamps the count below the buffer size, because the buffer also holds the current image,
     * stores it, then broadcasts it as indicator_update.
     */
    public void setPoolSize(int value) {
        Log.v("Roulette.ImagePoolUtils", String.format("setPoolSize(%d)", value));

        int bufferSize = 0;
        try {
            bufferSize = getBufferSize();
        } catch (Exception e) {
            Log.w("Roulette.ImagePoolUtils", "bufferSize", e);
            return;
        }

        // Example: 4 buffered files and value 6 store 3. An empty buffer turns value 1 into -1,
        // which the next check raises to 0.
        if (value > 0 && value >= bufferSize) {
            Log.w("Roulette.ImagePoolUtils", "Pool size must be less than buffer size");
            value = bufferSize - 1;
        }

        if (value < 0) {
            value = 0;
        }

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt("pool_size", value);
        editor.commit();

        Intent intent = new Intent();
        intent.setAction("com.norvenia.photoroulette.message.indicator_update");
        intent.putExtra("size", value);
        Log.v("Roulette.ImagePoolUtils", String.format("sendBroadcast(ACTION_UPDATE_INDICATOR, %d)", value));
        context.sendBroadcast(intent);

    }

    /**
     * A null value removes the stored path, after which hasCurrent is false; next_selected
     * receivers then get the image type with no data.
     */
    public void setCurrent(File value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        if (value != null) {
            editor.putString("current", value.getAbsolutePath());
        } else editor.remove("current");
        editor.commit();

        Intent intent = new Intent();
        intent.setAction("com.norvenia.photoroulette.message.next_selected");
        if (value != null) {
            intent.setDataAndType(Uri.fromFile(value), "image/*");
        } else {
            intent.setDataAndType(null, "image/*");
        }
        context.sendBroadcast(intent);
    }

    public void setNoFace(boolean value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("no_face", value);
        editor.commit();
    }

    public void broadcastException(int errorCode) {
        Intent intent = new Intent();
        intent.setAction("com.norvenia.photoroulette.message.exception");
        intent.putExtra("code", errorCode);
        context.sendBroadcast(intent);
    }

    public boolean hasCurrent() {
        try {
            getCurrent();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public File getCurrent() throws IOException {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String path = prefs.getString("current", null);
        if (path == null) {
            throw new IOException("path is null");
        }

        File result = new File(path);
        if (!result.exists()) {
            throw new FileNotFoundException();
        }
        return result;
    }

    /**
     * Current is unset first so it does not point into the emptied buffer; a file that will not
     * delete stays and is counted in the new_images broadcast.
     */
    public void clearPool() throws IOException {
        setCurrent(null);
        for (File file : getBufferDir().listFiles()) {
            if (!file.delete()) {
                Log.e("Roulette.ImagePoolUtils", "could not delete " + file.getName());
            }
        }

        broadcastNewImages();
    }

    public void archiveCurrent() throws IOException {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // history_size is stored as a string; a non-numeric value throws NumberFormatException
        // before anything changes.
        int historySize = Integer.parseInt(prefs.getString("history_size", "20"));

        // The history is trimmed to one below its limit to make room for the file about to arrive:
        // a limit of 20 keeps 19, and a limit of 0 empties it.
        File historyDir = getHistoryDir();

        // trim overloaded history archive
        trimHistory(context.getContentResolver(), Math.max(0, historySize - 1));

        File current = getCurrent();
        if (historySize == 0) {
            if (!current.delete()) {
                Log.w("Roulette.ImagePoolUtils", "Could not remove current");
            }
        } else {
            File destination = new File(historyDir, current.getName());
            try {
                // A rename fails across mount points: copy, then take the current out of the buffer.
                if (!current.renameTo(destination)) {
                    // If the copy succeeds but the source cannot be deleted, the history copy
                    // stays and the current remains in the buffer; the IOException is only logged
                    // below.
                    PhotoUtils.copyFile(current, destination);
                    if (!current.delete()) {
                        throw new IOException("could not rename to " + destination.getPath());
                    }
                }
                new MediaScannerHelper(context, destination);
            } catch (Exception ioe) {
                // Move failures are logged rather than rethrown, so takeNextImage still promotes
                // the next image.
                Log.e("Roulette.ImagePoolUtils", "could not move file to history", ioe);
            }
        }

    }

    /**
     * Requires a positive pool count and at least two buffered files, the current plus one
     * successor; otherwise it throws IllegalStateException before changing anything.
     */
    public Uri takeNextImage() throws IOException {

        int poolSize = getPoolSize();
        if (poolSize < 1) {
            throw new IllegalStateException("pool is empty");
        }

        File bufferDir = getBufferDir();
        if (bufferDir.listFiles().length < 2) {
            throw new IllegalStateException("buffer is empty");
        }

        archiveCurrent();

        // Listed again because archiveCurrent moved or deleted the current file.
        File[] buffer = bufferDir.listFiles();
        PhotoUtils.sortFiles(buffer);
        File result = buffer[0];
        setCurrent(result);
        setPoolSize(poolSize - 1);

        AnalyticsTracker.trackNextImage(context);

        return Uri.fromFile(result);
    }

    /**
     * Starts PhotoProcessingService only while the buffer holds fewer than 8 files.
     */
    public void requestProcessing() throws IOException {
        File[] files = getBufferDir().listFiles();
        if (files.length < 8) {
            Intent intent = new Intent(context, PhotoProcessingService.class);
            context.startService(intent);
        }
    }

    /**
     * Example: pool 5 with 3 buffered files gives min(5, 2) = 2, since one buffered file is the
     * current.
     */
    public int getAvailableCount() {
        int poolSize = getPoolSize();
        int freeBufferSize = getBufferSize() - 1;
        return Math.min(poolSize, freeBufferSize);
    }

    public int getPoolSize() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return Math.max(0, prefs.getInt("pool_size", 0));
    }

    /**
     * Returns the minutes left until ten minutes after the last pull: 4 elapsed give 6.0, 15
     * elapsed give -5.0, and no recorded pull gives 0.
     */
    public float minutesSinceLastPull() {
        float result = 0;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        long last = prefs.getLong("last_pull", 0);
        if (last == 0) {
            result = 0;
        } else {
            long current = System.currentTimeMillis();
            long diff = current - last;
            float minutes = (float) diff / (1000 * 60);
            Log.i("Roulette.ImagePoolUtils", "current " + current + " last:" + last + " diff:" + diff + " minutes:" + minutes);
            result = 10.0F - minutes;
        }
        return result;
    }

    /**
     * A failed listing, such as a null list() result, is rethrown as an IOException that escapes
     * undeclared.
     */
    @SneakyThrows
    public int getBufferSize() {
        try {
            return getBufferDir().list().length;
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }
    }

    @SneakyThrows
    public File getBufferDir() throws IOException {
        File result = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (result == null) {
            throw new IOException("no buffer path");
        }
        return result;
    }

    public void broadcastNewImages() throws IOException {
        int bufferSize = getBufferDir().listFiles().length;
        Intent intent = new Intent();
        intent.setAction("com.norvenia.photoroulette.message.new_images");
        intent.putExtra("size", bufferSize);
        context.sendBroadcast(intent);
    }

    /**
     * Arms the alarm only if at least 600000 ms have passed since last_pull and fewer than 5
     * images are pooled; a last_pull of 0, as cancelUpdates leaves it, always passes the time
     * check.
     */
    public void scheduleUpdates() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        long schedule = prefs.getLong("last_pull", 0);
        long now = System.currentTimeMillis();
        int pool = getPoolSize();
        if ((now - schedule) >= 600000L && pool < 5) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("last_pull", now);
            editor.commit();
            AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context, UpdateIndicator.class);
            PendingIntent pending = PendingIntent.getService(context, 0, intent, 0);
            // The first run comes ten minutes out and then every ten minutes; the PendingIntent
            // matches the one cancelUpdates builds, so that method cancels this same alarm.
            manager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 600000L, 600000L, pending);
        }
    }

    public void cancelUpdates() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        // A last_pull of 0 lets the next scheduleUpdates arm the alarm at once and makes
        // minutesSinceLastPull return 0.
        editor.putLong("last_pull", 0);
        editor.commit();
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, UpdateIndicator.class);
        PendingIntent pending = PendingIntent.getService(context, 0, intent, 0);
        manager.cancel(pending);
    }

    /**
     * Archiving has to run before clearPool, which deletes every buffered file and would otherwise
     * take the current image with it; a missing current is ignored here.
     */
    public void resetPool() throws IOException {
        cancelUpdates();
        try {
            archiveCurrent();
        } catch (Exception ignored) {
        }
        setNoFace(false);
        setPoolSize(0);
        clearPool();
        AnalyticsTracker.trackNewImageSelected(context);
    }

    public boolean isNoFace() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("no_face", false);
    }

}
