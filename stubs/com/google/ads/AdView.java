// Stand-in for the legacy AdMob banner SDK's AdView (an ad service, not rebuilt here): keeps its
// size, ad unit id and loaded request, and shows one solid colour where the banner goes. No ad is fetched.
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout {

	private final AdSize adSize;
	private final String adUnitId;
	private AdRequest request;

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
		this.adSize = adSize;
		this.adUnitId = adUnitId;
		setBackgroundColor(Color.rgb(255, 200, 0));
	}

	/**
	 * Only stores the request; the SDK's loadAd fetches an ad.
	 */
	public void loadAd(AdRequest request) {
		this.request = request;
	}

	public void destroy() {
		request = null;
	}

	public AdSize getAdSize() {
		return adSize;
	}

	public String getAdUnitId() {
		return adUnitId;
	}

	public AdRequest getRequest() {
		return request;
	}
}
