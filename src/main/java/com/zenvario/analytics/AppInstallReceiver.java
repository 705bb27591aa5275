/*
 * Receives the install broadcast and passes its "referrer" extra to AppInstallAnalytics for
 * parsing and caching. Afterwards it always forwards the same Intent to the analytics library's
 * campaign receiver.
 */
package com.zenvario.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.analytics.tracking.android.CampaignTrackingReceiver;
import com.zenvario.AndroidLogUtil;

import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class AppInstallReceiver extends BroadcastReceiver {
	private static String TAG = AppInstallReceiver.class.getName();

	@Override
	public void onReceive(Context aContext, Intent aIntent) {

		// Errors here are logged and caught, so the hand-off below still runs.
		try {
			String referrer = aIntent.getStringExtra(AppInstallAnalytics.KEY_REFERRER);
			AppInstallAnalytics.onAppInstall(aContext, referrer);

		} catch (Throwable e) {
			AndroidLogUtil.e(TAG, "Parser Referrer Error", e.getMessage());

		}

		// The library receives the original Intent whether or not the local parsing succeeded.
		new CampaignTrackingReceiver().onReceive(aContext, aIntent);
	}

	/**
	 * This decodes the referrer the same way AppInstallAnalytics.parserReferrer does: the whole
	 * string first, then each key and value. Pairs without "=" are skipped.
	 */
	public Map<String, String> parserReferrer(String aReferrer) throws Throwable {
		Map<String, String> query_pairs = new LinkedHashMap<String, String>();
		if (aReferrer != null && !aReferrer.isEmpty()) {

			String query = URLDecoder.decode(aReferrer, "UTF-8");
			AndroidLogUtil.i(TAG, "Install Referrer URI = " + query);
			String[] pairs = query.split("&");
			for (String pair : pairs) {
				// A pair with no "=" is skipped.
				int idx = pair.indexOf("=");
				if (idx < 0)
					continue;
				String key = URLDecoder.decode(pair.substring(0, idx), "UTF-8");
				String value = URLDecoder.decode(pair.substring(idx + 1), "UTF-8");
				query_pairs.put(key, value);
				AndroidLogUtil.i(TAG, "Install Referrer " + key + " = " + value);
			}
		}
		return query_pairs;
	}
}
