/*
 * Reads the last battery broadcast into a whole-number level and a raw temperature, kept in public
 * fields.
 */
package com.minolor.forecastweather;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.minolor.utilities.NumberFormatter;

final class BatteryInfo {
  public int batteryLevel;
  public int batteryTemperature;
  final WidgetRenderer owner;

  public BatteryInfo(WidgetRenderer renderer) {
    this.owner = renderer;
    this.batteryLevel = 0;
    this.batteryTemperature = 0;
  }

  public final void readBattery(Context context) {
    // Sticky broadcast: registering a null receiver returns the last battery status
    Intent batteryStatus = context.registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
    // The level becomes a percentage by integer division: level 45 of scale 50 gives 4500 / 50 =
    // 90. Missing extras default to level 50 of scale 100, which gives 50.
    int level = batteryStatus.getIntExtra("level", 50) * 100 / batteryStatus.getIntExtra("scale", 100);
    this.batteryLevel = NumberFormatter.normalize(level);
    // The platform reports this extra in tenths of a degree Celsius; it is 0 when absent.
    this.batteryTemperature = batteryStatus.getIntExtra("temperature", 0);
  }
}
