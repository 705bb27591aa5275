// Stand-in for the Amazon Mobile Ads SDK (not served in this API; the ad network is not rebuilt).
package com.amazon.device.ads;

import android.content.Context;

public class AdRegistration {
    public static void setAppKey(Context context, String appKey) {
    }

    public static void enableLogging(Context context, boolean enable) {
    }

    public static void enableTesting(Context context, boolean enable) {
    }
}
