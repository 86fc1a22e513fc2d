/*
 * Drives a ColorPickerDialog on a plain Robolectric activity and checks its colour state. Before
 * each test, openDialog builds a dialog with blue as the old colour, red as the reset colour and
 * green as the current colour. Tests then act on its views through their ColorPickerIds and
 * compare getColor with the colour panel. Touches reach the picker one MotionEvent at a time
 * through touch. Hex entry goes through openHexDialog, which opens the second dialog and returns
 * its text field.
 */
package com.minolor.colorpicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

import com.app.ColorPickerIds;
import com.minolor.colorpicker.views.ColorPanelView;
import com.minolor.colorpicker.views.ColorPickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The colour picker dialog as the settings screens use it: open on a colour, change it, restore it. */
@RunWith(RobolectricTestRunner.class)
public class ColorPickerDialogTest {

    /**
     * Built again before each test, so no test sees a colour another test set.
     */
    private ColorPickerDialog dialog;

    @Before
    public void openDialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // As AppearanceSettingsFragment does: old colour from the ctor, reset and current colour
        // from the stored value.
        dialog = new ColorPickerDialog(activity, Color.BLUE);
        dialog.refresh();
        dialog.setResetColor(Color.RED);
        dialog.setColor(Color.GREEN);
        dialog.show();
        // Runs the posted main-looper work after show so the views are laid out; the drag test
        // checks that the picker has a width before touching it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensWithTheGivenColour() {
        assertTrue(dialog.isShowing());
        assertEquals(Color.GREEN, dialog.getColor());
        ColorPanelView panel = (ColorPanelView) dialog.findViewById(ColorPickerIds.colorPanelView);
        // Masks off the alpha byte, so only the RGB part is compared, 0x00FF00 for green, whatever
        // alpha the panel keeps.
        assertEquals(0x00FF00, panel.getColor() & 0xFFFFFF);
    }

    @Test
    public void dragOnThePickerChangesTheColour() {
        ColorPickerView picker = (ColorPickerView) dialog.findViewById(ColorPickerIds.colorPickerView);
        assertTrue(picker.getWidth() > 0);
        // Half the drawing offset lies in the margin before the square's corner; the white that
        // follows shows the picker counts that point as the corner.
        float edge = picker.getDrawingOffset() / 2;
        // Top left of the saturation/value square: no saturation, full value, i.e. white.
        touch(picker, MotionEvent.ACTION_DOWN, edge, edge);
        assertEquals(Color.WHITE, dialog.getColor());
        // Dragged down past the square: value 0, i.e. black; the alpha stays.
        touch(picker, MotionEvent.ACTION_MOVE, edge, picker.getHeight() * 2);
        touch(picker, MotionEvent.ACTION_UP, edge, picker.getHeight() * 2);
        assertEquals(Color.BLACK, dialog.getColor());
        // Right edge of the alpha bar at the bottom keeps full alpha; its left end makes it clear.
        touch(picker, MotionEvent.ACTION_DOWN, edge, picker.getHeight() - edge);
        // Black with alpha 0: the RGB is kept from the drag and only the alpha changes.
        assertEquals(0x00000000, dialog.getColor());
    }

    @Test
    public void validHexEntrySetsTheColour() {
        EditText hex = openHexDialog();
        // The field shows six hex digits of RGB with no alpha byte, so green reads "00FF00".
        assertEquals("00FF00", hex.getText().toString());
        hex.setText("ff8000");
        ShadowDialog.getLatestDialog().findViewById(ColorPickerIds.hexApplyButton).performClick();
        // Lower-case "ff8000" is accepted, and the result carries full alpha: 0xFFFF8000.
        assertEquals(0xFFFF8000, dialog.getColor());
        ColorPanelView panel = (ColorPanelView) dialog.findViewById(ColorPickerIds.colorPanelView);
        assertEquals(0xFFFF8000, panel.getColor());
    }

    @Test
    public void invalidHexEntryIsRefusedWithAToast() {
        EditText hex = openHexDialog();
        Dialog hexDialog = ShadowDialog.getLatestDialog();
        hex.setText("12G4");
        hexDialog.findViewById(ColorPickerIds.hexApplyButton).performClick();
        // The toast is posted through the looper, so it must run before the toast text can be
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Invalid color Hex value.", ShadowToast.getTextOfLatestToast());
        assertEquals(Color.GREEN, dialog.getColor());
        // The refused entry leaves the colour green but still closes the hex dialog.
        assertFalse(hexDialog.isShowing());
    }

    @Test
    public void resetAndOldColourButtonsRestoreTheirColours() {
        ColorPickerView picker = (ColorPickerView) dialog.findViewById(ColorPickerIds.colorPickerView);
        // The view's own corner, outside the square, still gives white, the same as the offset
        // point in the drag test.
        touch(picker, MotionEvent.ACTION_DOWN, 0, 0);
        assertEquals(Color.WHITE, dialog.getColor());

        dialog.findViewById(ColorPickerIds.resetButton).performClick();
        assertEquals(Color.RED, dialog.getColor());
        ColorPanelView panel = (ColorPanelView) dialog.findViewById(ColorPickerIds.colorPanelView);
        assertEquals(0xFF0000, panel.getColor() & 0xFFFFFF);

        dialog.findViewById(ColorPickerIds.oldColorButton).performClick();
        // The old-colour button gives back the constructor's colour, blue, not the reset colour.
        assertEquals(Color.BLUE, dialog.getColor());
    }

    private EditText openHexDialog() {
        dialog.findViewById(ColorPickerIds.hexButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog hexDialog = ShadowDialog.getLatestDialog();
        // The latest dialog must be a new one, not the picker dialog itself, or the returned field
        // would be missing.
        assertTrue(hexDialog != dialog && hexDialog.isShowing());
        return (EditText) hexDialog.findViewById(ColorPickerIds.hexEditText);
    }

    private static void touch(ColorPickerView view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with meta state 0; the event goes back to the
        // pool once it has been dispatched.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
