/*
 * Gives BaseWidgetProvider size code 42: four day slots starting from day 1.
 */
package com.minolor.forecastweather;

public class Widget_4x2 extends BaseWidgetProvider {

  @Override
  public final int getWidgetSize() {
    return 42;
  }

  @Override
  public final Class getWidgetClass() {
    return Widget_4x2.class;
  }

}
