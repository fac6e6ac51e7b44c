/*
 * Orders files by modification time, oldest first; equal times fall back to comparing names, so
 * the order is deterministic.
 */
package com.norvenia.photoroulette;

import java.io.File;
import java.util.Comparator;

/**
 * Oldest first: by lastModified, ties by name.
 */
public class FileComparator implements Comparator<File> {

    @Override
    public int compare(File a, File b) {
        int result = Long.compare(a.lastModified(), b.lastModified());
        return result != 0 ? result : a.getName().compareTo(b.getName());
    }
}
