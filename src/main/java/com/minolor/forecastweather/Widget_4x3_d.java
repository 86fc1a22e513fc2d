/*
 * Gives BaseWidgetProvider size code 433: five day slots starting from day 0.
 */
package com.minolor.forecastweather;

public class Widget_4x3_d extends BaseWidgetProvider {

  @Override
  public final int getWidgetSize() {
    return 433;
  }

  @Override
  public final Class getWidgetClass() {
    return Widget_4x3_d.class;
  }

}
