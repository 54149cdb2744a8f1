/*
 * Covers the Save tab's size dialog, named PNG export, sharing, premium size locks and render
 * scaling. placeLogo fetches a catalogue logo through SvgLoader from the app's configured URL and
 * waits for a layer. enterName, openSizes and addText drive dialogs, and other test classes reuse
 * them. Exports are found by savedFile, which looks in public Pictures and then in the app's
 * files, and are decoded for pixel checks. ink measures where drawing appears, so scaled renders
 * can be compared.
 */
package com.dravidex.logomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The Save tab; rules of premium sizes and export scaling. */
public class SaveTest extends AppTest {

	/**
	 * The nine size buttons in order, so index i is size i + 1. From index 3 on they are premium.
	 */
	static final int[] SIZES = {R.id.png_download_1, R.id.png_download_2, R.id.png_download_3, R.id.png_download_4,
			R.id.png_download_5, R.id.png_download_6, R.id.png_download_7, R.id.png_download_8, R.id.png_download_9};

	/** A PNG at half size is written under the cleaned name with the logo's pixels; share saves a JPG and offers it;
	 * the swatches and the Font button still act on the real layers afterwards. */
	@Test
	public void savePngAndShare() throws Exception {
		LogoMakerActivity activity = startApp();
		placeLogo(activity, 1, 0);
		SvgLogo logo = (SvgLogo) LogoMakerActivity.editor.state.layers.get(0);
		int width = LogoMakerActivity.editor.getCanvasWidth();
		LogoMakerActivity.viewPager.setCurrentItem(2);

		View options = openSizes(activity, R.id.save_png);
		// Option 1 is a fifth of the canvas width and option 9 is 3.5 times it, truncated. A 720
		// canvas would show "144px" and "2520px".
		assertEquals(width / 5 + "px", ((TextView) options.findViewById(R.id.download_option_1)).getText().toString());
		assertEquals((int) (width * 3.5) + "px", ((TextView) options.findViewById(R.id.download_option_9)).getText().toString());
		// Size 4 exports at half scale, so a 720-wide canvas gives a 360-wide PNG.
		options.findViewById(R.id.png_download_4).performClick();
		// Each of the 13 characters between "a" and "b" is replaced by "_", which gives the 13
		// underscores in the expected name.
		enterName("a|\\?*<\":>+[]/'b");
		assertEquals("Logo saved as a_____________b.png successfully.", ShadowToast.getTextOfLatestToast());
		Bitmap png = decode(savedFile(activity, "a_____________b.png"));
		assertEquals(width / 2, png.getWidth());
		assertEquals(LogoMakerActivity.editor.getCanvasHeight() / 2, png.getHeight());
		// At half scale the logo's point (x, y) moves to (x/2, y/2).
		assertEquals(0xFFE53935, png.getPixel(logo.getX() / 2, logo.getY() / 2));
		LogoMakerActivity.svgColorsLayout.getChildAt(0).performClick();
		// A swatch tap toasts its colour as hex followed by a space.
		assertEquals("#E53935 ", ShadowToast.getTextOfLatestToast());

		addText(activity, "Wg");
		// Share saves a JPG under the last name used and wraps an ACTION_SEND carrying the file in
		// a chooser.
		activity.onMenuItemClick(new RoboMenuItem(R.id.share));
		Intent chooser = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals(savedFile(activity, "a_____________b.jpg").getPath(), stream.getPath());
		Bitmap jpg = decode(new File(stream.getPath()));
		// The shared JPG is a quarter of the canvas width.
		assertEquals(width / 4, jpg.getWidth());
		// JPEG is lossy, so only the red byte is compared, with a tolerance of 8. Its expected
		// 0xE5 is the red byte of the colour the PNG held exactly.
		assertEquals(0xE5, (jpg.getPixel(logo.getX() / 4, logo.getY() / 4) >> 16) & 0xFF, 8);
		activity.findViewById(R.id.change_font).performClick();
		// The Font button still works after the export, so the real layers are still in place.
		assertTrue(ShadowDialog.getLatestDialog() instanceof FontSelectDialog);
	}

	/** A premium logo asks for a purchase above 0.33 (JPG and PNG), and shows those sizes locked, until its id is bought. */
	@Test
	public void premiumSizesAskForPurchase() throws Exception {
		LogoMakerActivity activity = startApp();
		placeLogo(activity, 3, 1);
		LogoMakerActivity.viewPager.setCurrentItem(2);
		for (int format : new int[] {R.id.save_jpg, R.id.save_png}) {
			View options = openSizes(activity, format);
			for (int i = 0; i < 9; i++) {
				// Sizes 1 to 3 keep one background and sizes 4 to 9 the locked one, in both
				// formats.
				assertEquals("size " + (i + 1), i >= 3 ? 0xFF9E9E9E : 0xFF4CAF50,
						((GradientDrawable) options.findViewById(SIZES[i]).getBackground()).getColor().getDefaultColor());
			}
		}
		for (int i = 0; i < 9; i++) {
			assertEquals("size " + (i + 1), i >= 3, asksPurchase(activity, R.id.save_jpg, SIZES[i]));
		}
		assertTrue(asksPurchase(activity, R.id.save_png, SIZES[3]));
		// Recording id 3 as bought unlocks even the largest size in both formats.
		LogoMakerActivity.draftsDialog.addPurchasedId(3);
		assertFalse(asksPurchase(activity, R.id.save_jpg, SIZES[8]));
		assertFalse(asksPurchase(activity, R.id.save_png, SIZES[8]));
	}

	/** At scale 2 a text layer is drawn twice as large at twice its position. */
	@Test
	public void exportScalesText() throws Exception {
		LogoMakerActivity activity = startApp();
		addText(activity, "Wg");
		// Renders at scales 1 and 2 so their sizes and ink bounds can be compared.
		Bitmap one = LogoMakerActivity.editor.renderBitmap(0, 1.0, false);
		Bitmap two = LogoMakerActivity.editor.renderBitmap(0, 2.0, false);
		assertEquals(2 * one.getWidth(), two.getWidth());
		assertEquals(2 * one.getHeight(), two.getHeight());
		Rect a = ink(one);
		Rect b = ink(two);
		// Requiring a top margin means the text is not clipped at the edge, so doubling its bounds
		// is a fair test.
		assertTrue(a.top > 0);
		// A tolerance of 4 allows for rounding and antialiasing. If a.left is 10, b.left may be 16
		// to 24.
		assertEquals(2 * a.left, b.left, 4);
		assertEquals(2 * a.top, b.top, 4);
		assertEquals(2 * a.right, b.right, 4);
		assertEquals(2 * a.bottom, b.bottom, 4);
	}

	/** Places a catalogue logo as tapping it in the list does. */
	static void placeLogo(LogoMakerActivity activity, int id, int premium) throws Exception {
		// The catalogue base is url_1 without "/categories". A logo's PNG and SVG are then under
		// /png/id and /svg/id.
		String base = activity.getString(R.string.url_1).replace("/categories", "");
		new SvgLoader(id, base + "/png/" + id, base + "/svg/" + id, "shapes", premium, activity).startFetch();
		waitFor(() -> !LogoMakerActivity.editor.state.layers.isEmpty());
	}

	static void addText(Activity activity, String text) {
		// Uses the first add_text found in the activity and, unlike LogoKeptTest.addText, does not
		// idle the looper afterwards.
		activity.findViewById(R.id.add_text).performClick();
		enterName(text);
	}

	static View openSizes(Activity activity, int format) {
		activity.findViewById(format).performClick();
		return ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView();
	}

	/** Types into the latest input dialog and presses its positive button. */
	static void enterName(String name) {
		MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
		dialog.getInputEditText().setText(name);
		dialog.getActionButton(DialogAction.POSITIVE).performClick();
	}

	private static boolean asksPurchase(Activity activity, int format, int size) {
		// Whatever dialog the size click leaves latest is dismissed, so dialogs do not pile up
		// across the repeated calls. The call answers whether that dialog holds a purchase button.
		openSizes(activity, format).findViewById(size).performClick();
		MaterialDialog next = (MaterialDialog) ShadowDialog.getLatestDialog();
		next.dismiss();
		return next.getCustomView() != null && next.getCustomView().findViewById(R.id.purchase) != null;
	}

	private static File savedFile(Context context, String name) {
		File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name);
		// Falls back to the app's files when the public Pictures copy is absent.
		return file.exists() ? file : new File(context.getFilesDir(), name);
	}

	static Bitmap decode(File file) throws Exception {
		// Reads the whole file. The int cast limits it to files under 2 GB.
		return BitmapFactory.decodeByteArray(Files.readAllBytes(file.toPath()), 0, (int) file.length());
	}

	/** Bounds of the pixels that are not white. */
	private static Rect ink(Bitmap bitmap) {
		// Starts inverted, with left and top at the size and right and bottom at -1, so the first
		// ink pixel sets all four. An all-white bitmap returns this inverted rect. Right and
		// bottom are inclusive pixel coordinates.
		Rect r = new Rect(bitmap.getWidth(), bitmap.getHeight(), -1, -1);
		for (int y = 0; y < bitmap.getHeight(); y++) {
			for (int x = 0; x < bitmap.getWidth(); x++) {
				if (bitmap.getPixel(x, y) != 0xFFFFFFFF) {
					r.set(Math.min(r.left, x), Math.min(r.top, y), Math.max(r.right, x), Math.max(r.bottom, y));
				}
			}
		}
		return r;
	}
}
