/*
 * Reports whether the device has an available active network. A null context, a missing
 * connectivity service or no active network all count as unavailable.
 */
package com.prilerex.advertisement.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class AndroidSystemStatus {
	public static boolean isNetworkAvailable(Context context){
		boolean isAvailable=false;
		if(context!=null){
			ConnectivityManager manager=(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if(manager!=null){
				NetworkInfo info=manager.getActiveNetworkInfo();
				if(info!=null){
					isAvailable=info.isAvailable();
				}
			}
		}
		return isAvailable;
	}
	
}
