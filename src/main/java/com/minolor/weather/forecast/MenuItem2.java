package com.minolor.weather.forecast;

/**
 * Popup entry with an id reported on click and a display label.
 */
public final class MenuItem2
{
  private int id;
  private String label;
  private Class type;

  public MenuItem2(int paramInt, String paramString)
  {
    this.id = paramInt;
    this.label = paramString;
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
