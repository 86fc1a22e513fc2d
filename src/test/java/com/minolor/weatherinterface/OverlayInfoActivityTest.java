/*
 * Robolectric tests of the hint overlay: the layout it shows comes from the "layoutId" extra, and
 * its OK button finishes the activity.
 */
package com.minolor.weatherinterface;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.minolor.forecastweather.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OverlayInfoActivityTest {

    @Test
    public void okClosesTheHintItWasAskedToShow() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OverlayInfoActivity.class)
                .putExtra("layoutId", R.layout.overlay_swipe);
        OverlayInfoActivity activity = Robolectric.buildActivity(OverlayInfoActivity.class, intent).setup().get();
        // Still open after setup, so the finish seen below comes from the click alone.
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.btnOk).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutALayoutExtraThePullToRefreshHintShows() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OverlayInfoActivity.class);
        OverlayInfoActivity activity = Robolectric.buildActivity(OverlayInfoActivity.class, intent).setup().get();
        // The hint is read as the first child of the OK button's parent, so this depends on the
        // default layout putting its text first in that group.
        TextView hint = (TextView) ((android.view.ViewGroup) activity.findViewById(R.id.btnOk).getParent()).getChildAt(0);
        assertTrue(hint.getText().toString().startsWith("Pull"));
    }
}
