/*
 * Turns a free-text place query into a LocationList by calling the Wunderground autocomplete
 * service and mapping each entry of its RESULTS array to a LocationRecord. The whole response body
 * is read into memory and the connection closed before any JSON is parsed. Fields the service does
 * not supply are set to empty strings or zero, and US names of the form "City, State" are split
 * into city and state. Network errors give an empty list, while a JSON error returns whatever
 * records were added before it.
 */
package com.minolor.weather.provider;

import com.minolor.location.LocationList;
import com.minolor.location.LocationRecord;
import com.minolor.location.StateLookup;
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

public final class LocationSearchParser {
    public static LocationList findMatchingLocations(final String pLocation, final String caller) {
        final LocationList list = new LocationList();
        AppRegistry.getAppInterface().log("[wea] WunWeatherLocationsParser.findMatchingLocations called from " + caller);
        final String query = pLocation.trim();
        HttpURLConnection conn = null;
        final StringBuilder sb = new StringBuilder();
        try {
            try {
                // The trimmed query is form-encoded, e.g. "San Jose" becomes "San+Jose", and the
                // URL goes through ServerSetting.mapUrl before the connection opens.
                conn = (HttpURLConnection) ServerSetting.mapUrl(new URL("http://autocomplete.wunderground.com/aq?query="
                        + "&query=" + URLEncoder.encode(query, "utf8"))).openConnection();
                // Decoded with the platform default charset and gathered in 1024-char chunks until
                // read returns -1.
                final InputStreamReader in = new InputStreamReader(conn.getInputStream());
                final char[] buffer = new char[1024];
                int read;
                while ((read = in.read(buffer)) != -1)
                    sb.append(buffer, 0, read);
            } catch (MalformedURLException ignored) {
                AppRegistry.getAppInterface().log("[wea] Error processing autocomplete request");
                return list;
            } catch (IOException ignored) {
                AppRegistry.getAppInterface().log("[wea] Error connecting to autocomplete request");
                return list;
            }
        } finally {
            // Runs on the early returns as well, so an opened connection is released on every
            // path.
            if (conn != null) {
                conn.disconnect();
            }
        }
        try {
            // A body that is not an object holding a RESULTS array throws JSONException and yields
            // an empty list.
            final JSONArray resultsArray = new JSONObject(sb.toString()).getJSONArray("RESULTS");
            for (int i = 0; i < resultsArray.length(); ++i) {
                final LocationRecord locationRecord = new LocationRecord();
                locationRecord.id = "";
                locationRecord.cityId = "";
                locationRecord.postalCode = "";
                // getString throws when a key is missing, which ends the loop; records added
                // before stay in the returned list.
                locationRecord.zmw = resultsArray.getJSONObject(i).getString("zmw");
                locationRecord.city = resultsArray.getJSONObject(i).getString("name");
                locationRecord.county = "";
                locationRecord.locationName = resultsArray.getJSONObject(i).getString("name");
                locationRecord.displayName = resultsArray.getJSONObject(i).getString("name");
                // lat and lon arrive as strings and are parsed to doubles here.
                locationRecord.latitude = Double.parseDouble(resultsArray.getJSONObject(i).getString("lat"));
                locationRecord.longitude = Double.parseDouble(resultsArray.getJSONObject(i).getString("lon"));
                locationRecord.timeZone = "";
                locationRecord.district = "";
                locationRecord.stateCode = "";
                locationRecord.stateName = "";
                try {
                    // countryCode and country both come from the same "c" key, each falling back
                    // to an empty string when it is absent.
                    locationRecord.countryCode = resultsArray.getJSONObject(i).getString("c");
                } catch (Exception ex) {
                    locationRecord.countryCode = "";
                }
                try {
                    locationRecord.country = resultsArray.getJSONObject(i).getString("c");
                } catch (Exception ex) {
                    locationRecord.country = "";
                }
                // US results come as "City, State"
                if (locationRecord.countryCode.equalsIgnoreCase("US") && locationRecord.city.split(",").length == 2) {
                    locationRecord.stateName = locationRecord.city.split(",")[1].trim();
                    locationRecord.stateCode = StateLookup.toStateCode(locationRecord.stateName);
                    locationRecord.city = locationRecord.city.split(",")[0].trim();
                }
                locationRecord.label = "";
                locationRecord.elevation = 0.0;
                locationRecord.description = "";
                locationRecord.timeZoneOffset = "";
                list.addLocation(locationRecord);
            }
            return list;
        } catch (JSONException ex) {
            AppRegistry.getAppInterface().log("[wea] Cannot process JSON results");
            return list;
        }
    }

}
