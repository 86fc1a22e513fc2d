/*
 * Gives BaseWidgetProvider size code 41: four day slots starting from day 1.
 */
package com.minolor.forecastweather;

public class Widget_4x1 extends BaseWidgetProvider {

  @Override
  public final int getWidgetSize() {
    return 41;
  }

  @Override
  public final Class getWidgetClass() {
    return Widget_4x1.class;
  }

}
