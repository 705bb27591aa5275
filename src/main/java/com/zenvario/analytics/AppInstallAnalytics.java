/*
 * Parses an install referrer query string and saves the raw referrer and seven known campaign
 * parameters to AnalyticsCache under keys prefixed with "install_". The static getters read those
 * keys back. onAppInstall drives the flow: it stores the context on the singleton, parses the
 * referrer, saves it and then saves the pairs. saveUTMPairs writes through that stored context, so
 * it depends on onAppInstall running first.
 */
package com.zenvario.analytics;

import android.content.Context;

import com.zenvario.AndroidLogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class AppInstallAnalytics {

    public static final String KEY_PREFIX = "install_";
    public static final String KEY_REFERRER = "referrer";
    public static final String KEY_UTM_SOURCE = "utm_source";
    public static final String KEY_UTM_CAMPAIGN = "utm_campaign";
    public static final String KEY_UTM_MEDIUM = "utm_medium";
    public static final String KEY_UTM_TERM = "utm_term";
    public static final String KEY_UTM_CONTENT = "utm_content";
    public static final String KEY_ANID = "anid";
    public static final String KEY_GCLID = "gclid";
    
    private static String TAG=AppInstallAnalytics.class.getName();

    /**
     * Only these parameters are saved, and any other key in the referrer is dropped.
     */
    public static final String[] paramterArr = {KEY_UTM_SOURCE, KEY_UTM_CAMPAIGN, KEY_UTM_MEDIUM, KEY_UTM_TERM, KEY_UTM_CONTENT, KEY_ANID, KEY_GCLID};

    private String mReferrer;
    private Context mContext;
    private static AppInstallAnalytics sInstance;

    public static AppInstallAnalytics getInstance() {
        if (sInstance == null) {
            sInstance = new AppInstallAnalytics();
        }
        return sInstance;

    }

    public static String getUTMSource(Context context) {
        // The stored key is "install_utm_source". A value that was never saved reads as "".
        String key = KEY_PREFIX + KEY_UTM_SOURCE;
        return AnalyticsCache.getFromCache(context, key);
    }

    public static String getUTMMedium(Context context) {
        String key = KEY_PREFIX + KEY_UTM_MEDIUM;
        return AnalyticsCache.getFromCache(context, key);
    }

    public static String getUTMCampaign(Context context) {
        String key = KEY_PREFIX + KEY_UTM_CAMPAIGN;
        return AnalyticsCache.getFromCache(context, key);
    }

    public static String getUTMTerm(Context context) {
        String key = KEY_PREFIX + KEY_UTM_TERM;
        return AnalyticsCache.getFromCache(context, key);
    }

    public static String getContent(Context context) {
        String key = KEY_PREFIX + KEY_UTM_CONTENT;
        return AnalyticsCache.getFromCache(context, key);
    }

    public static String getANID(Context context) {
        String key = KEY_PREFIX + KEY_ANID;
        return AnalyticsCache.getFromCache(context, key);
    }

    public static String getGCLID(Context context) {
        String key = KEY_PREFIX + KEY_GCLID;
        return AnalyticsCache.getFromCache(context, key);
    }

    public static String getInstallReferrer(Context context) {
        String key = KEY_PREFIX + KEY_REFERRER;
        return AnalyticsCache.getFromCache(context, key);
    }

    public static void onAppInstall(Context aContext, String aReferrer) {
        AppInstallAnalytics anlytics = AppInstallAnalytics.getInstance();
        anlytics.mContext = aContext;
        anlytics.mReferrer = aReferrer;
        // Parsing runs before anything is saved, so a referrer that fails to decode, such as one
        // with a bad % escape, leaves the cache untouched.
        if (aReferrer != null && !aReferrer.isEmpty()) {
            try {
                Map<String, String> params = anlytics.parserReferrer(aReferrer);
                AnalyticsCache.saveToCache(aContext, KEY_PREFIX + KEY_REFERRER, aReferrer);
                anlytics.saveUTMPairs(aContext, params);
            } catch (Throwable e) {
                AndroidLogUtil.e(TAG, "Parser Referrer Error",e.getMessage());

            }

        }

    }

    public Map<String, String> parserReferrer(String aReferrer) throws UnsupportedEncodingException {
        Map<String, String> query_pairs = new LinkedHashMap<String, String>();
        if (aReferrer != null && !aReferrer.isEmpty()) {
            AndroidLogUtil.i(TAG, "Install Referrer URI = " + aReferrer);
            // The whole string is decoded once and each key and value again after splitting.
            // "utm_source%3Dads%26utm_medium%3Dcpc" becomes "utm_source=ads&utm_medium=cpc", which
            // gives source "ads" and medium "cpc".
            String query = URLDecoder.decode(aReferrer, "UTF-8");
            AndroidLogUtil.i(TAG, "Install Referrer URI = " + query);
            String[] pairs = query.split("&");
            for (String pair : pairs) {
                // A pair with no "=" is skipped.
                int idx = pair.indexOf("=");
                if (idx < 0)
                    continue;
                // Only the first "=" splits the pair, so a value may contain "=". A repeated key
                // keeps its first position in the map and its last value.
                String key = URLDecoder.decode(pair.substring(0, idx), "UTF-8");
                String value = URLDecoder.decode(pair.substring(idx + 1), "UTF-8");
                query_pairs.put(key, value);
                AndroidLogUtil.i(TAG, "Install Referrer Param " + key + " = " + value);
            }
        }
        return query_pairs;
    }

    public void saveUTMPairs(Context aContext, Map<String, String> aValues) {
        try {
            for (String key : paramterArr) {
                String value = aValues.get(key);
                // A parameter missing from the referrer is skipped, so an older cached value for
                // it stays.
                if (value != null) {
                    key = KEY_PREFIX + key;
                    AnalyticsCache.saveToCache(mContext, key, value);
                }
            }
        } catch ( Throwable e) {
            AndroidLogUtil.e(TAG, "saveUTMPairs Error",e.getMessage());

        }
    }
}
