/*
 * Builds a GET ad request whose query parameters describe the publisher, the device and its
 * network. The constructor fills the inherited mParams and mHostAddress. It calls
 * getLocalIPAddress for the address and getDeviceId for a device identifier. That identifier falls
 * back from the Wi-Fi MAC to the telephony device ID, then ANDROID_ID, then a UUID kept in shared
 * preferences.
 */
package com.prilerex.advertisement.http.request;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.prilerex.advertisement.PrilerexAdertisement;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.UUID;

public class AEAdRequest extends BaseHttpRequest{
	
	public AEAdRequest(Context context, String publishID, String server) {
		super();

		String[] serverStr = server.split("\\?");
		mHostAddress = serverStr[0];

		mParams.put("rt", "api");
		mParams.put("v", "2.0");
		mParams.put("m", "live");
		// Appending "" turns a null publishID into the text "null" rather than storing null.
		mParams.put("s", publishID + "");
		mParams.put("i", getLocalIPAddress());
		mParams.put("u", PrilerexAdertisement.mUserAgent);
		mParams.put("o", getDeviceId(context) + "");
		mParams.put("ad1", "android");
		mParams.put("ad2",
				"android " + Build.VERSION.RELEASE.replaceAll("\\+", ""));
		mParams.put("ad3", Build.MODEL);
		
		mRequestMethod = REQUEST_METHOD_GET;
	}

	/**
	 * Steps down the fallback chain until a usable ID is found, and each step treats null and one
	 * fixed value as unusable. A MAC of "AA:BB:CC:DD:EE:FF" gives "AABBCCDDEEFF" once the
	 * separators are stripped.
	 */
	protected static String getDeviceId(Context context) {
		String deviceId = "";
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		String wifiMacAddress = wifiInfo.getMacAddress();

		// Android 6 and later report this placeholder to every app instead of the MAC.
		if (wifiMacAddress != null && !"02:00:00:00:00:00".equals(wifiMacAddress)) {
			deviceId = wifiMacAddress.replace(".", "").replace(":", "")
					.replace("-", "").replace("_", "");
		} else {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			deviceId = tm.getDeviceId();
			if (deviceId == null || "000000000000000".equals(deviceId)) {
				deviceId = Settings.Secure.getString(
						context.getContentResolver(),
						Settings.Secure.ANDROID_ID);
				if (deviceId == null || "9774d56d682e549c".equals(deviceId)) {
					SharedPreferences sharedPreferences = context
							.getSharedPreferences(
									PrilerexAdertisement.SP_NAME,
									Context.MODE_PRIVATE);
					// A generated ID is stored under "uid" and read back on later calls, so the
					// same value is returned each time; commit() writes it synchronously.
					deviceId = sharedPreferences.getString("uid", null);
					if (deviceId == null) {
						SharedPreferences.Editor ve = sharedPreferences.edit();
						deviceId = UUID.randomUUID().toString().replace("-", "");
						ve.putString("uid", deviceId);
						ve.commit();
					}
				}
			}
		}

		return deviceId;
	}

	/**
	 * Tries interfaces in enumeration order and returns the first non-loopback address that
	 * contains '.'. It returns "" when no address qualifies or when listing the interfaces throws
	 * SocketException.
	 */
	public String getLocalIPAddress() {
		String ipAddress = "";
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIPAddr = intf
						.getInetAddresses(); enumIPAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIPAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						ipAddress = inetAddress.getHostAddress();
						// An IPv6 address is skipped for a later IPv4 one.
						if (ipAddress.contains(":")) {
							ipAddress = "";
							continue;
						}
						if (!ipAddress.contains(".")) {
							ipAddress = "";
						}
						return ipAddress;
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return ipAddress;
	}
}
