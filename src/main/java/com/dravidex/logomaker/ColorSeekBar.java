/*
 * Draws a list of colours as equal segments across the view and keeps the index of the chosen one,
 * which a touch sets by mapping its x to a segment and reports to the listener. The colours come
 * from setColors, from ints or an array resource. barHeight and thumbHeight start at 0 and
 * onMeasure adds only padding to their larger value, so the view has no content height until
 * setBarHeight or setThumbHeight is called.
 */
package com.dravidex.logomaker;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar of colours in equal segments with a thumb on the chosen one. Touching or dragging along
 * the bar picks the colour under the finger.
 */
public class ColorSeekBar extends View {

	public interface OnColorChangeListener {
		/**
		 * barPosition is the index of the colour in the bar, alpha the colour's alpha.
		 */
		void onColorChange(int barPosition, int alpha, int color);
	}

	/**
	 * With no colours, onDraw draws nothing and onTouchEvent takes no touches.
	 */
	private int[] colors = new int[0];
	private int barHeight;
	private int thumbHeight;
	/**
	 * Index into colors; setColors keeps it in range, since onDraw reads colors[selected].
	 */
	private int selected = 0;
	private OnColorChangeListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ColorSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Takes the colours of an array resource.
	 */
	public void setColors(int arrayRes) {
		// getColor falls back to black for any entry that is not a colour; the array is recycled
		// once copied.
		TypedArray array = getResources().obtainTypedArray(arrayRes);
		int[] c = new int[array.length()];
		for (int i = 0; i < c.length; i++) {
			c[i] = array.getColor(i, Color.BLACK);
		}
		array.recycle();
		setColors(c);
	}

	public void setColors(int[] colors) {
		this.colors = colors;
		// A shorter list moves the thumb back to the first colour, so colors[selected] in onDraw
		// stays in range.
		if (selected >= colors.length) selected = 0;
		invalidate();
	}

	/**
	 * Height in dp.
	 */
	public void setBarHeight(int dp) {
		barHeight = dpToPx(dp);
		requestLayout();
		invalidate();
	}

	/**
	 * Height, and width, of the round thumb in dp.
	 */
	public void setThumbHeight(int dp) {
		thumbHeight = dpToPx(dp);
		requestLayout();
		invalidate();
	}

	public void setOnColorChangeListener(OnColorChangeListener listener) {
		this.listener = listener;
	}

	private int dpToPx(int dp) {
		// Adding 0.5 rounds to the nearest pixel: 10 dp at density 2.75 is 27.5, hence 28 px.
		return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The view is as tall as its bar or its thumb, whichever is taller, plus vertical padding;
		// resolveSize lets the parent's spec limit that.
		int height = Math.max(barHeight, thumbHeight) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	/**
	 * The bar runs between half a thumb from either side.
	 */
	private float barLeft() {
		return getPaddingLeft() + thumbHeight / 2f;
	}

	private float segmentWidth() {
		// Example: width 500, no padding, a 40 px thumb: the bar runs from 20 to 480, so 10
		// colours get 46 px each.
		return (getWidth() - getPaddingRight() - thumbHeight / 2f - barLeft()) / colors.length;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (colors.length == 0) return;
		float centreY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		float left = barLeft();
		float segment = segmentWidth();

		paint.setStyle(Paint.Style.FILL);
		for (int i = 0; i < colors.length; i++) {
			paint.setColor(colors[i]);
			canvas.drawRect(left + i * segment, centreY - barHeight / 2f, left + (i + 1) * segment,
					centreY + barHeight / 2f, paint);
		}

		// The thumb sits over the middle of its segment: index 1 with the numbers above is at 20 +
		// 1.5 × 46 = 89.
		float thumbX = left + (selected + 0.5f) * segment;
		paint.setColor(colors[selected]);
		canvas.drawCircle(thumbX, centreY, thumbHeight / 2f, paint);
		paint.setStyle(Paint.Style.STROKE);
		// A white ring a tenth of the thumb wide, at least 1 px, inset by half its stroke so it
		// stays inside the filled circle.
		paint.setStrokeWidth(Math.max(1, thumbHeight / 10f));
		paint.setColor(Color.WHITE);
		canvas.drawCircle(thumbX, centreY, thumbHeight / 2f - paint.getStrokeWidth() / 2, paint);
		paint.setStrokeWidth(1);
		// A 1 px grey outline on the thumb's edge.
		paint.setColor(Color.GRAY);
		canvas.drawCircle(thumbX, centreY, thumbHeight / 2f, paint);
	}

	/**
	 * Touch down picks the colour under the finger; a drag picks each new colour it reaches.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (colors.length == 0) return false;
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
			// With the numbers above, x = 100 gives (100 - 20) / 46 = 1.7, hence index 1; the
			// clamp maps touches in the insets or past either end to the first or last colour.
			int index = (int) ((event.getX() - barLeft()) / segmentWidth());
			index = Math.max(0, Math.min(colors.length - 1, index));
			// Touch down always reports, even for the colour already chosen; a drag reports only
			// when the index changes.
			if (action == MotionEvent.ACTION_DOWN || index != selected) {
				selected = index;
				invalidate();
				if (listener != null) {
					listener.onColorChange(index, Color.alpha(colors[index]), colors[index]);
				}
			}
		}
		// Returning true for every action keeps the view getting the drag's later events.
		return true;
	}
}
