/*
 * Handles three broadcasts. A battery-low broadcast records the battery flag as false and cancels
 * the heartbeat alarm; a battery-okay broadcast records true and re-arms it. The heartbeat action
 * runs doPeriodicTask, which sets the badge to 1 once the stored interval has passed since the
 * last-launch timestamp, or once today's stored time has passed after it. Each badge also moves
 * the timestamp to now, so it shows once per interval or once per day. The keys are shared with
 * Main and RedPointService.
 */
package com.zenvario.badge;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PeriodicTaskReceiver extends BroadcastReceiver {
    private static final String TAG = "PeriodicTaskReceiver";
    private static final String INTENT_ACTION = "com.zenvario.badge.PERIODIC_TASK_HEART_BEAT";

    private void doPeriodicTask(Context androctx, Application app) {
        SharedPreferences data_sp = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
        int badge_interval = data_sp.getInt(Main.BADGE_INTERVAL, 0);
        String badge_specific_time = data_sp.getString(Main.BADGE_SPECIFIC_TIME, "");
        // A missing timestamp reads as 0, so in interval mode the first heartbeat shows the badge.
        long lastlaunchintimestamp = data_sp.getLong(Main.LAST_LAUNCH_TIMESTAMP, 0);
        long currenttimestamp = System.currentTimeMillis();

        if(badge_interval > 0) {
            // With interval 3600, last launch at 10:00:00 and a heartbeat at 11:00:20, diff_second
            // is 3620, so the badge shows; heartbeats are inexact, so it can appear later than the
            // exact interval.
            long diff_second = (currenttimestamp - lastlaunchintimestamp) / 1000;

            if(diff_second >= badge_interval) {
                //set last launch time to current
                data_sp.edit().putLong(Main.LAST_LAUNCH_TIMESTAMP, currenttimestamp).apply();

                //show red number
                ShortcutBadger.with(androctx).count(1);
                Log.i(TAG, "#### Set count=1");
            }
        }
        else if(badge_specific_time != null && !badge_specific_time.isEmpty()) {
            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy/MM/dd");

            try
            {
                //check saved time is ealier than specific time today
                Date today = new Date();
                String todaystr = sdf3.format(today);
                // Both formats use the default time zone, so the stored time counts as local. With
                // "20:00:00", a heartbeat at 20:00:25 after a launch at 09:00 shows the badge and
                // stores 20:00:25; later heartbeats that day fail the second test. The next day's
                // target is a day later, so it fires again; a wrongly formatted time throws in
                // parse, which the catch logs, and no badge shows.
                String specifictimetoday = todaystr + " " + badge_specific_time;

                Date specifictime = sdf2.parse(specifictimetoday);
                long specifictimestamp = specifictime.getTime();

                if(currenttimestamp >= specifictimestamp &&
                   lastlaunchintimestamp < specifictimestamp) {
                    //set last launch time to current
                    data_sp.edit().putLong(Main.LAST_LAUNCH_TIMESTAMP, currenttimestamp).apply();

                    ShortcutBadger.with(androctx).count(1);
                    Log.i(TAG, "#### Set count=1");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onReceive(Context androctx, Intent intent) {
        String action = intent.getAction();
        if(null == action || action.isEmpty())
            return;

        Application app =  (Application) androctx.getApplicationContext();
        SharedPreferences data_sp = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
        if(intent.getAction().equals(Intent.ACTION_BATTERY_LOW)){
            data_sp.edit().putBoolean(Main.BACKGROUND_SERVICE_BATTERY_CONTROL, false).apply();
            stopPeriodicTaskHeartBeat(androctx);
        }
        else if(intent.getAction().equals(Intent.ACTION_BATTERY_OKAY)){
            data_sp.edit().putBoolean(Main.BACKGROUND_SERVICE_BATTERY_CONTROL, true).apply();
            restartPeriodicTaskHeartBeat(androctx, app);
        }
        else if(intent.getAction().equals(INTENT_ACTION)) {
            doPeriodicTask(androctx, app);
        }
    }

    public void restartPeriodicTaskHeartBeat(Context androctx, Application app) {
        Log.i(TAG, "#### restartPeriodicTaskHeartBeat");

        SharedPreferences data_sp = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);

        boolean batterycontrol_alive = data_sp.getBoolean(Main.BACKGROUND_SERVICE_BATTERY_CONTROL, true);
        Intent intent = new Intent(androctx, PeriodicTaskReceiver.class);
        intent.setAction(INTENT_ACTION);
        // FLAG_NO_CREATE returns null when no matching PendingIntent exists, so this detects a
        // heartbeat already scheduled and avoids re-arming it.
        boolean alarmUp = (PendingIntent.getBroadcast(androctx, 0,
                intent,
                PendingIntent.FLAG_NO_CREATE) != null);

        // An unwritten flag defaults to true, so the alarm can be armed before any battery check.
        if(batterycontrol_alive) {
            if(!alarmUp) {
                AlarmManager am = (AlarmManager) androctx.getSystemService(Context.ALARM_SERVICE);
                PendingIntent pi = PendingIntent.getBroadcast(androctx, 0, intent, 0);
                // ELAPSED_REALTIME does not wake the device; the first heartbeat is due now and
                // the inexact repeat lets the system shift later ones.
                am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(),
                        30000, pi); // every 30 seconds
            }
        }
    }

    public void stopPeriodicTaskHeartBeat(Context androctx) {
        AlarmManager am = (AlarmManager)androctx.getSystemService(Context.ALARM_SERVICE);
        // The same component, action and request code 0 make getBroadcast return the PendingIntent
        // that the alarm uses.
        Intent intent = new Intent(androctx, PeriodicTaskReceiver.class);
        intent.setAction(INTENT_ACTION);
        PendingIntent pi = PendingIntent.getBroadcast(androctx, 0, intent, 0);
        am.cancel(pi);
        // Cancelled too, so that the FLAG_NO_CREATE lookup in restartPeriodicTaskHeartBeat no
        // longer finds it.
        pi.cancel();
    }
}
