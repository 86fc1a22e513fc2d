/*
 * Shows an about screen with the app's version line and links to social pages, the store listing,
 * email, a blog, a website, a privacy page and in-app EULA and credits pages. A single click
 * listener, built in the constructor and attached to each view in onCreate, reads the tapped
 * view's id and starts the matching intent. Five taps on the image flip the stored logActivity
 * preference and the live AppState.loggingEnabled flag, then updateVersionText redraws the version
 * line. That line gets a debug tag when logActivity is set and a location tag when logLocation is
 * set.
 */
package com.minolor.forecastweather;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nativemob.client.NativeAPI;
import com.minolor.ads.AdBanner;
import com.minolor.ads.AdFactory;
import com.minolor.forecastweather.helpers.AppSettings;
import com.minolor.forecastweather.helpers.DebugLog;
import com.minolor.utilities.ResourceUtils;

public class About extends ActivityBase {

	/**
	 * Created and loaded in onCreate and null before then; no later code here reads it again.
	 */
	private AdBanner adBanner;

	public About() {
		adBanner = null;
		clickCount = 0;
		spareCount = 0;
		// Built in the constructor, before any view exists, and attached only in onCreate. Its
		// calls to startActivity and updateVersionText reach the outer activity, and they run only
		// when a click arrives.
		clickListener = new View.OnClickListener() {

			public final void onClick(View v) {
				// The two Facebook views share one target, as do the two Twitter views, so an icon
				// and its caption act alike. Ids not listed here fall through the switch and do
				// nothing.
				switch (v.getId()) {
				case R.id.imgFacebook:
				case R.id.textFacebook:
                    Uri fburi = Uri.parse("http://www.facebook.com/samplestudioapps");
					Intent fbintent = new Intent(Intent.ACTION_VIEW).setData(fburi);
					startActivity(fbintent);
					break;

				case R.id.imgTwitter:
				case R.id.textTwitter:
                    Uri tuiri = Uri.parse("http://twitter.com/intent/user?screen_name=samplestudio");
					Intent tintent = new Intent(Intent.ACTION_VIEW).setData(tuiri);
					startActivity(tintent);
					break;

				case R.id.textGooglePlay:
                    Uri guri = Uri.parse("market://details?id=com.minolor.forecastweather");
					Intent gintent = new Intent(Intent.ACTION_VIEW).setData(guri);
					startActivity(gintent);
					break;

				case R.id.textEmail:
                    // ACTION_SEND with type text/plain lets the user choose an app to send with.
                    // The subject is the package name and the body is empty.
                    Intent eintent = new Intent(Intent.ACTION_SEND);
					eintent.putExtra(Intent.EXTRA_EMAIL, new String[]{"info@samplestudio.example"});
					eintent.putExtra(Intent.EXTRA_SUBJECT, getPackageName());
					eintent.setType("text/plain");
					eintent.putExtra(Intent.EXTRA_TEXT, "");
					startActivity(eintent);
					break;

				case R.id.textBlog:
                    Uri buri = Uri.parse("http://www.samplestudio.example/blog.php");
					Intent bintent = new Intent(Intent.ACTION_VIEW).setData(buri);
					startActivity(bintent);
					break;

				case R.id.textWebsite:
                    Uri wuri = Uri.parse("http://www.samplestudio.example");
					Intent wintent = new Intent(Intent.ACTION_VIEW).setData(wuri);
					startActivity(wintent);
					break;

				case R.id.image:
					// Tapping the image five times toggles activity logging
					clickCount++;
					// The counter is reset only when it reaches 5, so taps 1 to 4 do nothing, tap
					// 5 toggles logging and tap 10 toggles it back.
					if (clickCount >= 5) {
						// The stored preference decides the new state; AppState.loggingEnabled is kept
						// in step so logging changes at once, without a restart.
						boolean enableLog = !AppState.AppPreferences.get("logActivity", false);
                        DebugLog.showToast(About.this, "Logging " + (enableLog ? "enabled" : "disabled"));
						AppState.AppPreferences.put("logActivity", enableLog);
						AppState.loggingEnabled = enableLog;
						clickCount = 0;
						// Redraws the version line so the debug tag appears or disappears at once.
						updateVersionText();
					}
					break;

				case R.id.textPrivacyPolicy:
                    Uri puri = Uri.parse("http://www.samplestudio.example/privacy_policy.php");
					Intent pintent = new Intent(Intent.ACTION_VIEW).setData(puri);
					startActivity(pintent);
					break;

				case R.id.textEULA:
					// The EULA and credits open inside the app. The asset URL is passed under the
					// "p_html_file" extra for ViewHtmlActivity to load.
					Intent eulaIntent = new Intent(getBaseContext(), ViewHtmlActivity.class);
					eulaIntent.putExtra("p_html_file", "file:///android_asset/EULA.html");
					startActivity(eulaIntent);
					break;

				case R.id.textCredits:
					Intent ccIntent = new Intent(getBaseContext(), ViewHtmlActivity.class);
					ccIntent.putExtra("p_html_file", "file:///android_asset/credits.html");
					startActivity(ccIntent);
					break;
				}
			}
		};
	}

    /**
     * Builds the version line from the app name, versionName and the two logging flags. For
     * example, with name "Weather", version "2.1" and both flags set, the text is "Weather version
     * 2.1  [DBG] [LOC]": the separate " " and " [DBG]" leave two spaces. If the package lookup
     * throws, the stack trace is printed and the text stays as it was.
     */
    final void updateVersionText() {
        try {
            PackageInfo pinfo;
            pinfo = getPackageManager().getPackageInfo("com.minolor.forecastweather", 0);
            String appname = getApplicationContext().getString(R.string.app_name);
            boolean logActivity = AppState.AppPreferences.get("logActivity", false);
            boolean logLocation = AppState.AppPreferences.get("logLocation", false);
            ((TextView) findViewById(R.id.textVersion)).setText(appname + " version " + pinfo.versionName
                                                                + " " + (logActivity ? " [DBG]" : "")
                                                                + (logLocation ? " [LOC]" : ""));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }


	private View.OnClickListener clickListener;
	/**
	 * Counts taps on the image toward the five-tap logging toggle.
	 */
	int clickCount;
	int spareCount;

	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// Must run before setActionBarTitle and every findViewById below, because ActivityBase
		// finds the toolbar in this layout.
		setContentView(R.layout.about);
        NativeAPI.showAdaptiveInterstitial(this);

        setActionBarTitle(getResources().getString(R.string.about_widget));

		adBanner = AdFactory.create(this,
				AppSettings.getAdUnitId(this),
				AppSettings.getAlternateAdUnitId(this),
				AppSettings.getAdType());
		adBanner.load();

		ImageView img = (ImageView) findViewById(R.id.image);
        TextView tAuthor = (TextView) findViewById(R.id.textAuthor);
        TextView tWebsite = (TextView) findViewById(R.id.textWebsite);

		TextView tPrivacyPolicy = (TextView) findViewById(R.id.textPrivacyPolicy);
		TextView tEULA = (TextView) findViewById(R.id.textEULA);
		TextView tCredits = (TextView) findViewById(R.id.textCredits);
		TextView tEmail = (TextView) findViewById(R.id.textEmail);
		TextView tGooglePlay = (TextView) findViewById(R.id.textGooglePlay);

		TextView tBlog = (TextView) findViewById(R.id.textBlog);

        TextView tTwitter = (TextView) findViewById(R.id.textTwitter);
		TextView tFacebook = (TextView) findViewById(R.id.textFacebook);
		ImageView imgTwitter = (ImageView) findViewById(R.id.imgTwitter);
		ImageView imgFacebook = (ImageView) findViewById(R.id.imgFacebook);

		// The image and every link view share one listener, which tells them apart by view id.
		img.setOnClickListener(clickListener);

        tGooglePlay.setOnClickListener(clickListener);
        tEmail.setOnClickListener(clickListener);
        tBlog.setOnClickListener(clickListener);
		tWebsite.setOnClickListener(clickListener);
        tTwitter.setOnClickListener(clickListener);
        tFacebook.setOnClickListener(clickListener);
        imgTwitter.setOnClickListener(clickListener);
        imgFacebook.setOnClickListener(clickListener);
		tPrivacyPolicy.setOnClickListener(clickListener);
		tEULA.setOnClickListener(clickListener);
		tCredits.setOnClickListener(clickListener);

        // Hides the store link when ResourceUtils reports that kind of install, so the store link
        // is only offered to other installs.
        if (ResourceUtils.isInstalledFromAmazon(this)) {
            tGooglePlay.setVisibility(View.GONE);
        }

		// Any failure while filling in the texts is printed and shown as a long toast, and the
		// screen stays open.
		try {
			PackageInfo pinfo = getPackageManager().getPackageInfo("com.minolor.forecastweather", 0);
            String appname = getApplicationContext().getString(R.string.app_name);
			// Fills the version line with the same formatting the logging toggle uses when it
			// redraws.
			updateVersionText();
			tAuthor.setText("by Sample Studio Inc");
			tGooglePlay.setText("-  " + appname + " on Google Play");
            tBlog.setText("-  Sample Studio Inc blog");
			tWebsite.setText("-  Sample Studio Inc homepage");
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
		}
	}

	public void onDestroy() {
		super.onDestroy();
	}

	public void onStart() {
		super.onStart();
	}

	public void onStop() {
		super.onStop();
	}
}
