/*
 * Gives BaseWidgetProvider size code 52: four day slots starting from day 1.
 */
package com.minolor.forecastweather;

public class Widget_5x2 extends BaseWidgetProvider {

  @Override
  public final int getWidgetSize() {
    return 52;
  }

  @Override
  public final Class getWidgetClass() {
    return Widget_5x2.class;
  }

}
