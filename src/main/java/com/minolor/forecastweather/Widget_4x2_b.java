/*
 * Gives BaseWidgetProvider size code 421: four day slots starting from day 1.
 */
package com.minolor.forecastweather;

public class Widget_4x2_b extends BaseWidgetProvider {

  @Override
  public final int getWidgetSize() {
    return 421;
  }

  @Override
  public final Class getWidgetClass() {
    return Widget_4x2_b.class;
  }

}
