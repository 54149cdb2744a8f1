/*
 * Edits a text layer on the canvas by touch, the layer's menu and keys, then removes it three
 * ways. Screen points come from at(), which maps a point in the layer's frame through rotation,
 * canvas offset and canvas scale. That way taps follow the layer after it is moved, resized,
 * rotated or the canvas is panned. Each touch event is sent, the main looper is run and a frame is
 * drawn before the next one. menu() opens the layer's menu through its top-right corner and picks
 * an item by id.
 */
package com.dravidex.logomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.ListAdapter;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Editing the canvas by touch, the layer menu and keys. */
public class CanvasTouchTest extends AppTest {

	/** Tap, drag, resize handle, two fingers, pan, layer menu and keys on a text layer. */
	@Test
	public void layerIsEditedByTouchMenuAndKeys() throws Exception {
		LogoMakerActivity a = startApp();
		LogoEditor e = LogoMakerActivity.editor;
		a.findViewById(R.id.bottomPanel).findViewById(R.id.add_text).performClick();
		MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
		dialog.getInputEditText().setText("Logo");
		dialog.getActionButton(DialogAction.POSITIVE).performClick();
		TextElement t = (TextElement) e.state.layers.get(0);

		// This point lies away from the text, so the text stays unselected.
		tap(e, 300, 200);
		assertFalse(t.isSelected());
		tap(e, at(e, t, 0, 0));
		assertTrue(t.isSelected());
		Point p = new Point(t.getPosition());
		float[] c = at(e, t, 0, 0);
		drag(e, c[0], c[1], c[0] + 40, c[1] + 60);
		assertEquals(new Point(p.x + 40, p.y + 60), t.getPosition());
		// Dragging back by the same amount restores the position and keeps the layer selected.
		drag(e, c[0] + 40, c[1] + 60, c[0], c[1]);
		assertEquals(p, t.getPosition());
		assertTrue(t.isSelected());

		tap(e, 300, 200);
		// A drag that starts on empty canvas pans the canvas, by -50 in y here, instead of moving
		// a layer.
		drag(e, 300, 200, 300, 150);
		assertEquals(new Point(0, -50), e.getmCanvasOffset());
		// at() adds the new offset, so this tap still hits the layer's centre after the pan.
		tap(e, at(e, t, 0, 0));
		assertTrue(t.isSelected());

		int size = t.getTextSize();
		int width = t.getWidth();
		// The bottom-right corner is the resize handle.
		c = at(e, t, 1, 1);
		drag(e, c[0], c[1], c[0] + 30, c[1]);
		// Resizing grows the font size and width while the scale stays 1.
		assertTrue(t.getTextSize() > size && t.getWidth() > width + 30);
		assertEquals(1f, t.getScale(), 0);
		size = t.getTextSize();
		c = at(e, t, 0, 0);
		// The fingers start 80 px apart and the second moves 40 px further out, so the spread goes
		// from 80 to 120 px, a factor of 1.5; the size must grow by more than 1.4.
		pinch(e, c[0] - 40, c[1], c[0] + 40, c[1], c[0] + 80, c[1]);
		assertTrue(t.getTextSize() > size * 1.4);
		// The second finger turns from straight right to 30 px lower at 100 px across;
		// atan(30/100) is about 16.7 degrees, and exactly 17 is expected.
		pinch(e, c[0] - 50, c[1], c[0] + 50, c[1], c[0] + 50, c[1] + 30);
		assertEquals(17f, t.getRotation(), 0);

		menu(e, R.id.flipH);
		menu(e, R.id.flipV);
		assertTrue(t.getFlipH() && t.getFlipV());
		menu(e, R.id.toback);
		assertTrue(t.isBack());
		menu(e, R.id.tofront);
		assertFalse(t.isBack());
		// Lock toggles: the first pick stops drags from moving the layer, the second unlocks it.
		menu(e, R.id.lock);
		p = new Point(t.getPosition());
		c = at(e, t, 0, 0);
		drag(e, c[0], c[1], c[0] + 40, c[1] + 60);
		assertEquals(p, t.getPosition());
		menu(e, R.id.lock);
		assertFalse(t.locked);

		// Two rights and a left, two downs and an up net one step each way, hence +1 on both axes
		// below; the letter and space keys set rotation, scale and the back flag checked below.
		int[] keys = {KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_LEFT,
				KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_UP,
				KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_D,
				KeyEvent.KEYCODE_W, KeyEvent.KEYCODE_W, KeyEvent.KEYCODE_S, KeyEvent.KEYCODE_SPACE};
		for (int key : keys) {
			key(a, key);
		}
		assertEquals(new Point(p.x + 1, p.y + 1), t.getPosition());
		assertEquals(19f, t.getRotation(), 0);
		assertEquals(1.01f, t.getScale(), 1e-4);
		assertTrue(t.isBack());
		key(a, KeyEvent.KEYCODE_DEL);
		assertEquals(0, e.state.layers.size());
		// Undo restores the deleted layer where the keys left it.
		a.findViewById(R.id.undoButton).performClick();
		BaseLayer back = e.state.layers.get(0);
		assertEquals(new Point(p.x + 1, p.y + 1), back.getPosition());
		key(a, KeyEvent.KEYCODE_R);
		assertEquals(0, e.state.layers.size());

		a.findViewById(R.id.undoButton).performClick();
		back = e.state.layers.get(0);
		tap(e, at(e, back, 0, 0));
		menu(e, R.id.remove);
		assertEquals(0, e.state.layers.size());
	}

	/** Canvas point of a layer (fx, fy from -1 to 1 across its frame) as a screen point on the editor. */
	static float[] at(LogoEditor e, BaseLayer l, float fx, float fy) {
		// The frame offset is rotated by the layer's rotation around its centre (getX, getY); the
		// canvas offset is then added and the sum multiplied by the canvas scale.
		double r = Math.toRadians(l.getRotation());
		float lx = fx * l.getWidth() * l.getScale() / 2;
		float ly = fy * l.getHeight() * l.getScale() / 2;
		Point o = e.getmCanvasOffset();
		float s = e.getCanvasScale();
		return new float[] {(float) (l.getX() + lx * Math.cos(r) - ly * Math.sin(r) + o.x) * s,
				(float) (l.getY() + lx * Math.sin(r) + ly * Math.cos(r) + o.y) * s};
	}

	/** Sends one event (one or two pointers), then draws a frame as the screen would. */
	private static void touch(LogoEditor e, int action, float... xy) {
		// Each pair of coordinates is one pointer; pointer ids are 0, 1, ... in order.
		int n = xy.length / 2;
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		int[] ids = new int[n];
		for (int i = 0; i < n; i++) {
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
			coords[i].pressure = 1;
			ids[i] = i;
		}
		long now = SystemClock.uptimeMillis();
		// Meta state 0, precision 1 on both axes, then device id, edge flags, source and flags all
		// 0.
		MotionEvent event = MotionEvent.obtain(now, now, action, n, ids, coords, 0, 1, 1, 0, 0, 0, 0);
		e.dispatchTouchEvent(event);
		// The event is only dispatched, so it can go back to the pool once dispatch returns.
		event.recycle();
		shadowOf(Looper.getMainLooper()).idle();
		e.draw(new Canvas(Bitmap.createBitmap(e.getWidth(), e.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	static void tap(LogoEditor e, float... xy) {
		touch(e, MotionEvent.ACTION_DOWN, xy);
		touch(e, MotionEvent.ACTION_UP, xy);
	}

	private static void drag(LogoEditor e, float x, float y, float toX, float toY) {
		touch(e, MotionEvent.ACTION_DOWN, x, y);
		touch(e, MotionEvent.ACTION_MOVE, toX, toY);
		touch(e, MotionEvent.ACTION_UP, toX, toY);
	}

	/** Two fingers at (x1, y1) and (x2, y2); the second moves to (toX, toY). */
	private static void pinch(LogoEditor e, float x1, float y1, float x2, float y2, float toX, float toY) {
		// Puts pointer index 1 into the action's index bits, so the pointer down and up events
		// name the second finger.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		touch(e, MotionEvent.ACTION_DOWN, x1, y1);
		touch(e, MotionEvent.ACTION_POINTER_DOWN | second, x1, y1, x2, y2);
		// The move carries both pointers; the first stays where it went down.
		touch(e, MotionEvent.ACTION_MOVE, x1, y1, toX, toY);
		touch(e, MotionEvent.ACTION_POINTER_UP | second, x1, y1, toX, toY);
		touch(e, MotionEvent.ACTION_UP, x1, y1);
	}

	/** Taps the selected layer's menu button and picks the item from the context menu shown. */
	private static void menu(LogoEditor e, int id) {
		// The top-right corner of the selected layer, frame point (1, -1), opens its menu.
		tap(e, at(e, e.getSelected(), 1, -1));
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		ListAdapter items = menu.getListView().getAdapter();
		for (int i = 0; i < items.getCount(); i++) {
			if (((MenuItem) items.getItem(i)).getItemId() == id) {
				menu.getListView().performItemClick(null, i, i);
			}
		}
		// If no item has the id, nothing is clicked and the menu stays open, so this also fails on
		// a missing item.
		assertFalse(menu.isShowing());
	}

	private static void key(LogoMakerActivity a, int code) {
		// Only the key-down is sent; the activity acts on it alone.
		a.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
	}
}
