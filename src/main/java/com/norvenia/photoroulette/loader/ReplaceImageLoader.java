/*
 * Runs the copy on a background thread and keeps its outcome. A screen that reattaches after a
 * configuration change gets that same result without copying again.
 */
package com.norvenia.photoroulette.loader;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.norvenia.photoroulette.PhotoUtils;

import java.io.File;

/**
 * Copies the content at "load_uri" to the file at "target_path".
 */
public class ReplaceImageLoader extends AsyncTaskLoader<LoadResult> {
    private final Uri uri;
    private final String targetPath;
    /**
     * Once set, every later start delivers this without copying again.
     */
    private LoadResult result;

    public ReplaceImageLoader(Context context, Bundle args) {
        super(context);
        this.uri = args.getParcelable("load_uri");
        this.targetPath = args.getString("target_path");
    }

    @Override
    public LoadResult loadInBackground() {
        try {
            PhotoUtils.writeStreamToFile(getContext().getContentResolver().openInputStream(uri), new File(targetPath));
            return new LoadResult(uri, null);
        } catch (Exception e) {
            return new LoadResult(uri, e);
        }
    }

    @Override
    public void deliverResult(LoadResult data) {
        // Kept even while stopped, so it is delivered at the next start.
        result = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (result != null) {
            deliverResult(result);
        } else {
            forceLoad();
        }
    }
}
