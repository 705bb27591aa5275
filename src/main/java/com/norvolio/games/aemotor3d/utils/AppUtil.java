/*
 * Helpers that read device and install state: the default locale's country, whether either of two
 * fixed package names is installed as a non-system app, and whether the installed version code is
 * ahead of the one saved in default shared preferences.
 */
package com.norvolio.games.aemotor3d.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import java.util.List;
import java.util.Locale;

public class AppUtil {


	public static String getPhoneCountry() {
		return Locale.getDefault().getCountry();
	}
	
	
	public static boolean checkMoto2Install(Context context){
		boolean has_moto2 = false;
		PackageManager packageManager = context.getPackageManager();
		List<PackageInfo> paklist = packageManager.getInstalledPackages(0);
		for (PackageInfo pak : paklist){
			// FLAG_SYSTEM is one bit, so the masked value is zero for user-installed packages and
			// positive for system ones; only user-installed packages are compared.
			if ((pak.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {  
	              //customs applications  
	              if(pak.packageName.equals("com.norvolio.games.aemotor3d2") ||pak.packageName.equals("com.norvolio.games.aemotor3d2.qihoo")){
	            	  has_moto2 = true;  
		              break;  
	              } 
	        } 
		}
		return has_moto2;
	}
	
	public static boolean isSupportChinese(){
		// Compares the region code, not the language, so a Chinese-language locale set to another
		// region gives false.
		return getPhoneCountry().equals("CN");
	}
	
	public static boolean isFirstOpenApp(Context context) {
		boolean isfirst = false;
		int currentVersion = 0;
		int lastVersion = 0;

		try {
			currentVersion = context.getPackageManager().getPackageInfo(
					"com.norvolio.games.aemotor3d", 0).versionCode;
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(context);
			lastVersion = prefs.getInt("versionCode", 0);
			// A missing key reads as 0. So with version code 5 the first call returns true and
			// stores 5, and later calls return false until the code rises. If the package lookup
			// fails, nothing is stored and false is returned.
			if (currentVersion > lastVersion) {
				prefs.edit().putInt("versionCode", currentVersion).commit();
				isfirst = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return isfirst;
	}
}
