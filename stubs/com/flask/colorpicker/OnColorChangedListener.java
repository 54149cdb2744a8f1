// Stand-in for the colour picker library's colour listener (ColorPickerView.addOnColorChangedListener adds one).
package com.flask.colorpicker;

/**
 * Called with the colour picked on the wheel.
 */
public interface OnColorChangedListener {
	void onColorChanged(int color);
}
