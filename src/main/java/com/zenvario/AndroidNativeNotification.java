/*
 * Schedules local notifications with AlarmManager and posts them when the alarm fires.
 * SetNotification and SetRepeatingNotification pack the title, message, icon names, color and
 * sound, vibrate and lights flags into extras of a broadcast Intent aimed at this same receiver.
 * onReceive unpacks the extras and builds the notification. setContext must be called on the
 * singleton before any scheduling or cancelling, because those methods read the stored context.
 */
package com.zenvario;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;

public class AndroidNativeNotification extends BroadcastReceiver {
    /**
     * This is set only through setContext; onReceive uses the context the system passes in
     * instead.
     */
    private Context context;
    private static AndroidNativeNotification instance;
    private static String TAG=AndroidNativeNotification.class.getName();

    public static AndroidNativeNotification instance(){
        if(instance==null)
            instance= new AndroidNativeNotification();
        return instance;

    }

    /**
     * This removes notifications that are already posted; alarms that are still pending keep
     * firing.
     */
    public void CancelAll() {
        Context context = this.context.getApplicationContext();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    public void CancelNotification(int id) {
        // This Intent matches the scheduled one on component, and AlarmManager ignores extras when
        // it matches. With the same request code id, the alarm set for that id is removed.
        Intent notificationIntent = new Intent(this.context, AndroidNativeNotification.class);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent broadcast = PendingIntent.getBroadcast(context, id, notificationIntent, 0);
        alarmManager.cancel(broadcast);
    }

    public void SetNotification(int id, String className, long delay,
                                String title, String message, String ticker, int sound, int vibrate, int lights) {
    	// default
    	String large_icon = "notify_icon_big";
    	String small_icon = "notify_icon_small";
    	// These defaults are the drawable names and color that onReceive uses when the shorter
    	// overload is called.
    	int color = 0xAA66CC;
    	SetNotification(id, className, delay, title, message, ticker, sound, vibrate, lights,
    			large_icon, small_icon, color);
    }

    public void SetNotification(int id, String className, long delay,
                                String title, String message, String ticker, int sound, int vibrate, int lights,
                                String large_icon, String small_icon, int color
    							) {

        Context context = this.context;
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent notificationIntent = new Intent(context, AndroidNativeNotification.class);
        notificationIntent.putExtra("ticker", ticker);
        notificationIntent.putExtra("title", title);
        notificationIntent.putExtra("message", message);
        notificationIntent.putExtra("id", id);
        notificationIntent.putExtra("color", color);
        // Only exactly 1 turns a flag on; 0, 2 or -1 all store false.
        notificationIntent.putExtra("sound", sound == 1);
        notificationIntent.putExtra("vibrate", vibrate == 1);
        notificationIntent.putExtra("lights", lights == 1);
        notificationIntent.putExtra("l_icon", large_icon);
        notificationIntent.putExtra("s_icon", small_icon);
        notificationIntent.putExtra("unityClass", className);
        // The request code is id, so a second call with the same id gets the same PendingIntent,
        // overwrites its extras and replaces the earlier alarm. This holds for the repeating
        // variant too.
        PendingIntent broadcast = PendingIntent.getBroadcast(context, id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The trigger is wall-clock time in milliseconds and wakes the device; a delay of 60000
        // fires about one minute from now.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay, broadcast);
    }

    public void SetRepeatingNotification(int id, String className, long delay,
                                         String title, String message, String ticker, long interval, int sound,
                                         int vibrate, int lights, String large_icon, String small_icon, int color) {
        Context context = this.context;
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent notificationIntent = new Intent(context, AndroidNativeNotification.class);
        notificationIntent.putExtra("ticker", ticker);
        notificationIntent.putExtra("title", title);
        notificationIntent.putExtra("message", message);
        notificationIntent.putExtra("id", id);
        notificationIntent.putExtra("color", color);
        notificationIntent.putExtra("sound", sound == 1);
        notificationIntent.putExtra("vibrate", vibrate == 1);
        notificationIntent.putExtra("lights", lights == 1);
        notificationIntent.putExtra("l_icon", large_icon);
        notificationIntent.putExtra("s_icon", small_icon);
        notificationIntent.putExtra("unityClass", className);
        PendingIntent broadcast = PendingIntent.getBroadcast(context, id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // After the first firing at now + delay, the alarm repeats every interval milliseconds
        // until CancelNotification is called with the same id.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay, interval, broadcast);
    }

    /**
     * The fallbacks are 0 for id and color and false for the three flags when an extra is missing.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        final String unityNotificationClassName = intent.getStringExtra("unityClass");
        String ticker = intent.getStringExtra("ticker");
        String title = intent.getStringExtra("title");
        String message = intent.getStringExtra("message");
        String s_icon = intent.getStringExtra("s_icon");
        String l_icon = intent.getStringExtra("l_icon");
        int color = intent.getIntExtra("color", 0);
        Boolean sound = intent.getBooleanExtra("sound", false);
        Boolean vibrate = intent.getBooleanExtra("vibrate", false);
        Boolean lights = intent.getBooleanExtra("lights", false);
        int id = intent.getIntExtra("id", 0);

        // Nothing is posted when the alarm Intent carries no class name.
        if (unityNotificationClassName != null) {
            Resources resources = context.getResources();
            Class cls = null;
            try {
                cls = Class.forName(unityNotificationClassName);
            } catch (ClassNotFoundException e) {
                // With no class to open, nothing is posted.
                AndroidLogUtil.e(TAG, "#####"+e.getLocalizedMessage());
                return;
            }

            Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
            notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            // The named class is the component that tapping the notification launches, as a
            // launcher entry in a new task.
            notificationIntent.setClass(context, cls);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

            Notification.Builder builder = new Notification.Builder(context);
            builder.setContentIntent(contentIntent)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setContentTitle(title)
                    .setContentText(message);

            // setColor exists only from API 21, so older devices skip the color.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
            	builder.setColor(color);
            if (ticker != null && ticker.length() > 0)
                builder.setTicker(ticker);
            if (s_icon != null && s_icon.length() > 0)
                builder.setSmallIcon(resources.getIdentifier(s_icon, "drawable", context.getPackageName()));

            if (l_icon != null && l_icon.length() > 0) {
                Bitmap bitmap = BitmapFactory.decodeResource(resources, resources.getIdentifier(l_icon, "drawable", context.getPackageName()));
                builder.setLargeIcon(bitmap);
            }

            if (sound) builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            if (vibrate) {
                // The first entry is the wait before vibrating, so the pattern waits 1000 ms and
                // then vibrates for 1000 ms.
                long[] pattern = {1000, 1000};
                builder.setVibrate(pattern);
            }
            // The light is green, on for 3000 ms and then off for 3000 ms.
            if (lights) builder.setLights(Color.GREEN, 3000, 3000);

            Notification notification;
            // build() exists only from API 16, so older versions call getNotification instead.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {

                notification = builder.getNotification();
            } else {
                notification = builder.build();
            }

            // Posting with an id that is already shown replaces that notification.
            notificationManager.notify(id, notification);
        }
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
