/*
 * Builds a GET ad request to a fixed endpoint for the size and app ID given by an AdDimension. The
 * client's user agent and local IP go into the header parameters. The query carries Encryption
 * digests of the telephony device ID, of the fallback device ID, and of the subscriber ID when
 * there is one. getDeviceId matches the one in AEAdRequest and uses the same preferences file and
 * "uid" key, so a generated ID is shared by both request types.
 */
package com.prilerex.advertisement.http.request;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.prilerex.advertisement.PrilerexAdertisement;
import com.prilerex.advertisement.entity.AdDimension;
import com.prilerex.advertisement.util.Encryption;
import com.prilerex.advertisement.util.StringUtil;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.UUID;

public class InneractiveRequest  extends BaseHttpRequest{

	public InneractiveRequest(Context context, AdDimension adDimension) {
		super();
		
		mHostAddress = "http://m2m1.inner-active.com/simpleM2M/clientRequestAd";
		
		// These go into mHeadParams, kept apart from the query parameters in mParams.
		mHeadParams.put("ua", PrilerexAdertisement.mUserAgent);
		mHeadParams.put("cip", getLocalIPAddress() + "");

		mParams.put("aid", adDimension.getAppID());
		mParams.put("po", "559");
		// Each digest call queries TelephonyManager again through getImei or getDeviceId, and
		// appending "" turns a null digest into the text "null".
		mParams.put("iemd", Encryption.encryMD5(getImei(context)) + "");
		mParams.put("iesha", Encryption.encrySHA(getImei(context)) + "");
		mParams.put("amd", Encryption.encryMD5(getDeviceId(context)) + "");
		mParams.put("asha", Encryption.encrySHA(getDeviceId(context)) + "");
		// The subscriber-ID digests are added only when getImsi returns a non-empty value, so
		// "ismd" and "issha" may be absent from the query.
		if(!StringUtil.isEmpty(getImsi(context))){
			mParams.put("ismd", Encryption.encryMD5(getImsi(context)) + "");
			mParams.put("issha", Encryption.encrySHA(getImsi(context)) + "");
		}
		mParams.put("v", "Sm2m-1.5.3");
		// Width and height are ints, turned into text by appending "": 320 and 50 become "320" and
		// "50".
		mParams.put("w", adDimension.getWidth() + "");
		mParams.put("h", adDimension.getHeight() + "");
		
		mRequestMethod = REQUEST_METHOD_GET;
	}

	/**
	 * Same fallback chain as AEAdRequest.getDeviceId: Wi-Fi MAC with separators stripped, then
	 * telephony device ID, then ANDROID_ID, then a UUID stored under "uid".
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
	 * Reads the telephony device ID directly with no fallback, so the result can be null.
	 */
	private String getImei(Context context){
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}
	
	private String getImsi(Context context){
        TelephonyManager mTelephonyMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE); 
        return mTelephonyMgr.getSubscriberId();
	}
	
	/**
	 * Unlike AEAdRequest.getLocalIPAddress, this returns the first non-loopback address of any
	 * family, so an IPv6 address such as "fe80::1%wlan0" is returned if it comes first. It returns
	 * "" when no address is found or a SocketException occurs.
	 */
	public String getLocalIPAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIPAddr = intf
						.getInetAddresses(); enumIPAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIPAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						return inetAddress.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return "";
	}
}
