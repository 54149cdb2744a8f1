// Stand-in for the colour picker library's slider listener.
package com.flask.colorpicker.slider;

/**
 * Called with the value (0..1) set on a slider.
 */
public interface OnValueChangedListener {
	void onValueChanged(float value);
}
