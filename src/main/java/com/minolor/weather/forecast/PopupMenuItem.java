/*
 * Holds the id and label of one popup entry; OptionsPopup shows the label and reports the id.
 */
package com.minolor.weather.forecast;

public final class PopupMenuItem
{
  private int id;
  private String label;
  private Class type;

  public PopupMenuItem(int id, String label)
  {
    this.id = id;
    this.label = label;
    this.type = null;
  }

  public final int getId()
  {
    return this.id;
  }

  public final String getLabel()
  {
    return this.label;
  }
}
