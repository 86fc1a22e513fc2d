/*
 * Reads string arrays, strings and preference XML from the Robolectric application's resources and
 * checks the shapes the code relies on. These are array lengths, parallel name and value arrays,
 * format specifiers, skin array fields, preference keys and preference classes. assertKeys reads
 * the android:key attributes straight from the parser, while assertType inflates each screen into
 * a fresh PreferenceActivity.
 */
package com.minolor.forecastweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;

import com.minolor.weather.ResourceIds;
import com.minolor.weather.StringIds;
import com.minolor.weather.WeatherCondition;
import com.minolor.weather.WeatherDetail;
import com.minolor.seekbarpreference.SeekBarPreference;
import com.minolor.timepickerpreference.TimePreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** Rules the code puts on the values and preference resources. */
@RunWith(RobolectricTestRunner.class)
public class ValuesTest {

	/**
	 * This is the namespace URI of android: attributes, which the XmlPullParser lookups need in
	 * order to read android:key.
	 */
	private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

	private final Resources res = RuntimeEnvironment.getApplication().getResources();

	/** AppSettings matches a stored server value by index: names and values are parallel, values 1/4/5/6. */
	@Test
	public void weatherServerArraysAreParallel() {
		String[] names = res.getStringArray(R.array.weatherServerNames);
		String[] values = res.getStringArray(R.array.weatherServerValues);
		// List equality is order-sensitive, so the values must appear in exactly this order, not
		// merely contain these codes.
		assertEquals(Arrays.asList("1", "4", "5", "6"), Arrays.asList(values));
		assertEquals(values.length, names.length);
		// indexOf("6") gives 3, so this checks the entry at index 3 of the names array.
		assertEquals("Foreca", names[Arrays.asList(values).indexOf("6")]);
	}

	/** Labels are indexed by labelIndex; the English CLOUDS_SUNNY label decides whether WUN's own text shows. */
	@Test
	public void conditionLabelsCoverEveryCondition() {
		String[] labels = res.getStringArray(ResourceIds.conditionNames);
		// There must be one label per WeatherCondition constant.
		assertEquals(WeatherCondition.values().length, labels.length);
		assertEquals("Sunny", labels[WeatherCondition.CLOUDS_SUNNY.labelIndex]);
		// Both constants must refer to the same array resource.
		assertEquals(ResourceIds.conditionNames, ResourceIds.conditionStrings);
	}

	/** ForecastSummaryFragment adds the Beaufort level 0..12 to beaufortFirst. */
	@Test
	public void beaufortNamesAreConsecutive() {
		for (int level = 0; level <= 12; level++) {
			// For example, level 7 must resolve to the entry beaufort_07.
			assertEquals(String.format("beaufort_%02d", level), res.getResourceEntryName(StringIds.beaufortFirst + level));
		}
	}

	/** RelativeTimeFormatter and DateFormatter pick formats by WeatherDetail.index. */
	@Test
	public void relativeTimeFormatsTakeTheirArguments() {
		String[] formats = res.getStringArray(ResourceIds.relativeTimeFormats);
		assertEquals(WeatherDetail.values().length, formats.length);
		// The arguments are plain strings, so each format's specifiers must accept strings in this
		// order: "1" and "30" fill hours, then minutes.
		assertEquals("Updated 1 h 30 min ago", String.format(formats[WeatherDetail.LAST_UPDATE.index], "1", "30"));
		assertEquals("Updated 5 min ago", String.format(formats[WeatherDetail.LAST_UPDATE_MINUTES.index], "5"));
		assertEquals("12 h 4 min", String.format(formats[WeatherDetail.LENGTH_OF_DAY.index], "12", "4"));
		assertEquals(8, res.getStringArray(ResourceIds.moonPhaseNames).length);
	}

	/** DebugLog.formatTimeSince formats the outer string a second time with no arguments. */
	@Test
	public void timeSinceTextSurvivesSecondFormat() {
		// Builds "2 h, 5 min" from the two short formats and wraps it with
		// time_since_last_update_short. The result is then formatted again with no arguments,
		// which throws MissingFormatArgumentException if any unescaped specifier is left in the
		// text.
		String inner = String.format(res.getString(R.string.update_hours_short), 2L) + ", "
				+ String.format(res.getString(R.string.update_minutes_short), 5L);
		assertEquals("2 h, 5 min ago", String.format(res.getString(R.string.time_since_last_update_short, inner), new Object[0]));
	}

	/** UnitLookup matches codes by index, so each values array is parallel to its names array. */
	@Test
	public void unitArraysAreParallel() {
		// Values are compared as sets, so their order is free, but every listed code must appear
		// and no other code may.
		assertParallel(R.array.temperatureUnitValues, R.array.temperatureUnitNames, "f", "c");
		assertParallel(R.array.windSpeedUnitValues, R.array.windSpeedUnitNames, "mps", "kmph", "mph", "bft", "kts");
		assertParallel(R.array.pressureUnitValues, R.array.pressureUnitNames, "atm", "bar", "mbar", "mmhg", "inhg", "pa", "hpa", "kpa", "psi");
		assertParallel(R.array.visibilityUnitValues, R.array.visibilityUnitNames, "mi", "km", "m");
		// The date format arrays are only checked for equal length.
		assertEquals(res.getStringArray(R.array.nextEventDateFormatValues).length,
				res.getStringArray(R.array.nextEventDateFormatNames).length);
	}

	private void assertParallel(int valuesId, int namesId, String... codes) {
		String[] values = res.getStringArray(valuesId);
		// Only the lengths of the two arrays are compared; the names themselves are not read.
		assertEquals(values.length, res.getStringArray(namesId).length);
		// HashSet equality ignores both order and repeated entries.
		assertEquals(new HashSet<String>(Arrays.asList(codes)), new HashSet<String>(Arrays.asList(values)));
	}

	/** Every skinArray entry parses as an id and names an 18-item skin_NN array the theme list can read; 99 is the editor. */
	@Test
	public void skinArraysAreReadable() {
		String[] ids = res.getStringArray(R.array.skinArray);
		assertTrue(Arrays.asList(ids).contains("01"));
		assertTrue(Arrays.asList(ids).contains("99"));
		for (String id : ids) {
			// parseInt throws NumberFormatException on a non-numeric entry, which fails the test.
			Integer.parseInt(id);
			// getIdentifier returns 0 when no skin_<id> array exists, and getStringArray(0) then
			// throws Resources.NotFoundException.
			int arrayId = res.getIdentifier("skin_" + id, "array", RuntimeEnvironment.getApplication().getPackageName());
			String[] data = res.getStringArray(arrayId);
			assertTrue(id, data.length >= 18);
			// After lower-casing, index 1 must read "trans 01" or "trans 02".
			assertTrue(id, data[1].toLowerCase().matches("trans 0[12]"));
			// Index 4 must be a signed integer such as "+2" or "-10", and the sign is required.
			assertTrue(id, data[4].trim().matches("[+-]\\d+"));
			// Indices 5 and 7 to 16 hold colours: black, white or eight hex digits such as
			// ff00aa33, in any case. Index 6 is not checked.
			for (int i : new int[] {5, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16}) {
				assertTrue(id + "[" + i + "]", data[i].trim().matches("(?i)black|white|[0-9a-f]{8}"));
			}
		}
	}

	/** Keys the preference fragments look up without a null check, or compare to R.string keys. */
	@Test
	public void preferenceScreensHoldTheKeysTheCodeNeeds() throws Exception {
		// Some keys are literal strings and others come from R.string, so a changed string
		// resource value is followed automatically.
		assertKeys(R.xml.preferences_main, "informationCategory", "settingsPremiumVersion", "settingsShare", "settingsAbout",
				"settingsRateWidget", res.getString(R.string.prefs_appearance), res.getString(R.string.prefs_timedate),
				res.getString(R.string.prefs_weatherlocation), res.getString(R.string.prefs_notifications),
				res.getString(R.string.prefs_advanced));
		assertKeys(R.xml.preferences_appearance, "widgetThemeSelection", "weatherIconsTheme", "timeFontSelection",
				res.getString(R.string.prefs_appearance_advanced), "timeColor", "timeStrokeColor", "dateColor", "amPmColor",
				"weekNumberColor", "systemInfoColor", "batteryLevelColor", "nextAlarmColor", "nextEventColor", "locationColor",
				"weatherConditionColor", "temperatureColor", "hiColor", "loColor", "feelsLikeColor", "windSpeedColor",
				"humidityColor", "baroPressureColor", "dewPointColor", "chanceOfRainColor");
		assertKeys(R.xml.preferences_timedate, "nextEventCalendars", "eventPeriod", "nextEventDateFormat");
		assertKeys(R.xml.preferences_weatherlocation, "selectLocation", "refreshPeriod", "weatherServer");
		assertKeys(R.xml.preferences_notifications, "displayWeatherForecastNotification", "playHourSound",
				"hourSoundStartTime", "hourSoundEndTime", "weatherAlertConditions");
		assertKeys(R.xml.preferences_advanced, "advancedSettings", "sendLog", "hourClickAction", "minutesClickAction",
				"weekdayClickAction");
		assertKeys(R.xml.quick_preferences, "displayAmPm", "display24HourTime", "displayDateInfo", "useMyLocation",
				"selectLocation");
	}

	private void assertKeys(int xmlId, String... required) throws Exception {
		Set<String> keys = new HashSet<String>();
		XmlResourceParser parser = res.getXml(xmlId);
		// Starts from the current event type instead of calling next first, then visits every
		// start tag until END_DOCUMENT.
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.START_TAG) {
				// android:key may be a @string reference. In that case getAttributeResourceValue
				// returns its id; it returns the default 0 for a literal or missing key, and then
				// the raw attribute value is used.
				int keyRes = parser.getAttributeResourceValue(ANDROID_NS, "key", 0);
				keys.add(keyRes != 0 ? res.getString(keyRes) : parser.getAttributeValue(ANDROID_NS, "key"));
			}
		}
		for (String key : required) {
			// The failure message names the XML resource and the key it lacks.
			assertTrue(res.getResourceEntryName(xmlId) + " lacks " + key, keys.contains(key));
		}
	}

	/** Each screen inflates, and the items the fragments cast hold those types. */
	@Test
	@SuppressWarnings("deprecation")
	public void preferenceScreensInflateWithTheCastTypes() {
		assertType(R.xml.preferences_main, "informationCategory", PreferenceCategory.class);
		assertType(R.xml.preferences_appearance, "useDefaultTextColors", CheckBoxPreference.class);
		assertType(R.xml.preferences_appearance_advanced, "battery_level_low", SeekBarPreference.class);
		assertType(R.xml.preferences_timedate, "clockSettingsCategory", PreferenceScreen.class);
		assertType(R.xml.preferences_timedate, "nextEventDateFormat", ListPreference.class);
		assertType(R.xml.preferences_timedate, "eventPeriod", SeekBarPreference.class);
		assertType(R.xml.preferences_timedate, "excludeWholeDayEvents", CheckBoxPreference.class);
		for (String key : new String[] {"weatherServer", "windSpeedUnit", "temperatureUnit", "pressureUnit", "visibilityUnit", "refreshPeriod"}) {
			assertType(R.xml.preferences_weatherlocation, key, ListPreference.class);
		}
		assertType(R.xml.preferences_weatherlocation, "useMyLocation", CheckBoxPreference.class);
		assertType(R.xml.preferences_weatherlocation, "useGpsLocation", CheckBoxPreference.class);
		assertType(R.xml.preferences_weatherlocation, "locationMinRefreshTime", SeekBarPreference.class);
		assertType(R.xml.preferences_notifications, "displayWeatherForecastNotification", CheckBoxPreference.class);
		assertType(R.xml.preferences_notifications, "playHourSound", CheckBoxPreference.class);
		assertType(R.xml.preferences_notifications, "hourSoundStartTime", TimePreference.class);
		assertType(R.xml.preferences_notifications, "hourSoundEndTime", TimePreference.class);
		assertType(R.xml.preferences_advanced, "advancedSettings", PreferenceScreen.class);
		assertType(R.xml.preferences_advanced, "weatherLanguage", ListPreference.class);
		assertType(R.xml.preferences_advanced, "logActivity", CheckBoxPreference.class);
		assertType(R.xml.quick_preferences, "displayAmPm", CheckBoxPreference.class);
		assertType(R.xml.quick_preferences, "visibilityUnit", ListPreference.class);
	}

	@SuppressWarnings("deprecation")
	private void assertType(int xmlId, String key, Class<?> type) {
		// Each call gets a fresh host, since addPreferencesFromResource adds to the screen already
		// attached, and screens from earlier calls would otherwise answer findPreference.
		PreferenceActivity host = Robolectric.buildActivity(ScreenHost.class).create().get();
		host.addPreferencesFromResource(xmlId);
		// A key on the root screen is matched against the screen itself, and any other key goes
		// through findPreference. If that returns null, isInstance(null) is false and the
		// assertion fails.
		Preference preference = key.equals(host.getPreferenceScreen().getKey()) ? host.getPreferenceScreen() : host.findPreference(key);
		assertTrue(res.getResourceEntryName(xmlId) + ": " + key, type.isInstance(preference));
	}

	/** A bare preference host for inflating the screens. */
	public static class ScreenHost extends PreferenceActivity {
	}
}
