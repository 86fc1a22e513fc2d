/*
 * Gives BaseWidgetProvider size code 432: five day slots starting from day 0.
 */
package com.minolor.forecastweather;

public class Widget_4x3_c extends BaseWidgetProvider {

  @Override
  public final int getWidgetSize() {
    return 432;
  }

  @Override
  public final Class getWidgetClass() {
    return Widget_4x3_c.class;
  }

}
