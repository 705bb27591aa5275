/*
 * Covers how PrilerexAdertisement.init picks its settings and how the full-screen ad behaves.
 * Settings come from three sources: the bundled ad.xml asset, a local ad/ad.xml that takes
 * priority, or a download from /settings.xml that overwrites the local file. Unreadable local XML
 * falls back to the asset. The last two tests run MainActivity with a FullAd server and check the
 * fetch, the timed show and hide, the click and the no-reply case.
 */
package com.prilerex.advertisement;

import static com.prilerex.advertisement.AdServer.culture;
import static com.prilerex.advertisement.AdServer.settings;
import static com.prilerex.advertisement.AdServer.settle;
import static com.prilerex.advertisement.AdServer.withoutTheStockBrowser;
import static com.prilerex.advertisement.AdServer.writeLocalSettings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.norvolio.games.aemotor3d.MainActivity;
import com.norvolio.games.aemotor3d.R;
import com.prilerex.advertisement.entity.AdSettings;
import com.prilerex.advertisement.widget.BaseImageView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdSettingsTest {
    /**
     * JUnit builds a new instance per test, so each test gets its own server and request log.
     */
    private final AdServer server = new AdServer();

    public AdSettingsTest() throws Exception {
    }

    @After
    public void tearDown() throws Exception {
        // Settling first lets running ad tasks finish before the settings are closed and the
        // server stops.
        settle();
        PrilerexAdertisement.close();
        server.close();
    }

    private AdSettings init() throws InterruptedException {
        PrilerexAdertisement.init(RuntimeEnvironment.getApplication(), "ad.xml", server.url("/settings.xml"));
        // settle waits for the download task and the work it posts back, so the returned settings
        // already reflect any download.
        settle();
        return PrilerexAdertisement.getAdSettings();
    }

    @Test
    public void bundledAssetGivesTheSettingsWithoutALocalFile() throws Exception {
        AdSettings adSettings = init();
        // With no local file and a 404 for /settings.xml, the asset's values show: Interval 30 and
        // a first default entry of type AEAd with width 320.
        assertEquals(30, adSettings.getAdCommon().getInterval());
        assertEquals("AEAd", adSettings.getAdCultureDescroptors().get("default").getAdProbabilitiesList().get(0).getAdType());
        assertEquals(320, adSettings.getAdCultureDescroptors().get("default").getAdProbabilitiesList().get(0)
                .getAdDimensionList().get(0).getWidth());
    }

    @Test
    public void localFileWinsOverTheAssetAndAnUnparsableOneFallsBack() throws Exception {
        writeLocalSettings(settings("", culture("xx-YY")));
        assertTrue(init().getAdCultureDescroptors().containsKey("xx-YY"));

        // A truncated document cannot be parsed, so the default culture from the asset appears
        // instead of xx-YY.
        writeLocalSettings("<AdSettings><Common");
        assertTrue(init().getAdCultureDescroptors().containsKey("default"));
    }

    @Test
    public void downloadedSettingsReplaceTheLocalFileAndAreUsed() throws Exception {
        String downloaded = settings("", culture("zz-ZZ"));
        server.put("/settings.xml", downloaded);
        assertTrue(init().getAdCultureDescroptors().containsKey("zz-ZZ"));
        // The stored file holds exactly the served bytes.
        assertEquals(downloaded, new String(Files.readAllBytes(new File(PrilerexAdertisement.mXMPPath).toPath())));
    }

    @Test
    public void failedDownloadLeavesTheLocalFile() throws Exception {
        String local = settings("", culture("xx-YY"));
        writeLocalSettings(local);
        // A 500 makes the download throw before the old file is deleted; the request is still
        // made, as the log shows.
        server.put("/settings.xml", 500, settings("", culture("zz-ZZ")).getBytes());
        assertTrue(init().getAdCultureDescroptors().containsKey("xx-YY"));
        assertTrue(server.requests.contains("/settings.xml"));
        assertEquals(local, new String(Files.readAllBytes(new File(PrilerexAdertisement.mXMPPath).toPath())));
    }

    @Test
    public void fullScreenAdIsFetchedShownHiddenAndClicked() throws Exception {
        server.put("/full.xml", server.aeReply("http://example.com/full", "/full.png")).putImage("/full.png", "full.png");
        writeLocalSettings(settings(server.url("/full.xml"), ""));
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        settle();
        assertTrue(new File(PrilerexAdertisement.mFullBitmapPath).length() > 0);
        // The first request goes to the FullAd server with a query string, and s=full carries the
        // FullAd AppID.
        assertTrue(server.requests.get(0).startsWith("/full.xml?"));
        assertTrue(server.requests.get(0).contains("s=full"));

        RelativeLayout rl = activity.findViewById(R.id.rl_ad_except);
        BaseImageView fullView = (BaseImageView) rl.getChildAt(2);
        assertNotNull(fullView.getImageBitmapNormal());
        // showFullAdvertisement(3000) shows the view at once and hides it after 3000 ms: it is
        // still visible at 2999 ms and invisible one millisecond later.
        activity.showFullAdvertisement(3000);
        assertEquals(View.VISIBLE, fullView.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2999));
        assertEquals(View.VISIBLE, fullView.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(View.INVISIBLE, fullView.getVisibility());

        withoutTheStockBrowser("http://example.com/full");
        // The click opens the reply's Href in the only browser that resolves it.
        fullView.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://example.com/full", opened.getDataString());
    }

    @Test
    public void fullScreenAdIsNotShownWithoutAReply() throws Exception {
        // /missing.xml is not registered, so the server returns 404 and no bitmap is stored;
        // showing then leaves the view hidden.
        writeLocalSettings(settings(server.url("/missing.xml"), ""));
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        settle();
        BaseImageView fullView = (BaseImageView) ((RelativeLayout) activity.findViewById(R.id.rl_ad_except)).getChildAt(2);
        activity.showFullAdvertisement(3000);
        assertNull(fullView.getImageBitmapNormal());
        assertEquals(View.INVISIBLE, fullView.getVisibility());
    }
}
