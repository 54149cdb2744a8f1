/*
 * Checks that a logo built in the editor is kept by the autosave on stop, by a named draft and by
 * activity recreation, and that the rating dialog follows the stored run count. addLogo builds a
 * text layer and an SVG layer with many non-default properties. layers() flattens every kept
 * property into one string per layer, so a single list equality compares a logo before and after.
 * Each test takes that snapshot, triggers the event, then compares. The snapshot always reads the
 * static LogoMakerActivity.editor, which a restore may replace with a new instance.
 */
package com.dravidex.logomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The logo kept by autosave, drafts and rotation; the rating dialog. */
public class LogoKeptTest extends AppTest {

	/**
	 * A single rect fills the whole 100x100 view box in one fill colour, so the draft test can
	 * find the logo in the thumbnail by counting pixels of exactly that colour.
	 */
	static final String SVG = "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"100\" height=\"100\">"
			+ "<rect x=\"0\" y=\"0\" width=\"100\" height=\"100\" fill=\"#1E88E5\" /></svg>";

	/** Adds text through the bottom panel's add button and its dialog. */
	static void addText(LogoMakerActivity activity, String text) {
		// The click opens an input dialog that enterName fills and confirms. Idling the main
		// looper runs the posted work, so callers can read the new selected layer right after.
		activity.findViewById(R.id.bottomPanel).findViewById(R.id.add_text).performClick();
		SaveTest.enterName(text);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A text layer and an SVG logo (made as SvgLoader makes it), each with non-default properties. */
	static void addLogo(LogoMakerActivity activity) {
		addText(activity, "ACME");
		// Relies on the text just added being the selected layer.
		TextElement text = (TextElement) LogoMakerActivity.editor.getSelected();
		// Each setter moves a property off its default, so a restore that drops any one of them
		// changes that layer's line in layers().
		text.setScale(1.25f);
		text.setTextColor(0xFFE53935);
		text.setFontIndex(5);
		text.setBold(true);
		text.setLetterSpacing(3);
		text.setCurveX(20);
		text.setPosition(new Point(120, 240));
		text.setRotation(30);
		text.setFlipH(true);
		text.setLocked(true);
		// Built directly, as the loader would build it, so no download is needed.
		SvgLogo svg = new SvgLogo(SVG, 150, 300, 300, 7, 1, activity, null);
		svg.setPosition(new Point(160, 110));
		svg.setRotation(15);
		svg.setScale(1.2f);
		svg.setFlipV(true);
		svg.setBack(true);
		LogoMakerActivity.editor.addObject(svg);
	}

	/** Every kept property of the editor's layers, one line each. */
	static List<String> layers() {
		// One line per layer in editor order, for example "…truefalsefalsetrue ACME…" for the
		// text, whose four flags are flipH true, flipV false, back false and locked true,
		// concatenated without separators.
		List<String> out = new ArrayList<String>();
		for (BaseLayer l : LogoMakerActivity.editor.getImageObjects()) {
			String s = l.type + " " + l.getX() + "," + l.getY() + " r" + l.getRotation() + " s" + l.getScale()
					+ " " + l.getFlipH() + l.getFlipV() + l.isBack() + l.locked + " ";
			// Any layer that is not a TextElement is cast to SvgLogo, so this snapshot suits only
			// text and SVG layers.
			if (l instanceof TextElement) {
				TextElement t = (TextElement) l;
				// Integer.toHexString gives lowercase without a prefix, so the colour set above
				// reads "ffe53935".
				s += t.getText() + " " + t.getTextSize() + " " + Integer.toHexString(t.getTextColor()) + " f" + t.getFontIndex()
						+ t.isBold() + t.isItalic() + " " + t.getLetterSpacing() + "/" + t.getCurveX() + "/" + t.getCurveY();
			} else {
				SvgLogo v = (SvgLogo) l;
				s += v.getZ() + "/" + v.getStyleId() + " " + v.getWidthOffset() + " " + v.getSvgSource();
			}
			out.add(s);
		}
		return out;
	}

	static ActivityController<LogoMakerActivity> launch() {
		// setup() takes the activity through create, start and resume until it is visible. The
		// controller is returned so tests can drive pause, stop, destroy or recreate themselves.
		return Robolectric.buildActivity(LogoMakerActivity.class).setup();
	}

	/** The logo autosaved by onStop is offered back by "Hi!" at the next start. */
	@Test
	public void autosaveOfferedAtNextStart() throws Exception {
		// Launched through a controller rather than startApp so the test can stop the activity,
		// which is what triggers the autosave.
		ActivityController<LogoMakerActivity> first = launch();
		addLogo(first.get());
		List<String> saved = layers();
		assertEquals(2, saved.size());
		first.pause().stop();

		// A fresh activity starts with an empty editor, so the restored layers can only come from
		// the offer being accepted.
		LogoMakerActivity second = startApp();
		assertTrue(layers().isEmpty());
		MaterialDialog hi = (MaterialDialog) ShadowDialog.getLatestDialog();
		assertTrue(hi.isShowing());
		assertEquals("Hi!", hi.getTitleView().getText().toString());
		// Accepting the offer restores the logo. Idling runs the restore before the comparison.
		hi.getActionButton(DialogAction.POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// Equality of every property line, not just the count, proves nothing was lost on the way
		// through storage.
		assertEquals(saved, layers());
		assertEquals(View.GONE, second.findViewById(R.id.start_layout).getVisibility());
		assertFalse(hi.isShowing());
	}

	private static NaggerDialog shownNagger() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Returns null unless the latest dialog is a showing NaggerDialog, so assertNull means the
		// rating dialog did not appear.
		return d instanceof NaggerDialog && d.isShowing() ? (NaggerDialog) d : null;
	}

	/** Every 11th run shows the rating dialog; "later" asks again, "never" and "rate" are remembered. */
	@Test
	public void ratingDialogEvery11thRun() throws Exception {
		// The same preferences file holds the "runcount" and "naggingDismissed" keys the test
		// reads and writes.
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("DraviDex", Context.MODE_PRIVATE);
		// One full run raises the count from 9 to 10, checked below. The next launch is then the
		// 11th run and must show the dialog.
		prefs.edit().putInt("runcount", 9).commit();
		launch().pause().stop().destroy();
		assertEquals(10, prefs.getInt("runcount", 0));

		ActivityController<LogoMakerActivity> run = launch();
		NaggerDialog nagger = shownNagger();
		assertNotNull(nagger);
		// "Later" only closes the dialog. The seeded value 21, one below 22, makes the next launch
		// ask again.
		nagger.findViewById(R.id.button_later).performClick();
		assertFalse(nagger.isShowing());
		run.pause().stop().destroy();

		prefs.edit().putInt("runcount", 21).commit();
		run = launch();
		nagger = shownNagger();
		assertNotNull(nagger);
		// "Never" is stored, so the launch after seeding 32 shows nothing.
		nagger.findViewById(R.id.button_never).performClick();
		assertFalse(nagger.isShowing());
		run.pause().stop().destroy();

		prefs.edit().putInt("runcount", 32).commit();
		launch();
		assertNull(shownNagger());

		// Rate is remembered too, even when no app opens the market link.
		prefs.edit().putBoolean("naggingDismissed", false).putInt("runcount", 43).commit();
		// With activity checking on, a startActivity that no activity resolves throws, so the
		// market link cannot open. The flag must still be saved.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		launch();
		shownNagger().findViewById(R.id.button_yes).performClick();
		assertTrue(prefs.getBoolean("naggingDismissed", false));
	}

	/** A named draft from the Save tab is listed with a thumbnail and opens into the editor. */
	@Test
	public void draftSavedListedAndOpened() throws Exception {
		LogoMakerActivity activity = startApp();
		addLogo(activity);
		List<String> saved = layers();
		((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(2).select();
		shadowOf(Looper.getMainLooper()).idle();
		activity.findViewById(R.id.save_draft).performClick();
		SaveTest.enterName("Shop");
		// Clearing the editor makes the later reload observable.
		LogoMakerActivity.editor.clearAll();
		assertTrue(layers().isEmpty());

		shadowOf(activity).clickMenuItem(R.id.drafts);
		DraftsDialog drafts = LogoMakerActivity.draftsDialog;
		assertTrue(drafts.isShowing());
		// The list is found by position: the content frame, its first child, then that child's
		// first child. A change in the dialog's layout breaks this path.
		ViewGroup list = (ViewGroup) ((ViewGroup) ((ViewGroup) drafts.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		assertEquals(1, list.getChildCount());
		// In each row, child 0 is the thumbnail image and child 1 is the draft name.
		ViewGroup row = (ViewGroup) list.getChildAt(0);
		assertEquals("Shop", ((TextView) row.getChildAt(1)).getText().toString());
		Bitmap thumb = ((BitmapDrawable) ((ImageView) row.getChildAt(0)).getDrawable()).getBitmap();
		// Counts pixels exactly equal to the SVG's fill. More than 100 of them means the logo
		// itself was drawn into the thumbnail.
		int blue = 0;
		for (int x = 0; x < thumb.getWidth(); x++) {
			for (int y = 0; y < thumb.getHeight(); y++) {
				blue += thumb.getPixel(x, y) == 0xFF1E88E5 ? 1 : 0;
			}
		}
		assertTrue("thumbnail shows the logo", blue > 100);

		// Opening a row loads the draft and closes the dialog.
		row.performClick();
		assertFalse(drafts.isShowing());
		assertEquals(saved, layers());
	}

	/** The canvas size and both layers survive the activity being recreated, and Back after it keeps them. */
	@Test
	public void layersSurviveRotation() throws Exception {
		ActivityController<LogoMakerActivity> controller = launch();
		addLogo(controller.get());
		// A non-default canvas size, so its survival is actually tested.
		LogoMakerActivity.editor.setCanvasSize(300, 400);
		LogoEditor before = LogoMakerActivity.editor;
		List<String> saved = layers();
		int minSize = LogoMakerActivity.minSize;

		// Recreation destroys and rebuilds the activity as a configuration change does. Idling
		// lets the restore run before Back is pressed.
		controller.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

		// A new editor instance, so equal layers prove the state was carried across rather than
		// the old object kept.
		assertNotSame(before, LogoMakerActivity.editor);
		assertEquals(300, LogoMakerActivity.editor.getCanvasWidth());
		assertEquals(400, LogoMakerActivity.editor.getCanvasHeight());
		assertEquals(saved, layers());
		assertEquals(minSize, LogoMakerActivity.minSize);

		TextElement text = (TextElement) LogoMakerActivity.editor.state.layers.get(0);
		// The second tap lands on the text's own origin through CanvasTouchTest.at. The text must
		// end up selected, proving touch works on the restored editor.
		CanvasTouchTest.tap(LogoMakerActivity.editor, 5, 5);
		CanvasTouchTest.tap(LogoMakerActivity.editor, CanvasTouchTest.at(LogoMakerActivity.editor, text, 0, 0));
		assertTrue(text.isSelected());
		// The Font button must still act on the restored selection.
		controller.get().findViewById(R.id.change_font).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof FontSelectDialog);
	}
}
