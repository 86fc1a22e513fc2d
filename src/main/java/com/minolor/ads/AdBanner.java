/*
 * Keeps the activity, ad unit id and tag that a banner is created with, and subclasses override
 * load, which does nothing here. hideAd takes the banner view out of the ad layout and collapses
 * that layout to zero height, printing any failure.
 */
package com.minolor.ads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.minolor.forecastweather.R;

public class AdBanner 
{
	//Constants
	public final boolean canShow = true,
		canHide = true,
		autoLoad = false;
	
	//Variables
	public Activity activity = null;
	public String adUnitId = null, adTag = null;
	private boolean initialized = false;
	
	public Object adView = null;
	private boolean loading = false;
	
	//States
	private int state = -1;
	
	public AdBanner(Activity activity, String adUnitId, String adTag)
	{
		this.activity = activity;
		this.adUnitId = adUnitId;
		this.adTag = adTag;
		
		initialized = true;
	}
	
	public void load()
	{
	}

	public final void hideAd()
	{
		try
		{
			RelativeLayout adLayout = (RelativeLayout) this.activity.findViewById(R.id.adLayout);
			// The view is removed only when the activity has a view with the adView id, but the
			// layout height is set to zero either way.
			if (this.activity.findViewById(R.id.adView) != null)
				adLayout.removeView((View) this.adView);
	
			ViewGroup.LayoutParams params = adLayout.getLayoutParams();
			params.height = 0;
			adLayout.invalidate();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}	
}
