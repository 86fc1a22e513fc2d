/*
 * Lets the user build a custom widget theme against a live preview and, on OK, writes it into the
 * shared theme state. onCreate restores the fields from the '^'-separated option string on
 * AppState.theme, or from the theme and preferences when that string does not split into 14 parts.
 * buildPreviewLayout then inflates the preview and wires the listeners, and refreshPreview draws
 * every part. Colour pickers, check boxes, the alignment radio buttons and selection activities
 * started for a result each change one field and redraw only the parts it affects. The OK handler
 * packs the fields back into the option string, copies colours and flags to the theme and
 * preferences, saves a PNG of the panel and the theme data, and finishes.
 */
package com.minolor.forecastweather.skinning.customize;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.minolor.ads.AdBanner;
import com.minolor.ads.AdFactory;
import com.minolor.colorpicker.ColorPickerDialog;
import com.minolor.forecastweather.AppState;
import com.minolor.forecastweather.R;
import com.minolor.forecastweather.WidgetUtils;
import com.minolor.forecastweather.helpers.AppSettings;
import com.minolor.forecastweather.helpers.AssetLoader;
import com.minolor.forecastweather.skinning.appicons.AppIconsThemeSelectionActivity;
import com.minolor.forecastweather.skinning.batteryicons.BatteryIconsThemeSelectionActivity;
import com.minolor.forecastweather.skinning.fonts.FontSelectionActivity;
import com.minolor.forecastweather.skinning.themes.ThemeData;
import com.minolor.forecastweather.skinning.themes.ThemeUtils;
import com.minolor.forecastweather.skinning.weathericons.WeatherIconsThemeSelectionActivity;
import com.minolor.weather.WeatherCondition;
import com.minolor.weather.util.FileUtils;
import com.minolor.weatherinterface.AnalyticsTracker;
import com.minolor.weatherinterface.WeatherIcons;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Calendar;

/**
 * Acts as the single click and checked-change listener for every control, so onClick and
 * onCheckedChanged dispatch on the view id.
 */
public class CustomThemeActivity extends Activity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	private AdBanner adBanner = null;
	AnalyticsTracker analytics = null;
	/**
	 * The inflated widget preview. It is replaced whenever the alignment changes, so every lookup
	 * inside it must come after buildPreviewLayout.
	 */
	View previewView = null;
	TextView transparencyText = null;
	TextView fontPreview = null;
	TextView fontPreviewMinutes = null;
	SeekBar transparencySeek = null;
	ImageView panelBackground = null;
	ImageButton backgroundColorButton = null;
	ImageView iconPreview = null;
	ImageView currentWeatherIcon = null;
	ImageView timeImage = null;
	ImageButton timeColorButton = null;
	ImageButton textColorButton = null;
	ImageButton borderColorButton = null;
	CheckBox timeShadowCheck = null;
	CheckBox timeBorderCheck = null;
	CheckBox textShadowCheck = null;
	/**
	 * Asset file name of the time font, or "custom1" for the two-font layout with regular hours
	 * and thin minutes. When it is empty, updateFontPreview leaves the preview typeface unchanged.
	 */
	String fontName = "";
	/**
	 * Range 0 to 255, where higher means more transparent: the panel alpha is 255 minus this
	 * value, so the default 225 gives alpha 30.
	 */
	int transparency = 225;
	int backgroundColor = Color.BLACK;
	int timeColor = Color.WHITE;
	int textColor = Color.WHITE;
	/**
	 * Base time size; drawTime adds 4 and multiplies by the screen density.
	 */
	int timeSize = 65;
	/**
	 * One-based weather icon theme; the icon lookups get this value minus one. Values of 20 and
	 * above are loaded as bitmaps, lower ones as drawable resources.
	 */
	int weatherIconsTheme = 1;
	/**
	 * Value 1 picks the second battery icon set and any other value the first; only 0 keeps the
	 * battery background image visible.
	 */
	int batteryIconsTheme = 0;
	/**
	 * Added as an offset to each base info-icon id; any non-zero value hides the app icon
	 * background.
	 */
	int appIconsTheme = 0;
	/**
	 * Saved in the option string and in the theme; drawTime uses its own local width instead.
	 */
	int strokeWidth = 0;
	int borderColor = 0;

	/**
	 * Chooses between layout trans_4x2 and trans_4x2_2 and the text alignment of the time; saved
	 * as "0" for left and "1" for right.
	 */
	boolean alignLeft = true;

	/**
	 * The four request codes tell onActivityResult which selection activity returned.
	 */
	final int fontRequestCode = 1;
	final int weatherIconsRequestCode = 2;
	final int appIconsRequestCode = 3;
	final int batteryIconsRequestCode = 4;
	final boolean previewOnly = false;

	SeekBar.OnSeekBarChangeListener transparencyListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Clamping keeps 255 - transparency in updatePanelBackground within the 0 to 255 alpha
			// range.
			if (progress > 255)
				progress = 255;
			// Stores the value first, because updatePanelBackground reads the field rather than
			// the argument.
			transparency = progress;
			updatePanelBackground();
			updateTransparencyLabel(progress);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

		}
	};

	int colorPickerTheme = 0;
	private int reserved1;
	private int reserved2;
	Bitmap previewBitmap = null;
	Canvas previewCanvas = null;

	/**
	 * Picks the base id of the low or normal icon for the set, where a level at or below the
	 * threshold counts as low, then adds one step for each full 10% above the first. For example,
	 * level 70, threshold 20 and theme 0 give ic_battery_0_010 + (70/10 - 1) = base + 6. The
	 * result is only right when each set's ids follow its base in level order.
	 */
	private int batteryIconResource(int batteryLevel, int lowLevelThreshold,
			int batteryIconsTheme) {
		int levelResource = 0;
		switch (batteryIconsTheme) {
		case 1:
			levelResource = batteryLevel <= lowLevelThreshold ? R.drawable.ic_battery_low_1_010
					: R.drawable.ic_battery_1_010;
			break;
		default:
			levelResource = batteryLevel <= lowLevelThreshold ? R.drawable.ic_battery_low_0_010
					: R.drawable.ic_battery_0_010;
			break;
		}

		// Levels under 10 use the base itself. Level 10 also gives offset 0, and level 100 gives
		// 100/10 - 1 = 9.
		int resource = (batteryLevel < 10 ? 0 : (batteryLevel / 10) - 1)
				+ levelResource;
		if (resource < 0)
			resource = 0;
		return resource;
	}

	/**
	 * Redraws every part of the preview from the fields. It must run after buildPreviewLayout,
	 * because each step uses views looked up there.
	 */
	private void refreshPreview() {

		updateFontPreview();
		// setProgress fires transparencyListener only when the value changes. The explicit label
		// and background calls cover the case where it stays the same.
		transparencySeek.setProgress(transparency);
		updateTransparencyLabel(transparencySeek.getProgress());
		updateWeatherIcons();
		updateBatteryIcons();
		updateInfoIcons();
		updatePanelBackground();
		drawTime();
		updateWidgetText();

	}

	/**
	 * Integer division truncates: 225 gives 22500 / 255 = 88%, and 255 gives 100%.
	 */
	final void updateTransparencyLabel(int value) {
		int percent = (value * 100) / 255;
		transparencyText.setText(percent + "%");
	}

	/**
	 * Returns the shadow colour for text of the given colour. An RGB sum above 250 gets dark grey:
	 * white sums to 765 and gets (50, 50, 50), while black sums to 0 and gets white.
	 */
	private int contrastingColor(int color) {
		if ((Color.red(color) + Color.green(color) + Color.blue(color)) > 250)
			return Color.argb(255, 50, 50, 50);
		else
			return Color.argb(255, 255, 255, 255);
	}

	/**
	 * Shows the chosen font on the sample "12:00". The "custom1" match ignores case here. A
	 * missing asset throws, and the exception is printed, leaving the previous typeface.
	 */
	private void updateFontPreview() {
		try {
			// The minutes view is hidden first, so it stays hidden unless the custom1 branch shows
			// it again.
			fontPreviewMinutes.setVisibility(View.GONE);
			if (!fontName.equals("")) {
				if (fontName.toLowerCase().equals("custom1")) {
					fontPreview.setTypeface(Typeface.createFromAsset(
							getAssets(), "roboto-regular.ttf"));
					fontPreviewMinutes.setVisibility(View.VISIBLE);
					fontPreviewMinutes.setTypeface(Typeface.createFromAsset(
							getAssets(), "roboto-thin.ttf"));
					fontPreview.setText("12");
					fontPreviewMinutes.setText(":00");
				} else {
					fontPreview.setTypeface(Typeface.createFromAsset(
							getAssets(), fontName));
					fontPreviewMinutes.setVisibility(View.GONE);
					fontPreview.setText("12:00");
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();

		}
	}

	/**
	 * Shows the clear-sky icon of the chosen theme in both the preview widget and the selector.
	 * The source depends on whether the theme number reaches 20.
	 */
	private void updateWeatherIcons() {
		boolean fromIconPack = false;

		fromIconPack = weatherIconsTheme >= 20;

		if (!fromIconPack) {
			int id = WeatherIcons.getWeatherIconResId(
					weatherIconsTheme - 1,
					WeatherCondition.CLOUDS_CLEAR, false);
			currentWeatherIcon.setImageResource(id);
			iconPreview.setImageResource(id);
		} else {
			currentWeatherIcon.setImageBitmap(WeatherIcons
					.getWeatherIconBitmap(weatherIconsTheme - 1,
							WeatherCondition.CLOUDS_CLEAR, false));
			iconPreview.setImageBitmap(WeatherIcons.getWeatherIconBitmap(
					weatherIconsTheme - 1, WeatherCondition.CLOUDS_CLEAR, false));
		}

	}

	/**
	 * Shows the sample levels in the preview and in the selector. Level 70 with threshold 20 draws
	 * a normal icon, while level 20 with threshold 30 draws a low one, so both kinds appear side
	 * by side.
	 */
	private void updateBatteryIcons() {
		ImageView imgBattery = null;

		imgBattery = (ImageView) previewView.findViewById(R.id.imgBatteryLevel);
		imgBattery.setImageResource(batteryIconResource(70, 20,
				batteryIconsTheme));
		imgBattery = (ImageView) findViewById(R.id.pimgBattery1);
		imgBattery.setImageResource(batteryIconResource(70, 20,
				batteryIconsTheme));
		imgBattery = (ImageView) findViewById(R.id.pimgBattery2);
		imgBattery.setImageResource(batteryIconResource(20, 30,
				batteryIconsTheme));
		if (batteryIconsTheme != 0)
			((ImageView) findViewById(R.id.batteryIconBackground))
					.setVisibility(View.GONE);
		else
			((ImageView) findViewById(R.id.batteryIconBackground))
					.setVisibility(View.VISIBLE);
	}

	// icon resource ids are the first icon of each set; the theme index is added as an offset
	private void updateInfoIcons() {
		ImageView imageView = null;

		imageView = (ImageView) previewView.findViewById(R.id.imgNextAlarm);
		imageView.setImageResource(2130837625 + appIconsTheme);
		imageView = (ImageView) previewView
				.findViewById(R.id.imgInternalMemory);
		imageView
				.setImageResource(2130837711 + appIconsTheme);
		imageView = (ImageView) previewView.findViewById(R.id.imgSDCard);
		imageView.setImageResource(2130837803 + appIconsTheme);
		imageView = (ImageView) previewView.findViewById(R.id.imgRam);
		imageView.setImageResource(2130837779 + appIconsTheme);
		imageView = (ImageView) previewView.findViewById(R.id.imgBatteryTemp);
		imageView
				.setImageResource(2130837813 + appIconsTheme);

		imageView = (ImageView) findViewById(R.id.pimgIntMem);
		imageView
				.setImageResource(2130837711 + appIconsTheme);
		imageView = (ImageView) findViewById(R.id.pimgFeelsLike);
		imageView.setImageResource(2130837694
				+ appIconsTheme);
		imageView = (ImageView) findViewById(R.id.pimgNextAlarm);
		imageView.setImageResource(2130837625 + appIconsTheme);
		imageView = (ImageView) findViewById(R.id.pimgHumidity);
		imageView.setImageResource(2130837702
				+ appIconsTheme);

		// Only theme 0 keeps the app icon background visible, mirroring the battery icons.
		if (appIconsTheme != 0)
			((ImageView) findViewById(R.id.appIconBackground))
					.setVisibility(View.GONE);
		else
			((ImageView) findViewById(R.id.appIconBackground))
					.setVisibility(View.VISIBLE);

	}

	/**
	 * Inverts transparency into alpha and keeps only the RGB of backgroundColor; for example,
	 * black with transparency 225 becomes argb(30, 0, 0, 0). The colour button shows the opaque
	 * colour.
	 */
	final void updatePanelBackground() {
		int displayColor = Color.argb(255 - transparency,
				Color.red(backgroundColor), Color.green(backgroundColor),
				Color.blue(backgroundColor));
		panelBackground.setBackgroundColor(displayColor);
		backgroundColorButton.setBackgroundColor(backgroundColor);
	}

	/**
	 * Each text field exists twice in the preview, as a plain view and a shadowed view. The
	 * text-shadow box picks one set to fill and show, and the other set is hidden. The
	 * activity-level findViewById reaches the hidden set because the preview is attached to the
	 * content view by then.
	 */
	final void updateWidgetText() {
		if (previewView != null) {
			TextView txtLocation, txtWeatherCondition, txtDegrees, txtHi, txtLo, txtBatteryLevel, txtNextEventTime, txtNextEvent, txtNextAlarm, txtDate, txtWeekNumber, txtInternalMemory, txtSDCard, txtRam, txtBatteryTemp;
			if (textShadowCheck.isChecked()) {
				txtLocation = (TextView) previewView
						.findViewById(R.id.txtLocationShadow);
				txtWeatherCondition = (TextView) previewView
						.findViewById(R.id.txtWeatherConditionShadow);
				txtDegrees = (TextView) previewView
						.findViewById(R.id.txtDegreesShadow);
				txtHi = (TextView) previewView.findViewById(R.id.txtHiShadow);
				txtLo = (TextView) previewView.findViewById(R.id.txtLoShadow);
				txtBatteryLevel = (TextView) previewView
						.findViewById(R.id.txtBatteryLevelShadow);
				txtNextEventTime = (TextView) previewView
						.findViewById(R.id.txtNextEventTimeShadow);
				txtNextEvent = (TextView) previewView
						.findViewById(R.id.txtNextEventShadow);
				txtNextAlarm = (TextView) previewView
						.findViewById(R.id.txtNextAlarmShadow);
				txtDate = (TextView) previewView.findViewById(R.id.txtDateShadow);
				txtWeekNumber = (TextView) previewView
						.findViewById(R.id.txtWeekNumberShadow);
				txtInternalMemory = (TextView) previewView
						.findViewById(R.id.txtInternalMemoryShadow);
				txtSDCard = (TextView) previewView
						.findViewById(R.id.txtSDCardShadow);
				txtRam = (TextView) previewView.findViewById(R.id.txtRamShadow);
				txtBatteryTemp = (TextView) previewView
						.findViewById(R.id.txtBatteryTempShadow);

				((TextView) findViewById(R.id.txtLocation))
						.setVisibility(View.GONE);
				((TextView) findViewById(R.id.txtWeatherCondition))
						.setVisibility(View.GONE);
				((TextView) findViewById(R.id.txtDegrees))
						.setVisibility(View.GONE);
				((TextView) findViewById(R.id.txtHi))
						.setVisibility(View.GONE);
				((TextView) findViewById(R.id.txtLo))
						.setVisibility(View.GONE);
				((TextView) findViewById(R.id.txtBatteryLevel))
						.setVisibility(View.GONE);
				((TextView) findViewById(R.id.txtNextEventTime))
						.setVisibility(View.GONE);
				((TextView) findViewById(R.id.txtNextEvent))
						.setVisibility(View.GONE);
				((TextView) findViewById(R.id.txtNextAlarm))
						.setVisibility(View.GONE);
				((TextView) findViewById(R.id.txtDate))
						.setVisibility(View.GONE);
				((TextView) findViewById(R.id.txtWeekNumber))
						.setVisibility(View.GONE);
				((TextView) findViewById(R.id.txtInternalMemory))
						.setVisibility(View.GONE);
				((TextView) findViewById(R.id.txtSDCard))
						.setVisibility(View.GONE);
				((TextView) findViewById(R.id.txtRam)).setVisibility(View.GONE);
				((TextView) findViewById(R.id.txtBatteryTemp))
						.setVisibility(View.GONE);
			} else {
				txtLocation = (TextView) previewView
						.findViewById(R.id.txtLocation);
				txtWeatherCondition = (TextView) previewView
						.findViewById(R.id.txtWeatherCondition);
				txtDegrees = (TextView) previewView
						.findViewById(R.id.txtDegrees);
				txtHi = (TextView) previewView.findViewById(R.id.txtHi);
				txtLo = (TextView) previewView.findViewById(R.id.txtLo);
				txtBatteryLevel = (TextView) previewView
						.findViewById(R.id.txtBatteryLevel);
				txtNextEventTime = (TextView) previewView
						.findViewById(R.id.txtNextEventTime);
				txtNextEvent = (TextView) previewView
						.findViewById(R.id.txtNextEvent);
				txtNextAlarm = (TextView) previewView
						.findViewById(R.id.txtNextAlarm);
				txtDate = (TextView) previewView.findViewById(R.id.txtDate);
				txtWeekNumber = (TextView) previewView
						.findViewById(R.id.txtWeekNumber);
				txtInternalMemory = (TextView) previewView
						.findViewById(R.id.txtInternalMemory);
				txtSDCard = (TextView) previewView.findViewById(R.id.txtSDCard);
				txtRam = (TextView) previewView.findViewById(R.id.txtRam);
				txtBatteryTemp = (TextView) previewView
						.findViewById(R.id.txtBatteryTemp);

				((TextView) findViewById(R.id.txtLocationShadow))
						.setVisibility(View.GONE);
				((TextView) findViewById(R.id.txtWeatherConditionShadow))
						.setVisibility(View.GONE);
				((TextView) findViewById(R.id.txtDegreesShadow))
						.setVisibility(View.GONE);
				((TextView) findViewById(R.id.txtHiShadow))
						.setVisibility(View.GONE);
				((TextView) findViewById(R.id.txtLoShadow))
						.setVisibility(View.GONE);
				((TextView) findViewById(R.id.txtBatteryLevelShadow))
						.setVisibility(View.GONE);
				((TextView) findViewById(R.id.txtNextEventTimeShadow))
						.setVisibility(View.GONE);
				((TextView) findViewById(R.id.txtNextEventShadow))
						.setVisibility(View.GONE);
				((TextView) findViewById(R.id.txtNextAlarmShadow))
						.setVisibility(View.GONE);
				((TextView) findViewById(R.id.txtDateShadow))
						.setVisibility(View.GONE);
				((TextView) findViewById(R.id.txtWeekNumberShadow))
						.setVisibility(View.GONE);
				((TextView) findViewById(R.id.txtInternalMemoryShadow))
						.setVisibility(View.GONE);
				((TextView) findViewById(R.id.txtSDCardShadow))
						.setVisibility(View.GONE);
				((TextView) findViewById(R.id.txtRamShadow))
						.setVisibility(View.GONE);
				((TextView) findViewById(R.id.txtBatteryTempShadow))
						.setVisibility(View.GONE);
			}

			// Shows the chosen set, which may have been hidden when the box was last in the other
			// state.
			txtLocation.setVisibility(View.VISIBLE);
			txtWeatherCondition.setVisibility(View.VISIBLE);
			txtDegrees.setVisibility(View.VISIBLE);
			txtHi.setVisibility(View.VISIBLE);
			txtLo.setVisibility(View.VISIBLE);
			txtBatteryLevel.setVisibility(View.VISIBLE);
			txtNextEventTime.setVisibility(View.VISIBLE);
			txtNextEvent.setVisibility(View.VISIBLE);
			txtNextAlarm.setVisibility(View.VISIBLE);
			txtDate.setVisibility(View.VISIBLE);
			txtInternalMemory.setVisibility(View.VISIBLE);
			txtSDCard.setVisibility(View.VISIBLE);
			txtRam.setVisibility(View.VISIBLE);
			txtBatteryTemp.setVisibility(View.VISIBLE);

			txtLocation.setText("Paris, France");
			txtWeatherCondition.setText("Sunny");
			txtDegrees.setText("20");
			txtHi.setText("25");
			txtLo.setText("15");
			txtBatteryLevel.setText("99%");
			txtNextEventTime.setText("14.20");
			txtNextEvent.setText("Sample event");
			txtNextAlarm.setText("Mon 07.40");
			// Uses the date format stored in the preferences, falling back to "EEEE, MMMM dd",
			// applied to the current time.
			txtDate.setText(DateFormat.format(AppState.AppPreferences.getString("widget_date_format","EEEE, MMMM dd"),
					Calendar.getInstance()));
			// The week number stays hidden in both shadow modes.
			txtWeekNumber.setVisibility(View.GONE);
			txtInternalMemory.setText("1GB");
			txtSDCard.setText("1GB");
			txtRam.setText("1GB");
			txtBatteryTemp.setText("30");
			txtLocation.setTextColor(textColor);
			txtWeatherCondition.setTextColor(textColor);
			txtDegrees.setTextColor(textColor);
			txtHi.setTextColor(textColor);
			txtLo.setTextColor(textColor);
			txtBatteryLevel.setTextColor(textColor);
			txtNextEventTime.setTextColor(textColor);
			txtNextEvent.setTextColor(textColor);
			txtNextAlarm.setTextColor(textColor);
			txtDate.setTextColor(textColor);
			txtInternalMemory.setTextColor(textColor);
			txtSDCard.setTextColor(textColor);
			txtRam.setTextColor(textColor);
			txtBatteryTemp.setTextColor(textColor);
		}
	}

	/**
	 * Renders the current time into a new bitmap through AssetLoader with the chosen font, colour,
	 * shadow, border and alignment. It is called again on every clock tick and on any time-related
	 * change.
	 */
	final void drawTime() {

		ImageView imageView = (ImageView) previewView.findViewById(R.id.imgTime);
		Bitmap bitmap = null;
		// Unscaled height of the time bitmap; it is multiplied by the density below.
		int fontSize = ThemeUtils.getPreviewTextSize(42);
		// textSize is the text size passed to drawText. For example, at density 2.0 with
		// timeSize 65, textSize = (65+4)*2 = 138 and bitmapWidth = 250*2 = 500.
		int textSize, bitmapWidth = 0;
		float ratio = getResources().getDisplayMetrics().density;
		textSize = (int) ((timeSize + 4) * ratio);
		bitmapWidth = (int) (250 * ratio);
		int y = (int) (fontSize * ratio);
		// The baseline is placed at half the bitmap height plus half the text size. For example,
		// with a scaled font height of 100 and textSize = 138, y = 50 + 69 = 119.
		y = (y / 2) + (textSize / 2);

		// bitmap is still null here, so a new one is always created
		try {
			bitmap.eraseColor(Color.TRANSPARENT);
		} catch (Exception ex) {
			// The bitmap height is the scaled preview text size, which is smaller than the text
			// size textSize. Tall glyphs may therefore be cut off at the baseline position.
			bitmap = Bitmap.createBitmap(bitmapWidth, (int) (fontSize * ratio),
					Bitmap.Config.ARGB_8888);
		}

		int color = timeColor;
		boolean stroke = timeBorderCheck.isChecked();
		// This local value shadows the field: the border is drawn 4 wide when checked, whatever
		// the stored strokeWidth is.
		int strokeWidth = stroke ? 4 : 0;
		int strokeColor = borderColor;
		boolean shadow = timeShadowCheck.isChecked();

		// The anchor is the left edge for Paint.Align.LEFT or the right edge for
		// Paint.Align.RIGHT, so one coordinate serves both alignments.
		int x = 0;
		if (alignLeft) {
			x = 0;
		} else {
			x = bitmapWidth;
		}

		String hour,minute = "";
		// Hour of day is in 24-hour form with no padding, so 9:05 is drawn as "9:05". Only the
		// minute gets a leading zero, turning 7 into "07".
		hour = "" + Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		minute = "" + Calendar.getInstance().get(Calendar.MINUTE);
		if (minute.length() == 1)
			minute = "0" + minute;
		// Unlike updateFontPreview, this match is case-sensitive against the lower-cased name.
		if (fontName.toLowerCase().equals("custom1")) {

			// For right alignment, the hour part ends where the minutes begin: at the right edge
			// minus the measured minute width in the thin font they are drawn in.
			AssetLoader.drawText(imageView, this, bitmap, hour + ":",
					alignLeft ? x : x - AssetLoader.measureText(CustomThemeActivity.this,
							"roboto-thin.ttf", textSize, minute), y,
					"roboto-regular.ttf", textSize, color,
					alignLeft ? Paint.Align.LEFT : Paint.Align.RIGHT, shadow,
					contrastingColor(color), stroke, strokeWidth,
					strokeColor);

			// For left alignment, the minutes start after the measured width of the hour part.
			AssetLoader.drawText(imageView, this, bitmap, minute,
					alignLeft ? x + AssetLoader.measureText(CustomThemeActivity.this,
							"roboto-regular.ttf", textSize, hour + ":") : x, y,
					"roboto-thin.ttf", textSize, color,
					alignLeft ? Paint.Align.LEFT : Paint.Align.RIGHT, shadow,
					contrastingColor(color), stroke, strokeWidth,
					strokeColor);
		} else {

			// The whole time is drawn in one call, with fontName passed as the asset to load.
			AssetLoader.drawText(imageView, this, bitmap, hour + ":" + minute, x,
					y, fontName, textSize, color,
					alignLeft ? Paint.Align.LEFT : Paint.Align.RIGHT,
					shadow, contrastingColor(color), stroke, strokeWidth,
					strokeColor);

		}
	}

	/**
	 * Inflates the preview layout for the current alignment, swaps it into previewLayout, looks up
	 * the controls and attaches listeners. It must run before refreshPreview or any update method,
	 * and it runs again on every alignment change.
	 */
	private void buildPreviewLayout() {
		LinearLayout previewLayout = (LinearLayout) findViewById(R.id.previewLayout);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The preview is inflated unattached so that its layout parameters can be replaced before
		// addView.
		previewView = inflater.inflate(
				alignLeft ? R.layout.trans_4x2 : R.layout.trans_4x2_2,
				previewLayout, false);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 0, 0, 0);
		previewView.setLayoutParams(params);
		// Removing the old preview leaves only the new one for findViewById to match.
		previewLayout.removeAllViews();
		previewLayout.addView(previewView);
		transparencyText = (TextView) findViewById(R.id.txtTransparency);
		transparencySeek = (SeekBar) findViewById(R.id.seekTransparency);
		// Shows the seek bar's current progress until refreshPreview sets it from the transparency
		// field.
		updateTransparencyLabel(transparencySeek.getProgress());
		fontPreview = (TextView) findViewById(R.id.txtFontPreview);
		fontPreviewMinutes = (TextView) findViewById(R.id.txtFontPreviewMinutes);
		backgroundColorButton = (ImageButton) findViewById(R.id.btnBackgroundColor);
		iconPreview = (ImageView) findViewById(R.id.imgIconPreview);
		timeImage = (ImageView) findViewById(R.id.imgTime);
		currentWeatherIcon = (ImageView) findViewById(R.id.imgCurrentWeather);
		timeColorButton = (ImageButton) findViewById(R.id.btnTimeColor);
		textColorButton = (ImageButton) findViewById(R.id.btnTextColor);
		borderColorButton = (ImageButton) findViewById(R.id.btnBorderColor);

		panelBackground = (ImageView) previewView
				.findViewById(R.id.imgPanelBackground);
		if (panelBackground != null)
			panelBackground.setImageResource(R.drawable.trans);
		timeColorButton.setBackgroundColor(timeColor);
		textColorButton.setBackgroundColor(textColor);
		borderColorButton.setBackgroundColor(borderColor);

		// The right radio button is checked before its listener is attached in onCreate, so this
		// does not recurse. After a switch to right alignment it is already checked and nothing
		// changes.
		if (!alignLeft) {
			((RadioButton) findViewById(R.id.radioRight)).setChecked(true);
		}

		timeImage.setOnClickListener(this);
		currentWeatherIcon.setOnClickListener(this);
		transparencySeek.setOnSeekBarChangeListener(transparencyListener);
		fontPreview.setOnClickListener(this);
		fontPreviewMinutes.setOnClickListener(this);
		backgroundColorButton.setOnClickListener(this);
		iconPreview.setOnClickListener(this);
		timeColorButton.setOnClickListener(this);
		textColorButton.setOnClickListener(this);
		borderColorButton.setOnClickListener(this);
		((TextView) findViewById(R.id.lblBackgroundColor)).setOnClickListener(this);
		((LinearLayout) findViewById(R.id.backColorLayout)).setOnClickListener(this);
		((TextView) findViewById(R.id.lblTimeColor)).setOnClickListener(this);
		((LinearLayout) findViewById(R.id.timeColorLayout)).setOnClickListener(this);
		((TextView) findViewById(R.id.lblTextColor)).setOnClickListener(this);
		((LinearLayout) findViewById(R.id.textColorLayout)).setOnClickListener(this);
		((TextView) findViewById(R.id.lblBorderColor)).setOnClickListener(this);
		((LinearLayout) findViewById(R.id.borderColorLayout)).setOnClickListener(this);
		((TextView) findViewById(R.id.lblTimeFont)).setOnClickListener(this);
		((LinearLayout) findViewById(R.id.timeFontLayout)).setOnClickListener(this);
		((TextView) findViewById(R.id.lblWeatherIcons)).setOnClickListener(this);
		((LinearLayout) findViewById(R.id.weatherIconsLayout)).setOnClickListener(this);
		((RadioButton) findViewById(R.id.radioLeft)).setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.radioRight)).setOnCheckedChangeListener(this);
		((ImageView) findViewById(R.id.imgRadioLeft)).setOnClickListener(this);
		((ImageView) findViewById(R.id.imgRadioRight)).setOnClickListener(this);
		((TextView) findViewById(R.id.txtIcons)).setOnClickListener(this);
		((LinearLayout) findViewById(R.id.iconClickLayout)).setOnClickListener(this);
		((LinearLayout) findViewById(R.id.appIconsLayout)).setOnClickListener(this);
		((TextView) findViewById(R.id.txtBatteryIcons)).setOnClickListener(this);
		((LinearLayout) findViewById(R.id.batteryIconClickLayout)).setOnClickListener(this);
		((LinearLayout) findViewById(R.id.batteryIconsLayout)).setOnClickListener(this);
		((TextView) findViewById(R.id.txtTimeShadow)).setOnClickListener(this);
		// The check boxes may already have been set in onCreate; that happened before this
		// listener existed, so it caused no redraw.
		timeShadowCheck = (CheckBox) findViewById(R.id.checkTimeShadow);
		timeShadowCheck.setOnCheckedChangeListener(this);
		((LinearLayout) findViewById(R.id.timeShadowLayout)).setOnClickListener(this);
		((TextView) findViewById(R.id.txtTimeBorder)).setOnClickListener(this);
		timeBorderCheck = (CheckBox) findViewById(R.id.checkTimeBorder);
		timeBorderCheck.setOnCheckedChangeListener(this);
		((LinearLayout) findViewById(R.id.timeBorderLayout)).setOnClickListener(this);
		((TextView) findViewById(R.id.txtTextShadow)).setOnClickListener(this);
		textShadowCheck = (CheckBox) findViewById(R.id.checkTextShadow);
		textShadowCheck.setOnCheckedChangeListener(this);
		((LinearLayout) findViewById(R.id.textShadowLayout)).setOnClickListener(this);
		((Button) findViewById(R.id.btnOk)).setOnClickListener(this);
		((Button) findViewById(R.id.btnCancel)).setOnClickListener(this);
	}

	/**
	 * Applies a choice only on RESULT_OK, then redraws just the part it affects; a cancelled
	 * selection leaves the fields unchanged.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == fontRequestCode) {
			if (resultCode == Activity.RESULT_OK) {
				// The returned name is stored as-is. A null extra makes drawTime throw before
				// updateFontPreview runs.
				fontName = data.getStringExtra("font");
				drawTime();
				updateFontPreview();
			}
		} else if (requestCode == weatherIconsRequestCode) {
			if (resultCode == Activity.RESULT_OK) {
				// The weather theme arrives as a string. A value that does not parse keeps the
				// previous theme, but the icons are still redrawn.
				String theme = data.getStringExtra("theme");
				try {
					weatherIconsTheme = Integer.parseInt(theme);
				} catch (NumberFormatException ex) {
					ex.printStackTrace();
				}
				updateWeatherIcons();
			}
		} else if (requestCode == batteryIconsRequestCode) {
			if (resultCode == Activity.RESULT_OK) {
				try {
					// Battery and app icon themes arrive as int extras, with 0 when the extra is
					// absent.
					batteryIconsTheme = data.getIntExtra("theme", 0);
				} catch (NumberFormatException ex) {
					ex.printStackTrace();
				}
				updateBatteryIcons();
			}
		} else if (requestCode == appIconsRequestCode
				&& resultCode == Activity.RESULT_OK) {
			try {
				appIconsTheme = data.getIntExtra("theme", 0);
			} catch (NumberFormatException ex) {
				ex.printStackTrace();
			}
			updateInfoIcons();
		}
	}

	/**
	 * The radio handlers rebuild only when the newly checked button changes the alignment, which
	 * avoids a second rebuild for the button that was unchecked. The three check boxes redraw just
	 * the part they affect.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView.getId() == R.id.radioLeft) {
			if (isChecked) {
				if (!alignLeft) {
					alignLeft = true;
					buildPreviewLayout();
					refreshPreview();
				}
			}
		} else if (buttonView.getId() == R.id.radioRight) {
			if (isChecked) {
				if (alignLeft) {
					alignLeft = false;
					buildPreviewLayout();
					refreshPreview();
				}
			}
		} else if (buttonView.getId() == R.id.checkTimeShadow) {
			drawTime();
		} else if (buttonView.getId() == R.id.checkTimeBorder) {
			drawTime();
		} else if (buttonView.getId() == R.id.checkTextShadow) {
			updateWidgetText();
		}
	}

	/**
	 * The control, its label and its surrounding layout share one case, so tapping any of them has
	 * the same effect.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btnBackgroundColor:
		case R.id.lblBackgroundColor:
		case R.id.backColorLayout:
			// The original colour serves as both the start and the reset colour. Cancel only
			// dismisses, so the field changes only through Ok.
			final int originalBackgroundColor = backgroundColor;
			try {
				final ColorPickerDialog dialog = new ColorPickerDialog(this,
						originalBackgroundColor);
				dialog.refresh();
				dialog.setResetColor(originalBackgroundColor);
				dialog.setColor(originalBackgroundColor);
				dialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ok",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialogInterface, int which) {
								// Refreshes the whole preview so the panel and the colour button
								// both pick up the new colour.
								backgroundColor = dialog.getColor();
								refreshPreview();
							}

						});
				dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialogInterface, int which) {
								dialogInterface.dismiss();
							}

						});
				dialog.show();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			break;
		case R.id.txtFontPreview:
		case R.id.imgTime:
		case R.id.lblTimeFont:
		case R.id.timeFontLayout:

			try {
				Intent intent = new Intent(getBaseContext(),
						FontSelectionActivity.class);
				// Passed as the string "true" to every selection activity, so a choice is returned
				// here instead of being applied at once.
				intent.putExtra("do_not_save_to_prefs", "true");
				startActivityForResult(intent, fontRequestCode);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			break;
		case R.id.imgCurrentWeather:
		case R.id.imgIconPreview:
		case R.id.lblWeatherIcons:
		case R.id.weatherIconsLayout:
			try {
				Intent intent = new Intent(getBaseContext(),
						WeatherIconsThemeSelectionActivity.class);
				intent.putExtra("do_not_save_to_prefs", "true");
				startActivityForResult(intent, weatherIconsRequestCode);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			break;
		// Checking the radio button fires onCheckedChanged, which rebuilds the preview when the
		// alignment changes.
		case R.id.imgRadioLeft:

			((RadioButton) findViewById(R.id.radioLeft)).setChecked(true);

			break;
		case R.id.imgRadioRight:

			((RadioButton) findViewById(R.id.radioRight)).setChecked(true);

			break;
		case R.id.btnTimeColor:
		case R.id.lblTimeColor:
		case R.id.timeColorLayout:
			final int originalTimeColor = timeColor;
			try {
				final ColorPickerDialog dialog = new ColorPickerDialog(this,
						originalTimeColor);
				dialog.refresh();
				dialog.setResetColor(originalTimeColor);
				dialog.setColor(originalTimeColor);
				dialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ok",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialogInterface, int which) {
								timeColor = dialog.getColor();
								refreshPreview();
							}

						});
				dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialogInterface, int which) {
								dialogInterface.dismiss();
							}

						});
				dialog.show();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			break;
		case R.id.btnTextColor:
		case R.id.lblTextColor:
		case R.id.textColorLayout:
			final int originalTextColor = textColor;
			try {
				final ColorPickerDialog dialog = new ColorPickerDialog(this,
						originalTextColor);
				dialog.refresh();
				dialog.setResetColor(originalTextColor);
				dialog.setColor(originalTextColor);
				dialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ok",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialogInterface, int which) {
								textColor = dialog.getColor();
								refreshPreview();
							}

						});
				dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialogInterface, int which) {
								dialogInterface.dismiss();
							}

						});
				dialog.show();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			break;
		case R.id.btnBorderColor:
		case R.id.lblBorderColor:
		case R.id.borderColorLayout:
			final int originalBorderColor = borderColor;
			try {
				final ColorPickerDialog dialog = new ColorPickerDialog(this,
						originalBorderColor);
				dialog.refresh();
				dialog.setResetColor(originalBorderColor);
				dialog.setColor(originalBorderColor);
				dialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ok",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialogInterface, int which) {
								borderColor = dialog.getColor();
								// Only the time image uses the border colour, so only it is
								// redrawn.
								drawTime();
							}

						});
				dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialogInterface, int which) {
								dialogInterface.dismiss();
							}

						});
				dialog.show();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			break;
		case R.id.txtIcons:
		case R.id.iconClickLayout:
		case R.id.appIconsLayout:
			try {
				Intent intent = new Intent(getBaseContext(),
						AppIconsThemeSelectionActivity.class);
				intent.putExtra("do_not_save_to_prefs", "true");
				startActivityForResult(intent, appIconsRequestCode);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			break;
		case R.id.txtBatteryIcons:
		case R.id.batteryIconClickLayout:
		case R.id.batteryIconsLayout:
			try {
				Intent intent = new Intent(getBaseContext(),
						BatteryIconsThemeSelectionActivity.class);
				intent.putExtra("do_not_save_to_prefs", "true");
				startActivityForResult(intent, batteryIconsRequestCode);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			break;
		case R.id.txtTimeShadow:
		case R.id.timeShadowLayout:
			// Toggling the box fires onCheckedChanged, which does the redraw.
			timeShadowCheck.setChecked(timeShadowCheck.isChecked() ? false
					: true);
			break;
		case R.id.txtTimeBorder:
		case R.id.timeBorderLayout:
			timeBorderCheck.setChecked(timeBorderCheck.isChecked() ? false
					: true);
			break;
		case R.id.txtTextShadow:
		case R.id.textShadowLayout:
			textShadowCheck.setChecked(textShadowCheck.isChecked() ? false
					: true);
			break;
		// Commits the custom theme. The option string is built in the same 14-field order that
		// onCreate reads back, for example "-16777216^225^-1^-1^custom1^1^0^0^0^1^0^0^0^0" for
		// black, white text and the custom1 font. A '^' inside fontName would add a field and fail
		// the length check on reload.
		case R.id.btnOk:
			AppState.theme.fontName = fontName;
			// custom theme options, separated by '^'
			String options = "";
			options += backgroundColor;
			options += "^" + transparency;
			options += "^" + timeColor;
			options += "^" + textColor;
			options += "^" + fontName;
			options += "^" + weatherIconsTheme;
			options += "^" + appIconsTheme;
			options += "^" + (alignLeft ? "0" : "1");
			options += "^" + batteryIconsTheme;
			options += "^" + (timeShadowCheck.isChecked() ? "1" : "0");
			options += "^" + (timeBorderCheck.isChecked() ? "1" : "0");
			options += "^" + strokeWidth;
			options += "^" + borderColor;
			options += "^" + (textShadowCheck.isChecked() ? "1" : "0");
			AppState.theme.customOptions = options;

			try {

				// The option string keeps "custom1", but the theme stores it as "font99". A null
				// fontName throws here and also ends up as "font99".
				AppState.theme.fontName = fontName
						.equals( "custom1") ? "font99"
						: fontName;
			} catch (Exception ex) {
				AppState.theme.fontName = "font99";
			}
			AppState.theme.timeColor = timeColor;
			AppState.theme.minuteColor = timeColor;
			AppState.theme.amPmColor = timeColor;
			AppState.theme.batteryLevelColor = textColor;
			AppState.theme.locationColor = textColor;
			AppState.theme.weekNumberColor = textColor;
			AppState.theme.nextAlarmColor = textColor;
			AppState.theme.systemInfoColor = textColor;
			AppState.theme.temperatureColor = textColor;
			AppState.theme.hiLoColor = textColor;
			AppState.theme.dateColor = textColor;
			AppState.theme.nextEventColor = textColor;
			AppState.theme.weatherConditionColor = textColor;
			AppState.theme.windSpeedColor = textColor;
			AppState.theme.baroPressureColor = textColor;
			AppState.theme.dewPointColor = textColor;
			AppState.theme.chanceOfRainColor = textColor;
			AppState.theme.feelsLikeColor = textColor;
			AppState.theme.humidityColor = textColor;
			// Style 1 means left-aligned and style 2 right-aligned.
			AppState.theme.style = alignLeft ? 1 : 2;

			// 999 marks the saved theme as this custom theme.
			AppState.theme.skinId = 999;

			AppState.theme.iconSet = appIconsTheme;

			// Stored as a string; onCreate's fallback path reads it back with getString and parses
			// it.
			AppState.AppPreferences.putString("weatherIconsTheme", ""+weatherIconsTheme);

			AppState.AppPreferences.putBoolean("useDefaultTextColors", true);
			AppState.AppPreferences.putBoolean("draw_time_shadow", timeShadowCheck.isChecked());
			AppState.AppPreferences.putBoolean("draw_time_stroke", timeBorderCheck.isChecked());
			AppState.AppPreferences.putBoolean("draw_widget_text_shadow", textShadowCheck.isChecked());
			AppState.theme.timeStrokeColor = borderColor;
			AppState.theme.timeStrokeWidth = strokeWidth;
			AppState.AppPreferences.putInt("timeStrokeColor", borderColor);

			// The drawing cache captures the panel with its translucent colour, so the saved image
			// matches the preview.
			panelBackground.buildDrawingCache();
			Bitmap panelBitmap = panelBackground.getDrawingCache();
			try {
				File backFile = new File(AppSettings
						.getAppDirectory(), "back.tim");
				// Earlier files are cleared through FileUtils.deleteFile with "tim" before
				// back.tim is written again.
				FileUtils.deleteFile(new File(AppSettings
						.getAppDirectory()), "tim");
				backFile.createNewFile();
				OutputStream outStream = new FileOutputStream(backFile);
				// PNG keeps the alpha channel; the quality argument has no effect on lossless PNG
				// output.
				panelBitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
				outStream.flush();
				outStream.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			// The theme is saved after every AppState.theme field above has been set.
			ThemeUtils.saveThemeData(AppState.theme, "theme_data_031");
			// Finishing leads to onPause, which updates every widget with the saved theme.
			finish();
			break;
		case R.id.btnCancel:
			finish();
			break;

		}

	}

	/**
	 * Order matters here. setContentView comes before any lookup, the check boxes are restored
	 * before buildPreviewLayout attaches their listeners, and refreshPreview runs last, once all
	 * the fields are known.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_widget);
		adBanner = AdFactory.create(this, 
				AppSettings.getAdUnitId(this),
				AppSettings.getAlternateAdUnitId(this),
				AppSettings.getAdType());
		((RelativeLayout)findViewById(R.id.adLayout)).setVisibility(View.GONE);

		analytics = new AnalyticsTracker();
		try {
			// The wallpaper is shown behind the preview; if it cannot be read, the error is
			// printed and the default background stays.
			Drawable wallpaper = WallpaperManager.getInstance(this).getDrawable();
			ImageView backgroundImage = (ImageView) findViewById(R.id.imgBackground);
			backgroundImage.setImageDrawable(wallpaper);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// The shared store and the saved theme, set up again when the process was restarted
		WidgetUtils.initWidgetStaticFields(this);
		// Ensures AppState.theme exists, so the branch below always runs.
		if (AppState.theme == null)
			AppState.theme = new ThemeData();
		if (AppState.theme != null) {
			String[] options = null;
			try {
				// The caret is escaped because split takes a regular expression, in which ^ is an
				// anchor.
				options = AppState.theme.customOptions != null ? AppState.theme.customOptions
						.split("\\^") : null;
			} catch (Exception ex) {
				options = new String[1];
			}

			// Only an exact 14-part string is trusted. If a field fails to parse partway through,
			// the fields before it keep their restored values and the rest keep their defaults.
			if (options != null && options.length == 14) {
				try {
					backgroundColor = Integer.parseInt(options[0]);
					transparency = Integer.parseInt(options[1]);
					timeColor = Integer.parseInt(options[2]);
					textColor = Integer.parseInt(options[3]);
					fontName = options[4];
					weatherIconsTheme = Integer.parseInt(options[5]);
					appIconsTheme = Integer.parseInt(options[6]);
					batteryIconsTheme = Integer.parseInt(options[8]);
					((CheckBox) findViewById(R.id.checkTimeShadow))
							.setChecked(Integer.parseInt(options[9]) == 1);
					((CheckBox) findViewById(R.id.checkTimeBorder))
							.setChecked(Integer.parseInt(options[10]) == 1);
					strokeWidth = Integer.parseInt(options[11]);
					borderColor = Integer.parseInt(options[12]);
					((CheckBox) findViewById(R.id.checkTextShadow))
							.setChecked(Integer.parseInt(options[13]) == 1);
					// Alignment is read last, so a parse failure in any earlier field leaves the
					// alignment on the left.
					alignLeft = Integer.parseInt(options[7]) == 0 ? true : false;
				} catch (NumberFormatException ex) {
					ex.printStackTrace();
				}
			} else {

				// Without a valid option string, the values are derived from the current theme and
				// preferences, with a fixed border of width 4 in white.
				fontName = AppState.theme.fontName;
				timeSize = 65;
				weatherIconsTheme = Integer.parseInt(AppState.AppPreferences
						.getString("weatherIconsTheme", "1"));
				// A theme whose time colour is white gets battery set 0, and any other colour gets
				// set 1.
				batteryIconsTheme = AppState.theme.timeColor == Color.WHITE ? 0 : 1;
				appIconsTheme = AppState.theme.iconSet;
				((CheckBox) findViewById(R.id.checkTimeShadow))
						.setChecked(AppState.AppPreferences
								.getBoolean("draw_time_shadow", false));
				((CheckBox) findViewById(R.id.checkTimeBorder))
						.setChecked(AppState.AppPreferences
								.getBoolean("draw_time_stroke", false));
				strokeWidth = 4;
				borderColor = Color.WHITE;
				((CheckBox) findViewById(R.id.checkTextShadow))
						.setChecked(AppState.AppPreferences
								.getBoolean("draw_widget_text_shadow", false));

			}

		}

		buildPreviewLayout();
		refreshPreview();
	}

	/**
	 * Drops the view and helper references, so nothing tied to this activity is kept through them
	 * after destruction.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		adBanner = null;
		analytics = null;
		previewView = null;
		transparencyText = null;
		fontPreview = null;
		fontPreviewMinutes = null;
		transparencySeek = null;
		panelBackground = null;
		backgroundColorButton = null;
		iconPreview = null;
		currentWeatherIcon = null;
		timeImage = null;
		timeColorButton = null;
		textColorButton = null;
		borderColorButton = null;
		timeShadowCheck = null;
		timeBorderCheck = null;
		textShadowCheck = null;
		fontName = "";
	}

	/**
	 * Unregisters the receiver registered in onResume, printing the error if it was never
	 * registered. It then updates every widget, so a theme saved with OK shows up as the activity
	 * leaves.
	 */
	@Override
	public void onPause() {
		super.onPause();
		try {
			unregisterReceiver(timeTickReceiver);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		System.gc();
		try {
			WidgetUtils.updateAllWidgets(this);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	@Override
	public void onResume() {
		super.onResume();

		// Time ticks arrive once a minute while the activity is resumed and keep the preview clock
		// current.
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_TIME_TICK);
		registerReceiver(timeTickReceiver, filter);

	}

	private BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The action is checked before drawTime runs, so only time ticks cause a redraw.
			if (action != null && action.equals(Intent.ACTION_TIME_TICK)) {
				drawTime();
			}
		}
	};

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

}
