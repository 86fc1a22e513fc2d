// Stand-in for com.nativemob.client.NativeAPI, an ad SDK that no Maven registry serves.
// It shows no ad.
package com.nativemob.client;

import android.app.Activity;

public final class NativeAPI {
    private NativeAPI() {
    }

    /** Would show a full-screen ad over the activity; this stand-in shows none. */
    public static void showAdaptiveInterstitial(Activity activity) {
    }
}
