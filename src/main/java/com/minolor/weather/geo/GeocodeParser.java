/*
 * Turns a free-text place query into a LocationList by calling the Google Geocoding web service
 * and parsing its JSON reply. The request URL passes through ServerSetting.mapUrl, and the whole
 * response is buffered before parsing. Each result's address components fill the city, region,
 * country and postcode values. Display names are then built from these: US results are named by
 * state, and others by region and country. A network failure returns an empty list; a JSON error
 * keeps the results already added.
 */
package com.minolor.weather.geo;

import com.minolor.location.LocationList;
import com.minolor.location.LocationRecord;
import com.minolor.weather.util.AppRegistry;
import com.minolor.weather.util.ServerSetting;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GeocodeParser {

	public static LocationList findMatchingLocations(String query,
				String caller) {

		LocationList locations = new LocationList();
        AppRegistry.getAppInterface().log("[wea] GoogleLocationsParser.findMatchingLocations called from " + caller);

        // A null query throws NullPointerException here, before any request is made.
        String address = query.trim();

        HttpURLConnection conn = null;
		StringBuilder jsonResults = new StringBuilder();
		try {
			// Form encoding turns spaces into '+', so "New York" is sent as "New+York".
			String encoded = URLEncoder.encode(address, "utf8");
            // The language parameter asks the service for place names in the app's current
            // language.
            String lang = "&language=" + AppRegistry.getAppInterface().getLanguage();
            String url = "https://maps.googleapis.com/maps/api/geocode/json?sensor=false&address=" + encoded + lang;
            URL request = new URL(url);
			conn = (HttpURLConnection) ServerSetting.mapUrl(request).openConnection();
			// No charset is given, so the platform default charset decodes the reply.
			InputStreamReader in = new InputStreamReader(conn.getInputStream());

			// Load the results into a StringBuilder
			int read;
			// Reads 1024-char chunks until -1, appending only the count actually read.
			char[] buff = new char[1024];
			while ((read = in.read(buff)) != -1) {
				jsonResults.append(buff, 0, read);
			}
		} catch (MalformedURLException e) {
            AppRegistry.getAppInterface().log("[wea] Error processing autocomplete request");
            // The caller gets an empty list, the same as for a query with no matches.
            return locations;
		} catch (IOException e) {
            AppRegistry.getAppInterface().log("[wea] Error connecting to autocomplete request");
			return locations;
		} finally {
			// Runs on the early returns as well, so the connection is released either way.
			if (conn != null) {
				conn.disconnect();
			}
		}

		try {
			// Create a JSON object hierarchy from the results
			JSONObject json = new JSONObject(jsonResults.toString());
			// A reply without a "results" array throws here, which gives an empty list.
			JSONArray results = json.getJSONArray("results");

			// A JSONException in any result ends the loop; results added before it stay in the
			// list.
			for (int i = 0; i < results.length(); i++) {
				JSONObject r = results.getJSONObject(i);

				// An empty string marks a component the result did not contain.
				String city = "";
				String stateShort ="";
				String stateLong = "";
				String countryLong = "";
				String countryShort = "";
				String subLoc = "";
				String subLocShort = "";
				String subLoc1 = "";
				String subLoc1Short = "";
				String postcode = "";

		        for (int x = 0; x < r.getJSONArray("address_components").length(); x++) {
		            JSONObject entry = r.getJSONArray("address_components").getJSONObject(x);
		            // Only the first entry of "types" is checked, so a component whose matching
		            // type is not listed first is ignored. A later component of the same type
		            // overwrites an earlier one.
		            String element = entry.getJSONArray("types").getString(0);
		            if (element.equals("locality")){ //city
		                city =   entry.getString("long_name");
		                String city_short = entry.getString("short_name");
		            } else if (element.equals("administrative_area_level_1")){ //regions
		                stateLong =   entry.getString("long_name");
		                stateShort =   entry.getString("short_name");
		            } else if (element.equals("administrative_area_level_2")){ //subloc1
		                subLoc1 =   entry.getString("long_name");
		                subLoc1Short =   entry.getString("short_name");
		            } else if (element.equals("administrative_area_level_3")){ //subloc
		            	subLoc =   entry.getString("long_name");
		            	subLocShort =   entry.getString("short_name");
		            } else if (element.equals("country")){ //country
		            	countryLong =   entry.getString("long_name");
		            	countryShort =   entry.getString("short_name");
		            } else if (element.equals("postal_code")){ //postcode
		            	postcode =   entry.getString("long_name");
		            }
		        }


		        boolean USA = false;
		        // The country code is compared case-insensitively, so "us" also selects the US
		        // naming.
		        if (countryShort.equalsIgnoreCase("US")){
		        	USA = true;
		        }


				// Add the parsed fields to a new location.
				LocationRecord location = new LocationRecord();

				// Every text field is set explicitly to an empty string, so none is left at its
				// default.
				location.title = "";
				location.subtitle = "";
				location.detail = "";
				location.extra = "";
				location.timeZone ="";
                location.notes = "";
                location.elevation = 0.0;
                location.summary = "";
                location.description = "";

				// use "Locality" over "Admin Level 1"

		        if (city.equals("")) {
		        	if (!stateLong.equals(""))
		        		city =   stateLong;
		        	else
		        		city =  countryLong;
		        }
		        location.city = city;
		        location.name = city;
		        location.countryShort = countryShort;
		        location.countryLong = countryLong;

		        // international format
		        if (!USA) {
		        	// Outside the US, the state fields are cleared and the region appears only
		        	// inside the names.
		        	location.stateShort = "";
		        	location.stateLong = "";
		        	if (!countryLong.equals("")){
		        		// A country alone (the city fell back to it) is named once, e.g. "France".
		        		if (!location.city.equals(countryLong)){
		        			// When the city is the region itself, the region is not repeated:
		        			// "Tokyo, Japan" and "Tokyo, JP".
		        			if (location.city.equals(stateLong)) {
		        				location.longName = location.city + ", " + location.countryLong;
		        				location.shortName = location.city + ", " + location.countryShort;
		        			} else {
		        				// For example, "Lyon, Auvergne-Rhône-Alpes, France" and "Lyon,
		        				// Auvergne-Rhône-Alpes, FR".
		        				location.longName = location.city + ", " + stateLong + ", " + location.countryLong;
		        				location.shortName = location.city + ", " + stateLong +  ", " + location.countryShort;
		        			}
		        		} else {
		    				location.name = location.countryLong;
		    				location.longName = location.countryLong;
		    				location.shortName = location.countryLong;
		        		}
		        	} else {
		        		// Without a country, both names are just the city.
		        		location.shortName =  location.city;
		        		location.longName = location.city;
		        	}

					// Israel location patch
					if (location.countryShort.equalsIgnoreCase("IL")){
						// For IL, this overrides either form built above with "City, Country" and
						// "City, IL", dropping the region.
						location.longName = location.city + ", " + location.countryLong;
						location.shortName = location.city + ", " + location.countryShort;
					}
		        } else {
		        	// US
		        	location.stateShort = stateShort;
		        	location.stateLong = stateLong;
		        	// For example, "Austin, TX" as the short name and "Austin, Texas" as the long
		        	// name.
		        	location.shortName = location.city + ", " + location.stateShort;
		        	location.longName = location.city + ", " + location.stateLong;

		        }

		        // The name shown to the user is always the long form.
		        location.displayName = location.longName;

				JSONObject geometry = r.getJSONObject("geometry");
				// Coordinates are read as strings and parsed. A non-numeric value throws
				// NumberFormatException, which leaves this method uncaught.
				location.latitude = Double.parseDouble(geometry
						.getJSONObject("location").getString("lat"));
				location.longitude = Double.parseDouble(geometry
						.getJSONObject("location").getString("lng"));

	            // A location is added only after every field, coordinates included, has been read,
	            // so a failing result is never added.
	            locations.addLocation(location);
			}
		} catch (JSONException e) {
            // The locations added before the error are still returned.
            AppRegistry.getAppInterface().log("[wea] Cannot process JSON results" );
		}

		return locations;
	}
}
