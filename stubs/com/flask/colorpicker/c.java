// Stand-in for the colour picker library's colour listener (ColorPickerView.a adds one).
package com.flask.colorpicker;

/**
 * Called with the colour picked on the wheel.
 */
public interface c {
	void a(int color);
}
