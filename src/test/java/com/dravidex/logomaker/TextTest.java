/*
 * Covers text layers: adding them through both add buttons, editing, the font dialog, and the
 * size, rotation, spacing, curve and wave bars. It also covers blank input, multi-line spaced
 * text, and FontManager's style fallback. type clicks a button, fills the input dialog, confirms
 * and returns the prefilled text. drag replays a drag on a bar. pixels redraws the editor and
 * copies a layer's bitmap, so before and after comparisons see updated pixels. fontsXml wraps a
 * context so FontManager reads a given font list.
 */
package com.dravidex.logomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.os.Looper;
import android.util.Xml;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.StringReader;
import java.lang.reflect.Proxy;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.xmlpull.v1.XmlPullParser;

/** Text layers, and the rules they rest on. */
public class TextTest extends AppTest {

	/** Add (both buttons), edit, font with bold and italic, and the text bars. */
	@Test
	public void textIsAddedEditedAndShaped() throws Exception {
		LogoMakerActivity a = startApp();
		LogoEditor e = LogoMakerActivity.editor;
		// The first text comes from the bottom panel and the second from the Text tab.
		type(a.findViewById(R.id.bottomPanel).findViewById(R.id.add_text), "Logo");
		TextElement first = (TextElement) e.state.layers.get(0);
		assertEquals("Logo", first.getText());
		type(tabButton(a), "Tab");
		assertEquals(2, e.state.layers.size());
		TextElement t = (TextElement) e.getSelected();
		assertSame(t, e.state.layers.get(1));
		assertFalse(first.isSelected());
		assertEquals("Tab", t.getText());
		// Text added from the tab gets font index 4.
		assertEquals(4, t.getFontIndex());
		assertEquals(View.VISIBLE, a.findViewById(R.id.bottomPanelTextPanel).getVisibility());

		Bitmap before = pixels(t);
		// Edit is prefilled with the current text.
		assertEquals("Tab", type(a.findViewById(R.id.edit_text), "Tab Two"));
		assertEquals("Tab Two", t.getText());
		// The receiver is evaluated before the assignment, so this compares the old copy with a
		// fresh one and moves the baseline forward. The same idiom follows each change below.
		assertFalse(before.sameAs(before = pixels(t)));

		a.findViewById(R.id.change_font).performClick();
		FontSelectDialog fonts = (FontSelectDialog) ShadowDialog.getLatestDialog();
		fonts.findViewById(R.id.bold).performClick();
		fonts.findViewById(R.id.italic).performClick();
		ListView list = (ListView) fonts.findViewById(R.id.imageList);
		// The row preview at index 10 must use the layer's text size.
		assertEquals(48, list.getAdapter().getCount());
		View row = list.getAdapter().getView(10, null, list);
		assertEquals(t.getTextSize(), ((TextView) row.findViewById(R.id.rowText)).getTextSize(), 0);
		// Picking a row closes the dialog and applies that index, together with the bold and
		// italic chosen before.
		list.performItemClick(row, 10, 10);
		assertFalse(fonts.isShowing());
		assertEquals(10, t.getFontIndex());
		assertTrue(t.isBold() && t.isItalic());
		assertFalse(before.sameAs(before = pixels(t)));

		int size = t.getTextSize();
		drag(LogoMakerActivity.resizeSeekBar, 200);
		// Drawing rebuilds the bitmap, so the width read next reflects the new size.
		pixels(t);
		// The layer width must land in [minSize + 200, 1.1 × that). If minSize were 100, that is
		// 300 to 329.
		int wanted = LogoMakerActivity.minSize + 200;
		assertTrue(t.getTextSize() > size && t.getWidth() >= wanted && t.getWidth() < wanted * 1.1);
		drag(LogoMakerActivity.rotateSeekBar, 45);
		assertEquals(45f, t.getRotation(), 0);
		int width = pixels(t).getWidth();
		drag(LogoMakerActivity.letterSpacingSeekBar, 10);
		assertEquals(10, t.getLetterSpacing());
		// 60 is 10 for each of the 6 gaps between the 7 characters of "Tab Two".
		assertEquals(width + 60, (before = pixels(t)).getWidth());
		drag(LogoMakerActivity.curvedHeightSeekBar, 160);
		// Progress 160 gives a curve of 60 and progress 40 gives -60, consistent with progress
		// minus 100.
		assertEquals(60, t.getCurveX());
		assertFalse(before.sameAs(before = pixels(t)));
		drag(LogoMakerActivity.curvedHeightSeekBar, 40);
		assertEquals(-60, t.getCurveX());
		drag(LogoMakerActivity.waveSeekBar, 45);
		// The wave bar resets the curve. Progress 45 gives a wave of 20 and 5 gives -20,
		// consistent with progress minus 25.
		assertEquals(0, t.getCurveX());
		assertEquals(20, t.getCurveY());
		assertFalse(before.sameAs(before = pixels(t)));
		drag(LogoMakerActivity.waveSeekBar, 5);
		assertEquals(-20, t.getCurveY());
		// The bars act only on the selected layer, so the first text is unchanged.
		assertEquals("Logo", first.getText());
		assertEquals(0, first.getCurveY());
	}

	/** Input of only spaces and newlines adds no text layer, from either add button, and an empty edit changes nothing. */
	@Test
	public void blankTextAddsNothing() throws Exception {
		LogoMakerActivity a = startApp();
		for (View button : new View[] {a.findViewById(R.id.bottomPanel).findViewById(R.id.add_text), tabButton(a)}) {
			for (String blank : new String[] {"", "   ", " \n\n "}) {
				// Each button gets three blank inputs, then " a ", so only two layers may appear
				// in all.
				type(button, blank);
			}
			type(button, " a ");
		}
		// An empty edit returns the prefill " a " and keeps it. Leading and trailing spaces are
		// not trimmed.
		assertEquals(" a ", type(a.findViewById(R.id.edit_text), ""));
		assertEquals(" a ", ((TextElement) LogoMakerActivity.editor.getSelected()).getText());
		assertEquals(2, LogoMakerActivity.editor.state.layers.size());
		// Two history entries means the blank inputs were not recorded either.
		assertEquals(2, LogoMakerActivity.editor.getHistory().size());
	}

	/** Spaced text draws each line on its own row, and empty spaced text still gets a bitmap. */
	@Test
	public void spacedTextLines() throws Exception {
		LogoMakerActivity a = startApp();
		TextElement t = new TextElement(0, 0, 20, 0xFF000000, 0, "I\nWWWW", false, false, 5, 0, 0, a);
		t.rebuildBitmap();
		// The right half of the first 20 rows must be fully transparent. "I" is narrow, while
		// "WWWW" on the next row widens the bitmap.
		for (int x = t.getWidth() / 2; x < t.getWidth(); x++) {
			for (int y = 0; y < 20; y++) {
				assertEquals("first row holds only I", 0, t.bitmap.getPixel(x, y));
			}
		}
		t = new TextElement(0, 0, 20, 0xFF000000, 0, "", false, false, 5, 0, 0, a);
		t.rebuildBitmap();
		// Empty text still gets a bitmap one pixel wide.
		assertEquals(1, t.getWidth());
	}

	/** A font family without bold or italic files takes them from its other styles. */
	@Test
	public void missingFontStylesFallBack() throws Exception {
		LogoMakerActivity a = startApp();
		FontManager fonts = new FontManager(fontsXml(a, "<familyset>"
				+ "<family><nameset><name>One</name><name>Uno</name></nameset>"
				+ "<fileset><file>DejaVuSans.ttf</file></fileset></family>"
				+ "<family><nameset><name>Two</name></nameset>"
				+ "<fileset><file>DejaVuSerif.ttf</file><file>DejaVuSerif-Bold.ttf</file></fileset></family>"
				+ "<family><nameset><name>Three</name></nameset><fileset><file>DejaVuSans.ttf</file>"
				+ "<file>DejaVuSans-Bold.ttf</file><file>DejaVuSans-Oblique.ttf</file></fileset></family>"
				+ "</familyset>"));
		// Family "One" has a single file, so every style of both its names, in any case, gives the
		// same typeface.
		Typeface one = fonts.getTypeface("one", Typeface.NORMAL);
		for (int style = Typeface.NORMAL; style <= Typeface.BOLD_ITALIC; style++) {
			assertSame(one, fonts.getTypeface("One", style));
			assertSame(one, fonts.getTypeface("UNO", style));
		}
		// "Two" lacks italic files: italic falls back to regular and bold italic to bold.
		Typeface normal = fonts.getTypeface("Two", Typeface.NORMAL);
		Typeface bold = fonts.getTypeface("Two", Typeface.BOLD);
		assertNotSame(normal, bold);
		assertSame(normal, fonts.getTypeface("Two", Typeface.ITALIC));
		assertSame(bold, fonts.getTypeface("Two", Typeface.BOLD_ITALIC));
		// "Three" has its own oblique, so italic differs from bold, while bold italic still falls
		// back to bold.
		assertNotSame(fonts.getTypeface("Three", Typeface.ITALIC), fonts.getTypeface("Three", Typeface.BOLD));
		assertSame(fonts.getTypeface("Three", Typeface.BOLD), fonts.getTypeface("Three", Typeface.BOLD_ITALIC));
	}

	private static View tabButton(LogoMakerActivity a) {
		// Fragment 1 is the Text tab, so this depends on the fragments' order.
		return a.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.add_text);
	}

	/** Clicks the button, types into its input dialog and confirms; returns the prefilled text. */
	private static String type(View button, String text) {
		button.performClick();
		MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
		String prefill = dialog.getInputEditText().getText().toString();
		dialog.getInputEditText().setText(text);
		dialog.getActionButton(DialogAction.POSITIVE).performClick();
		// Idling lets the added or edited text settle before the caller reads it.
		shadowOf(Looper.getMainLooper()).idle();
		return prefill;
	}

	/** Moves a bar as a drag does: start tracking, progress, stop tracking. */
	private static void drag(SeekBar bar, int progress) {
		// setProgress alone only calls onProgressChanged. Calling start and stop around it also
		// runs the code that a real touch would run in those handlers.
		SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
		listener.onStartTrackingTouch(bar);
		bar.setProgress(progress);
		listener.onStopTrackingTouch(bar);
	}

	/** Draws the editor as the screen would and copies the layer's bitmap. */
	private static Bitmap pixels(BaseLayer layer) {
		// Drawing onto a throwaway 320x400 canvas makes the editor rebuild stale bitmaps. The copy
		// keeps later changes out of the snapshot.
		LogoMakerActivity.editor.draw(new Canvas(Bitmap.createBitmap(320, 400, Bitmap.Config.ARGB_8888)));
		return layer.bitmap.copy(Bitmap.Config.ARGB_8888, false);
	}

	/** A context whose R.xml.fonts is the given XML. */
	private static Context fontsXml(Context base, String xml) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(xml));
		// XmlPullParser has no close, so forwarding close would fail; it returns null instead.
		// Every other call must exist on the pull parser.
		XmlResourceParser fonts = (XmlResourceParser) Proxy.newProxyInstance(XmlResourceParser.class.getClassLoader(),
				new Class<?>[] {XmlResourceParser.class},
				(proxy, method, args) -> method.getName().equals("close") ? null : method.invoke(parser, args));
		Resources res = base.getResources();
		// getXml answers every id with the same parser, not only the fonts resource.
		Resources custom = new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
			@Override
			public XmlResourceParser getXml(int id) {
				return fonts;
			}
		};
		return new ContextWrapper(base) {
			@Override
			public Resources getResources() {
				return custom;
			}
		};
	}
}
