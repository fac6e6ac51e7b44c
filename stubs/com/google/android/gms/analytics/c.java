// Stand-in for Google Play services analytics (com.google.android.gms.analytics, obfuscated names as the app calls
// them): the analytics instance. It is not the real library: it only logs what it is given.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

public class c {
    private static c instance;
    private final Context context;

    private c(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The one instance for the application. */
    public static synchronized c a(Context context) {
        if (instance == null) {
            instance = new c(context);
        }
        return instance;
    }

    /** Dry run switch. */
    public void a(boolean dryRun) {
        Log.i("Analytics", "dryRun " + dryRun);
    }

    /** Activity-lifecycle reporting for the application. */
    public void a(Application application) {
        Log.i("Analytics", "enabled for " + application.getPackageName());
    }

    /** An activity became visible. */
    public void a(Activity activity) {
        Log.i("Analytics", "start " + activity.getClass().getSimpleName());
    }

    /** An activity stopped. */
    public void c(Activity activity) {
        Log.i("Analytics", "stop " + activity.getClass().getSimpleName());
    }

    /** A tracker set up from an XML resource. */
    public n a(int configResId) {
        return new n(context.getResources().getResourceEntryName(configResId));
    }
}
