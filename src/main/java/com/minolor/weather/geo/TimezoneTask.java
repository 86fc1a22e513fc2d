/*
 * Background task that looks up a UTC offset for a location's coordinates through the XML form of
 * the Google Time Zone web service. The reply goes through the WeatherStreamFetcher file cache and
 * is parsed by TimezoneXmlHandler. The resulting string goes to the callback unless the task was
 * cancelled. A static lock lets only one fetch run at a time across all tasks. Any failure is
 * printed and produces no callback.
 */
package com.minolor.weather.geo;

import android.content.Context;
import android.os.AsyncTask;

import com.minolor.location.LocationRecord;
import com.minolor.weather.util.AppRegistry;
import com.minolor.weather.util.WeatherStreamFetcher;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URL;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public final class TimezoneTask extends AsyncTask {
	protected static Object       LOCK                      = new Object();
	private           Context          context;
	private           LocationRecord   location;
	private           TimezoneCallback callback;
	String callerTag;


	public TimezoneTask(Context context, LocationRecord location,
			TimezoneCallback callback, String callerTag) {
		this.context = context;
		this.location = location;
		this.callerTag = callerTag;
		this.callback = callback;
	}

	private Void fetchTimezone() {

		synchronized (LOCK) {

			try {
				// The service takes the timestamp in seconds since the epoch, so the milliseconds
				// are divided by 1000.
				long now = System.currentTimeMillis() / 1000;
				String url_str = "https://maps.googleapis.com/maps/api/timezone/xml?sensor=false&location=" +
						location.latitude + "," +
						location.longitude +
						"&timestamp=" + now;
				AppRegistry.getAppInterface().log("[wea] Quering Google timezone handler, " + url_str);
				// Any space in the built string is encoded as %20 before it is parsed as a URL.
				URL url = new URL(url_str.replace(" ", "%20"));
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				TimezoneXmlHandler handler = new TimezoneXmlHandler();
				xr.setContentHandler(handler);
				// external entities are never resolved
				xr.setEntityResolver(new EntityResolver() {
					@Override
					public InputSource resolveEntity(String publicId, String systemId) {
						return new InputSource(new StringReader(""));
					}
				});
				// The cache is keyed by the location's display name.
				String cacheKey = location.displayName;
				// Only geocoder matches have a long name; the others are told apart by their coordinates.
				String fileName = location.longName == null || location.longName.length() == 0
						? location.latitude + "_" + location.longitude : location.longName;
				// The cache file sits in the app directory, for example "Paris, Île-de-France,
				// France.gtz", or "48.85_2.35.gtz" for a location without a long name.
				InputStream inputStream = WeatherStreamFetcher.fetchWithCache(
						url,
						cacheKey,
						AppRegistry.getAppInterface().getAppDirectoryPath() + "/" + fileName + ".gtz",
						60 * 24,
						20,
						false);
				// The reply is decoded as UTF-8, and the InputSource is told the same encoding.
				InputStreamReader reader = new InputStreamReader(inputStream, "UTF-8");
				InputSource inputSource = new InputSource(reader);
				inputSource.setEncoding("UTF-8");
				xr.parse(inputSource);

				// If the reply had no raw_offset element, this is the handler's initial "0".
				String timezoneString = handler.getTimezone();

				// A failing callback is caught separately, so its exception is not mistaken for a
				// fetch or parse failure. A lookup cancelled after its wait ended reports nothing.
				try {
					if (!isCancelled())
						callback.onTimezone(timezoneString);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				// When the fetch or parse fails, no callback runs, so TimezoneFetcher waits its
				// full five seconds and returns "".
				e.printStackTrace();
			}
		}

		// AsyncTask needs a result object; none is used.
		return null;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		return fetchTimezone();
	}
}
