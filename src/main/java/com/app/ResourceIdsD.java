package com.app;

import com.minolor.forecastweather.R;

/**
 * View ids of the WebViewActivity layout.
 */
public final class ResourceIdsD {
	public static final int closeButtonId = R.id.closeButton;
	public static final int webViewId = R.id.webView;
	public static final int progressBarId = R.id.progressBar;
}
