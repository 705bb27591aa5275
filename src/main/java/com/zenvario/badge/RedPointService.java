/*
 * A started service that gates the badge heartbeat on battery level. On each start it reads the
 * current battery fraction, compares it with the system's low-battery warning level, stores the
 * result as the battery flag, and asks PeriodicTaskReceiver to arm the alarm. The alarm is armed
 * only when the flag is true and no alarm is already set.
 */
package com.zenvario.badge;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.BatteryManager;
import android.os.IBinder;
import android.util.Log;

public class RedPointService extends Service {
    private static final String TAG = "RedPointService";

    PeriodicTaskReceiver mPeriodicTaskReceiver = new PeriodicTaskReceiver();

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Log.i(TAG, "#### start service");

        // Check the battery level and disable the heartbeat if it's low

        Application app = (Application) getApplicationContext();
        SharedPreferences data_sp = app.getSharedPreferences(app.getPackageName(), MODE_PRIVATE);

        // Get the battery status
        Intent batteryStatus = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED) );
        if ( batteryStatus != null ) {

            int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

            float percentage = (float) level / scale;

            // Retrieve system's low battery threshold
            float low_battery_threshold = (float) 0.14;
            Resources sysResources = Resources.getSystem();
            try {
                int battery_id = sysResources.getIdentifier(
                        "config_lowBatteryWarningLevel",
                        "integer",
                        "android");
                int config_lowBatteryWarningLevel = sysResources.getInteger(battery_id);
                // With scale 100, warning level 15 gives 0.15, so a level of 10 stores false; if
                // the resource lookup fails, the catch keeps 0.14.
                low_battery_threshold = (float) config_lowBatteryWarningLevel / scale;
            } catch (Resources.NotFoundException e) {
                Log.e(TAG, "Missing low battery threshold resource");
            }

            data_sp.edit().putBoolean(Main.BACKGROUND_SERVICE_BATTERY_CONTROL, percentage >= low_battery_threshold).apply();
        }
        else
        {
            data_sp.edit().putBoolean(Main.BACKGROUND_SERVICE_BATTERY_CONTROL, true).apply();
        }

        mPeriodicTaskReceiver.restartPeriodicTaskHeartBeat(this, app);

        // START_STICKY has the system restart the service after it is killed, which repeats this
        // check.
        return START_STICKY;
    }
}
