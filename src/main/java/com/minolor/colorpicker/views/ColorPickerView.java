/*
 * Holds the picked colour as an HSV triple plus a separate 0..255 alpha, and keeps the packed ARGB
 * int in step with them. onSizeChanged lays out three rectangles and calls refresh to drop the
 * cached shaders; onDraw rebuilds those gradients lazily and draws each panel with its tracker. A
 * gesture picks its panel on ACTION_DOWN and keeps it until up or cancel. moveTracker turns each
 * position into a new hue, saturation, value or alpha, rebuilds the colour and notifies the
 * listener.
 */
package com.minolor.colorpicker.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Picks a colour by hue, saturation, value and alpha: a saturation (left to right) / value (top to
 * bottom) square, a hue bar on its right and an alpha bar below both. The user drags a tracker in
 * any of the three; the colour changes as the finger moves.
 */
public class ColorPickerView extends View {

	/**
	 * Says which panel the current gesture began in; REGION_NONE means no gesture is being
	 * tracked.
	 */
	private static final int REGION_NONE = 0, REGION_SAT_VAL = 1, REGION_HUE = 2, REGION_ALPHA = 3;

	private final float density;
	/** Room around the panels for the border and the trackers that stick out of them. */
	private final float drawingOffset;
	/**
	 * These sizes are set in pixels from dp at construction. For example, at density 2 the hue bar
	 * is 60 px wide and the tracker radius is 12 px.
	 */
	private final float huePanelWidth, alphaPanelHeight, panelSpacing, trackerRadius, barTrackerHeight;

	private final RectF satValRect = new RectF();
	private final RectF hueRect = new RectF();
	private final RectF alphaRect = new RectF();

	private final Paint borderPaint = new Paint();
	private final Paint satValPaint = new Paint();
	private final Paint huePaint = new Paint();
	private final Paint alphaPaint = new Paint();
	private final Paint checkerPaint = new Paint();
	private final Paint trackerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint trackerInnerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint fillPaint = new Paint();

	/**
	 * valShader depends only on the square's geometry and hueShader only on the hue bar's, so
	 * refresh drops both when the size changes.
	 */
	private Shader valShader, hueShader;
	/**
	 * This is the hue the square's compose shader was last built for. The value -1 never equals a
	 * real hue of 0..360, so it forces a rebuild.
	 */
	private float shaderHue = -1;
	private int shaderAlphaColor = 0;

	/** hsv[0] hue 0..360, hsv[1] saturation 0..1, hsv[2] value 0..1. */
	private final float[] hsv = new float[] { 0f, 0f, 1f };
	/**
	 * Alpha is kept apart from hsv because colorToHSV ignores alpha and HSVToColor takes it as a
	 * separate argument.
	 */
	private int alpha = 255;
	private int color = Color.WHITE;
	private int touchRegion = REGION_NONE;

	private OnColorChangedListener listener;

	public ColorPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;
		huePanelWidth = 30 * density;
		alphaPanelHeight = 20 * density;
		panelSpacing = 10 * density;
		trackerRadius = 6 * density;
		barTrackerHeight = 4 * density;
		// The margin is the tracker radius plus one dp, so a circle at a panel's edge is not
		// clipped; for example, it is 14 px at density 2.
		drawingOffset = trackerRadius + 1 * density;

		borderPaint.setColor(0xFF6E6E6E);
		checkerPaint.setColor(0xFFC0C0C0);
		trackerPaint.setStyle(Paint.Style.STROKE);
		trackerPaint.setStrokeWidth(2 * density);
		trackerPaint.setColor(Color.WHITE);
		trackerInnerPaint.setStyle(Paint.Style.STROKE);
		trackerInnerPaint.setStrokeWidth(1 * density);
		trackerInnerPaint.setColor(Color.BLACK);
		setFocusable(true);
	}

	public void setOnColorChangedListener(OnColorChangedListener listener) {
		this.listener = listener;
	}

	/**
	 * The colour shown, alpha included.
	 */
	public int getColor() {
		return color;
	}

	/**
	 * Shows the given colour (its alpha included) and tells the listener.
	 */
	public void setColor(int color) {
		setColor(color, true);
	}

	/**
	 * Shows the given colour (its alpha included); the listener is told only when callback is true.
	 */
	public void setColor(int color, boolean callback) {
		this.color = color;
		alpha = Color.alpha(color);
		float[] values = new float[3];
		Color.colorToHSV(color, values);
		// A grey has no hue of its own: keep the hue the picker had.
		if (values[1] > 0f) {
			hsv[0] = values[0];
		}
		hsv[1] = values[1];
		hsv[2] = values[2];
		invalidate();
		// Passing false lets a caller set a starting colour without the listener hearing it back.
		if (callback && listener != null) {
			listener.onColorChanged(color);
		}
	}

	/**
	 * Space in pixels kept around the panels for their trackers; the dialog pads its button row by
	 * it so the row lines up with the panels.
	 */
	public float getDrawingOffset() {
		return drawingOffset;
	}

	/**
	 * Rebuilds the gradients and draws again.
	 */
	public void refresh() {
		// Dropping both shaders and resetting shaderHue makes drawSatVal and drawHue rebuild their
		// gradients for the current rectangles.
		valShader = null;
		hueShader = null;
		shaderHue = -1;
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		float padH = getPaddingLeft() + getPaddingRight() + 2 * drawingOffset;
		float padV = getPaddingTop() + getPaddingBottom() + 2 * drawingOffset;

		// With no width limit the view asks for 260 dp. The square then gets what is left after
		// padding, both tracker margins, the spacing and the hue bar.
		float width = widthMode == MeasureSpec.UNSPECIFIED ? 260 * density : MeasureSpec.getSize(widthMeasureSpec);
		float side = width - padH - panelSpacing - huePanelWidth;
		// A bounded height can shrink the square further so the alpha bar still fits below it.
		if (heightMode != MeasureSpec.UNSPECIFIED) {
			float maxSide = MeasureSpec.getSize(heightMeasureSpec) - padV - panelSpacing - alphaPanelHeight;
			side = Math.min(side, maxSide);
		}
		// When there is not enough room, the square gets side 0, and onDraw then skips drawing.
		side = Math.max(side, 0);
		float height = side + panelSpacing + alphaPanelHeight + padV;
		// Unless the width is exact, the view wraps the square. For example, at density 1 with no
		// padding, AT_MOST 300 wide and an unbounded height: side = 300-14-10-30 = 246, width is
		// 300 and height is 246+10+20+14 = 290.
		if (widthMode != MeasureSpec.EXACTLY) {
			width = side + panelSpacing + huePanelWidth + padH;
		}
		if (heightMode == MeasureSpec.EXACTLY) {
			height = MeasureSpec.getSize(heightMeasureSpec);
		}
		setMeasuredDimension(Math.round(width), Math.round(height));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		float left = getPaddingLeft() + drawingOffset;
		float top = getPaddingTop() + drawingOffset;
		float availW = w - getPaddingLeft() - getPaddingRight() - 2 * drawingOffset;
		float availH = h - getPaddingTop() - getPaddingBottom() - 2 * drawingOffset;
		// The side uses the same sums as onMeasure, but on the size the parent actually gave, so
		// the panels always fit inside it.
		float side = Math.max(0, Math.min(availW - panelSpacing - huePanelWidth, availH - panelSpacing - alphaPanelHeight));
		satValRect.set(left, top, left + side, top + side);
		// The hue bar matches the square's height; the alpha bar below runs from the square's left
		// edge to the hue bar's right edge.
		hueRect.set(satValRect.right + panelSpacing, top, satValRect.right + panelSpacing + huePanelWidth, top + side);
		alphaRect.set(left, satValRect.bottom + panelSpacing, hueRect.right, satValRect.bottom + panelSpacing
				+ alphaPanelHeight);
		refresh();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (satValRect.width() <= 0) {
			return;
		}
		float border = Math.max(1f, density);
		drawSatVal(canvas, border);
		drawHue(canvas, border);
		drawAlpha(canvas, border);
	}

	private void drawSatVal(Canvas canvas, float border) {
		RectF r = satValRect;
		canvas.drawRect(r.left - border, r.top - border, r.right + border, r.bottom + border, borderPaint);
		if (valShader == null) {
			// This vertical white-to-black gradient makes value fall from 1 at the top to 0 at the
			// bottom.
			valShader = new LinearGradient(r.left, r.top, r.left, r.bottom, Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
		}
		// The square is rebuilt only when the hue changes; moves in saturation and value reuse it
		// and only shift the tracker.
		if (shaderHue != hsv[0]) {
			shaderHue = hsv[0];
			int pureHue = Color.HSVToColor(new float[] { hsv[0], 1f, 1f });
			Shader satShader = new LinearGradient(r.left, r.top, r.right, r.top, Color.WHITE, pureHue,
					Shader.TileMode.CLAMP);
			// MULTIPLY of the white-to-hue gradient with the white-to-black one gives each point
			// saturation x and value y. For example, the bottom row is black whatever the hue.
			satValPaint.setShader(new ComposeShader(valShader, satShader, PorterDuff.Mode.MULTIPLY));
		}
		canvas.drawRect(r, satValPaint);

		// Saturation maps to x and 1 minus value maps to y, the inverse of moveTracker's mapping.
		float x = r.left + hsv[1] * r.width();
		float y = r.top + (1f - hsv[2]) * r.height();
		canvas.drawCircle(x, y, trackerRadius - density, trackerPaint);
		canvas.drawCircle(x, y, trackerRadius - 2.5f * density, trackerInnerPaint);
	}

	private void drawHue(Canvas canvas, float border) {
		RectF r = hueRect;
		canvas.drawRect(r.left - border, r.top - border, r.right + border, r.bottom + border, borderPaint);
		if (hueShader == null) {
			int[] colors = new int[7];
			for (int i = 0; i < colors.length; i++) {
				// Top is hue 360 (red), going down through magenta, blue, cyan, green and yellow to 0.
				colors[i] = Color.HSVToColor(new float[] { 360f - i * 60f, 1f, 1f });
			}
			hueShader = new LinearGradient(r.left, r.top, r.left, r.bottom, colors, null, Shader.TileMode.CLAMP);
			huePaint.setShader(hueShader);
		}
		canvas.drawRect(r, huePaint);

		// Hue 360 maps to the top and 0 to the bottom, matching the gradient; for example, hue 180
		// sits halfway down.
		float y = r.top + (1f - hsv[0] / 360f) * r.height();
		drawBarTracker(canvas, r.left - 2 * density, y - barTrackerHeight / 2, r.right + 2 * density, y
				+ barTrackerHeight / 2);
	}

	private void drawAlpha(Canvas canvas, float border) {
		RectF r = alphaRect;
		canvas.drawRect(r.left - border, r.top - border, r.right + border, r.bottom + border, borderPaint);
		fillPaint.setColor(Color.WHITE);
		canvas.drawRect(r, fillPaint);
		ColorPanelView.drawChecker(canvas, r.left, r.top, r.right, r.bottom, 5 * density, checkerPaint);
		// The bar fades from the current colour fully transparent on the left to fully opaque on
		// the right, drawn over the checkerboard.
		int opaque = color | 0xFF000000;
		// Changing only alpha leaves the opaque value unchanged, so alpha drags reuse the
		// gradient.
		if (alphaPaint.getShader() == null || shaderAlphaColor != opaque) {
			shaderAlphaColor = opaque;
			alphaPaint.setShader(new LinearGradient(r.left, r.top, r.right, r.top, opaque & 0x00FFFFFF, opaque,
					Shader.TileMode.CLAMP));
		}
		canvas.drawRect(r, alphaPaint);

		// For example, alpha 128 on a 200 px bar puts the tracker about 100 px from the left.
		float x = r.left + alpha / 255f * r.width();
		drawBarTracker(canvas, x - barTrackerHeight / 2, r.top - 2 * density, x + barTrackerHeight / 2, r.bottom + 2
				* density);
	}

	private void drawBarTracker(Canvas canvas, float left, float top, float right, float bottom) {
		canvas.drawRect(left, top, right, bottom, trackerPaint);
		canvas.drawRect(left, top, right, bottom, trackerInnerPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX(), y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// The region is fixed at touch-down, so later moves keep updating that panel even
			// after the finger leaves it.
			touchRegion = regionAt(x, y);
			if (touchRegion == REGION_NONE) {
				// Returning false on the down event leaves a touch outside all panels to other
				// views, and this view gets no further events of that gesture.
				return false;
			}
			if (getParent() != null) {
				// Keeps an intercepting parent from taking over the drag once it has started here.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			// The tracker jumps to the touch point at once instead of waiting for the first move.
			moveTracker(x, y);
			return true;
		case MotionEvent.ACTION_MOVE:
			if (touchRegion == REGION_NONE) {
				return false;
			}
			moveTracker(x, y);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Up or cancel ends the gesture; it counts as handled only if a panel was being
			// tracked.
			boolean handled = touchRegion != REGION_NONE;
			touchRegion = REGION_NONE;
			return handled;
		default:
			return super.onTouchEvent(event);
		}
	}

	/**
	 * The panel a touch starts in; the trackers' margin around each panel counts as the panel.
	 */
	private int regionAt(float x, float y) {
		// The margins (2 × 7 dp) are wider than the 10 dp spacing, so the enlarged areas overlap.
		// The order decides: the square wins over the hue bar, and both win over the alpha bar.
		if (inside(satValRect, x, y)) {
			return REGION_SAT_VAL;
		}
		if (inside(hueRect, x, y)) {
			return REGION_HUE;
		}
		if (inside(alphaRect, x, y)) {
			return REGION_ALPHA;
		}
		return REGION_NONE;
	}

	private boolean inside(RectF r, float x, float y) {
		// A zero-width panel never matches, so touches before layout are ignored.
		return r.width() > 0 && x >= r.left - drawingOffset && x <= r.right + drawingOffset
				&& y >= r.top - drawingOffset && y <= r.bottom + drawingOffset;
	}

	private void moveTracker(float x, float y) {
		switch (touchRegion) {
		case REGION_SAT_VAL:
			// Fractions are clamped to 0..1, so positions in the margin or beyond it pin to the
			// panel's edge; for example, x left of the square gives saturation 0.
			hsv[1] = clamp((x - satValRect.left) / satValRect.width());
			hsv[2] = 1f - clamp((y - satValRect.top) / satValRect.height());
			break;
		case REGION_HUE:
			// The top of the bar gives 360 and the bottom gives 0; both are the same red.
			hsv[0] = 360f * (1f - clamp((y - hueRect.top) / hueRect.height()));
			break;
		case REGION_ALPHA:
			alpha = Math.round(255f * clamp((x - alphaRect.left) / alphaRect.width()));
			break;
		default:
			return;
		}
		// The packed colour is rebuilt from the changed component and the unchanged ones.
		color = Color.HSVToColor(alpha, hsv);
		invalidate();
		if (listener != null) {
			listener.onColorChanged(color);
		}
	}

	private static float clamp(float v) {
		return v < 0f ? 0f : (v > 1f ? 1f : v);
	}
}
