// Stand-in for the colour dialog library the app was written against: a colour wheel, a lightness
// bar, an opacity bar, the hex text and an OK button.
package com.azeesoft.lib.colorpicker;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorChangedListener;
import com.flask.colorpicker.slider.LightnessSlider;
import com.flask.colorpicker.slider.OnValueChangedListener;

/**
 * A colour dialog. OK passes the chosen colour and its hex text ("#RRGGBB", or "#AARRGGBB" while
 * the opacity bar shows) to the listener.
 */
public class ColorPickerDialog extends Dialog {

	/**
	 * Called with the colour the user picked.
	 */
	public interface OnColorPickedListener {
		void onColorPicked(int color, String hex);
	}

	private final ColorPickerView picker;
	private final SeekBar opacityBar;
	private final TextView hexText;
	private OnColorPickedListener listener;

	ColorPickerDialog(Context context) {
		super(context);
		int unit = (int) (context.getResources().getDisplayMetrics().density * 40);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(unit / 2, unit / 2, unit / 2, unit / 2);

		picker = new ColorPickerView(context, null);
		layout.addView(picker, new LinearLayout.LayoutParams(unit * 6, unit * 6));

		LightnessSlider slider = new LightnessSlider(context, null);
		layout.addView(slider, new LinearLayout.LayoutParams(unit * 6, unit));
		picker.setLightnessSlider(slider);

		opacityBar = new SeekBar(context);
		opacityBar.setMax(255);
		opacityBar.setProgress(255);
		layout.addView(opacityBar, new LinearLayout.LayoutParams(unit * 6, unit));

		hexText = new TextView(context);
		layout.addView(hexText);

		Button ok = new Button(context);
		ok.setText(android.R.string.ok);
		layout.addView(ok);

		setContentView(layout);

		picker.addOnColorChangedListener(new OnColorChangedListener() {
			@Override
			public void onColorChanged(int color) {
				showHex();
			}
		});
		slider.setOnValueChangedListener(new OnValueChangedListener() {
			@Override
			public void onValueChanged(float value) {
				showHex();
			}
		});
		opacityBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				showHex();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onColorPicked(color(), hex());
				dismiss();
			}
		});
		showHex();
	}

	/**
	 * Makes a colour dialog.
	 */
	public static ColorPickerDialog createColorPickerDialog(Context context) {
		return new ColorPickerDialog(context);
	}

	/**
	 * Hides the opacity bar: colours are picked opaque.
	 */
	public void hideOpacityBar() {
		opacityBar.setVisibility(View.GONE);
		opacityBar.setProgress(255);
	}

	/**
	 * Hides the hex text.
	 */
	public void hideHexaDecimalValue() {
		hexText.setVisibility(View.GONE);
	}

	/**
	 * Sets the colour the dialog starts from.
	 */
	public void setLastColor(int color) {
		picker.setColor(color | 0xFF000000, false);
		opacityBar.setProgress(opacityBar.getVisibility() == View.VISIBLE ? color >>> 24 : 255);
		showHex();
	}

	public void setOnColorPickedListener(OnColorPickedListener listener) {
		this.listener = listener;
	}

	private int color() {
		return (opacityBar.getProgress() << 24) | (picker.getSelectedColor() & 0xFFFFFF);
	}

	private String hex() {
		if (opacityBar.getVisibility() == View.VISIBLE) {
			return String.format("#%08X", color());
		}
		return String.format("#%06X", color() & 0xFFFFFF);
	}

	private void showHex() {
		hexText.setText(hex());
	}
}
