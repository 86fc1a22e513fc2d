// Stand-in for com.google.android.gms.analytics.Tracker (Google Play services analytics), which no
// Maven registry serves. The app only declares a field of this type and never tracks anything.
package com.google.android.gms.analytics;

public class Tracker {
}
