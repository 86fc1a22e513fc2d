package com.minolor.seekbarpreference;

/**
 * Told after a {@link SeekBarPreference} has stored a value the user moved its bar to.
 */
public interface SeekBarListener {
	/**
	 * Called only after a changed value has been stored, and never for a refused change.
	 */
	void onSeekBarChanged();
}
