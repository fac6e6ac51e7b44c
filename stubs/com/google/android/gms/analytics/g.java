// Stand-in for Google Play services analytics (com.google.android.gms.analytics): the event hit builder, with the
// obfuscated names the app calls. It is not the real library.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class g {
    private final Map<String, String> hit = new HashMap<String, String>();

    /** Event category. */
    public g a(String category) {
        hit.put("category", category);
        return this;
    }

    /** Event action. */
    public g b(String action) {
        hit.put("action", action);
        return this;
    }

    /** Event label. */
    public g c(String label) {
        hit.put("label", label);
        return this;
    }

    /** Builds the hit. */
    public Map<String, String> a() {
        Map<String, String> result = new HashMap<String, String>(hit);
        result.put("type", "event");
        return result;
    }
}
