// Stand-in for the legacy AdMob banner SDK's AdSize (an ad service, not rebuilt here).
package com.google.ads;

public class AdSize {
	/** The standard banner, 320 x 50. */
	public static final AdSize BANNER = new AdSize(320, 50);

	/**
	 * The SDK exposes these via getWidth()/getHeight().
	 */
	public final int width;
	public final int height;

	public AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
