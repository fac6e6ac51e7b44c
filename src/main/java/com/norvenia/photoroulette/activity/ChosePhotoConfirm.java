/*
 * Shows the picked image with confirm and cancel buttons and, when started, runs a
 * ReplaceImageLoader under id 1001 with the source uri and target path. loaderArgs holds the
 * shared state: startLoader sets it, it is saved in instance state, and on recreation it is used
 * to reattach to loader 1001 so an in-flight load still reports back. A result whose uri matches
 * sourceUri finishes the screen with RESULT_OK.
 */
package com.norvenia.photoroulette.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.norvenia.photoroulette.R;
import com.norvenia.photoroulette.loader.LoadResult;
import com.norvenia.photoroulette.loader.PicassoHelper;
import com.norvenia.photoroulette.loader.ReplaceImageLoader;

public class ChosePhotoConfirm extends BugSenseActivity implements LoaderManager.LoaderCallbacks<LoadResult> {

    private Uri sourceUri;
    private String targetPath;
    private ImageView previewView;
    private Bundle loaderArgs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Both a data uri and target_path are required; without them no layout or loader is set
        // up.
        if (intent != null
                && (this.sourceUri = intent.getData()) != null
                && (this.targetPath = intent.getStringExtra("target_path")) != null ) {

            // Reattaches only when a load had been started before recreation.
            if (savedInstanceState != null && savedInstanceState.containsKey("EXTRA_REPLACE_BUNDLE")) {
                this.loaderArgs = savedInstanceState.getBundle("EXTRA_REPLACE_BUNDLE");
                getSupportLoaderManager().initLoader(1001, this.loaderArgs, this);
            }

            setContentView(R.layout.choose_photo2);

            // If the preview cannot load, the confirm button is hidden, leaving only cancel.
            try {
                previewView = (ImageView) findViewById(android.R.id.primary);
                PicassoHelper.loadImage(this, intent.getData()).into(previewView);

                findViewById(android.R.id.button1).setOnClickListener(new ConfirmClickListener(this));
            } catch (Throwable e) {
                findViewById(android.R.id.button1).setVisibility(View.GONE);
                Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }

            findViewById(android.R.id.button2).setOnClickListener(new CancelClickListener(this));
        }
	}

    @Override
    public Loader<LoadResult> onCreateLoader(int id, Bundle args) {
        return new ReplaceImageLoader(this, args);
    }

    /**
     * initLoader returns the existing loader if id 1001 already exists, so repeated calls do not
     * start a second load.
     */
    void startLoader() {
        this.loaderArgs = new Bundle();

        this.loaderArgs.putParcelable("load_uri", this.sourceUri);
        this.loaderArgs.putString("target_path", this.targetPath);

        getSupportLoaderManager().initLoader(1001, this.loaderArgs, this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.loaderArgs != null) {
            outState.putBundle("EXTRA_REPLACE_BUNDLE", this.loaderArgs);
        }
    }

    @Override
    public void onLoadFinished(Loader<LoadResult> loader, LoadResult result) {
        handleResult(loader, result);
    }

    /**
     * Ignores null results, results that arrive while finishing, and results for another uri.
     * Success and error both return RESULT_OK with the original intent; an error only adds a
     * toast.
     */
    public void handleResult(Loader<LoadResult> loader, LoadResult result) {
        if (this.isFinishing() || result == null) {
            return;
        }
        if (this.sourceUri != null && this.sourceUri.equals(result.uri)) {
            if (result.error != null) {
                setResult(RESULT_OK, getIntent());
                finish();
                Toast.makeText(this, R.string.error_file, Toast.LENGTH_SHORT).show();
            } else {
                setResult(RESULT_OK, getIntent());
                finish();
            }
        }
    }

    /**
     * No loader data is held here, so there is nothing to release.
     */
    @Override
    public void onLoaderReset(Loader<LoadResult> loader) {

    }
}
