/*
 * Checks that UserDataManager's four getters read everything from UnityPlayer.currentActivity.
 * With its telephony and wifi services shadowed, they return the values set. With no activity,
 * each returns null instead of throwing.
 */
package com.beldavan.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class UserDataManagerTest {

	@Test
	public void valuesComeFromUnitysActivity() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = activity;
		shadowOf(activity.getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");
		// WifiInfo has no public constructor, so it is made and given a MAC through Robolectric's
		// shadow, then handed to the WifiManager as its connection info.
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setMacAddress("02:00:00:aa:bb:cc");
		shadowOf(activity.getSystemService(WifiManager.class)).setConnectionInfo(wifi);

		assertEquals("356938035643809", UserDataManager.getDeviceID());
		assertEquals("02:00:00:aa:bb:cc", UserDataManager.getMacID());
		// US and the package name are whatever the default Robolectric test environment yields,
		// not values set here.
		assertEquals("US", UserDataManager.getCountry());
		assertEquals("com.beldavan.unityplugin", UserDataManager.getAndroidPackageName());
	}

	@Test
	public void valuesAreNullWithoutAnActivity() {
		UnityPlayer.currentActivity = null;

		assertNull(UserDataManager.getDeviceID());
		assertNull(UserDataManager.getMacID());
		assertNull(UserDataManager.getCountry());
		assertNull(UserDataManager.getAndroidPackageName());
	}
}
