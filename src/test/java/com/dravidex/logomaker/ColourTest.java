/*
 * Checks every colour control on a placed logo and the rules the SVG palette follows. The first
 * test places a logo, then recolours the SVG layer's selected colour through a swatch, the wheel,
 * the lightness slider and the extra colour dialog, and the text layer through the colour bar.
 * After each change, assertRecoloured compares the SVG source and a pixel of the rendered bitmap
 * with the picker's colour. The second test builds an SVG by hand to pin down which fills enter
 * the palette, which colour counts as dominant and what recolour replaces.
 */
package com.dravidex.logomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.Arrays;
import java.util.HashSet;

import com.flask.colorpicker.ColorPickerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Colours, and the palette rules they rest on. */
public class ColourTest extends AppTest {

	/** Swatch, wheel, lightness and colour dialog recolour the SVG colour; the colour bar the text. */
	@Test
	public void controlsRecolourSvgAndText() throws Exception {
		LogoMakerActivity activity = startApp();
		// Placing a logo gives an SVG layer at index 0 and a text layer at index 1.
		PlaceLogoTest.tapLogo(activity);
		SvgLogo svg = (SvgLogo) LogoMakerActivity.editor.state.layers.get(0);
		TextElement text = (TextElement) LogoMakerActivity.editor.state.layers.get(1);

		// The second swatch selects this SVG colour for later recolouring.
		LogoMakerActivity.svgColorsLayout.getChildAt(1).performClick();
		assertEquals("#00897B", svg.getSelectedColor());
		View wheel = activity.findViewById(R.id.color_picker_view);
		// Taps the wheel's right edge at mid height, 5 px inside, and the SVG follows the picker's
		// colour.
		tap(wheel, wheel.getWidth() - 5, wheel.getHeight() / 2);
		assertRecoloured(svg, "#00897B", LogoMakerActivity.colorPickerView.getSelectedColor());
		String before = svg.getSelectedColor();
		View slider = activity.findViewById(R.id.v_lightness_slider);
		// The slider at a quarter of its width changes the lightness of the colour just set.
		tap(slider, slider.getWidth() / 4, slider.getHeight() / 2);
		assertRecoloured(svg, before, LogoMakerActivity.colorPickerView.getSelectedColor());

		before = svg.getSelectedColor();
		activity.findViewById(R.id.openExtraColorDialog).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		final ViewGroup content = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		ColorPickerView dialogWheel = (ColorPickerView) content.getChildAt(0);
		// The dialog's content must be laid out before the tap, or the wheel's size is still zero.
		waitFor(() -> content.getWidth() > 0);
		tap(dialogWheel, dialogWheel.getWidth() / 2, dialogWheel.getHeight() - 2);
		// The content's fifth child, clicked to apply the dialog's colour.
		content.getChildAt(4).performClick();
		assertRecoloured(svg, before, dialogWheel.getSelectedColor());

		LogoEditor editor = LogoMakerActivity.editor;
		float scale = editor.getCanvasScale();
		// The text's centre as a screen point: canvas position plus canvas offset, times the
		// canvas scale.
		tap(editor, (text.getX() + editor.getmCanvasOffset().x) * scale, (text.getY() + editor.getmCanvasOffset().y) * scale);
		assertTrue(text.isSelected());
		View bar = activity.findViewById(R.id.colorSlider);
		// The far right end of the bar gives opaque white.
		tap(bar, bar.getWidth() - 1, bar.getHeight() / 2);
		assertEquals(0xFFFFFFFF, text.getTextColor());
	}

	/** The palette is the distinct six-digit fill colours (three-digit ones are left out), the dominant is the most
	 * used but white, recolour replaces all. */
	@Test
	public void paletteParsing() throws Exception {
		LogoMakerActivity activity = startApp();
		// White is used four times, more than any other colour, so it would win the count if it
		// were not left out.
		String white = "<rect width=\"9\" height=\"9\" fill=\"#FFFFFF\" />";
		SvgLogo svg = new SvgLogo("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"90\" height=\"90\">"
				+ white + white + white + white
				+ "<circle r=\"4\" fill=\"#00BB00\" /><rect width=\"5\" height=\"5\" fill=\"#AA0000\" />"
				+ "<circle r=\"3\" fill=\"#AA0000\" /><circle r=\"2\" fill=\"#AA0000\" />"
				+ "<rect width=\"2\" height=\"2\" style=\"fill:#0C0\" /><rect width=\"2\" height=\"2\" fill=\"#00F\" /></svg>",
				90, 0, 0, 1, 0, activity, null);
		// "#0C0" and "#00F" are three-digit, so only three colours enter the palette, and one
		// swatch is made per palette colour.
		assertEquals(new HashSet<>(Arrays.asList("#FFFFFF", "#00BB00", "#AA0000")), svg.colors);
		assertEquals(3, LogoMakerActivity.svgColorsLayout.getChildCount());
		// "#AA0000" is used three times, the most of all colours once white is left out.
		assertEquals("#AA0000", svg.dominantColor());

		svg.recolor("#AA0000", 0xFF0000CC);
		// split with limit -1 keeps trailing empty pieces, so pieces minus one counts the matches:
		// three fills became "#0000CC".
		assertEquals(3, svg.getSvgSource().split("fill=\"#0000CC\"", -1).length - 1);
		assertFalse(svg.getSvgSource().contains("#AA0000"));
		assertEquals(new HashSet<>(Arrays.asList("#FFFFFF", "#00BB00", "#0000CC")), svg.colors);
	}

	/** Asserts the selected SVG colour became colour in the source and the picture; white stays. */
	private static void assertRecoloured(SvgLogo svg, String before, int colour) {
		// Keeps the low 24 bits as six upper-case hex digits, e.g. 0xFF00897B becomes "#00897B".
		String hex = String.format("#%06X", colour & 0xFFFFFF);
		assertEquals(hex, svg.getSelectedColor());
		assertFalse(svg.getSvgSource().contains(before));
		// The trailing space after the quote requires the new colour as a full fill attribute, and
		// white must still be in the source.
		assertTrue(svg.getSvgSource().contains("fill=\"" + hex + "\" ") && svg.getSvgSource().contains("#FFFFFF"));
		// Forces full alpha before comparing with the pixel at the bitmap's horizontal centre, 15%
		// of the way down.
		assertEquals(colour | 0xFF000000, svg.bitmap.getPixel(svg.bitmap.getWidth() / 2, svg.bitmap.getHeight() * 15 / 100));
	}

	private static void tap(View view, float x, float y) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}
}
