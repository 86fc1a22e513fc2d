/*
 * Stores an int in the preferences. The bar's progress always runs from 0, so the stored value is
 * progress plus minValue, kept within minValue..maxValue. The stored or default value is read in
 * onSetInitialValue. The view is built in onCreateView and filled in onBindView, which finds its
 * parts by child position. Each move the user makes is passed to the change listener, stored if
 * the listener accepts it, then reported to the SeekBarListener.
 */
package com.minolor.seekbarpreference;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * A preference that stores an int picked on a seek bar shown under its title, with the value and
 * a unit label beside the bar. The range comes from android:min (default 0) and android:max
 * (default 100) in the preference XML; the value is stored as the bar moves.
 */
public class SeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {

	/**
	 * The raw AttributeSet is read with this namespace to get android:min and android:max.
	 */
	private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

	private final int minValue;
	private final int maxValue;
	private int currentValue;
	private String unitLabel = "";
	private SeekBarListener seekBarListener;
	private TextView valueText;

	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		int min = attrs == null ? 0 : attrs.getAttributeIntValue(ANDROID_NS, "min", 0);
		int max = attrs == null ? 100 : attrs.getAttributeIntValue(ANDROID_NS, "max", 100);
		minValue = min;
		// A max below min is raised to min, so the bar never has a negative range: min 5 with max
		// 2 fixes the value at 5.
		maxValue = Math.max(min, max);
		currentValue = min;
	}

	/**
	 * The word shown after the value, e.g. "days".
	 */
	public void setUnitLabel(String unitLabel) {
		this.unitLabel = unitLabel == null ? "" : unitLabel;
		updateValueText();
	}

	public void setSeekBarListener(SeekBarListener listener) {
		this.seekBarListener = listener;
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		// A missing or unreadable default value becomes minValue.
		return a.getInt(index, minValue);
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		if (restoreValue) {
			// A stored value outside the current range moves to the nearest end, e.g. 50 with max
			// 30 becomes 30.
			currentValue = clamp(getPersistedInt(currentValue));
		} else {
			currentValue = clamp(defaultValue instanceof Integer ? (Integer) defaultValue : minValue);
			// The default is stored at once, so later reads find a stored value.
			persistInt(currentValue);
		}
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		Context ctx = getContext();
		float density = ctx.getResources().getDisplayMetrics().density;

		LinearLayout layout = new LinearLayout(ctx);
		layout.setOrientation(LinearLayout.VERTICAL);
		// The title view must stay child 0 and the bar row child 1, because onBindView finds them
		// by those positions.
		layout.addView(super.onCreateView(parent), new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		LinearLayout row = new LinearLayout(ctx);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setPadding(Math.round(16 * density), 0, Math.round(16 * density), Math.round(8 * density));

		SeekBar seekBar = new SeekBar(ctx);
		// Example: min 1 and max 30 give a bar max of 29, and a value of 7 is progress 6.
		seekBar.setMax(maxValue - minValue);
		row.addView(seekBar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

		TextView text = new TextView(ctx);
		text.setMinWidth(Math.round(64 * density));
		row.addView(text, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		layout.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return layout;
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		LinearLayout row = (LinearLayout) ((LinearLayout) view).getChildAt(1);
		SeekBar seekBar = (SeekBar) row.getChildAt(0);
		// Kept so that setUnitLabel can update the text after binding; before any bind the text is
		// not updated.
		valueText = (TextView) row.getChildAt(1);
		// The listener is set after the progress, so only the user's moves are reported.
		seekBar.setOnSeekBarChangeListener(null);
		seekBar.setMax(maxValue - minValue);
		seekBar.setProgress(currentValue - minValue);
		seekBar.setEnabled(isEnabled());
		seekBar.setOnSeekBarChangeListener(this);
		updateValueText();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Progress 6 with min 1 gives a value of 7.
		int newValue = clamp(progress + minValue);
		// Also stops the echo caused by the setProgress call in the refusal branch below.
		if (newValue == currentValue) {
			return;
		}
		if (!callChangeListener(newValue)) {
			// Refused: the bar goes back to the stored value.
			seekBar.setProgress(currentValue - minValue);
			return;
		}
		currentValue = newValue;
		// Stored on every move, not when the touch ends.
		persistInt(newValue);
		updateValueText();
		if (seekBarListener != null) {
			seekBarListener.onSeekBarChanged();
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	private void updateValueText() {
		if (valueText != null) {
			// A value of 7 with the label "days" shows "7 days"; with no label it shows "7".
			valueText.setText(unitLabel.length() == 0 ? String.valueOf(currentValue) : currentValue + " " + unitLabel);
		}
	}

	private int clamp(int value) {
		return Math.max(minValue, Math.min(maxValue, value));
	}
}
