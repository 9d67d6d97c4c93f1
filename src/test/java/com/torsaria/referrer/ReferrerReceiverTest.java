/*
 * Drives ReferrerReceiver with real broadcasts on Robolectric. It checks what the receiver writes
 * to its SharedPreferences and what it posts to a ReferrerServer listening at the manifest's
 * referrer.url. Each test starts its own server in setUp and stops it in tearDown, which frees the
 * port for the next test. next(timeout) returns null when nothing was posted within the wait.
 */
package com.torsaria.referrer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.torsaria.referrer.ReferrerReceiver.*;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.net.URLEncoder;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ReferrerServer;

@RunWith(RobolectricTestRunner.class)
public class ReferrerReceiverTest {

	private static final String INSTALL_REFERRER = "com.android.vending.INSTALL_REFERRER";

	private Application app;
	private ReferrerServer server;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		String url = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("referrer.url");
		server = new ReferrerServer(url).start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * setPackage limits delivery to this app, and the referrer is URL-encoded the way the Play
	 * Store sends it. Idling the main looper delivers the broadcast before the caller checks
	 * anything.
	 */
	private void broadcast(String action, String referrer) throws Exception {
		Intent intent = new Intent(action).setPackage(app.getPackageName());
		intent.putExtra("referrer", URLEncoder.encode(referrer, "UTF-8"));
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private SharedPreferences prefs() {
		return app.getSharedPreferences(SHARED_PREF_REFERRER, 0);
	}

	@Test
	public void numericSourceIsStoredAndPostedOnce() throws Exception {
		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");
		broadcast(INSTALL_REFERRER, "utm_source=3&utm_medium=banner&utm_term=");

		assertEquals("3", prefs().getString(KEY_SOURCE_TYPE_STRING, null));
		assertTrue(prefs().getBoolean(KEY_SOURCE_SENT_STATUS, false));
		// Waits up to ten seconds, since the post may arrive after the broadcast has returned.
		Map<String, String> posted = server.next(10000);
		assertEquals("3", posted.get("referrer_type"));
		assertEquals("356938035643809", posted.get("device_id"));

		// A later referrer overwrites the stored source, but with the sent flag already true
		// nothing is posted again. A one-second wait is taken as long enough to call the post
		// absent.
		broadcast(INSTALL_REFERRER, "utm_source=7");
		assertEquals("7", prefs().getString(KEY_SOURCE_TYPE_STRING, null));
		assertNull(server.next(1000));
	}

	@Test
	public void deviceIdIsUnknownWhenTheDeviceGivesNone() throws Exception {
		// No device id was set on the telephony shadow, so the receiver posts unknown.
		broadcast(INSTALL_REFERRER, "utm_source=5");
		assertEquals("unknown", server.next(10000).get("device_id"));
	}

	@Test
	public void nonNumericSourceIsStoredButNotSent() throws Exception {
		broadcast(INSTALL_REFERRER, "utm_source=google");

		assertEquals("google", prefs().getString(KEY_SOURCE_TYPE_STRING, null));
		assertFalse(prefs().getBoolean(KEY_SOURCE_SENT_STATUS, false));
		assertNull(server.next(1000));
	}

	@Test
	public void otherActionsAreIgnored() throws Exception {
		broadcast("com.example.OTHER", "utm_source=3");

		assertFalse(prefs().contains(KEY_SOURCE_TYPE_STRING));
		assertNull(server.next(1000));
	}
}
