/*
 * Shows an HTML page in a WebView with JavaScript on, taking the URL from the "p_html_file" extra
 * or falling back to the bundled help page. Link clicks go to HtmlViewClient, which uses the
 * context field for its toasts. The activity finishes as soon as it is paused.
 */
package com.minolor.forecastweather;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

public class ViewHtmlActivity extends Activity {

    Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help);

        // HtmlViewClient reads this field to show its toasts.
        context = this;

        WebView webView = (WebView) findViewById(R.id.webview);
        Intent intent = getIntent();
        String url = "";
        try {
            url = intent.getStringExtra("p_html_file");
            // A missing or empty extra falls back to the help page, just as a failure reading it
            // does.
            if (url == null || url.equals(""))
                url = "file:///android_asset/help.html";
        } catch (Exception e) {
            e.printStackTrace();
            url = "file:///android_asset/help.html";
        }

        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);
        webView.setWebViewClient(new HtmlViewClient(this));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Finishing on pause means that opening a link or email app closes this page, and coming
        // back returns to the screen before it.
        finish();
    }

}
