/*
 * Runs the plug-in's entry points end to end and prints their results instead of asserting. On
 * Unity's side it reads device data, then places and removes a banner. On the Play Store's side it
 * delivers an install-referrer broadcast, which the receiver stores in SharedPreferences and posts
 * to a local ReferrerServer. The server listens at the manifest's referrer.url meta-data, the same
 * address the receiver posts to, and is started before the broadcast.
 */
package com.beldavan.unityplugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.RelativeLayout;

import com.google.ads.AdView;
import com.torsaria.referrer.ReferrerReceiver;
import com.unity3d.player.UnityPlayer;

import java.net.URLEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.ReferrerServer;

/** The start (mvn -q test -Dtest=PluginExample): Unity's part and the Play Store's, on Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class PluginExample {

	@Test
	public void run() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = activity;
		// Gives the device id getters something to return; left unset, the receiver would post
		// device_id as unknown.
		shadowOf(activity.getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");

		System.out.println("getDeviceID: " + UserDataManager.getDeviceID());
		System.out.println("getMacID: " + UserDataManager.getMacID());
		System.out.println("getCountry: " + UserDataManager.getCountry());
		System.out.println("getAndroidPackageName: " + UserDataManager.getAndroidPackageName());

		MediationAdManager.Create("ca-app-pub-0000000000000000/0000000000", 10, 20, 330, 70);
		// Idling the main looper lets the layouts be read. The container prints as 320x50 at
		// 10,20, not the requested 330x70.
		shadowOf(Looper.getMainLooper()).idle();
		RelativeLayout ad = MediationAdManager.GetAdLayout();
		RelativeLayout.LayoutParams place = (RelativeLayout.LayoutParams) ad.getLayoutParams();
		System.out.println("Create: ad container " + place.width + "x" + place.height + " at " + place.leftMargin + ","
				+ place.topMargin + " showing banner " + ((AdView) ad.getChildAt(0)).getAdUnitId());

		MediationAdManager.Destroy();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("Destroy: page layout " + MediationAdManager.GetPageLayout() + ", ad layout "
				+ MediationAdManager.GetAdLayout());

		String url = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
				PackageManager.GET_META_DATA).metaData.getString("referrer.url");
		ReferrerServer server = new ReferrerServer(url).start();
		Intent intent = new Intent("com.android.vending.INSTALL_REFERRER").setPackage(activity.getPackageName());
		// The extra is URL-encoded the way the Play Store sends it. utm_source 3 is numeric, so
		// the receiver both stores it and posts it.
		activity.sendBroadcast(intent.putExtra("referrer", URLEncoder.encode("utm_source=3&utm_medium=unity", "UTF-8")));
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("Referrer stored: " + activity.getSharedPreferences(ReferrerReceiver.SHARED_PREF_REFERRER, 0).getAll());
		// The post can land after the broadcast has returned, so next waits up to ten seconds and
		// prints null if nothing came.
		System.out.println("Referrer server got: " + server.next(10000));
		server.stop();
	}
}
