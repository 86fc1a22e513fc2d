package com.minolor.forecastweather.preferences;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.minolor.forecastweather.AppState;
import com.minolor.forecastweather.R;
import com.minolor.forecastweather.helpers.DebugLog;
import com.minolor.utilities.calendar.CalendarHelper;
import com.minolor.utilities.calendar.CalendarList;

/**
 *  Manages the dialog shown when a user selects calendars to check for upcoming event
 */

public final class CalendarSelectionDialog extends DialogFragment {

    CalendarList calendars = null;
    boolean[] selected = null;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Load the current list of calendars
        calendars = CalendarHelper.loadCalendars(getActivity());

        // Set up an array of strings to turn into checkbox labels, one for each calendar
        CharSequence[] options = new CharSequence[calendars.size()];
        for (int i=0; i<calendars.size(); i++) {
            options[i] = calendars.getName(i);
        }

        // Set up an array for boolean checkbox values
        selected = new boolean[calendars.size()];

        // Load each calendar's saved selection, defaulting to true
        for (int i=0; i<calendars.size(); i++) {
            int calId = 0;
            try {
                // An id that is not a number reads as 0 and shares the key for calendar 0.
                calId = Integer.parseInt(calendars.getId(i));
            }
            catch (NumberFormatException ex) {
                ex.printStackTrace();
            }
            selected[i] = AppState.AppPreferences.getBoolean2(CalendarHelper.calendarKey(calId), true);
            calendars.setSelected(i, selected[i]);
        }

        // Build the dialog and set up the button click handlers
        builder.setTitle(getResources().getString(R.string.select_next_event_calendars))
            .setMultiChoiceItems(options, selected,
                new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which,
                                        boolean isChecked) {
                        // Changes are kept in memory only and saved just when OK is pressed.
                        selected[which] = isChecked;
                        calendars.setSelected(which, isChecked);
                    }
                })
            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Save boolean values for each of the calendars
                    int calId = 0;
                    for (int i=0; i<calendars.size(); i++) {
                        try {
                            calId = Integer.parseInt(calendars.getId(i));
                        }
                        catch (NumberFormatException ex) {
                            ex.printStackTrace();
                            calId = 0;
                        }
                        DebugLog.writeLog("Saving calendar preference " + CalendarHelper.calendarKey(calId) + " -> " + calendars.getId(i) + ": " + calendars.isSelected(i));

                        // Keys are made from the calendar id, not its position in the list, so a
                        // saved choice stays with the same calendar when the list order changes.
                        AppState.AppPreferences.putBoolean(CalendarHelper.calendarKey(calId), calendars.isSelected(i));
                    }
                }
            })
            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Handled automatically - closes dialog and changes remain unsaved
                }
            });

        // Create the AlertDialog object and return it
        return builder.create();
    }
}
