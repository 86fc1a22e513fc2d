/*
 * Gives BaseWidgetProvider size code 423: five day slots starting from day 0.
 */
package com.minolor.forecastweather;

public class Widget_4x2_d extends BaseWidgetProvider {

  @Override
  public final int getWidgetSize() {
    return 423;
  }

  @Override
  public final Class getWidgetClass() {
    return Widget_4x2_d.class;
  }

}
