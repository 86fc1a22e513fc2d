/*
 * Gives BaseWidgetProvider size code 412: the today header plus all five day slots.
 */
package com.minolor.forecastweather;

public class Weather_4x1_2 extends BaseWidgetProvider {

  @Override
  public final int getWidgetSize() {
    return 412;
  }

  @Override
  public final Class getWidgetClass() {
    return Weather_4x1_2.class;
  }

}
