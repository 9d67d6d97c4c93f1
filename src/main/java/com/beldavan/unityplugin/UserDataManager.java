/*
 * Static helpers that read device and locale details through the activity from
 * Utility.GetActivity; each one returns null when the lookup throws, for example when the activity
 * or the system service is unavailable.
 */
package com.beldavan.unityplugin;

import android.content.Context;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.util.Locale;

public class UserDataManager {
	public static String getDeviceID() {
		try {
			TelephonyManager telephonyManager = (TelephonyManager) Utility.GetActivity().getSystemService(Context.TELEPHONY_SERVICE);
			return telephonyManager.getDeviceId();
		} catch (Exception e) {
			return null;
		}
	}
	
	public static String getMacID() {
		try {		    
			WifiManager wifiManager = (WifiManager)Utility.GetActivity().getSystemService(Context.WIFI_SERVICE);
		    WifiInfo wInfo = wifiManager.getConnectionInfo();
		    
		    return wInfo.getMacAddress();
		} catch (Exception e) {
			return null;
		}		
	}
	
	public static String getCountry() {
		try {
		    Configuration config = Utility.GetActivity().getResources().getConfiguration();
		    Locale locale = config.locale;		    
		    // Gives the country code of the configuration's locale, such as "US", or an empty
		    // string when that locale has no country.
		    return locale.getCountry();
		} catch (Exception e) {
			return null;
		}				
	}

	public static String getAndroidPackageName() {
		try {	
			return Utility.GetActivity().getPackageName();
		} catch (Exception e) {
			return null;
		}					
	}
}
