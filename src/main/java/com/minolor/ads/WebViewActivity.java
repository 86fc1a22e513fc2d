/*
 * Screen that shows one web page, whose URL arrives in the "url" intent extra, with a close button
 * that finishes the activity. PageLoadWebViewClient drives the progress bar and sends tapped links
 * out to other apps. The activity finishes itself whenever it is paused, so leaving it always
 * closes it.
 */
package com.minolor.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;

import com.app.ResourceIdsD;
import com.quabetra.IconResourceIds;

public class WebViewActivity extends Activity implements View.OnClickListener
{
	ProgressBar progressBar = null;
	Context context;
	
	@Override
	public void onClick(View v) 
	{
		if (v.getId() == ResourceIdsD.closeButtonId)
		{
			this.finish();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// The layout comes from IconResourceIds and must contain the close button, web view and
		// progress bar ids from ResourceIdsD.
		setContentView(IconResourceIds.fourthIconResId);
		
		Button closeButton = (Button) this.findViewById(ResourceIdsD.closeButtonId);
		if (closeButton != null)
			closeButton.setOnClickListener(this);
		
		context = this;
		WebView webView = (WebView) findViewById(ResourceIdsD.webViewId);
		// progressBar is package-visible so that PageLoadWebViewClient can toggle it, and it must
		// be assigned before the first page callback arrives.
		progressBar = (ProgressBar) findViewById(ResourceIdsD.progressBarId);
		
		Intent intent = getIntent();
		String url = "";
		try
		{
			url = intent.getStringExtra("url");
			
			// A missing or empty extra leaves url as an empty string, which is still passed to
			// loadUrl.
			if (url == null  ||  url.equals(""))
				url = "";
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new PageLoadWebViewClient(this));
		webView.loadUrl(url);
	}
	
	@Override
	public void onPause() 
	{
		super.onPause();
		
		finish();
	}
}
