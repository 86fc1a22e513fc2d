/*
 * Holds four fixed integer constants for icon resource ids, as public fields.
 */
package com.quabetra;

public final class IconResourceIds {
	public static final int firstIconResId = 2130903077;
	public static final int secondIconResId = 2130903078;
	public static final int thirdIconResId = 2130903079;
	public static final int fourthIconResId = 2130903146;
}
