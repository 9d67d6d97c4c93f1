/*
 * Handles the Play Store install-referrer broadcast. It reads a target URL from the app's manifest
 * meta-data, URL-decodes the referrer string and stores its utm_source value in private shared
 * preferences. When that value parses as a positive integer, it posts the value together with the
 * telephony device id to the URL in a background task. A sent flag in the same preferences makes
 * later broadcasts skip the post once it has been started. Any failure ends the handler quietly
 * through the outer catch.
 */
package com.torsaria.referrer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ReferrerReceiver extends BroadcastReceiver {

	public static final String SHARED_PREF_REFERRER = "SHARED_PREF_REFERRER";

	// key for source sent status
	public static final String KEY_SOURCE_SENT_STATUS = "key_source_sent";

	// key for source type string
	public static final String KEY_SOURCE_TYPE_STRING = "key_source_type_string";

	@Override
	public void onReceive(Context context, Intent intent) {

		try {
			if (intent == null) {
				return;
			}

			// Only the install-referrer action is handled; an intent with no action throws here,
			// and the outer catch absorbs it.
			if (!intent.getAction().equals("com.android.vending.INSTALL_REFERRER")) {
				return;
			}

			try {
				ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
						PackageManager.GET_META_DATA);
				if (ai == null) {
					return;
				}
				// The URL goes in a static field because the background task reads it later; a
				// missing metaData bundle throws, and the outer catch absorbs it.
				URL_REGISTER_REFERRER = ai.metaData.getString("referrer.url");
				if (null == URL_REGISTER_REFERRER || URL_REGISTER_REFERRER.length() <= 0) {
					return;
				}

			} catch (PackageManager.NameNotFoundException e) {
			}

			String referrerStr = intent.getStringExtra("referrer");

			if (referrerStr == null) {
				return;
			}
			// Decoding first turns an encoded referrer such as utm_source%3D3%26utm_medium%3Dcpc
			// into utm_source=3&utm_medium=cpc before it is split.
			referrerStr = URLDecoder.decode(referrerStr, "UTF-8");

			String sourceTypeStr = getQueryMap(referrerStr).get(SOURCE_PARAM);

			SharedPreferences sharedPref = context.getSharedPreferences(SHARED_PREF_REFERRER, Context.MODE_PRIVATE);
			// The source string is saved before the sent check, so every broadcast refreshes it,
			// even after the post has gone out.
			sharedPref.edit().putString(KEY_SOURCE_TYPE_STRING, sourceTypeStr).commit();
			boolean isSourceSent = sharedPref.getBoolean(KEY_SOURCE_SENT_STATUS, false);
			if (isSourceSent) {
				// we don't need to send anything more then once
				return;
			}

			try {
				int sourceType = 0;
				try {
					// A missing or non-numeric source leaves sourceType at 0, so nothing is
					// posted.
					sourceType = Integer.parseInt(sourceTypeStr);
				} catch (NumberFormatException e) {
				}
				if (sourceType > 0) {
					// source type > 0, we have something to do
					String deviceId = "unknown";
					TelephonyManager teleman = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
					// A device id of length one or less is treated as absent and reported as
					// "unknown".
					if (teleman.getDeviceId() != null && teleman.getDeviceId().length() > 1) {
						deviceId = teleman.getDeviceId();
					}
					new NetworkOperation().execute(sourceType + "", deviceId);
					// The flag is set as soon as the task starts, not after the post completes.
					sharedPref.edit().putBoolean(KEY_SOURCE_SENT_STATUS, true).commit();
				}
			} catch (Exception e) {
			}
		} catch (Exception e) {

		}

	}

	private static final String SOURCE_PARAM = "utm_source";

	/**
	 * Returns the query parameters in a map.
	 */
	private Map<String, String> getQueryMap(String qs) {
		// Splits on '&' and then on '=': "utm_source=3&x=" maps utm_source to "3" and x to "",
		// since the -1 limit keeps the empty trailing value. A pair with no '=' throws instead.
		String[] params = qs.split("&");
		Map<String, String> map = new HashMap<String, String>();

		for (String p : params) {
				String name = p.split("=")[0];
				String value = p.split("=", -1)[1];
				map.put(name, value);
		}
		return map;
	}

	public static String URL_REGISTER_REFERRER = "";

	private class NetworkOperation extends AsyncTask<String, String, Void> {

		@Override
		protected Void doInBackground(String... params) {
			// Posts only when a URL was read; params[0] is sent as referrer_type and params[1] as
			// device_id.
			if (null != URL_REGISTER_REFERRER && URL_REGISTER_REFERRER.length() > 0) {
				RestWebServiceClient restClient = new RestWebServiceClient(URL_REGISTER_REFERRER);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
				nameValuePairs.add(new BasicNameValuePair("referrer_type", params[0]));
				nameValuePairs.add(new BasicNameValuePair("device_id", params[1]));
				// add data to post
				restClient.webPost("", nameValuePairs);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}
	}
}
