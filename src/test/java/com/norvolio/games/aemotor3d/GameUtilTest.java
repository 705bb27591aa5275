/*
 * Robolectric checks of the game's helpers: XmlUtil reading the scores file, AppUtil's first-open
 * flag, sequel detection and country check, and StringUtil's chip text and emptiness test. Tests
 * that change the default locale rely on tearDown to restore the one saved when the instance was
 * built.
 */
package com.norvolio.games.aemotor3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;

import com.norvolio.games.aemotor3d.model.Score;
import com.norvolio.games.aemotor3d.utils.AppUtil;
import com.norvolio.games.aemotor3d.utils.XmlUtil;
import com.prilerex.advertisement.util.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameUtilTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Locale locale = Locale.getDefault();

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    /**
     * Arguments are name, score pairs, and each step reads i + 1, so the count must be even;
     * scores("Ann", "120") gives one UserData inside userDataList.
     */
    private static String scores(String... nameScore) {
        StringBuilder xml = new StringBuilder("<data><userDataList>");
        for (int i = 0; i < nameScore.length; i += 2) {
            xml.append("<UserData><name>").append(nameScore[i]).append("</name><score>").append(nameScore[i + 1])
                    .append("</score></UserData>");
        }
        return xml.append("</userDataList></data>").toString();
    }

    @Test
    public void scoresAreReadFromExternalStorageElseTheAppFile() throws Exception {
        // With no scores file anywhere the parser yields an empty list rather than failing.
        assertTrue(XmlUtil.parserXMl(app, "scores.xml").isEmpty());

        // Mode 0 writes a private file in the app's files folder, the fallback location.
        try (FileOutputStream out = app.openFileOutput("scores.xml", 0)) {
            out.write(scores("Ann", "120", "Bob", "90").getBytes());
        }
        List<Score> list = XmlUtil.parserXMl(app, "scores.xml");
        assertEquals(2, list.size());
        assertEquals("Bob", list.get(1).getPlayer_name());
        assertEquals("90", list.get(1).getScore());

        // Once a file exists under this package's external Android/data folder it takes
        // precedence: the list becomes only Cat, ignoring Ann and Bob.
        File external = new File(Environment.getExternalStorageDirectory(),
                "Android/data/com.norvolio.games.aemotor3d/files/scores.xml");
        external.getParentFile().mkdirs();
        Files.write(external.toPath(), scores("Cat", "300").getBytes());
        list = XmlUtil.parserXMl(app, "scores.xml");
        assertEquals(1, list.size());
        assertEquals("Cat", list.get(0).getPlayer_name());
        assertEquals("300", list.get(0).getScore());
    }

    @Test
    public void firstOpenIsTrueOnceForEachNewVersionCode() {
        assertTrue(AppUtil.isFirstOpenApp(app));
        assertFalse(AppUtil.isFirstOpenApp(app));
        // Raising the installed version code to 2 makes the next call true once more, then false
        // again.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        assertTrue(AppUtil.isFirstOpenApp(app));
        assertFalse(AppUtil.isFirstOpenApp(app));
    }

    private void install(String packageName, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.flags = flags;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void sequelCountsOnlyAsAUserApp() {
        assertFalse(AppUtil.checkMoto2Install(app));
        // A package with FLAG_SYSTEM set is not counted even under the sequel's name.
        install("com.norvolio.games.aemotor3d2", ApplicationInfo.FLAG_SYSTEM);
        assertFalse(AppUtil.checkMoto2Install(app));
        // A user package with flags 0, whose name extends the sequel's name with a suffix, is
        // counted.
        install("com.norvolio.games.aemotor3d2.qihoo", 0);
        assertTrue(AppUtil.checkMoto2Install(app));
    }

    @Test
    public void chineseIsSupportedForCountryCN() {
        // Locale.CHINA has country CN, which getPhoneCountry returns from the default locale and
        // isSupportChinese accepts; the UK locale is rejected.
        Locale.setDefault(Locale.CHINA);
        assertEquals("CN", AppUtil.getPhoneCountry());
        assertTrue(AppUtil.isSupportChinese());
        Locale.setDefault(Locale.UK);
        assertFalse(AppUtil.isSupportChinese());
    }

    @Test
    public void chipsAreGroupedByThousandsWithInnerZeros() {
        // Each group after the first keeps its zeros: 1000005 gives "$ 1,000,005" and 12050 gives
        // "$ 12,050", while 7 gets no comma.
        assertEquals("$ 1,234,567", StringUtil.getChipsDisplay(1234567));
        assertEquals("$ 1,000,005", StringUtil.getChipsDisplay(1000005));
        assertEquals("$ 1,001,000", StringUtil.getChipsDisplay(1001000));
        assertEquals("$ 12,050", StringUtil.getChipsDisplay(12050));
        assertEquals("$ 7", StringUtil.getChipsDisplay(7));
        assertTrue(StringUtil.isEmpty(null));
        assertTrue(StringUtil.isEmpty(""));
        assertFalse(StringUtil.isEmpty("$"));
    }
}
