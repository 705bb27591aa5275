/*
 * Drives the banner inside MainActivity against AdServer. It covers an image ad being fetched,
 * shown, clicked and rotated on Interval, and the retries, alternates and IntervalAfterFailed
 * waits that follow failure. It also covers culture choice by locale and SDK ad types that show
 * only when they fill. The last two tests call InneractiveRequest and CommSAXParserUtil directly.
 */
package com.prilerex.advertisement;

import static com.prilerex.advertisement.AdServer.culture;
import static com.prilerex.advertisement.AdServer.entry;
import static com.prilerex.advertisement.AdServer.settings;
import static com.prilerex.advertisement.AdServer.settle;
import static com.prilerex.advertisement.AdServer.withoutTheStockBrowser;
import static com.prilerex.advertisement.AdServer.writeLocalSettings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.amazon.device.ads.AdLayout;
import com.google.ads.AdView;
import com.norvolio.games.aemotor3d.MainActivity;
import com.norvolio.games.aemotor3d.R;
import com.prilerex.advertisement.entity.AdDimension;
import com.prilerex.advertisement.entity.AdResponse;
import com.prilerex.advertisement.http.request.InneractiveRequest;
import com.prilerex.advertisement.sax.CommSAXParserUtil;
import com.prilerex.advertisement.widget.AdViews;
import com.prilerex.advertisement.widget.BaseImageView;
import com.tapjoy.TapjoyConnect;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.Locale;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {
    private final AdServer server = new AdServer();
    private final Locale locale = Locale.getDefault();

    public BannerTest() throws Exception {
    }

    @After
    public void tearDown() throws Exception {
        settle();
        PrilerexAdertisement.close();
        server.close();
        Locale.setDefault(locale);
        // The fill flags are static on the SDK view classes and outlive a test, so they are reset
        // to no fill.
        AdView.fill = false;
        AdLayout.fill = false;
        TapjoyConnect.fill = false;
    }

    /**
     * Child 1 of rl_ad_except is the AdViews banner, as MainActivityTest lays it out.
     */
    private AdViews start(String cultures) throws Exception {
        writeLocalSettings(settings("", cultures));
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        settle();
        return (AdViews) ((RelativeLayout) activity.findViewById(R.id.rl_ad_except)).getChildAt(1);
    }

    private int requestsTo(String path) {
        int count = 0;
        for (String request : server.requests) {
            // Matching the path followed by ? counts only ad requests sent with parameters, since
            // the log holds path and query.
            if (request.startsWith(path + "?")) {
                count++;
            }
        }
        return count;
    }

    private static void idleSeconds(int seconds) {
        // Moves the main looper clock forward, running the delayed messages that become due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void aeAdBannerIsShownClickedAndRotatedAfterTheInterval() throws Exception {
        // The Android ID a1b2c3 is expected back as the o parameter.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        server.put("/ae.xml", server.aeReply("http://example.com/ae", "/banner.png")).putImage("/banner.png", "banner.png");
        AdViews adViews = start(culture("default", entry("AEAd", 100, server.url("/ae.xml"), 1, "", 320)));

        String request = server.requests.get(0);
        // Each expected parameter must appear somewhere in the first request; i=, u=, ad2= and
        // ad3= only check that the name is present.
        for (String param : new String[] {"rt=api", "v=2.0", "m=live", "s=app", "i=", "u=", "o=a1b2c3", "ad1=android", "ad2=", "ad3="}) {
            assertTrue(request, request.contains(param));
        }
        // In AdViews, child 0 is the image banner, and its tag holds the parsed reply.
        BaseImageView banner = (BaseImageView) adViews.getChildAt(0);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertNotNull(banner.getImageBitmapNormal());
        assertEquals("http://example.com/ae", ((AdResponse) banner.getTag()).getHref());
        withoutTheStockBrowser("http://example.com/ae");
        banner.performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("http://example.com/ae", opened.getDataString());

        int before = requestsTo("/ae.xml");
        // With Interval 30, no new request comes at 29 s, and one more second brings exactly one.
        idleSeconds(29);
        settle();
        assertEquals(before, requestsTo("/ae.xml"));
        idleSeconds(1);
        settle();
        assertEquals(before + 1, requestsTo("/ae.xml"));
    }

    @Test
    public void undecodableImageLeavesTheBannerHidden() throws Exception {
        // Robolectric otherwise decodes any bytes; with this off, "not an image" decodes to null,
        // so the request is made but the banner never shows.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        server.put("/ae.xml", server.aeReply("http://example.com/ae", "/banner.png")).put("/banner.png", "not an image");
        AdViews adViews = start(culture("default", entry("AEAd", 100, server.url("/ae.xml"), 1, "", 320)));
        assertTrue(requestsTo("/ae.xml") > 0);
        assertEquals(View.INVISIBLE, adViews.getChildAt(0).getVisibility());
    }

    @Test
    public void cultureLanguageCountryIsUsedBeforeDefault() throws Exception {
        String cultures = culture("fr-FR", entry("AEAd", 100, server.url("/fr.xml"), 0, "", 320))
                + culture("default", entry("AEAd", 100, server.url("/default.xml"), 0, "", 320));
        // France's language and country form fr-FR, which matches a culture, so default is never
        // asked. For Germany no de-DE culture exists, so default is used.
        Locale.setDefault(Locale.FRANCE);
        start(cultures);
        assertTrue(requestsTo("/fr.xml") > 0);
        assertEquals(0, requestsTo("/default.xml"));

        // Closing and clearing the log before the second start keeps the two runs apart.
        PrilerexAdertisement.close();
        server.requests.clear();
        Locale.setDefault(Locale.GERMANY);
        start(cultures);
        assertEquals(0, requestsTo("/fr.xml"));
        assertTrue(requestsTo("/default.xml") > 0);
    }

    @Test
    public void noDimensionOfTheBannerSizeWaitsIntervalAfterFailed() throws Exception {
        // Width 300 matches no 320x50 banner, so no ad request is made.
        start(culture("default", entry("AEAd", 100, server.url("/ae.xml"), 0, "", 300)));
        assertEquals(0, requestsTo("/ae.xml"));

        AdDimension dimension = PrilerexAdertisement.getAdSettings().getAdCultureDescroptors().get("default")
                .getAdProbabilitiesList().get(0).getAdDimensionList().get(0);
        // Changing the loaded entry in place lets the next attempt find a match. That attempt
        // comes after IntervalAfterFailed of 10 s, not at 9 s.
        dimension.setWidth(320);
        idleSeconds(9);
        settle();
        assertEquals(0, requestsTo("/ae.xml"));
        idleSeconds(1);
        settle();
        assertEquals(1, requestsTo("/ae.xml"));
    }

    @Test
    public void replyOtherThan200IsRetriedThenReplacedByTheAlternate() throws Exception {
        // A 201 counts as a failure even though the body is a valid reply.
        server.put("/ae.xml", 201, server.aeReply("http://example.com/ae", "/banner.png").getBytes())
                .putImage("/banner.png", "banner.png");
        AdViews adViews = start(culture("default",
                entry("AEAd", 100, server.url("/ae.xml"), 2, "Admob", 320),
                entry("Admob", 0, "", 0, "", 320)));
        // Requests made during start are dropped, so only the later round is counted.
        server.requests.clear();
        idleSeconds(10);
        settle();
        // After 10 s the entry has been asked three times, once plus its Retry of 2. Its alternate
        // entry then takes over: that SDK view is added as child 1 and stays hidden, since no fill
        // was set.
        assertEquals(3, requestsTo("/ae.xml"));
        assertEquals(View.INVISIBLE, adViews.getChildAt(0).getVisibility());
        assertTrue(adViews.getChildAt(1) instanceof AdView);
        assertEquals(View.INVISIBLE, adViews.getChildAt(1).getVisibility());
    }

    @Test
    public void sdkFillShowsThatNetworksViewOnly() throws Exception {
        // All three SDKs fill, and each type adds its own view as the last child.
        AdView.fill = true;
        AdLayout.fill = true;
        TapjoyConnect.fill = true;
        String[] types = {"Admob", "AdAmazon", "Tapjoy"};
        Class<?>[] views = {AdView.class, AdLayout.class, WebView.class};
        for (int i = 0; i < types.length; i++) {
            AdViews adViews = start(culture("default", entry(types[i], 100, "", 0, "", 320)));
            View shown = adViews.getChildAt(adViews.getChildCount() - 1);
            assertTrue(views[i].isInstance(shown));
            assertEquals(View.VISIBLE, shown.getVisibility());
            // The image banner at child 0 stays hidden while an SDK view shows.
            assertEquals(View.INVISIBLE, adViews.getChildAt(0).getVisibility());
            // Closing before the next loop turn lets a fresh start read the next settings.
            PrilerexAdertisement.close();
        }
    }

    @Test
    public void sdkNoFillRetriesThenWaitsIntervalAfterFailed() throws Exception {
        // Retry 1 with no fill leaves the SDK view hidden.
        AdViews adViews = start(culture("default", entry("AdAmazon", 100, "", 1, "", 320)));
        AdLayout layout = (AdLayout) adViews.getChildAt(adViews.getChildCount() - 1);
        assertEquals(View.INVISIBLE, layout.getVisibility());
        AdLayout.fill = true;
        // Turning fill on and waiting IntervalAfterFailed of 10 s brings a new view, now visible,
        // rather than the old one.
        idleSeconds(10);
        settle();
        AdLayout shown = (AdLayout) adViews.getChildAt(adViews.getChildCount() - 1);
        assertFalse(shown == layout);
        assertEquals(View.VISIBLE, shown.getVisibility());
    }

    private static String hex(String algorithm, String value) throws Exception {
        // BigInteger drops leading zero bytes, so padding to 32 digits for MD5 or 40 for SHA-1
        // restores them, matching Encryption's per-byte hex.
        return String.format("%0" + (algorithm.equals("MD5") ? 32 : 40) + "x",
                new BigInteger(1, MessageDigest.getInstance(algorithm).digest(value.getBytes("UTF-8"))));
    }

    @Test
    public void inneractiveRequestCarriesHeadersAndHashedIds() throws Exception {
        // Set before the request is built so that the ua header can be checked.
        PrilerexAdertisement.mUserAgent = "agent";
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        AdDimension dimension = new AdDimension();
        dimension.setAppID("app");
        dimension.setWidth(320);
        dimension.setHeight(50);
        InneractiveRequest request = new InneractiveRequest(RuntimeEnvironment.getApplication(), dimension);
        assertEquals("agent", request.getHeadParams().get("ua"));
        assertTrue(request.getHeadParams().containsKey("cip"));
        Map<String, String> params = request.getParams();
        assertEquals("app", params.get("aid"));
        assertEquals("559", params.get("po"));
        // The string "null", not a null value, is expected for iemd.
        assertEquals("null", params.get("iemd"));
        // amd and asha are the MD5 and SHA-1 of the Android ID set above, and w and h come from
        // the dimension.
        assertEquals(hex("MD5", "a1b2c3"), params.get("amd"));
        assertEquals(hex("SHA-1", "a1b2c3"), params.get("asha"));
        assertEquals("Sm2m-1.5.3", params.get("v"));
        assertEquals("320", params.get("w"));
        assertEquals("50", params.get("h"));
    }

    @Test
    public void inneractiveReplyIsParsed() throws Exception {
        AdResponse response = CommSAXParserUtil.getInneractiveAdResponse(RuntimeEnvironment.getApplication(),
                new ByteArrayInputStream("<Response><Ad URL=\"http://a/click\" Image=\"http://a/b.png\"/></Response>".getBytes()));
        // URL becomes the click-through Href and Image the image address, as
        // InneractiveAdResponseHandler maps them.
        assertEquals("http://a/click", response.getHref());
        assertEquals("http://a/b.png", response.getImageUrl());
    }
}
