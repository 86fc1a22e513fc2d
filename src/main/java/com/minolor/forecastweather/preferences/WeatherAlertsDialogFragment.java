/*
 * Builds a multi-choice dialog that lists every weather alert condition, with each box checked
 * according to its saved preference flag. The option list and the checked array are fields shared
 * with the click listeners. Toggling a checkbox updates both of them, OK writes every condition's
 * enabled state back to preferences, and Cancel writes nothing, so toggles are kept only after OK.
 */
package com.minolor.forecastweather.preferences;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.minolor.forecastweather.AppState;
import com.minolor.forecastweather.R;
import com.minolor.weather.alerts.ConditionOptions;
import com.minolor.weather.alerts.OptionList;

public final class WeatherAlertsDialogFragment extends DialogFragment {

    /**
     * Filled in by onCreateDialog; the listeners below read them after it has returned.
     */
    OptionList alerts = null;
    boolean[] selectedAlerts = null;

    @Override
    public final Dialog onCreateDialog(final Bundle savedInstanceState) {

        // Use the Builder class for convenient dialog construction
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        alerts = ConditionOptions.loadConditions(getActivity());

        // Labels come from each option's value in list order, so dialog position i matches option
        // i.
        CharSequence[] labels = new CharSequence[alerts.size()];
        for (int i = 0; i < alerts.size(); i++) {
            labels[i] = alerts.getValue(i);
        }

        selectedAlerts = new boolean[alerts.size()];

        for (int i = 0; i < alerts.size(); i++) {
            int id;
            try {
                // Option names are numeric condition ids. A name that does not parse uses id 0,
                // the same fallback used when saving on OK, so reading and writing build the same
                // key.
                id = Integer.parseInt(alerts.getName(i));
            } catch (NumberFormatException e) {
                e.printStackTrace();
                id = 0;
            }
            selectedAlerts[i] = AppState.AppPreferences.getBoolean(com.minolor.weather.alerts.ConditionOptions.conditionKey(id), false);
            // Copies the saved flag into the option list, because OK saves from the list rather
            // than from the array.
            alerts.setEnabled(i, selectedAlerts[i]);
        }

        builder
                .setTitle(getResources().getString(R.string.weather_alerts))
                .setMultiChoiceItems(labels, selectedAlerts,
                        new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {

                                // Keeps the checked array in step with the option list.
                                selectedAlerts[which] = isChecked;
                                alerts.setEnabled(which, isChecked);

                            }
                        })
                .setPositiveButton(getResources().getString(R.string.btnOk), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        for (int i = 0; i < alerts.size(); i++) {
                            int aid;
                            try {
                                aid = Integer.parseInt(alerts.getName(i));
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                                aid = 0;
                            }
                            // Every option is written, not only the ones that were toggled.
                            AppState.AppPreferences.putBoolean(com.minolor.weather.alerts.ConditionOptions.conditionKey(aid), alerts.isEnabled(i));
                        }

                    }
                })
                .setNegativeButton(getResources().getString(R.string.btnCancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });

        // Create the AlertDialog object and return it
        return builder.create();
    }

}
