/*
 * Gives BaseWidgetProvider size code 411: four day slots plus the today header.
 */
package com.minolor.forecastweather;

public class Weather_4x1_1 extends BaseWidgetProvider {

    @Override
    public final int getWidgetSize() {
        return 411;
    }

    @Override
    public final Class getWidgetClass() {
        return Weather_4x1_1.class;
    }
}
