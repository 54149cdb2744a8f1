// Stand-in for the colour picker library's colour wheel: hue around, saturation outward, value from
// the lightness slider.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.flask.colorpicker.slider.LightnessSlider;

import java.util.ArrayList;
import java.util.List;

/**
 * A colour wheel. A touch moves the selection; lifting the finger picks the colour and calls the
 * listeners.
 */
public class ColorPickerView extends View {
	private static final int[] HUES = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED};

	private final List<OnColorChangedListener> listeners = new ArrayList<OnColorChangedListener>();
	private final Paint wheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private LightnessSlider lightnessSlider;
	private float hue = 0;
	private float saturation = 0;
	private float value = 1;
	private int selectedColor = Color.WHITE;

	public ColorPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		markerPaint.setStyle(Paint.Style.STROKE);
		markerPaint.setStrokeWidth(3);
	}

	public void setLightnessSlider(LightnessSlider slider) {
		lightnessSlider = slider;
		slider.setColorPicker(this);
		slider.setColor(selectedColor);
	}

	/**
	 * Adds a listener called with each colour picked on the wheel.
	 */
	public void addOnColorChangedListener(OnColorChangedListener listener) {
		listeners.add(listener);
	}

	public int getSelectedColor() {
		return selectedColor;
	}

	/**
	 * Moves the selection (and the lightness slider) to the colour; calls the listeners only if asked.
	 */
	public void setColor(int color, boolean callListeners) {
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		hue = hsv[0];
		saturation = hsv[1];
		value = hsv[2];
		selectedColor = color;
		if (lightnessSlider != null) {
			lightnessSlider.setColor(color);
		}
		invalidate();
		if (callListeners) {
			callListeners();
		}
	}

	/**
	 * Called by the lightness slider: keeps hue and saturation, takes the value (0..1).
	 */
	public void setLightness(float lightness) {
		value = lightness;
		selectedColor = Color.HSVToColor(new float[]{hue, saturation, value});
		invalidate();
	}

	private float radius() {
		return Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
	}

	private float centerX() {
		return getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
	}

	private float centerY() {
		return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float r = radius();
		if (r <= 0) {
			return;
		}
		float cx = centerX();
		float cy = centerY();

		// hue around the centre, fading to white towards it
		Shader hues = new SweepGradient(cx, cy, HUES, null);
		Shader whites = new RadialGradient(cx, cy, r, Color.WHITE, 0x00FFFFFF, Shader.TileMode.CLAMP);
		wheelPaint.setShader(new ComposeShader(hues, whites, PorterDuff.Mode.SRC_OVER));
		canvas.drawCircle(cx, cy, r, wheelPaint);

		// darkened by the slider's value
		wheelPaint.setShader(null);
		wheelPaint.setColor(Color.argb((int) ((1 - value) * 255), 0, 0, 0));
		canvas.drawCircle(cx, cy, r, wheelPaint);

		// the selected point
		double angle = Math.toRadians(hue);
		float px = cx + (float) (Math.cos(angle) * saturation * r);
		float py = cy + (float) (Math.sin(angle) * saturation * r);
		markerPaint.setColor(value > 0.5f ? Color.BLACK : Color.WHITE);
		canvas.drawCircle(px, py, r / 15 + 3, markerPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:
				float dx = event.getX() - centerX();
				float dy = event.getY() - centerY();
				hue = (float) Math.toDegrees(Math.atan2(dy, dx));
				if (hue < 0) {
					hue += 360;
				}
				saturation = Math.min(1f, (float) Math.sqrt(dx * dx + dy * dy) / radius());
				// Any touched point gives its exact colour here, while the library's wheel snaps
				// to the nearest of its drawn colour circles.
				selectedColor = Color.HSVToColor(new float[]{hue, saturation, value});
				if (lightnessSlider != null) {
					lightnessSlider.setColor(selectedColor);
				}
				invalidate();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					callListeners();
				}
				return true;
		}
		return super.onTouchEvent(event);
	}

	private void callListeners() {
		for (OnColorChangedListener listener : listeners) {
			listener.onColorChanged(selectedColor);
		}
	}
}
