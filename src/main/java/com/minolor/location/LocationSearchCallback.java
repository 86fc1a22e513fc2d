package com.minolor.location;

import android.app.ProgressDialog;

/**
 * Receives the matches of a location search together with the dialog shown while searching.
 */
public interface LocationSearchCallback {
    void onLocationsFound(ProgressDialog progressDialog, LocationList locations);
}
