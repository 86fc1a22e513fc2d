/*
 * Draws one colour swatch, 40 dp square unless the parent decides otherwise. It paints a grey
 * frame, then a white fill with a grey checkerboard when the colour's alpha is below 255, then the
 * colour itself. setColor stores the value and invalidates the view to redraw it. drawChecker is
 * static so ColorPickerView can reuse it for its alpha bar.
 */
package com.minolor.colorpicker.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows one colour as a filled box with a grey border; a see-through colour is shown over a
 * checkerboard.
 */
public class ColorPanelView extends View {

	private final float density;
	private final Paint borderPaint = new Paint();
	private final Paint colorPaint = new Paint();
	private final Paint checkerPaint = new Paint();
	private int color = Color.BLACK;

	public ColorPanelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;
		borderPaint.setColor(0xFF6E6E6E);
		checkerPaint.setColor(0xFFC0C0C0);
	}

	/**
	 * Sets the colour shown.
	 */
	public void setColor(int color) {
		this.color = color;
		invalidate();
	}

	public int getColor() {
		return color;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// resolveSize lets an EXACTLY or AT_MOST spec override this wish. For example, at density
		// 2 the view asks for 80 px, which an AT_MOST 60 spec cuts to 60 px.
		int size = Math.round(40 * density);
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The frame is at least one pixel thick and one dp on denser screens; everything after it
		// is drawn inside the frame.
		float border = Math.max(1f, density);
		float left = getPaddingLeft(), top = getPaddingTop();
		float right = getWidth() - getPaddingRight(), bottom = getHeight() - getPaddingBottom();
		canvas.drawRect(left, top, right, bottom, borderPaint);
		left += border;
		top += border;
		right -= border;
		bottom -= border;
		// Only a partly transparent colour needs the backdrop, because an opaque one covers the
		// whole inner rectangle.
		if (Color.alpha(color) < 255) {
			colorPaint.setColor(Color.WHITE);
			canvas.drawRect(left, top, right, bottom, colorPaint);
			drawChecker(canvas, left, top, right, bottom, 4 * density, checkerPaint);
		}
		colorPaint.setColor(color);
		canvas.drawRect(left, top, right, bottom, colorPaint);
	}

	/**
	 * Grey squares on every other cell of the rectangle.
	 */
	static void drawChecker(Canvas canvas, float left, float top, float right, float bottom, float cell, Paint paint) {
		int row = 0;
		for (float y = top; y < bottom; y += cell, row++) {
			// Odd rows start one cell to the right, which gives the alternating pattern; Math.min
			// clips the last partial cells to the rectangle.
			for (float x = left + ((row & 1) == 0 ? 0 : cell); x < right; x += 2 * cell) {
				canvas.drawRect(x, y, Math.min(x + cell, right), Math.min(y + cell, bottom), paint);
			}
		}
	}
}
