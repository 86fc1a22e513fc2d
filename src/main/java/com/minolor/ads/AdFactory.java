/*
 * Picks a banner class from the ad type: NONE yields null, ALTERNATE yields an AlternateAdBanner
 * and any other value yields a DefaultAdBanner. The requested type is also kept in a static field.
 */
package com.minolor.ads;

import android.app.Activity;

public final class AdFactory 
{
	private static int adType = AdType.DEFAULT;
	public static AdBanner create(Activity activity, String adUnitId, String adTag, int adType)
	{
		AdBanner adBanner = null;
		AdFactory.adType = adType;
		
		if (AdFactory.adType == AdType.NONE)
			adBanner = null;
		else if (AdFactory.adType == AdType.ALTERNATE)
			adBanner = new AlternateAdBanner(activity, adUnitId, adTag);
		else
			adBanner = new DefaultAdBanner(activity, adUnitId, adTag);
		
		return adBanner;
	}
}
