/*
 * A SAX handler that turns an XML list of city elements into a LocationList. startDocument creates
 * the list. Each city start records the id and name, coord records longitude and latitude, and
 * text inside country sets the country code and display string. Each city end then adds one
 * location built from those held values.
 */
package com.minolor.weather.owm;

import com.minolor.location.LocationList;
import com.minolor.weather.util.AppRegistry;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public final class LocationsHandler extends DefaultHandler {
	private LocationList results = null;
	private String query = "";
	private Double latitude = null;
	private Double longitude = null;
	private String cityId = null;
	private String cityName = null;
	private String display = null;
	private Boolean inCountry = false;
	private String countryCode = null;
	String label = "";

	public LocationsHandler(String oldQuery) {
		this.query = oldQuery;
	}

	public final LocationList getResults() {
		// Must be called after a parse, since results is only created in startDocument.
		AppRegistry.getAppInterface().log("[wea] Returning locations, location count = " + results.getCount());
		return results;
	}

	@Override
	public final void characters(char[] ch, int start, int length) {
		if (inCountry)
		{
			countryCode = new String(ch, start, length); 
			// Builds a display such as "Paris, FR" from the name and code, or just the name when
			// the country text is empty.
			display = cityName+("".equals(countryCode) ? "" : ", " + countryCode);
		}
	}

	@Override
	public final void endDocument() {
	}

	@Override
	public final void endElement(String uri, String localName, String name) {
		if (localName.equalsIgnoreCase("country")) {
			inCountry = false;
		} else if (localName.equalsIgnoreCase("city")) {
			// If can't parse the city name, use the original query string
			if (cityName.equals("") && latitude != null && longitude != null)
				cityName = this.query;
			// The city name fills several name slots and the country code two code slots; the
			// remaining arguments are empty strings and 0.0.
			results.addNewLocation(
				"",
				cityId,
				"",
				"",
				cityName,
				cityName,
				cityName,
				display,
				latitude,
				longitude,
				"",
				cityName,
				"",
				"",
				countryCode,
				countryCode,
				"",
				0.0,
				"",
				"");
		}
	}

	@Override
	public final void startDocument() {
		results = new LocationList();
	}

	@Override
	public final void startElement(String uri, String localName, String name,
			Attributes attributes) {
		if (localName.equalsIgnoreCase("city")) {
			cityId = attributes.getValue("id");
			cityName = attributes.getValue("name");
		} else if (localName.equalsIgnoreCase("coord")) {
			try {
				// A missing or non-numeric coordinate is printed and skipped, leaving whichever
				// field did not parse at its earlier value.
				longitude = Double.parseDouble(attributes.getValue("lon"));
				latitude = Double.parseDouble(attributes.getValue("lat"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (localName.equalsIgnoreCase("country")) {
			inCountry = true;
		}
	}
}
