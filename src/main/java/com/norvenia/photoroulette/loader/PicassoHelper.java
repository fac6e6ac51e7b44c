package com.norvenia.photoroulette.loader;

import android.content.Context;
import android.net.Uri;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class PicassoHelper {

    public static RequestCreator loadImage(Context context, Uri uri) {
        return Picasso.with(context).load(uri);
    }

    /**
     * Scaled to fit within size x size, keeping the aspect ratio.
     */
    public static RequestCreator loadImageSized(Context context, Uri uri, int size) {
        return loadImage(context, uri).resize(size, size).centerInside();
    }
}
