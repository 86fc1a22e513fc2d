/*
 * Holds one fixed integer constant for a layout resource id.
 */
package com.quabetra;

public final class LayoutResourceIds {
	public static final int layoutResId = 2131558406;
}
