// Stand-in for the colour picker library's lightness slider: a bar from black to the wheel's colour.
package com.flask.colorpicker.slider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.flask.colorpicker.ColorPickerView;

/**
 * A horizontal bar: a touch sets the value 0..1, passes it to the colour wheel and, when the finger
 * lifts, to the listener.
 */
public class LightnessSlider extends View {
	private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnValueChangedListener listener;
	private ColorPickerView colorPicker;
	private int color = Color.WHITE;
	private float value = 1;

	public LightnessSlider(Context context, AttributeSet attrs) {
		super(context, attrs);
		handlePaint.setStyle(Paint.Style.STROKE);
		handlePaint.setStrokeWidth(3);
	}

	public void setOnValueChangedListener(OnValueChangedListener listener) {
		this.listener = listener;
	}

	/**
	 * The wheel this slider sets the lightness of (ColorPickerView.setLightnessSlider calls this).
	 */
	public void setColorPicker(ColorPickerView colorPicker) {
		this.colorPicker = colorPicker;
	}

	/**
	 * Shows the colour's hue and saturation on the bar and moves the handle to its value; calls no
	 * listener.
	 */
	public void setColor(int color) {
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		value = hsv[2];
		hsv[2] = 1;
		this.color = Color.HSVToColor(hsv);
		invalidate();
	}

	private float barLeft() {
		return getPaddingLeft() + getHeight() / 4f;
	}

	private float barRight() {
		return getWidth() - getPaddingRight() - getHeight() / 4f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float left = barLeft();
		float right = barRight();
		if (right <= left) {
			return;
		}
		float cy = getHeight() / 2f;
		barPaint.setShader(new LinearGradient(left, 0, right, 0, Color.BLACK, color, Shader.TileMode.CLAMP));
		canvas.drawRect(left, cy - getHeight() / 6f, right, cy + getHeight() / 6f, barPaint);

		handlePaint.setColor(value > 0.5f ? Color.BLACK : Color.WHITE);
		canvas.drawCircle(left + value * (right - left), cy, getHeight() / 4f, handlePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:
				value = Math.max(0f, Math.min(1f, (event.getX() - barLeft()) / (barRight() - barLeft())));
				if (colorPicker != null) {
					colorPicker.setLightness(value);
				}
				invalidate();
				if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
					listener.onValueChanged(value);
				}
				return true;
		}
		return super.onTouchEvent(event);
	}
}
