/*
 * Tests how install referrers and launch links become cached attribution values read through
 * AnalyticsHelper. launch starts MainActivity, optionally carrying a link bundle, then calls
 * AdServer.settle; install sends the referrer broadcast and idles the main looper so its receivers
 * run. cached reads raw entries with install_ or launch_ prefixes, and the last test shows install
 * values win over launch values. tearDown resets the static deferred link so it cannot reach later
 * tests.
 */
package com.zenvario.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.facebook.applinks.AppLinkData;
import com.norvolio.games.aemotor3d.MainActivity;
import com.prilerex.advertisement.AdServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AttributionTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        AdServer.settle();
        // Static, so it would otherwise leak into the next test's launch.
        AppLinkData.deferredTargetUri = null;
    }

    private void launch(String targetUrl) throws Exception {
        Intent intent = new Intent(app, MainActivity.class);
        if (targetUrl != null) {
            // The link travels as a target_url string inside an al_applink_data bundle extra.
            Bundle appLinkData = new Bundle();
            appLinkData.putString("target_url", targetUrl);
            intent.putExtra("al_applink_data", appLinkData);
        }
        Robolectric.buildActivity(MainActivity.class, intent).setup();
        AdServer.settle();
    }

    private void install(String referrer) {
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer));
        // Broadcast delivery is queued on the main looper; idling runs the receivers before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String cached(String key) {
        return AnalyticsCache.getFromCache(app, key);
    }

    @Test
    public void installReferrerBroadcastIsCachedForwardedAndReadBack() throws Exception {
        launch(null);
        // Percent-encoded: %3D is = and %26 is &, so one decode yields seven key=value pairs.
        String referrer = "utm_source%3Dgoogle%26utm_medium%3Dcpc%26utm_campaign%3Dspring%26utm_term%3Dbike"
                + "%26utm_content%3Dad%26anid%3Dadmob%26gclid%3Dg1";
        install(referrer);
        assertEquals("google", AnalyticsHelper.getUTMSource());
        assertEquals("cpc", AnalyticsHelper.getUTMMedium());
        assertEquals("spring", AnalyticsHelper.getUTMCampaign());
        assertEquals("bike", AnalyticsHelper.getUTMTerm());
        assertEquals("ad", AnalyticsHelper.getUTMContent());
        assertEquals("admob", AnalyticsHelper.getANID());
        assertEquals("g1", AnalyticsHelper.getGCLID());
        // The app link is the raw, undecoded referrer.
        assertEquals(referrer, AnalyticsHelper.getAppLink());
        // The same referrer also reaches CampaignTrackingReceiver, which logs it.
        assertTrue(ShadowLog.getLogsForTag("CampaignTrackingReceiver").get(0).msg.contains(referrer));
    }

    @Test
    public void referrerIsDecodedWholeThenPerPartOtherKeysDroppedAndAPairWithoutEqualsSkipped() {
        // %2520 becomes %20 after the whole-string decode and a space after the per-part decode,
        // giving go ogle; other is not cached and reads back empty.
        install("utm_source%3Dgo%2520ogle%26other%3Dx");
        assertEquals("go ogle", cached("install_utm_source"));
        assertEquals("", cached("install_other"));

        // Clears the cache so values from the first referrer cannot satisfy the next asserts.
        app.getSharedPreferences("AEAnalyticsCache", 0).edit().clear().commit();
        // broken has no =, so it is skipped while utm_source=a is still stored, and the raw
        // referrer is kept.
        install("utm_source%3Da%26broken");
        assertEquals("utm_source%3Da%26broken", cached("install_referrer"));
        assertEquals("a", cached("install_utm_source"));
    }

    @Test
    public void pathLinkLaunchIsCachedClearsMissingKeysAndNoLinkKeepsIt() throws Exception {
        // Seven path segments; the last one lands in launch_gclid.
        launch("3dmoto://src/camp/med/term/content/anid/gclid");
        assertEquals("gclid", cached("launch_gclid"));
        // Two segments fill source and campaign, %2B decodes to +, and keys the link lacks are
        // cleared to empty instead of keeping the previous launch's values.
        launch("3dmoto://src2/camp%2B2");
        assertEquals("src2", AnalyticsHelper.getUTMSource());
        assertEquals("camp+2", AnalyticsHelper.getUTMCampaign());
        assertEquals("", AnalyticsHelper.getUTMMedium());
        assertEquals("", AnalyticsHelper.getGCLID());
        assertEquals("3dmoto://src2/camp+2", AnalyticsHelper.getAppLink());

        // A launch with no link leaves the cached launch values untouched.
        launch(null);
        assertEquals("src2", AnalyticsHelper.getUTMSource());
        assertEquals("3dmoto://src2/camp+2", AnalyticsHelper.getAppLink());
    }

    @Test
    public void storyLinkCopiesFbActionTypesToUtmSource() throws Exception {
        // fb_action_types is copied into the UTM source, and the other query parameters map by
        // name.
        launch("https://www.facebook.com/exampleapp?utm_campaign=c&fb_action_types=og.likes&gclid=g");
        assertEquals("og.likes", AnalyticsHelper.getUTMSource());
        assertEquals("c", AnalyticsHelper.getUTMCampaign());
        assertEquals("g", AnalyticsHelper.getGCLID());
        assertEquals("", AnalyticsHelper.getUTMTerm());
    }

    @Test
    public void deferredLinkIsHandledLikeALaunchLink() throws Exception {
        // The deferred link is used when the launch intent carries none.
        AppLinkData.deferredTargetUri = Uri.parse("3dmoto://deferred/later");
        launch(null);
        assertEquals("deferred", AnalyticsHelper.getUTMSource());
        assertEquals("3dmoto://deferred/later", AnalyticsHelper.getAppLink());
    }

    @Test
    public void installValuesWinOverLaunchValues() throws Exception {
        launch("3dmoto://launch/lc");
        // The install referrer overrides all launch values, even ones it lacks: campaign reads
        // empty although the launch set lc.
        install("utm_source%3Dinstall");
        assertEquals("install", AnalyticsHelper.getUTMSource());
        assertEquals("", AnalyticsHelper.getUTMCampaign());
        assertEquals("utm_source%3Dinstall", AnalyticsHelper.getAppLink());
    }
}
