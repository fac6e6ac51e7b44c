// Stand-in for Google Play services analytics (com.google.android.gms.analytics): the tracker, with the obfuscated
// name the app calls. It is not the real library: a sent hit is only logged.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class n {
    private final String config;

    n(String config) {
        this.config = config;
    }

    /** Sends a hit. */
    public void a(Map<String, String> hit) {
        Log.i("Analytics", config + " hit " + hit);
    }
}
