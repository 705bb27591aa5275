/*
 * Controls the app icon badge and its schedule. startService keeps the context, starts
 * RedPointService and, in the package-named SharedPreferences, stores either an interval in
 * seconds or a daily "HH:mm:ss" time, resets the last-launch timestamp and clears the badge.
 * PeriodicTaskReceiver later reads these keys on each heartbeat. removeNumber and showNumber do
 * nothing until a startService call has stored a context.
 */
package com.zenvario.badge;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

public class Main {
    private static final String TAG = "com.zenvario.badge.Main";
    /**
     * Set only by startService; stays null before that.
     */
    static Context _activityContext = null;
    public static final String LAST_LAUNCH_TIMESTAMP = "last_launch_timestamp";
    public static final String BADGE_INTERVAL = "badge_interval";
    public static final String BADGE_SPECIFIC_TIME = "badge_specific_time";
    public static final String BACKGROUND_SERVICE_BATTERY_CONTROL = "bgs_battery_control";

    public static void removeNumber() {
        if (_activityContext != null) {
            SharedPreferences data_sp = _activityContext.getSharedPreferences(_activityContext.getPackageName(), Context.MODE_PRIVATE);
            // Resetting the timestamp restarts the interval countdown, and in daily mode a time
            // after today's target stops a second badge that day.
            data_sp.edit().putLong(LAST_LAUNCH_TIMESTAMP, System.currentTimeMillis()).apply();

            ShortcutBadger.with(_activityContext).remove();
            Log.i(TAG, "#### remove red point");
        }
    }

    public static void showNumber(int count) {
        if (_activityContext != null) {
            SharedPreferences data_sp = _activityContext.getSharedPreferences(_activityContext.getPackageName(), Context.MODE_PRIVATE);
            data_sp.edit().putLong(LAST_LAUNCH_TIMESTAMP, System.currentTimeMillis()).apply();

            ShortcutBadger.with(_activityContext).count(count);
            Log.i(TAG, "#### Set count=" + count);
        }
    }

    public static void startService(Context androctx, int interval) {
        _activityContext = androctx;

        //start heartbeat service
        Intent intentservice = new Intent(androctx, RedPointService.class);
        androctx.startService(intentservice);

        SharedPreferences data_sp = androctx.getSharedPreferences(androctx.getPackageName(), Context.MODE_PRIVATE);
        data_sp.edit().putLong(LAST_LAUNCH_TIMESTAMP, System.currentTimeMillis()).apply();
        // Interval mode clears the daily time; the receiver checks the interval first in any case.
        data_sp.edit().putString(BADGE_SPECIFIC_TIME, "").apply();
        data_sp.edit().putInt(BADGE_INTERVAL, interval).apply();

        Log.i(TAG, "#### remove red point");
        ShortcutBadger.with(androctx).remove();
    }

    public static void startService(Context androctx, String specifictime) {
        _activityContext = androctx;

        //start heartbeat service
        Intent intentservice = new Intent(androctx, RedPointService.class);
        androctx.startService(intentservice);

        SharedPreferences data_sp = androctx.getSharedPreferences(androctx.getPackageName(), Context.MODE_PRIVATE);
        data_sp.edit().putLong(LAST_LAUNCH_TIMESTAMP, System.currentTimeMillis()).apply();
        data_sp.edit().putString(BADGE_SPECIFIC_TIME, specifictime).apply();
        // An interval of 0 sends the receiver to the daily-time branch.
        data_sp.edit().putInt(BADGE_INTERVAL, 0).apply();

        Log.i(TAG, "#### remove red point");
        ShortcutBadger.with(androctx).remove();
    }
}
