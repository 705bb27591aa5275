/*
 * Captures the link that launched the app and caches its campaign parameters for later reads.
 * onActivityCreate stores the activity on one shared instance, checks the launching intent for an
 * App Link target, and asks the Facebook SDK for deferred link data. Both paths pass the target
 * URL through two prefix parsers: one reads Facebook query strings and one reads the custom launch
 * scheme. They then write the decoded URL and the keys of paramterArr to AnalyticsCache under the
 * "launch_" prefix, and the static getters read those values back.
 */
package com.zenvario.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import bolts.AppLinks;

import com.facebook.applinks.AppLinkData;
import com.zenvario.AndroidLogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class AppLaunchAnalytics {

	private static String TAG = AppLaunchAnalytics.class.getName();

	public static final String KEY_PREFIX = "launch_";
	public static final String KEY_DEEP_LINK = "deep_link";
	public static final String KEY_UTM_SOURCE = "utm_source";
	public static final String KEY_UTM_CAMPAIGN = "utm_campaign";
	public static final String KEY_UTM_MEDIUM = "utm_medium";
	public static final String KEY_UTM_TERM = "utm_term";
	public static final String KEY_UTM_CONTENT = "utm_content";
	public static final String KEY_ANID = "anid";
	public static final String KEY_GCLID = "gclid";

	private static AppLaunchAnalytics mInstance;

	/**
	 * Creates the shared instance on first use; later calls return the same object, whose
	 * mActivity each onActivityCreate replaces.
	 */
	public static AppLaunchAnalytics instance() {
		if (mInstance == null) {
			mInstance = new AppLaunchAnalytics();
		}
		return mInstance;
	}

	/**
	 * Each getter returns what AnalyticsCache holds for "launch_" plus its key; after a launch
	 * that stored a link, keys absent from it read as the empty string saveUTMPairs wrote.
	 */
	public static String getANID(Context context) {
		return AnalyticsCache.getFromCache(context, KEY_PREFIX + KEY_ANID);
	}

	public static String getContent(Context context) {
		return AnalyticsCache.getFromCache(context, KEY_PREFIX + KEY_UTM_CONTENT);
	}

	public static String getGCLID(Context context) {
		return AnalyticsCache.getFromCache(context, KEY_PREFIX + KEY_GCLID);
	}

	public static String getLaunchDeepLink(Context context) {
		return AnalyticsCache.getFromCache(context, KEY_PREFIX + KEY_DEEP_LINK);
	}

	public static String getUTMCampaign(Context context) {
		return AnalyticsCache.getFromCache(context, KEY_PREFIX + KEY_UTM_CAMPAIGN);
	}

	public static String getUTMMedium(Context context) {
		return AnalyticsCache.getFromCache(context, KEY_PREFIX + KEY_UTM_MEDIUM);
	}

	public static String getUTMSource(Context context) {
		return AnalyticsCache.getFromCache(context, KEY_PREFIX + KEY_UTM_SOURCE);
	}

	public static String getUTMTerm(Context context) {
		return AnalyticsCache.getFromCache(context, KEY_PREFIX + KEY_UTM_TERM);
	}

	public static void onActivityCreate(Activity activity) {
		AppLaunchAnalytics trackObj = AppLaunchAnalytics.instance();

		// mActivity is set first because both fetch methods use it as the Context for link lookup
		// and cache writes.
		trackObj.mActivity = activity;
		trackObj.fetchDeeplinkWithIntent(activity.getIntent());
		// The deferred result arrives through a callback that can run after this method returns;
		// it writes the same keys, so a deferred link replaces the values just saved from the
		// intent.
		trackObj.fetchDeferredAppLinkData();

		AnalyticsHelper.CurrentActivity(activity);

	}

	public static final String FACEBOOK_LAUNCH_SCHEME = "https://www.facebook.com/exampleapp?";
	public static final String LAUNCH_SCHEME = "3dmoto://";

	/**
	 * Order matters: it fixes which launch-scheme path segment fills which key, and it is the full
	 * set of keys saveUTMPairs stores.
	 */
	public static final String[] paramterArr = new String[] {
			KEY_UTM_SOURCE,
			KEY_UTM_CAMPAIGN,
			KEY_UTM_MEDIUM,
			KEY_UTM_TERM,
			KEY_UTM_CONTENT,
			KEY_ANID,
			KEY_GCLID
	};

	private void fetchDeeplinkWithIntent(Intent intent) {
		// FB App Link
		AndroidLogUtil.i(TAG, "App Link intoent Info " + intent.toString());

		Bundle data = AppLinks.getAppLinkExtras(intent);

		if (data != null) {
			AndroidLogUtil.i(TAG, "App Link Info " + data.toString());
		}

		Uri targetUri = AppLinks.getTargetUrlFromInboundIntent(mActivity,
				intent);

		if (targetUri != null) {

			try {

				// The parsers test different prefixes, so at most one adds entries for a given
				// URL; a URL matching neither leaves the map empty.
				Map<String, String> paramsMap = parserAppLink(targetUri,
						new LinkedHashMap<String, String>());

				paramsMap = parserAppLinkWithFacebookStory(targetUri, paramsMap);

				// If decoding throws, for example on a malformed percent escape, the catch skips
				// this write and saveUTMPairs, so earlier cached values stay.
				AnalyticsCache.saveToCache(
						mActivity,
						KEY_PREFIX + KEY_DEEP_LINK,
						URLDecoder.decode(targetUri.toString(), "UTF-8")
						);

				saveUTMPairs(mActivity, paramsMap);

			} catch (Exception e) {
				AndroidLogUtil.i(TAG, "App Link Target URL error");
			}

			AndroidLogUtil.i(TAG, "App Link Target URL: "
					+ targetUri.toString());
		} else {

			AndroidLogUtil.i(TAG, "App Link Target URL: empty");
		}
	}

	private void fetchDeferredAppLinkData() {
		AppLinkData.fetchDeferredAppLinkData(mActivity,
				new AppLinkData.CompletionHandler() {
					@Override
					public void onDeferredAppLinkDataFetched(
							AppLinkData appLinkData) {

						try {

							// A null result means no deferred link; the cache is then left as it
							// was.
							if (appLinkData != null) {

								Uri deepLinkURL = appLinkData.getTargetUri();

								Map<String, String> paramsMap = parserAppLink(
										deepLinkURL,
										new LinkedHashMap<String, String>());

								paramsMap = parserAppLinkWithFacebookStory(
										deepLinkURL, paramsMap);

								AnalyticsCache.saveToCache(
										mActivity,
										KEY_PREFIX + KEY_DEEP_LINK,
										URLDecoder.decode(
												deepLinkURL.toString(), "UTF-8")
										);

								saveUTMPairs(mActivity, paramsMap);
							}
						} catch (Exception e) {
							AndroidLogUtil
									.i(TAG,
											"AppActivity Deep Link fetchDeferredAppLinkData error");
						}

						AndroidLogUtil
								.i(TAG,
										"AppActivity Deep Link fetchDeferredAppLinkData: "
												+ (appLinkData == null ? "empty"
														: appLinkData
																.getTargetUri()
																.toString()));
					}
				});
	}

	// Launch scheme parser: path segments map to paramterArr in order
	private Map<String, String> parserAppLinkWithFacebookStory(Uri deeplinkUri,
			Map<String, String> paramsMap) throws UnsupportedEncodingException {

		if (deeplinkUri != null) {

			String decodedDeepLink = URLDecoder.decode(deeplinkUri.toString(),
					"UTF-8");

			AndroidLogUtil
					.i(TAG,
							"AppActivity Deep Link fetchDeferredAppLinkData DeepLink: "
									+ decodedDeepLink);

			// The whole URL is decoded before splitting, so an encoded '/' inside a value becomes
			// a separator. Segments are not decoded again.
			if (decodedDeepLink.startsWith(LAUNCH_SCHEME)) {
				String param = decodedDeepLink.substring(LAUNCH_SCHEME
						.length());
				String[] kvPairArr = param.split("/");
				for (int i = 0; i < paramterArr.length; i++) {

					String kvValue = "";

					if (i < kvPairArr.length) {
						kvValue = kvPairArr[i];
					}

					paramsMap.put(paramterArr[i], kvValue);

					AndroidLogUtil.i(TAG,
							"Launche Deep Link " + paramterArr[i] + " = "
									+ kvValue);
				}
			}
		}
		return paramsMap;
	}

	// FB App Link Parser
	private Map<String, String> parserAppLink(Uri deeplinkUri,
			Map<String, String> paramsMap) throws UnsupportedEncodingException {

		if (deeplinkUri != null) {

			String decodedDeepLink = URLDecoder.decode(deeplinkUri.toString(),
					"UTF-8");

			AndroidLogUtil
					.i(TAG,
							"AppActivity Deep Link fetchDeferredAppLinkData DeepLink: "
									+ decodedDeepLink);

			if (decodedDeepLink.startsWith(FACEBOOK_LAUNCH_SCHEME)) {
				String param = decodedDeepLink
						.substring(FACEBOOK_LAUNCH_SCHEME.length());
				String[] kvPairArr = param.split("&");
				for (String kvPairTemp : kvPairArr) {

					// The URL is decoded already, so pairs are not decoded again.
					// A pair with no "=" is skipped.
					int idx = kvPairTemp.indexOf("=");
					if (idx < 0)
						continue;
					// Only the first '=' splits, so "a=b=c" gives key "a" and value "b=c"; a
					// repeated key overwrites its earlier value.
					String key = kvPairTemp.substring(0, idx);
					String value = kvPairTemp.substring(idx + 1);
					paramsMap.put(key, value);

					AndroidLogUtil
							.i(TAG, "Install Referrer Param " + key + " = "
									+ value);
					if (key.equalsIgnoreCase("fb_action_types")) {
						paramsMap.put(KEY_UTM_SOURCE, value);
					}
				}
			}
		}
		return paramsMap;
	}

	/**
	 * Every key of paramterArr is written, absent ones as the empty string, so a link lacking a
	 * parameter clears the value an earlier launch cached; other map keys are not stored, and a
	 * failure partway leaves earlier keys written.
	 */
	private void saveUTMPairs(Context context, Map<String, String> paramsMap) {
		try {
			for (String key : paramterArr) {
				String value = paramsMap.get(key);
				if (value != null) {
					AnalyticsCache.saveToCache(mActivity, KEY_PREFIX + key,
							value);
				} else {
					AnalyticsCache.saveToCache(mActivity, KEY_PREFIX + key, "");
				}
			}
		} catch (Throwable t) {
			AndroidLogUtil.e(TAG, "saveUTMPairs Error", t.getMessage());
		}
	}

	private Activity mActivity;
}
