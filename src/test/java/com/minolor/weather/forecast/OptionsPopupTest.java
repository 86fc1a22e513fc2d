/*
 * Builds an OptionsPopup on a bare Robolectric activity, adds two items and shows it under a
 * TextView anchor, then reads the item rows from the popup's content view through ViewIds.
 * Clicking a row's text must pass that item's own id, not its position, to the SelectionListener,
 * and must dismiss the popup.
 */
package com.minolor.weather.forecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minolor.weather.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OptionsPopupTest {

    @Test
    public void itemsAreListedInOrderAndAClickReportsTheItemIdAndCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView anchor = new TextView(activity);
        activity.setContentView(anchor);
        final int[] chosen = { -1 };
        OptionsPopup menu = new OptionsPopup(activity);
        menu.setListener(new SelectionListener() {
            @Override
            public void select(int id) {
                chosen[0] = id;
            }
        });
        // The ids 0 and 10 differ from the positions 0 and 1, so the later check on 10 shows that
        // the listener receives the id.
        menu.addItem(new PopupMenuItem(0, "My locations"));
        menu.addItem(new PopupMenuItem(10, "Settings"));
        menu.show(anchor);
        assertTrue(menu.popup.isShowing());

        LinearLayout list = (LinearLayout) menu.popup.getContentView().findViewById(ViewIds.popupItemList);
        assertEquals(2, list.getChildCount());
        TextView settings = (TextView) list.getChildAt(1).findViewById(ViewIds.popupItemText);
        assertEquals("Settings", settings.getText().toString());

        settings.performClick();
        assertEquals(10, chosen[0]);
        assertFalse(menu.popup.isShowing());
    }
}
