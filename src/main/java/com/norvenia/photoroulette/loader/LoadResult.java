/*
 * Outcome of a load: the source Uri, plus the failure, which is null when the load worked.
 */
package com.norvenia.photoroulette.loader;

import android.net.Uri;

public class LoadResult {
    public final Uri uri;
    public final Throwable error;

    public LoadResult(Uri uri, Throwable error) {
        this.uri = uri;
        this.error = error;
    }
}
