/*
 * Gives BaseWidgetProvider size code 422: five day slots starting from day 0.
 */
package com.minolor.forecastweather;

public class Widget_4x2_c extends BaseWidgetProvider {

  @Override
  public final int getWidgetSize() {
    return 422;
  }

  @Override
  public final Class getWidgetClass() {
    return Widget_4x2_c.class;
  }
}
