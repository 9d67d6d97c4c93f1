/*
 * Checks, on Robolectric, how MediationAdManager lays a page layout over Unity's activity with an
 * ad container holding the banner. It checks that a second Create reuses them and that Destroy
 * removes everything. Each Create or Destroy is followed by idle(), which runs anything still
 * waiting on the main looper before the layouts are read.
 */
package com.beldavan.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.RelativeLayout;

import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** MediationAdManager keeps its activity and layouts for the whole run: each test starts from Destroy(). */
@RunWith(RobolectricTestRunner.class)
public class MediationAdManagerTest {

	private Activity activity;

	@Before
	public void setUp() {
		// The activity is set before Destroy and then read back through the manager, so the
		// assertions compare against the activity the manager actually uses.
		UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
		MediationAdManager.Destroy();
		idle();
		activity = MediationAdManager.GetActivity();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void createPlacesTheBannerReusesItAndDestroyClearsIt() {
		// Asks for 330x70 at 10,20. The container ends up 320x50, the banner's own size, while the
		// margins take x and y as given.
		MediationAdManager.Create("ca-app-pub-1/2", 10, 20, 330, 70);
		idle();

		RelativeLayout page = MediationAdManager.GetPageLayout();
		assertSame(activity.findViewById(android.R.id.content), page.getParent());

		RelativeLayout ad = MediationAdManager.GetAdLayout();
		assertSame(page, ad.getParent());
		RelativeLayout.LayoutParams place = (RelativeLayout.LayoutParams) ad.getLayoutParams();
		assertEquals(320, place.width);
		assertEquals(50, place.height);
		assertEquals(10, place.leftMargin);
		assertEquals(20, place.topMargin);

		AdView banner = (AdView) ad.getChildAt(0);
		assertEquals("ca-app-pub-1/2", banner.getAdUnitId());
		assertSame(AdSize.BANNER, banner.getAdSize());
		assertNotNull(banner.getRequest());

		// A second Create while a banner exists changes nothing: same layouts, still one child,
		// and the first banner with its first ad unit id.
		MediationAdManager.Create("ca-app-pub-3/4", 0, 0, 100, 100);
		idle();
		assertSame(page, MediationAdManager.GetPageLayout());
		assertSame(ad, MediationAdManager.GetAdLayout());
		assertEquals(1, ad.getChildCount());
		assertSame(banner, ad.getChildAt(0));

		// Destroy detaches and empties the page, destroys the banner (the stub clears its request
		// on destroy) and nulls both getters. The next Create therefore builds new layouts with
		// the new id.
		MediationAdManager.Destroy();
		idle();
		assertEquals(0, page.getChildCount());
		assertNull(page.getParent());
		assertNull(banner.getRequest());
		assertNull(MediationAdManager.GetPageLayout());
		assertNull(MediationAdManager.GetAdLayout());

		MediationAdManager.Create("ca-app-pub-3/4", 0, 0, 100, 100);
		idle();
		assertNotSame(page, MediationAdManager.GetPageLayout());
		assertEquals("ca-app-pub-3/4", ((AdView) MediationAdManager.GetAdLayout().getChildAt(0)).getAdUnitId());
	}

	@Test
	public void emptyAdUnitIdBuildsTheLayoutsWithoutABanner() {
		MediationAdManager.Create("", 10, 20, 330, 70);
		idle();

		assertNotNull(MediationAdManager.GetPageLayout());
		assertEquals(0, MediationAdManager.GetAdLayout().getChildCount());
	}
}
