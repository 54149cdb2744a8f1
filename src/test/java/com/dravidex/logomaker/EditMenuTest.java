/*
 * Checks undo, redo and the Back key, the popup and options menus, the canvas size dialog, and the
 * caps on undo and redo history. popup() finds the popup's ListView in the newest window and
 * clicks an item by its title. back() sends a Back press and runs the main looper. The Back steps
 * go in a fixed chain: undo the last change, then empty the canvas, then show the catalogue, then
 * the start panel, then the exit question. The limits test drives LogoEditor's history methods
 * directly, with no UI.
 */
package com.dravidex.logomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Undo, redo, back, clear, canvas size and the menus; the undo and redo limits. */
public class EditMenuTest extends AppTest {

	/**
	 * Depth-first search that returns the first ListView found, or null when the tree holds none.
	 */
	private static ListView findList(View v) {
		if (v instanceof ListView) {
			return (ListView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ListView list = findList(((ViewGroup) v).getChildAt(i));
			if (list != null) {
				return list;
			}
		}
		return null;
	}

	/** Opens the popup menu by its button and taps the item with this title. */
	static void popup(LogoMakerActivity activity, String title) {
		activity.findViewById(R.id.popupMenuButton).performClick();
		// The popup shows only after the main looper runs.
		shadowOf(Looper.getMainLooper()).idle();
		// The newest window is taken as the popup's.
		List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
		ListView list = findList(windows.get(windows.size() - 1));
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (title.equals(((MenuItem) list.getAdapter().getItem(i)).getTitle().toString())) {
				list.performItemClick(null, i, i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		// Reached only when no item has the title.
		fail("no popup item " + title);
	}

	private static void back(LogoMakerActivity activity) {
		// Sends both down and up, as a press does, then runs queued work.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Undo, redo and back step one change; back then opens the list, the start panel, the exit question. */
	@Test
	public void undoRedoAndBack() throws Exception {
		LogoMakerActivity activity = startApp();
		// Adds an empty company name and closes the catalogue, so the editor is what Back acts on
		// first.
		activity.findViewById(R.id.addCompanyName).performClick();
		activity.findViewById(R.id.closeImageListLayout).performClick();
		LogoKeptTest.addText(activity, "ACME");
		List<String> logo = LogoKeptTest.layers();
		LogoKeptTest.addText(activity, "More");
		View panel = activity.findViewById(R.id.bottomPanel);
		panel.findViewById(R.id.undoButton).performClick();
		assertEquals(logo, LogoKeptTest.layers());
		panel.findViewById(R.id.redoButton).performClick();
		assertEquals("More", ((TextElement) LogoMakerActivity.editor.getImageObjects().get(1)).getText());
		// The first Back undoes the redone change, with no question asked.
		back(activity);
		assertEquals(logo, LogoKeptTest.layers());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// The second Back empties the canvas.
		back(activity);
		assertTrue(LogoMakerActivity.editor.getImageObjects().isEmpty());

		View list = activity.findViewById(R.id.imageListLayout);
		View start = activity.findViewById(R.id.start_layout);
		// Once the canvas is empty, Back shows the catalogue, then the start panel, then the exit
		// question.
		back(activity);
		assertEquals(View.VISIBLE, list.getVisibility());
		back(activity);
		assertEquals(View.GONE, list.getVisibility());
		assertEquals(View.VISIBLE, start.getVisibility());
		back(activity);
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(exit.isShowing());
		assertEquals(activity.getString(R.string.confirm_exit), shadowOf(exit).getMessage().toString());
		assertEquals("Yes", exit.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertEquals("No", exit.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
		assertEquals("Drafts", exit.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		// The negative button, "Drafts", opens the drafts dialog instead of leaving.
		exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(LogoMakerActivity.draftsDialog.isShowing());
	}

	/** Clear canvas after confirming; canvas size dialog sets the size (undone and redone) and restores the default. */
	@Test
	public void clearAndCanvasSize() throws Exception {
		LogoMakerActivity activity = startApp();
		LogoKeptTest.addText(activity, "ACME");
		popup(activity, "Clear");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(LogoMakerActivity.editor.getImageObjects().isEmpty());

		popup(activity, "Canvas size");
		MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
		((NumberPicker) dialog.getCustomView().findViewById(R.id.numberPickerCanvasWidth)).setValue(200);
		((NumberPicker) dialog.getCustomView().findViewById(R.id.numberPickerCanvasHeight)).setValue(150);
		dialog.getActionButton(DialogAction.POSITIVE).performClick();
		assertEquals(200, LogoMakerActivity.editor.getCanvasWidth());
		assertEquals(150, LogoMakerActivity.editor.getCanvasHeight());
		// Drawing the undone size records no history, so the resize can be redone.
		Canvas screen = new Canvas(Bitmap.createBitmap(320, 400, Bitmap.Config.ARGB_8888));
		// The undone size appears only once the editor draws, so draw is called before each width
		// check.
		assertTrue(LogoMakerActivity.editor.undo());
		LogoMakerActivity.editor.draw(screen);
		assertEquals(LogoMakerActivity.screenWidth, LogoMakerActivity.editor.getCanvasWidth());
		assertTrue(LogoMakerActivity.editor.redo());
		LogoMakerActivity.editor.draw(screen);
		assertEquals(200, LogoMakerActivity.editor.getCanvasWidth());

		popup(activity, "Canvas size");
		((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEUTRAL).performClick();
		assertEquals(LogoMakerActivity.screenWidth, LogoMakerActivity.editor.getCanvasWidth());
		assertEquals(LogoMakerActivity.editorHeight, LogoMakerActivity.editor.getCanvasHeight());
	}

	/** Terms, save, my account, remove ads and share from the options and popup menus. */
	@Test
	public void menusOpenTheirScreens() throws Exception {
		LogoMakerActivity activity = startApp();
		shadowOf(activity).clickMenuItem(R.id.terms);
		MaterialDialog terms = (MaterialDialog) ShadowDialog.getLatestDialog();
		assertEquals("Terms of Use", terms.getTitleView().getText().toString());
		// The dialog must show the asset file's full text.
		String text = activity.readStream(activity.getAssets().open("Terms.txt"));
		assertEquals(text, ((TextView) terms.getCustomView().findViewById(R.id.terms)).getText().toString());

		popup(activity, "Save");
		assertEquals(2, LogoMakerActivity.viewPager.getCurrentItem());

		// With no token stored, My account shows the login form.
		shadowOf(activity).clickMenuItem(R.id.my_account);
		MaterialDialog login = (MaterialDialog) ShadowDialog.getLatestDialog();
		assertEquals("Login to My Account", login.getTitleView().getText().toString());
		assertTrue(login.getCustomView().findViewById(R.id.login).isShown());

		popup(activity, "Remove ads");
		MaterialDialog ads = (MaterialDialog) ShadowDialog.getLatestDialog();
		assertEquals("Remove Ads?", ads.getTitleView().getText().toString());
		ads.getActionButton(DialogAction.POSITIVE).performClick();
		assertFalse(ads.isShowing());

		LogoKeptTest.addText(activity, "ACME");
		popup(activity, "Share");
		MaterialDialog name = (MaterialDialog) ShadowDialog.getLatestDialog();
		// The name field comes filled with a name starting "Logo_".
		assertTrue(name.getInputEditText().getText().toString().startsWith("Logo_"));
		name.getInputEditText().setText("shared");
		name.getActionButton(DialogAction.POSITIVE).performClick();
		// Sharing starts a chooser that wraps a JPEG send intent, and the name typed becomes
		// lastSaveName.
		Intent chooser = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/jpeg", send.getType());
		assertEquals("shared", LogoMakerActivity.lastSaveName);
	}

	/** Undo on empty history is false; history and redo keep 20; a new change empties redo. */
	@Test
	public void undoRedoLimits() throws Exception {
		LogoMakerActivity activity = startApp();
		LogoEditor editor = LogoMakerActivity.editor;
		assertFalse(editor.undo());
		// Each step stores a state and then adds a layer, 25 times in all.
		for (int i = 0; i < 25; i++) {
			editor.pushState();
			editor.addObject(new TextElement(50, 50, 20, 0xFF000000, 0, "t" + i, false, false, 0, 0, 0, activity));
		}
		int undone = 0;
		while (editor.undo()) {
			undone++;
		}
		// Only 20 states are kept: undo goes back to the state before the sixth add, so five
		// layers remain.
		assertEquals(20, undone);
		assertEquals(5, editor.getImageObjects().size());

		// 25 more copies overflow the cap again, adding exactly 20 undos, 45 in all.
		for (int i = 0; i < 25; i++) {
			editor.addHistoryState(editor.getStateCopy());
		}
		while (editor.undo()) {
			undone++;
		}
		assertEquals(45, undone);
		int redone = 0;
		while (editor.redo()) {
			redone++;
		}
		// Redo stops at 20 even though 45 undos were made.
		assertEquals(20, redone);

		assertTrue(editor.undo());
		// A new state after an undo empties redo.
		editor.pushState();
		assertFalse(editor.redo());
	}
}
