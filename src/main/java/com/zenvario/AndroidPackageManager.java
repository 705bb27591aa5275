/*
 * Gives a shared singleton that reads device, locale and app-package details and opens the email,
 * store and vibration features. Every method that touches context needs setContext to be called
 * first. packageName feeds Review, and the other methods work independently of one another.
 */
package com.zenvario;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.Locale;

public class AndroidPackageManager {
    private Context context;
    private static AndroidPackageManager instance;

    public static AndroidPackageManager instance(){
        if(instance==null)
            instance= new AndroidPackageManager();
        return instance;

    }

    public void Feedback(String recipient,String subject,String message) {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);

        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                recipient);

        // ACTION_SENDTO with mailto data limits the choice of handlers to mail apps. If no mail
        // app exists, the failure is logged and nothing else happens.
        emailIntent.setData(Uri.parse("mailto:" + recipient));
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,message);

        try {
            context.startActivity(emailIntent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Log.d("Email error:", e.toString());
        }
    }

    public void Review(){
        // The link opens this app's own listing through the market URI scheme. No exception is
        // caught here, unlike in Feedback.
        Uri uri = Uri.parse("market://details?id=" + packageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void Vibrate(int milliseconds){
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // The duration is in milliseconds.
        vibrator.vibrate(milliseconds);
    }

    public String appVersion() {

        // This fallback is returned when the package lookup throws. Otherwise the result is
        // "versionName|versionCode", for example "2.3.1|45".
        String versionString="1.0.0|1";
        PackageManager pm=context.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionString = pi.versionName+"|"+pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionString;

    }

    public String getDeviceSoftwareVersion() {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getDeviceSoftwareVersion();
    }

    public String getDeviceId() {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getDeviceId();
    }

    public String getAndroidOSVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    public String getAndroidOSModel() {
        return Build.MODEL;
    }

    public String getCountry() {

        // This is the two-letter country code of the default locale, such as "US"; getLanguage
        // gives a code such as "en".
        return Locale.getDefault().getCountry();
    }

    public String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public String packageName() {

        return context.getPackageName();
    }

    /**
     * This must be called before any method that uses context.
     */
    public void setContext(Context mContext) {
        this.context = mContext;
		
    }
}
