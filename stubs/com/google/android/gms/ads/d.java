// Stand-in for Google Mobile Ads: the ad request builder (com.google.android.gms.ads, obfuscated name as the app
// calls it). It is not the real library. The stand-in request carries nothing, so the builder is its own request.
package com.google.android.gms.ads;

public class d {
    /** Builds the request. */
    public d a() {
        return this;
    }
}
