// Stand-in for the legacy AdMob banner SDK's AdRequest (an ad service, not rebuilt here): empty.
package com.google.ads;

/**
 * Empty; the SDK's request carries targeting settings.
 */
public class AdRequest {
}
