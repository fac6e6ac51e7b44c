/*
 * File and storage helpers: sharing an image through the system chooser, byte copies between files
 * and streams, sorting file arrays with comparators, and checking external storage state.
 * ImagePool relies on copyFile and sortFiles when it archives and trims images.
 */
package com.norvenia.photoroulette;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class PhotoUtils {


    /**
     * Synchronized on the class because every call reuses the same share.jpg; the chooser's
     * EXTRA_STREAM points at that copy, and the result arrives under request code 1001.
     */
    public static synchronized void sharePhoto(Activity activity, File sourceFile) {

        try {

            File shareFile = new File(activity.getExternalFilesDir(""), "share.jpg");

            copyFile(sourceFile, shareFile);

            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("image/*");
            Uri uri = Uri.fromFile(shareFile);
            sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.share_subj));
            sharingIntent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_text));

            activity.startActivityForResult(Intent.createChooser(sharingIntent, activity.getString(R.string.share_title)), 1001);

            // deleteOnExit only schedules removal for VM exit, so the copy remains while the
            // receiving app reads it.
            shareFile.deleteOnExit();

        } catch (IOException e) {
            // A failed copy shows the error_file toast; other failures are only logged.
            Toast.makeText(activity, R.string.error_file, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Log.e("Utils", "sharePhoto", e);
        }
    }

    public static void copyFile(File source, File destination) throws IOException {
        InputStream in = new FileInputStream(source);
        try {
            OutputStream out = new FileOutputStream(destination);
            try {
                // 10 << 10 gives a 10240-byte buffer; the loop ends when read returns 0 or -1. An
                // existing destination is overwritten.
                byte[] buf = new byte[10 << 10];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    public static void writeStreamToFile(InputStream inputStream, File fileStorage) throws IOException {
        FileOutputStream file = null;
        try {
            file = new FileOutputStream(fileStorage);
            // copyStream closes the input itself, so this method closes only the output it opened.
            copyStream(inputStream, file);
        } finally {
            if (file != null) {
                file.close();
            }
        }
    }

    /**
     * Closes the input but leaves the output for the caller to close.
     */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buf = new byte[10 << 10];
            int rd;
            while ((rd = in.read(buf)) > 0) {
                out.write(buf, 0, rd);
            }
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }

    /**
     * A null array, as listFiles can return, is ignored.
     */
    public static void sortFiles(File[] files) {
        if (files != null)
            Arrays.sort(files, new FileComparator());
    }

    public static boolean isExternalStorageWritable() {
        return isExternalStorageUsable(true);
    }

    public static boolean isExternalStorageUsable(boolean isWriteable) {
        String state = Environment.getExternalStorageState();
        // && binds tighter than ||, so writable checks accept only MEDIA_MOUNTED and read checks
        // also accept MEDIA_MOUNTED_READ_ONLY.
        return Environment.MEDIA_MOUNTED.equals(state)
                || !isWriteable && Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    public static void sortFilesReversed(File[] files) {
        if (files != null)
            Arrays.sort(files, new ReverseFileComparator());
    }

}
