/*
 * Walks every static field of R.layout, inflates each id into a FragmentActivity styled with
 * AppTheme, and collects every failure into one list, so a single run reports all broken layouts
 * instead of stopping at the first. holdsFragment scans the XML first, so layouts with a
 * <fragment> tag get a fresh activity while the rest share one. A second test inflates the two map
 * layouts, looks the map up through the support fragment manager, and checks its type and the ad
 * container.
 */
package com.minolor.forecastweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.res.XmlResourceParser;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.maps.SupportMapFragment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

/**
 * Every layout in R.layout inflates in an activity of the app's theme, so each view class it names
 * exists and takes its attributes.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutsInflateTest {

    /**
     * Builds and creates an activity through Robolectric, then applies AppTheme so that theme
     * attributes used by the layouts resolve against the app's theme.
     */
    private static FragmentActivity newActivity() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).create().get();
        activity.setTheme(R.style.AppTheme);
        return activity;
    }

    private static View inflate(FragmentActivity activity, int layoutId) {
        // A parent with attachToRoot false gives the root view LayoutParams generated by the
        // FrameLayout without attaching it, so the inflated root itself is returned.
        return LayoutInflater.from(activity).inflate(layoutId, new FrameLayout(activity), false);
    }

    /**
     * Streams the compiled layout XML and returns true at the first start tag named fragment. The
     * parser is closed in finally on every path, including the early return and a parse exception.
     */
    private static boolean holdsFragment(FragmentActivity activity, int layoutId) throws Exception {
        XmlResourceParser parser = activity.getResources().getLayout(layoutId);
        try {
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "fragment".equals(parser.getName()))
                    return true;
            }
            return false;
        } finally {
            parser.close();
        }
    }

    @Test
    public void everyLayoutInflates() throws Exception {
        List<String> failures = new ArrayList<String>();
        int count = 0;
        FragmentActivity shared = newActivity();
        // getFields yields public fields, and only the static ones are counted as layout ids.
        for (Field field : R.layout.class.getFields()) {
            if (!Modifier.isStatic(field.getModifiers()))
                continue;
            count++;
            // A layout with a <fragment> tag gets an activity of its own: an activity takes each
            // fragment id once.
            FragmentActivity activity = holdsFragment(shared, field.getInt(null)) ? newActivity() : shared;
            try {
                View view = inflate(activity, field.getInt(null));
                assertNotNull(field.getName(), view);
            } catch (Throwable t) {
                Throwable cause = t;
                while (cause.getCause() != null)
                    cause = cause.getCause();
                failures.add(field.getName() + ": " + t + " / " + cause);
            }
        }
        // Without this check, an empty R.layout would leave failures empty, and the test would
        // pass with nothing checked.
        assertTrue("no layouts", count > 0);
        assertEquals("layouts that do not inflate: " + failures, 0, failures.size());
    }

    /** The map screens find their map with the support fragment manager under R.id.map. */
    @Test
    public void mapLayoutsHoldTheSupportMapFragment() {
        for (int layoutId : new int[] { R.layout.forecast_map, R.layout.map_my_location }) {
            // A new activity per layout keeps the map fragment of the first layout out of the
            // second lookup.
            FragmentActivity activity = newActivity();
            View view = inflate(activity, layoutId);
            // A fragment declared by a <fragment> tag is added to the activity's support
            // FragmentManager during inflation, so it can be found by its id.
            Fragment map = activity.getSupportFragmentManager().findFragmentById(R.id.map);
            assertTrue(map instanceof SupportMapFragment);
            assertNotNull(view.findViewById(R.id.adLayout));
        }
    }
}
