/*
 * Stand-in for the ad SDK's banner view (stubs/: there is no ad network here). loadAd delivers an
 * ad with no content at once: its listener hears onAdLoaded, and nothing is drawn.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void loadAd(AdRequest request) {
        if (adListener != null)
            adListener.onAdLoaded();
    }
}
