package com.minolor.weather.alerts;

import android.content.Context;

import com.minolor.weather.WeatherCondition;
import com.minolor.weather.WeatherFormatter;

/** Class responsible for loading the weather conditions alerts can be set for. */

public final class ConditionOptions {

    /** Lists each weather condition with a non-zero index together with its label. */
    public static OptionList loadConditions(Context ctx) {
        // On an exception while listing, the conditions added so far are still returned.
        OptionList conditions = new OptionList();
        try {
            for (WeatherCondition condition : WeatherCondition.values()) {
                String index = condition.labelIndex + "";
                // A label index of 0 is left out, so those conditions can never be chosen for
                // alerts.
                if (!index.equals("0")) {
                    conditions.add(index,
                            WeatherFormatter.getConditionLabel(ctx, condition, false),
                            true);
                }
            }
        } catch (Exception e) { e.printStackTrace(); }

        return conditions;
    }

    /**
     * Settings key for one condition, e.g. index 3 gives "condition:3"; checkAlerts looks up the
     * same form.
     */
    public static String conditionKey(int index)
    {
        return "condition:" + index;
    }


}
