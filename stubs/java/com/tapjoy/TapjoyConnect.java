// Stand-in for the Tapjoy SDK (not served in this API; the ad network is not rebuilt).
// getDisplayAd answers on the main thread: no fill, unless a test has set fill to true; a fill
// hands over a 320x50 WebView.
package com.tapjoy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.Hashtable;

public class TapjoyConnect {
    public static boolean fill = false;

    private static TapjoyConnect instance;

    private final Context context;

    private TapjoyConnect(Context context) {
        this.context = context;
    }

    public static void requestTapjoyConnect(Context context, String appId, String secretKey,
            Hashtable<String, String> connectFlags) {
        instance = new TapjoyConnect(context);
    }

    public static TapjoyConnect getTapjoyConnectInstance() {
        return instance;
    }

    public void enableDisplayAdAutoRefresh(boolean enable) {
    }

    public void getDisplayAd(final TapjoyDisplayAdNotifier notifier) {
        final boolean filled = fill;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (filled) {
                    WebView view = new WebView(context);
                    view.setLayoutParams(new ViewGroup.LayoutParams(320, 50));
                    notifier.getDisplayAdResponse(view);
                } else {
                    notifier.getDisplayAdResponseFailed("No fill");
                }
            }
        });
    }
}
