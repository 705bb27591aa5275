/*
 * Prefixes an action name with the app's package name, giving broadcast action strings unique to
 * this app.
 */
package com.prilerex.advertisement.util;

import android.content.Context;

public class AndroidAppInfo {
	public static String getFullAction(Context context,String actionName)
	{
		return context.getPackageName()+actionName;
	}
}
