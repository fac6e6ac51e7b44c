/*
 * Swaps the arguments to FileComparator, giving newest first and names descending on ties.
 */
package com.norvenia.photoroulette;

import java.io.File;

/**
 * Newest first.
 */
public class ReverseFileComparator extends FileComparator {

    @Override
    public int compare(File a, File b) {
        return super.compare(b, a);
    }
}
