/*
 * Receives the id of the entry chosen in an OptionsPopup.
 */
package com.minolor.weather.forecast;

public abstract interface SelectionListener
{
  public abstract void select(int id);
}
