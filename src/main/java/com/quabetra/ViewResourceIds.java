/*
 * Holds two fixed integer constants for view resource ids.
 */
package com.quabetra;

public final class ViewResourceIds {
	public static final int firstResId = 2131296396;
	public static final int secondResId = 2131296397;
}
