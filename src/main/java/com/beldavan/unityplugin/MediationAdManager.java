/*
 * Shows one banner ad inside an overlay laid over the host activity's content, placed by a pixel
 * rectangle the caller supplies. A lazily created singleton holds four things: the activity, a
 * full-screen page layout, a sized ad layout nested in the page layout, and the AdView nested in
 * the ad layout. Create records the id and rectangle, then on the UI thread builds whichever of
 * the three views is still missing, so repeated calls reuse the existing views. Destroy tears the
 * whole stack down and clears all three, so the next Create rebuilds it.
 */
package com.beldavan.unityplugin;

import android.app.Activity;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class MediationAdManager {

	private Activity activity;
	private RelativeLayout pageLayout;
	private RelativeLayout adLayout;
	private AdView adView;
	private static MediationAdManager instance;

	private String id;

	private Rect rect;

	private MediationAdManager() {

	};

	/**
	 * Creates the single instance on the first call and takes the activity from Utility at that
	 * moment; every later call returns the same object.
	 */
	public static MediationAdManager GetInstance() {
		if (instance == null) {
			instance = new MediationAdManager();
			instance.activity = Utility.GetActivity();
		}
		return instance;
	}

	public static Activity GetActivity() {
		if (GetInstance() == null) {
			return null;
		}
		// Retries the Utility lookup when no activity was available at creation, so a caller that
		// ran before the activity existed can succeed later.
		if (GetInstance().activity == null) {
			GetInstance().activity = Utility.GetActivity();
		}
		return GetInstance().activity;
	}

	public AdView CreateAdView(String adMobID) {
		if (adMobID == null || adMobID.length() == 0) {
			return null;
		}
		// Always builds a standard banner-size view and starts loading it at once; the new view
		// replaces whatever reference adView held.
		instance.adView = new AdView(GetActivity(), AdSize.BANNER, adMobID);
		instance.adView.loadAd(new AdRequest());
		return instance.adView;
	}

	public static RelativeLayout GetPageLayout() {
		return GetInstance().pageLayout;
	}

	public static RelativeLayout GetAdLayout() {
		return GetInstance().adLayout;
	}

	public static void Create(String id, int x1, int y1, int x2, int y2) {
	
		if (GetActivity() == null) {
			return;
		}
	
		// The id and rectangle are stored on the instance because the UI-thread runnable reads
		// them later; a second Create before that runnable runs overwrites them.
		instance.id = id;
		if (instance.rect == null) {
			instance.rect = new Rect();
		}
		// The Rect holds left, top, right and bottom, so Create(id, 0, 100, 320, 150) gives a
		// 320x50 box whose top-left corner is at (0,100).
		instance.rect.set(x1, y1, x2, y2);
	
		GetActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Each view is built only while its field is null, so a new rectangle from a later
				// Create takes effect only after Destroy has cleared the layouts.
				if (instance.pageLayout == null) {
	
					instance.pageLayout = CreatePageRelativeLayout(GetActivity());
	
				}
				if (instance.adLayout == null) {
					instance.adLayout = CreateAdLayout(GetActivity(), instance.pageLayout, instance.rect);
				}
				if (GetInstance().adView == null) {
					instance.CreateAdView(instance.id);
					instance.SetView(instance.adView);
				}
			}
		});
	}

	public static void Destroy() {

		if (GetActivity() == null) {
			return;
		}

		GetActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Teardown runs only when the page layout exists: the page is emptied, then
				// removed from the parent it was added to, and then the ad view is destroyed.
				if (GetInstance().pageLayout != null) {
					instance.pageLayout.removeAllViews();
					((ViewGroup) instance.pageLayout.getParent()).removeView(instance.pageLayout);
					if (instance.adView != null) {
						instance.adView.destroy();
					}
					// Clearing all three references lets the next Create rebuild the whole stack
					// from scratch.
					instance.pageLayout = null;
					instance.adLayout = null;
					instance.adView = null;
				}
			}
		});

	}

	/**
	 * Returns true even when adding the view throws, because the exception is swallowed; only a
	 * null instance gives false.
	 */
	private Boolean SetView(View view) {
		if (GetInstance() == null) {
			return false;
		}
		try {
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);
			instance.adLayout.addView(view, param);
		} catch (Exception e)

		{
		}
		return true;
	}

	private static RelativeLayout CreatePageRelativeLayout(Activity activity) {
		if (activity == null) {
			return null;
		}
		RelativeLayout page = null;
		try {
			page = new RelativeLayout(activity);
			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.FILL_PARENT);
			// addContentView stacks the fill-parent page on top of the activity's existing
			// content; if this throws, null is returned.
			activity.addContentView(page, param);
		} catch (Exception e)

		{
			page = null;
		}
		return page;
	}

	private static RelativeLayout CreateAdLayout(Activity activity, RelativeLayout pageLayout, Rect rect) {
		if (rect == null) {
			return null;
		}
		return CreateAdLayout(activity, pageLayout, rect.left, rect.top, rect.right, rect.bottom);
	}

	private static RelativeLayout CreateAdLayout(Activity activity, RelativeLayout pageLayout, int x1, int y1, int x2,
			int y2) {
		if (activity == null) {
			return null;
		}

		if (pageLayout == null) {
			return null;
		}

		RelativeLayout adLayout = null;
		try {
			adLayout = new RelativeLayout(activity);
			// Size comes from the rectangle's span and position from the left and top margins, so
			// (10,20)-(330,70) gives a 320x50 box placed 10 right and 20 down, with Gravity.CENTER
			// centring the banner inside it.
			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(x2 - x1, y2 - y1);
			param.setMargins(x1, y1, 0, 0);
			adLayout.setGravity(Gravity.CENTER);
			pageLayout.addView(adLayout, param);
		} catch (Exception e) {
			adLayout = null;
			e.printStackTrace();
		}
		return adLayout;
	}

}
