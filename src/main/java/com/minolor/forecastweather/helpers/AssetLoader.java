package com.minolor.forecastweather.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.minolor.forecastweather.util.DisplaySettings;
import com.minolor.weather.WeatherCondition;
import com.minolor.weatherinterface.WeatherIcons;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads the files and asset fonts the widgets draw with: the custom background image, text drawn
 * into a bitmap with an asset font (with optional shadow and stroke), and the weather icon of the
 * selected icon set.
 */
public final class AssetLoader {

	/**
	 * Cache of typefaces by asset name, guarded by the synchronized getTypeface. A font that fails
	 * to load is cached as Typeface.DEFAULT, so it is tried only once.
	 */
	private static final Map<String, Typeface> typefaces = new HashMap<String, Typeface>();

	private AssetLoader() {
	}

	/** Decodes a file of the app directory (the custom theme's "back.tim"); null when it is missing. */
	public static Bitmap loadBitmap(String fileName) {
		File file = new File(AppSettings.getAppDirectory(), fileName);
		if (!file.exists())
			return null;
		try {
			// decodeFile returns null for a file it cannot decode, so callers get null both for a
			// missing file and for an unreadable one.
			return BitmapFactory.decodeFile(file.getAbsolutePath());
		} catch (Exception e) {
			DebugLog.logException(e);
			return null;
		}
	}

	/** The asset font of that name; the default typeface when the assets hold no such font. */
	public static synchronized Typeface getTypeface(Context context, String fontAsset) {
		Typeface typeface = typefaces.get(fontAsset);
		if (typeface == null) {
			try {
				typeface = Typeface.createFromAsset(context.getAssets(), fontAsset);
			} catch (Exception e) {
				typeface = Typeface.DEFAULT;
			}
			// The fallback is cached too, so a missing font is not looked up on every draw.
			typefaces.put(fontAsset, typeface);
		}
		return typeface;
	}

	private static Paint createPaint(Context context, String fontAsset, int sizePx) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
		paint.setTypeface(getTypeface(context, fontAsset));
		paint.setTextSize(sizePx);
		return paint;
	}

	/** Width in pixels of the text drawn with that asset font and size. */
	public static int measureText(Context context, String fontAsset, int sizePx, String text) {
		// Rounded up so a fractional width is never cut off; for example, 120.3 becomes 121.
		return (int) Math.ceil(createPaint(context, fontAsset, sizePx).measureText(text));
	}

	/**
	 * Draws the text into the bitmap at (x, y baseline) and shows the bitmap in an ImageView of
	 * the widget. RemoteViews keeps a bitmap as it is when first set, so each call sets a copy and
	 * the last one, with every part drawn (time, minutes, AM/PM), is shown.
	 */
	public static void drawText(RemoteViews views, int viewId, Context context, Bitmap target,
			String text, int x, int y, String fontAsset, int sizePx, int color, Paint.Align align,
			boolean shadow, int shadowRadius, int shadowDx, int shadowDy, int shadowColor,
			boolean stroke, int strokeColor) {
		// The outline scales with the text and is at least 2 px. Because of integer division, size
		// 100 gives 4 and size 40 gives 2.
		drawText(context, target, text, x, y, fontAsset, sizePx, color, align, shadow, shadowRadius,
				shadowDx, shadowDy, shadowColor, stroke, Math.max(2, sizePx / 25), strokeColor);
		// The copy is immutable, while target stays drawable for the next part.
		views.setImageViewBitmap(viewId, target.copy(Bitmap.Config.ARGB_8888, false));
	}

	/** Draws the text into the bitmap at (x, y baseline) and shows the bitmap in the ImageView. */
	public static void drawText(ImageView imageView, Context context, Bitmap target, String text,
			int x, int y, String fontAsset, int sizePx, int color, Paint.Align align,
			boolean shadow, int shadowColor, boolean stroke, int strokeWidth, int strokeColor) {
		// The in-app preview uses a fixed shadow with radius 4 and an offset of 3, 3.
		drawText(context, target, text, x, y, fontAsset, sizePx, color, align, shadow, 4, 3, 3,
				shadowColor, stroke, strokeWidth, strokeColor);
		// The view holds target itself, not a copy.
		imageView.setImageBitmap(target);
	}

	private static void drawText(Context context, Bitmap target, String text, int x, int y,
			String fontAsset, int sizePx, int color, Paint.Align align, boolean shadow,
			int shadowRadius, int shadowDx, int shadowDy, int shadowColor, boolean stroke,
			int strokeWidth, int strokeColor) {
		Canvas canvas = new Canvas(target);
		Paint paint = createPaint(context, fontAsset, sizePx);
		paint.setTextAlign(align);

		// A stroke width of 0 or less draws no outline. With an outline, the shadow goes on the
		// outline only, so the fill casts no second shadow.
		if (stroke && strokeWidth > 0) {
			// The outline is drawn first, under the fill, so the fill keeps its full width.
			Paint strokePaint = createPaint(context, fontAsset, sizePx);
			strokePaint.setTextAlign(align);
			strokePaint.setStyle(Paint.Style.STROKE);
			strokePaint.setStrokeWidth(strokeWidth);
			strokePaint.setColor(strokeColor);
			if (shadow)
				strokePaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
			canvas.drawText(text, x, y, strokePaint);
		} else if (shadow) {
			// The shadow goes on the fill only when there is no outline.
			paint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
		}

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);
		canvas.drawText(text, x, y, paint);
	}

	/** Shows the icon of the condition, from the weather icon set the user picked. */
	public static void setWeatherIcon(RemoteViews views, WeatherCondition condition, int viewId, boolean night) {
		// A null condition shows the unavailable icon.
		if (condition == null)
			condition = WeatherCondition.UNAVAILABLE;
		int set = DisplaySettings.getIconSet();
		if (set >= 20) {
			// Sets from 20 are bitmaps of an installed icon pack; without the pack, set 1 is shown.
			try {
				// Sets are 1-based and WeatherIcons indexes from 0, so set 20 is index 19.
				views.setImageViewBitmap(viewId, WeatherIcons.getWeatherIconBitmap(set - 1, condition, night));
				return;
			} catch (Exception e) {
				// Falls through to the bundled resource of set 1.
				set = 1;
			}
		}
		views.setImageViewResource(viewId, WeatherIcons.getWeatherIconResId(set - 1, condition, night));
	}
}
