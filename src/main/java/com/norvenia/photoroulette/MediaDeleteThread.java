/*
 * Deletes files on a background thread and removes each one's MediaStore row, matched by path. A
 * row is removed only after its file was deleted, and a failure on one file is logged without
 * stopping the rest.
 */
package com.norvenia.photoroulette;

import android.content.ContentResolver;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;

class MediaDeleteThread extends Thread {
    final File[] files;
    final ContentResolver resolver;

    public MediaDeleteThread(File[] files, ContentResolver resolver) {
        this.files = files;
        this.resolver = resolver;
    }

    @Override
    public void run() {
        for (File file : files) {
            try {
                if (file.delete() && MediaScannerHelper.deleteFromMediaStore(resolver, MediaStore.Images.ImageColumns.DATA + "=?",
                        new String[]{file.getPath()})) {
                    Log.d("Roulette.MediaScannerHelper", "deleted: " + file.getPath());
                }
            } catch (Exception e) {
                Log.e("Roulette.MediaScannerHelper", "could not delete " + file.getPath(), e);
            }
        }
    }

}
