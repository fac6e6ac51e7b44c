package com.norvenia.photoroulette;

import android.content.ContentResolver;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.provider.MediaStore;

import java.io.File;

public class MediaScannerHelper {

    /**
     * Scans the new history file into the media store.
     */
    public MediaScannerHelper(Context context, File file) {
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{file.getPath()}, null, null);
    }

    /**
     * Deletes the files and their media store rows on a MediaDeleteThread, and waits for it, so the
     * files are gone when this returns.
     */
    public static void deleteFiles(File[] files, ContentResolver resolver) {
        MediaDeleteThread thread = new MediaDeleteThread(files, resolver);
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static boolean deleteFromMediaStore(ContentResolver resolver, String where, String[] args) {
        return resolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, where, args) > 0;
    }
}
