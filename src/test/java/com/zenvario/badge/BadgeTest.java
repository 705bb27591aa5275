/*
 * Tests launcher badge updates from Main and RedPointService, which go out as ShortcutBadger
 * broadcasts. A repeating alarm heartbeat decides whether to raise the badge from the last-launch
 * time kept in the package's shared preferences. startService takes the service intent Main queued
 * and runs one start command so the service schedules its alarm; heartbeat fires that alarm,
 * drains the main looper and returns the newest count. badge consumes the recorded broadcasts, so
 * each call sees only new ones.
 */
package com.zenvario.badge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Looper;

import com.norvolio.games.aemotor3d.MainActivity;

import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class BadgeTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    /**
     * Preferences named after the package, where the last-launch time and the battery flag are
     * read and written.
     */
    private final SharedPreferences data = app.getSharedPreferences(app.getPackageName(), 0);

    @Before
    public void setUp() {
        // Clearing the stored context leaves showNumber and removeNumber inert until a test calls
        // Main.startService.
        Main._activityContext = null;
    }

    /** The count of the last badge broadcast, or null when none was sent since the last call. */
    private Integer badge() {
        // Keeps the count of the last badge broadcast and checks that each one names this package
        // and MainActivity.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Integer count = null;
        for (Intent intent : sent) {
            if (ShortcutBadger.INTENT_ACTION.equals(intent.getAction())) {
                assertEquals(app.getPackageName(), intent.getStringExtra("badge_count_package_name"));
                assertEquals(MainActivity.class.getName(), intent.getStringExtra("badge_count_class_name"));
                count = intent.getIntExtra("badge_count", -1);
            }
        }
        // The later calls rely on this clearing the shadow's recorded broadcasts.
        sent.clear();
        return count;
    }

    private void startService() {
        // Requires that Main.startService queued a start of RedPointService.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(RedPointService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(RedPointService.class, service).create().startCommand(0, 1);
    }

    private Integer heartbeat() {
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        return badge();
    }

    @Test
    public void intervalModeSetsTheBadgeOnceTheIntervalHasPassed() {
        // 60 is seconds; starting also broadcasts a count of 0.
        Main.startService(app, 60);
        assertEquals(Integer.valueOf(0), badge());
        startService();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.getType());
        // The heartbeat uses elapsed-realtime alarms every 30000 ms.
        assertEquals(30000, alarm.getIntervalMs());

        // The last launch was just recorded, so the 60 s interval has not passed and no badge is
        // sent.
        assertNull(heartbeat());
        // Backdating 61000 ms passes the 60 s interval, so the badge goes to 1, and the next
        // heartbeat sends nothing.
        data.edit().putLong(Main.LAST_LAUNCH_TIMESTAMP, System.currentTimeMillis() - 61000).apply();
        assertEquals(Integer.valueOf(1), heartbeat());
        assertNull(heartbeat());
    }

    @Test
    public void timeOfDayModeSetsTheBadgeOnceTodaysTimeHasPassedSinceTheLastLaunch() {
        // 23:59:59 today has not yet passed, so no badge.
        Main.startService(app, "23:59:59");
        startService();
        badge();
        assertNull(heartbeat());

        // Midnight has passed, but the last launch is later; backdating it to one second before
        // midnight raises the badge once.
        Main.startService(app, "00:00:00");
        badge();
        assertNull(heartbeat());
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        data.edit().putLong(Main.LAST_LAUNCH_TIMESTAMP, midnight.getTimeInMillis() - 1000).apply();
        assertEquals(Integer.valueOf(1), heartbeat());
        assertNull(heartbeat());
    }

    @Test
    public void batteryLowStopsTheHeartbeatAndOkayRestartsIt() {
        // A sticky reading of 2 out of 100 makes the service clear the battery flag and schedule
        // no alarm.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 2).putExtra(BatteryManager.EXTRA_SCALE, 100));
        Main.startService(app, 60);
        startService();
        assertFalse(data.getBoolean(Main.BACKGROUND_SERVICE_BATTERY_CONTROL, true));
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        // BATTERY_OKAY sets the flag and reschedules the 30000 ms heartbeat; BATTERY_LOW below
        // clears both again.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_OKAY));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(data.getBoolean(Main.BACKGROUND_SERVICE_BATTERY_CONTROL, false));
        assertEquals(30000, alarms.peekNextScheduledAlarm().getIntervalMs());

        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(data.getBoolean(Main.BACKGROUND_SERVICE_BATTERY_CONTROL, true));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void showAndRemoveNumberWorkOnlyAfterStartService() {
        // Before startService these calls broadcast nothing.
        Main.showNumber(5);
        Main.removeNumber();
        assertNull(badge());

        Main.startService(app, 60);
        badge();
        // With the timestamp zeroed, showNumber must send its count and record a new launch time.
        data.edit().putLong(Main.LAST_LAUNCH_TIMESTAMP, 0).apply();
        Main.showNumber(5);
        assertEquals(Integer.valueOf(5), badge());
        assertTrue(data.getLong(Main.LAST_LAUNCH_TIMESTAMP, 0) > 0);
        Main.removeNumber();
        assertEquals(Integer.valueOf(0), badge());
    }
}
