/*
 * Shows a page in a web view placed inside an existing AlertDialog, with a title and a negative
 * button that only closes the dialog. Links tapped in that page never load in place: mail links
 * start an email chooser, and web or file links open in ViewHtmlActivity with the URL in the
 * "p_html_file" extra.
 */
package com.minolor.apputilities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.minolor.forecastweather.R;
import com.minolor.forecastweather.ViewHtmlActivity;
import com.minolor.forecastweather.helpers.DebugLog;

public final class HtmlDialogHelper 
{
	/**
	 * Loads pageUrl into a WebView inside the given dialog and shows it. A null dialog does
	 * nothing.
	 */
	public static void showHtmlDialog(AlertDialog alertDialog, Context context, String pageUrl, String title, String negativeButtonTitle)
	{
		if (alertDialog != null)
		{
			alertDialog.setTitle(title);
			
			//Create web view
			WebView wv = new WebView(context);
			wv.loadUrl(pageUrl);
			
			wv.setWebViewClient(new WebViewClient()
			{
				@Override
				public final boolean shouldOverrideUrlLoading(WebView view, String url)
				{
				    if (url.contains("mailto"))
				    {
				    	DebugLog.showToast(context, context.getResources().getString(R.string.msg_starting_email_application));
				    	
				    	// The email intent has a fixed recipient and subject and an empty body.
				    	// The tapped link's own address is not used.
				    	Intent email = new Intent(Intent.ACTION_SEND);
				    	email.setType("plain/text");
				    	email.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@app.example" });
				    	email.putExtra(Intent.EXTRA_SUBJECT, "com.example.forecastweather");
				    	email.putExtra(Intent.EXTRA_TEXT, "");
				    	context.startActivity(Intent.createChooser(email, "Send mail..."));
				    }
				    else if (url.contains("http://") || url.contains("https://") || url.contains("file:///"))
				    {
				    	try
				    	{
					    	Intent intent = new Intent(context, ViewHtmlActivity.class);
					    	intent.putExtra("p_html_file", url);
					    	
					    	context.startActivity(intent);
				    	}
				    	catch (Exception e)
				    	{
				    		e.printStackTrace();
				    	}
				    }
				    
					return true;
				}
			});
			
			alertDialog.setView(wv);
			alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, negativeButtonTitle, new DialogInterface.OnClickListener()
			{
				@Override
				public final void onClick(DialogInterface dialog, int which)
				{
				}
			});
			
			alertDialog.show();
		}
	}
}
