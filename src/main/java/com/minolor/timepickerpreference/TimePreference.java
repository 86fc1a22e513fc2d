package com.minolor.timepickerpreference;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

/**
 * A preference whose value is a time of day stored as the String "H:m" (hour 0-23 and minute
 * without leading zeros, e.g. "7:0" or "23:30"), picked in a dialog with a TimePicker. The new
 * value goes to the change listener first and is stored only if the listener accepts it.
 */
public class TimePreference extends DialogPreference {

	/**
	 * Midnight in the stored "H:m" form, used when the XML gives no android:defaultValue.
	 */
	private static final String DEFAULT_TIME = "0:0";

	private String defaultTime = DEFAULT_TIME;
	private TimePicker picker;

	public TimePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setPositiveButtonText(android.R.string.ok);
		setNegativeButtonText(android.R.string.cancel);
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		String value = a.getString(index);
		return value == null ? DEFAULT_TIME : value;
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		// defaultTime stays the fallback that onBindDialogView reads when nothing is stored.
		if (defaultValue != null) {
			defaultTime = defaultValue.toString();
		}
		// With no stored value, the default is written now so that later reads find one.
		if (!restoreValue) {
			persistString(defaultTime);
		}
	}

	@Override
	protected View onCreateDialogView() {
		// Kept in a field so that onBindDialogView and onDialogClosed work on the same view.
		picker = new TimePicker(getContext());
		// This affects only the display; the stored hour is always 0-23.
		picker.setIs24HourView(DateFormat.is24HourFormat(getContext()));
		return picker;
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		// The stored value is read each time, as the app may have written it itself.
		String value = getPersistedString(defaultTime);
		picker.setCurrentHour(parseHour(value));
		picker.setCurrentMinute(parseMinute(value));
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		if (positiveResult && picker != null) {
			// Clearing focus commits a value still being typed into a picker field before it is
			// read.
			picker.clearFocus();
			// No zero padding: 7:05 is stored as "7:5".
			String value = picker.getCurrentHour() + ":" + picker.getCurrentMinute();
			// A listener returning false leaves the stored value unchanged.
			if (callChangeListener(value)) {
				persistString(value);
			}
		}
	}

	/**
	 * The hour of "H:m", 0 if it is not a number or out of range.
	 */
	static int parseHour(String value) {
		return parsePart(value, 0, 23);
	}

	/**
	 * The minute of "H:m", 0 if missing, not a number or out of range.
	 */
	static int parseMinute(String value) {
		return parsePart(value, 1, 59);
	}

	/**
	 * Index 0 is the hour and 1 the minute. Any missing, non-numeric or out-of-range part gives 0:
	 * "25:30" gives hour 0 and minute 30, and "8" gives minute 0.
	 */
	private static int parsePart(String value, int index, int max) {
		if (value == null) {
			return 0;
		}
		String[] parts = value.split(":");
		if (parts.length <= index) {
			return 0;
		}
		try {
			// Trimming accepts " 7: 30".
			int n = Integer.parseInt(parts[index].trim());
			return n < 0 || n > max ? 0 : n;
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
