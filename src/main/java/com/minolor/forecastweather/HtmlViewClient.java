/*
 * Intercepts every link opened in ViewHtmlActivity's WebView and first shows the URL as a toast.
 * Links containing "mailto" open an email chooser with a fixed recipient and subject; http or
 * https links are sent to an outside viewer through ACTION_VIEW. The method always returns true,
 * so the WebView itself never navigates.
 */
package com.minolor.forecastweather;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.minolor.forecastweather.helpers.DebugLog;

final class HtmlViewClient extends WebViewClient {

    private final ViewHtmlActivity activity;

    HtmlViewClient(ViewHtmlActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webview, String url) {
        DebugLog.showToast(activity.context, url);

        // Matches "mailto" anywhere in the URL and is tested before the web check, so a web link
        // containing that text also opens the email chooser.
        if (url.contains("mailto")) {
            DebugLog.showToast(activity.context, activity.getResources().getString(R.string.msg_starting_email_application));
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setType("plain/text");
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "com.minolor.forecastweather");
            emailIntent.putExtra(Intent.EXTRA_TEXT, "");

            activity.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
        } else if (url.contains("http://") || url.contains("https://")) {
            Intent viewIntent = new Intent(Intent.ACTION_VIEW);
            viewIntent.setData(Uri.parse(url));
            activity.startActivity(viewIntent);
        }

        // Returning true for every URL also means that links with any other scheme do nothing.
        return true;
    }
}
