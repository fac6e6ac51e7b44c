/*
 * Refreshes ScreenSize.minSize from the activity's display metrics, using the shorter screen side.
 */
package com.norvenia.photoroulette.loader;

import android.app.Activity;

public class LoaderSetup {

    public static void init(Activity activity) {
        ScreenSize.minSize = ScreenSize.minOf(activity.getResources().getDisplayMetrics());
    }
}
