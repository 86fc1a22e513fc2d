/*
 * SAX handler that builds an offset string from the service's XML reply. The seconds in raw_offset
 * are converted to hours and formatted through TimeZones. If a later time_zone_name text mentions
 * daylight or summer, one hour is added. The string starts as "0" and is read with getTimezone
 * after parsing ends.
 */
package com.minolor.weather.geo;

import com.minolor.weather.util.TimeZones;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public final class TimezoneXmlHandler extends DefaultHandler {

	private String timezone = "0";
	private float rawOffsetSeconds = 0;
	private boolean readingRawOffset = false;
	private boolean readingTimeZoneName = false;

	public String getTimezone(){
		return timezone;
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		String chars = new String(ch, start, length).trim();

		if (readingRawOffset){
			// For example, 19800 seconds becomes "5.5" hours before it is converted to clock form.
			rawOffsetSeconds = Float.valueOf(chars);
			timezone = TimeZones.decimalOffsetToClock("" + rawOffsetSeconds / 3600);
			timezone = TimeZones.normalizeOffset(timezone);
		} else {
			if (readingTimeZoneName){
				 // For example, raw 3600 with "Central European Summer Time" becomes 7200 seconds,
				 // so "2.0" hours is formatted.
				 if (chars.toLowerCase().contains("daylight") || chars.toLowerCase().contains("summer")){
					 rawOffsetSeconds += 3600;
					 timezone = TimeZones.decimalOffsetToClock("" + rawOffsetSeconds / 3600);
					 timezone = TimeZones.normalizeOffset(timezone);
				 }
			}
		}
	}

	@Override
	public void startElement(String uri, String name, String qName, Attributes atts) {
		// Matching uses the local name, ignoring case; these flags decide which text characters()
		// acts on.
		if (name.equalsIgnoreCase("raw_offset")) {
			readingRawOffset = true;
		} else {
			if (name.equalsIgnoreCase("time_zone_name"))
				readingTimeZoneName = true;
		}
	}

	@Override
	public void endElement(String uri, String name, String qName) {
		if (name.equalsIgnoreCase("raw_offset")) {
			readingRawOffset = false;
		}
	}


	@Override
	public void startDocument() {
	}

	@Override
	public void endDocument() {
	}
}
