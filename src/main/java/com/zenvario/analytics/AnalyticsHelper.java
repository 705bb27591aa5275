/*
 * Gives one value for each campaign field by preferring the data saved at install time and falling
 * back to AppLaunchAnalytics whenever no install referrer is stored. Each getter reads the
 * Activity that CurrentActivity last stored. The install lookups use the cache, which returns ""
 * and not null, so an empty string is the usual sign that no referrer was stored.
 */
package com.zenvario.analytics;

import android.app.Activity;

public class AnalyticsHelper {

    /**
     * When this is still null, the install lookups catch the error inside AnalyticsCache and
     * return "", so every getter falls through to AppLaunchAnalytics.
     */
    private static Activity mActivity;

    public static String getUTMSource() {
        // The install value is read first but kept only when a referrer was stored; the referrer
        // alone decides which source wins, even if this field is empty.
        String source = AppInstallAnalytics.getUTMSource(mActivity);
        String referrer = AppInstallAnalytics.getInstallReferrer(mActivity);
        if (referrer == null || referrer.isEmpty()) {
            source = AppLaunchAnalytics.getUTMSource(mActivity);
        }
        return source;
    }

    public static String getUTMMedium() {
        String medium = AppInstallAnalytics.getUTMMedium(mActivity);
        String referrer = AppInstallAnalytics.getInstallReferrer(mActivity);
        if (referrer == null || referrer.isEmpty()) {
            medium = AppLaunchAnalytics.getUTMMedium(mActivity);
        }
        return medium;
    }

    public static String getUTMCampaign() {

        String campaign = AppInstallAnalytics.getUTMCampaign(mActivity);
        String referrer = AppInstallAnalytics.getInstallReferrer(mActivity);
        if (referrer == null || referrer.isEmpty()) {
            campaign = AppLaunchAnalytics.getUTMCampaign(mActivity);
        }
        return campaign;
    }

    public static String getUTMTerm() {
        String term = AppInstallAnalytics.getUTMTerm(mActivity);
        String referrer = AppInstallAnalytics.getInstallReferrer(mActivity);
        if (referrer == null || referrer.isEmpty()) {
            term = AppLaunchAnalytics.getUTMTerm(mActivity);
        }
        return term;
    }

    public static String getUTMContent() {
        String content = AppInstallAnalytics.getContent(mActivity);
        String referrer = AppInstallAnalytics.getInstallReferrer(mActivity);
        if (referrer == null || referrer.isEmpty()) {
            content = AppLaunchAnalytics.getContent(mActivity);
        }
        return content;
    }

    public static String getANID() {
        String anid = AppInstallAnalytics.getANID(mActivity);
        String referrer = AppInstallAnalytics.getInstallReferrer(mActivity);
        if (referrer == null || referrer.isEmpty()) {
            anid = AppLaunchAnalytics.getANID(mActivity);
        }
        return anid;
    }

    public static String getGCLID() {
        String gclid = AppInstallAnalytics.getGCLID(mActivity);
        String referrer = AppInstallAnalytics.getInstallReferrer(mActivity);
        if (referrer == null || referrer.isEmpty()) {
            gclid = AppLaunchAnalytics.getGCLID(mActivity);
        }
        return gclid;
    }

    public static String getAppLink() {
        // This returns the raw install referrer string itself, not a parsed part of it, and uses
        // the launch deep link only when no referrer is stored.
        String appLaunchLink = AppInstallAnalytics.getInstallReferrer(mActivity);
        if (appLaunchLink == null || appLaunchLink.isEmpty()) {
            appLaunchLink = AppLaunchAnalytics.getLaunchDeepLink(mActivity);
        }
        return appLaunchLink;
    }

    public static void CurrentActivity(Activity activity) {
        mActivity = activity;
    }

}
