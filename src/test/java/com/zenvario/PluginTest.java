/*
 * Tests the plugin's notification, device-info, intent, vibration and logging entry points under
 * Robolectric against a live MainActivity. Each test calls a singleton method, then reads the
 * outcome back through shadows of the alarm, notification, telephony and vibrator services or the
 * activity's started-intent queue. Notifications go out by alarm: fire triggers the next scheduled
 * alarm, drains the main looper so the posting code runs, then looks the notification up by id.
 * AdServer.settle() runs before and after every test.
 */
package com.zenvario;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Looper;
import android.os.Vibrator;
import android.telephony.TelephonyManager;

import com.norvolio.games.aemotor3d.MainActivity;
import com.norvolio.games.aemotor3d.R;
import com.prilerex.advertisement.AdServer;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PluginTest {
    /**
     * Target class name handed to the notification calls; the tests also expect it as the content
     * intent's component.
     */
    private static final String MAIN = MainActivity.class.getName();
    private MainActivity activity;
    private ShadowAlarmManager alarms;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        // Builds and resumes the activity before the services and plugin singletons are used.
        activity = Robolectric.setupActivity(MainActivity.class);
        AdServer.settle();
        alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() throws Exception {
        AdServer.settle();
    }

    /**
     * Fires only the earliest pending alarm, so a test with two notifications must cancel one
     * first. Without idling the main looper, the alarm's delivery would still be queued and the
     * lookup would find nothing; a null return means nothing was posted under that id.
     */
    private Notification fire(int id) {
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(notifications).getNotification(id);
    }

    @Test
    public void scheduledNotificationIsPostedWhenItsAlarmFires() {
        // Bounds the trigger time: if before is 1000, the alarm must fall between 61000 and the
        // current time plus 60000.
        long before = System.currentTimeMillis();
        // The short overload takes no icon names or color, so the default small icon and 0xAA66CC
        // are expected; with trailing flags 1, 2, 1 the assertions expect a sound, no vibration
        // pattern and a green light.
        AndroidNativeNotification.instance().SetNotification(7, MAIN, 60000, "Title", "Message", "Ticker", 1, 2, 1);
        ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertTrue(alarm.getTriggerAtMs() >= before + 60000 && alarm.getTriggerAtMs() <= System.currentTimeMillis() + 60000);

        Notification notification = fire(7);
        assertEquals("Title", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Message", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Ticker", notification.tickerText);
        assertEquals(R.drawable.notify_icon_small, notification.getSmallIcon().getResId());
        assertTrue(notification.getLargeIcon() != null);
        // The mask keeps only the RGB bytes, so the alpha byte cannot affect the comparison.
        assertEquals(0xAA66CC, notification.color & 0xFFFFFF);
        assertTrue(notification.sound != null);
        assertNull(notification.vibrate);
        assertEquals(Color.GREEN, notification.ledARGB);
        Intent content = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MAIN, content.getComponent().getClassName());
        assertTrue((content.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void sameIdReplacesAndNoClassNamePostsNothing() {
        // The long overload names both icons and a color explicitly.
        AndroidNativeNotification.instance().SetNotification(3, MAIN, 1000, "First", "m", "", 0, 1, 0,
                "notify_icon_big", "notify_icon_small", Color.RED);
        AndroidNativeNotification.instance().SetNotification(3, MAIN, 1000, "Second", "m", "", 0, 1, 0,
                "notify_icon_big", "notify_icon_small", Color.RED);
        // A second call with the same id leaves one alarm, and firing it shows the later title.
        assertEquals(1, alarms.getScheduledAlarms().size());
        Notification notification = fire(3);
        assertEquals("Second", notification.extras.getString(Notification.EXTRA_TITLE));
        assertNull(notification.sound);
        // Flags 0, 1, 0 give no sound and the vibration pattern 1000, 1000.
        assertArrayEquals(new long[] {1000, 1000}, notification.vibrate);
        assertEquals(Color.RED, notification.color);

        // With a null class name the test expects nothing to be posted under id 4.
        AndroidNativeNotification.instance().SetNotification(4, null, 1000, "None", "m", "", 0, 0, 0);
        assertNull(fire(4));
    }

    @Test
    public void repeatingNotificationUsesItsInterval() {
        AndroidNativeNotification.instance().SetRepeatingNotification(5, MAIN, 1000, "Title", "m", "", 3600000,
                0, 0, 0, "notify_icon_big", "notify_icon_small", Color.BLUE);
        // 3600000 ms is one hour between repeats.
        assertEquals(3600000, alarms.peekNextScheduledAlarm().getIntervalMs());
        assertEquals("Title", fire(5).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void cancelNotificationCancelsOnlyThatAlarmAndCancelAllClearsPosted() {
        AndroidNativeNotification.instance().SetNotification(1, MAIN, 1000, "One", "m", "", 0, 0, 0);
        AndroidNativeNotification.instance().SetNotification(2, MAIN, 2000, "Two", "m", "", 0, 0, 0);
        // Cancelling id 1 must leave id 2's alarm scheduled, so fire below reaches id 2.
        AndroidNativeNotification.instance().CancelNotification(1);
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals("Two", fire(2).extras.getString(Notification.EXTRA_TITLE));

        AndroidNativeNotification.instance().CancelAll();
        // CancelAll must also remove notifications already posted, leaving the shadow empty.
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void deviceAndAppInfo() {
        // Seeds the telephony shadow so the device id and software version read back as known
        // strings.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("imei");
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceSoftwareVersion("sv");
        // With the French-Canadian locale, country and language are expected as CA and fr.
        Locale.setDefault(Locale.CANADA_FRENCH);
        AndroidPackageManager info = AndroidPackageManager.instance();
        // The app version is expected as the single string 1.0|1.
        assertEquals("1.0|1", info.appVersion());
        assertEquals("imei", info.getDeviceId());
        assertEquals("sv", info.getDeviceSoftwareVersion());
        assertEquals(Build.VERSION.RELEASE, info.getAndroidOSVersion());
        assertEquals(Build.MODEL, info.getAndroidOSModel());
        assertEquals("CA", info.getCountry());
        assertEquals("fr", info.getLanguage());
        assertEquals("com.norvolio.games.aemotor3d", info.packageName());
    }

    @Test
    public void feedbackReviewAndVibrate() {
        AndroidPackageManager.instance().Feedback("help@example.com", "Subject", "Text");
        Intent mail = shadowOf(activity).getNextStartedActivity();
        // Feedback is expected to start a SENDTO intent with mailto data plus subject and text
        // extras.
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:help@example.com", mail.getDataString());
        assertEquals("Subject", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Text", mail.getStringExtra(Intent.EXTRA_TEXT));

        AndroidPackageManager.instance().Review();
        Intent market = shadowOf(activity).getNextStartedActivity();
        // Review opens the store details page for this package in a new task.
        assertEquals("market://details?id=com.norvolio.games.aemotor3d", market.getDataString());
        assertTrue((market.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        AndroidPackageManager.instance().Vibrate(250);
        // Vibrate takes milliseconds and is expected to pass 250 through unchanged.
        assertEquals(250, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void logLinesNameTheCallersFileLineAndMethod() {
        // Frame 0 is this method at this statement, so adding 1 gives the line of the d call; if
        // this line is N, d runs on N+1 and e on N+2.
        int line = new Throwable().getStackTrace()[0].getLineNumber() + 1;
        AndroidLogUtil.d("hello");
        AndroidLogUtil.e("tag", "world");
        // d tags its message with the caller's file name and wraps the line and method in double
        // brackets; e keeps its given tag and uses single brackets.
        ShadowLog.LogItem d = ShadowLog.getLogsForTag("PluginTest.java").get(0);
        assertEquals("[[" + line + " | logLinesNameTheCallersFileLineAndMethod]]hello", d.msg);
        assertEquals("[" + (line + 1) + " | logLinesNameTheCallersFileLineAndMethod]world",
                ShadowLog.getLogsForTag("tag").get(0).msg);
    }
}
