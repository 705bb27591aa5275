// Stand-in for the Amazon Mobile Ads SDK (not served in this API; the ad network is not rebuilt).
// loadAd answers on the main thread: no fill, unless a test has set fill to true.
package com.amazon.device.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdLayout extends View {
    public enum AdSize {
        AD_SIZE_320x50
    }

    public static boolean fill = false;

    private AdListener listener;

    public AdLayout(Activity activity, AdSize adSize) {
        super(activity);
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public boolean loadAd(AdTargetingOptions options) {
        final boolean filled = fill;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (filled) {
                    listener.onAdLoaded(AdLayout.this, new AdProperties());
                } else {
                    listener.onAdFailedToLoad(AdLayout.this, new AdError(204, "No fill"));
                }
            }
        });
        return true;
    }
}
