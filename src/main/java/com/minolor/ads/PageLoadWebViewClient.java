/*
 * Keeps WebViewActivity's progress bar in step with loading, showing it when a page starts and
 * hiding it when a page finishes.
 */
package com.minolor.ads;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class PageLoadWebViewClient extends WebViewClient
{
	final WebViewActivity activity;
	
	PageLoadWebViewClient(WebViewActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onPageFinished(WebView view, String url)
	{
		super.onPageFinished(view, url);
		
		activity.progressBar.setVisibility(View.GONE);
	}
	
	@Override
	public final void onPageStarted(WebView view, String url, Bitmap favicon)
	{
		super.onPageStarted(view, url, favicon);
		
		activity.progressBar.setVisibility(View.VISIBLE);
	}
	
	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		if (url.contains("http://")  ||  url.contains("https://"))
		{
			Intent intent = new Intent(Intent.ACTION_VIEW);
    		intent.setData(Uri.parse(url));
    		activity.startActivity(intent); 
		}
		
		return true;
	}
}
