/*
 * Holds one logo layer's bitmap and placement, and draws it by moving the canvas to the centre
 * position, rotating, then scaling, with a negative factor for each flip. Hit tests run the other
 * way: toLayer undoes the move and the rotation, so contains, isOnMenuButton and isOnResizeHandle
 * compare against half the sides times scale. The selection decorations depend on two static flags
 * shared by every layer, so setSelectable and setSelectionActive affect all layers at once.
 * Subclasses supply the bitmap and override the refresh hooks; after recycle, getWidth and
 * getHeight give 0.
 */
package com.dravidex.logomaker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * A layer of the logo: a bitmap drawn about its centre position, rotated, scaled and flipped.
 * Type 1 is a picture, 2 text (TextElement), 3 an SVG logo (SvgLogo). While layers are
 * selectable, a selected layer also shows its frame, the menu button, the resize handle and,
 * when locked, a padlock.
 */
public class BaseLayer {
	/** 1 picture, 2 text, 3 SVG. */
	public int type;
	/** A locked layer is not moved, scaled or rotated by touch. */
	public boolean locked = false;
	/**
	 * Drawn at the frame's top left only while the layer is selectable, selected and locked;
	 * drawIcon reads its size, so it has to be set by then.
	 */
	public Bitmap padlockIcon = null;
	/**
	 * Drawn at the frame's top right whenever the frame is shown; drawIcon reads its size, so it
	 * has to be set before a selected layer is drawn.
	 */
	public Bitmap menuIcon = null;

	/**
	 * Its size is the layer's unscaled size, used by drawing, hit tests and the minSize check of
	 * setScale.
	 */
	protected Bitmap bitmap = null;
	/** Centre of the layer, in canvas coordinates. */
	protected Point position = new Point();
	/** Degrees, clockwise. */
	protected float rotation = 0;
	/**
	 * One factor for both axes, used alike by draw and the hit tests; it changes only through
	 * setScale and its minimum check.
	 */
	protected float scale = 1;
	/** Smallest side a scale may give, in pixels. */
	protected int minSize = LogoMakerActivity.minSize;

	private boolean selected = false;
	private boolean back = false;
	/**
	 * Flips only mirror the drawn bitmap; the frame and the hit area are symmetric about the
	 * centre, so hit tests ignore them.
	 */
	private boolean flipH = false;
	private boolean flipV = false;
	private int curveY = 0;

	/**
	 * Static, so it turns the frame on or off for every layer together.
	 */
	private static boolean selectable = false;
	private static boolean selectionActive = false;

	/**
	 * Shared by all layers; handlePaint's colour is set again on each draw, so no layer keeps its
	 * own.
	 */
	private static final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private static final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private static final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	static {
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setStrokeWidth(2);
		framePaint.setColor(0xff33b5e5);
		handlePaint.setStyle(Paint.Style.FILL);
	}

	/**
	 * For subclasses, which set their own fields and bitmap.
	 */
	protected BaseLayer() {
	}

	/**
	 * A picture layer. A picture larger than the editor (screenWidth by editorHeight) is shrunk
	 * to fit it, keeping its aspect ratio; the position is x, y until the caller centres it.
	 * width, height, scale, rotation, background and z (the picture's path) are not used.
	 */
	public BaseLayer(Bitmap element, int x, int y, float width, float height, int scale,
			String rotation, String background, String z) {
		// The smaller of the two ratios fits both sides: a 2160 by 1200 picture in a 1080 by 1200
		// editor gives min(0.5, 1.0) = 0.5, hence 1080 by 600.
		float fit = Math.min((float) LogoMakerActivity.screenWidth / element.getWidth(),
				(float) LogoMakerActivity.editorHeight / element.getHeight());
		if (fit < 1) {
			// Math.max(1, ...) keeps a very thin picture from shrinking to 0 pixels on one side,
			// which createScaledBitmap rejects.
			bitmap = Bitmap.createScaledBitmap(element, Math.max(1, (int) (element.getWidth() * fit)),
					Math.max(1, (int) (element.getHeight() * fit)), true);
		} else {
			// A picture that already fits is kept as the same object, not enlarged, so recycle on
			// this layer frees the caller's bitmap too.
			bitmap = element;
		}
		position.set(x, y);
		type = 1;
	}

	/**
	 * Turns the selection frame on (editor) or off (export).
	 */
	public static void setSelectable(boolean s) {
		selectable = s;
	}

	/**
	 * True while the editor resizes by the handle; the handle is then drawn highlighted.
	 */
	public static void setSelectionActive(boolean active) {
		selectionActive = active;
	}

	/**
	 * Draws the bitmap centred on position. Needs no context.
	 */
	public void draw(Canvas canvas) {
		// The count from the first save lets restoreToCount undo every later transform in one
		// call.
		int saved = canvas.save();
		canvas.translate(position.x, position.y);
		canvas.rotate(rotation);

		// The inner save limits the scale and flips to the bitmap; the frame and icons are drawn
		// in unscaled units from hw and hh, so their stroke and icon sizes don't grow with the
		// layer.
		canvas.save();
		canvas.scale(flipH ? -scale : scale, flipV ? -scale : scale);
		// Offsetting by half the bitmap's size puts its centre on the origin, which is position
		// after the translate.
		canvas.drawBitmap(bitmap, -bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f, bitmapPaint);
		canvas.restore();

		if (selectable && selected) {
			// Half the drawn sides: a 200 px wide bitmap at scale 1.5 gives hw = 150.
			float hw = getWidth() * scale / 2;
			float hh = getHeight() * scale / 2;
			int button = buttonSize();
			canvas.drawRect(-hw, -hh, hw, hh, framePaint);
			if (locked) {
				drawIcon(canvas, padlockIcon, -hw, -hh, button);
			}
			drawIcon(canvas, menuIcon, hw, -hh, button);
			// Orange while the editor resizes, otherwise the frame's blue.
			handlePaint.setColor(selectionActive ? Color.rgb(255, 152, 0) : framePaint.getColor());
			canvas.drawCircle(hw, hh, button / 2f, handlePaint);
		}
		canvas.restoreToCount(saved);
	}

	/**
	 * Draws an icon upright, centred on (cx, cy) of the rotated layer frame.
	 */
	private void drawIcon(Canvas canvas, Bitmap icon, float cx, float cy, int size) {
		// drawIcon is called inside draw's rotated frame, so (cx, cy) follows the rotated corner,
		// while rotating back by -rotation keeps the icon upright on screen.
		canvas.save();
		canvas.translate(cx, cy);
		canvas.rotate(-rotation);
		canvas.drawBitmap(icon, new Rect(0, 0, icon.getWidth(), icon.getHeight()),
				new RectF(-size / 2f, -size / 2f, size / 2f, size / 2f), bitmapPaint);
		canvas.restore();
	}

	/**
	 * Side of the drawn icons; a touch within this distance of a corner hits its button.
	 */
	private int buttonSize() {
		// With minSize 60 this gives 30; the max keeps the size at 1 or more when minSize is 0 or
		// 1.
		return Math.max(1, minSize / 2);
	}

	/**
	 * The canvas point in the layer's own frame: centre at 0,0, unrotated, unscaled canvas units.
	 */
	private PointF toLayer(int x, int y) {
		// Rotating the offset by -rotation undoes canvas.rotate: at rotation 90 a point 10 px
		// right of the centre (dx 10, dy 0) maps to (0, -10), the side that was the layer's top.
		double a = Math.toRadians(-rotation);
		float dx = x - position.x;
		float dy = y - position.y;
		return new PointF((float) (dx * Math.cos(a) - dy * Math.sin(a)),
				(float) (dx * Math.sin(a) + dy * Math.cos(a)));
	}

	/**
	 * cornerX and cornerY are each 1 or -1 and pick the corner; the hit area is a square reaching
	 * buttonSize on each side of it, e.g. 30 px each way for minSize 60.
	 */
	private boolean isNearCorner(int x, int y, int cornerX, int cornerY) {
		PointF p = toLayer(x, y);
		int button = buttonSize();
		return Math.abs(p.x - cornerX * getWidth() * scale / 2) <= button
				&& Math.abs(p.y - cornerY * getHeight() * scale / 2) <= button;
	}

	/**
	 * Whether the canvas point lies on the layer as drawn.
	 */
	public boolean contains(int x, int y) {
		// Comparing in the layer's own frame makes a rotated layer hit exactly where it is drawn.
		PointF p = toLayer(x, y);
		return Math.abs(p.x) <= getWidth() * scale / 2 && Math.abs(p.y) <= getHeight() * scale / 2;
	}

	/**
	 * The menu button sits on the frame's top right corner.
	 */
	public boolean isOnMenuButton(int x, int y) {
		return isNearCorner(x, y, 1, -1);
	}

	/**
	 * The resize handle sits on the frame's bottom right corner.
	 */
	public boolean isOnResizeHandle(int x, int y) {
		return isNearCorner(x, y, 1, 1);
	}

	public void moveBy(int dx, int dy) {
		position.offset(dx, dy);
	}

	/**
	 * Returns the layer's own Point, so changing it moves the layer.
	 */
	public Point getPosition() {
		return position;
	}

	/**
	 * Only the coordinates are copied, so later changes to p leave the layer alone.
	 */
	public void setPosition(Point p) {
		position.set(p.x, p.y);
	}

	public int getX() {
		return position.x;
	}

	public void setX(int x) {
		position.x = x;
	}

	public int getY() {
		return position.y;
	}

	public void setY(int y) {
		position.y = y;
	}

	/**
	 * Unscaled width: the bitmap's, 0 without one.
	 */
	public int getWidth() {
		if (bitmap != null) return bitmap.getWidth();
		else return 0;
	}

	/**
	 * Unscaled height: the bitmap's, 0 without one.
	 */
	public int getHeight() {
		if (bitmap != null) return bitmap.getHeight();
		else return 0;
	}

	public float getScale() {
		return scale;
	}

	/**
	 * A scale that would take either side below minSize is ignored.
	 */
	public void setScale(float s) {
		// The scale is ignored, not clamped: a 100 by 40 bitmap with minSize 60 rejects 1.4 (40 ×
		// 1.4 = 56) and accepts 1.5 (exactly 60).
		if (getWidth() * s >= minSize && getHeight() * s >= minSize) scale = s;
	}

	public float getRotation() {
		return rotation;
	}

	public void setRotation(float r) {
		// Any value is kept as given; it is not wrapped into 0 to 360.
		rotation = r;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean s) {
		selected = s;
	}

	/**
	 * Back layers are drawn under the front ones and hit-tested after them.
	 */
	public boolean isBack() {
		return back;
	}

	public void setBack(boolean b) {
		back = b;
	}

	public boolean getFlipH() {
		return flipH;
	}

	public void setFlipH(boolean f) {
		flipH = f;
	}

	public boolean getFlipV() {
		return flipV;
	}

	public void setFlipV(boolean f) {
		flipV = f;
	}

	public void setLocked(boolean l) {
		locked = l;
	}

	/**
	 * Shows the layer's panel.
	 */
	public void refresh() {
		// The palette hook runs before the toolbar hook.
		refreshPalette();
		addToolbarButtons();
	}

	/**
	 * Hook of refresh: an SVG logo shows its colours.
	 */
	protected void refreshPalette() {
	}

	/**
	 * Hook of refresh: text shows its colour, font and text controls.
	 */
	protected void addToolbarButtons() {
	}

	/**
	 * Wave height; only text draws it.
	 */
	public int getCurveY() {
		return curveY;
	}

	public void setCurveY(int value) {
		curveY = value;
	}

	/**
	 * Frees the bitmap; text and SVG layers build a new one if drawn again.
	 */
	public void recycle() {
		// bitmap is set to null even when it was already null, so getWidth and getHeight give 0
		// afterwards.
		if (bitmap != null) bitmap.recycle();
		bitmap = null;
	}
}
