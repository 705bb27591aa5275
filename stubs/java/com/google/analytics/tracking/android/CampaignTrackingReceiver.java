// Stand-in for Google Analytics' campaign receiver (its SDK is not served in this API):
// it logs the install referrer it is handed.
package com.google.analytics.tracking.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class CampaignTrackingReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("CampaignTrackingReceiver", "Campaign referrer: " + intent.getStringExtra("referrer"));
    }
}
