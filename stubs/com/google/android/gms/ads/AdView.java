// Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdView), with the obfuscated method names the app calls.
// It is not the real library and shows no ad: a load answers "no fill" through the listener.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    /** The error code of an ad request that had no ad to show. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdListener listener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Loads an ad. */
    public void a(d request) {
        if (listener != null) {
            listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
        }
    }

    /** Destroy. */
    public void a() {
        listener = null;
    }

    /** Pause. */
    public void b() {
    }

    /** Resume. */
    public void c() {
    }
}
