package com.norvenia.photoroulette.loader;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public class ScreenSize {
    /**
     * Shorter side of the screen in pixels. Starts from the system metrics so a widget updated
     * before any screen ran still has a size; LoaderSetup.init refreshes it.
     */
    public static int minSize = minOf(Resources.getSystem().getDisplayMetrics());

    static int minOf(DisplayMetrics metrics) {
        return Math.min(metrics.widthPixels, metrics.heightPixels);
    }
}
