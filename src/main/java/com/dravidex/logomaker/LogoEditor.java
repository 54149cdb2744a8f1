/*
 * Implements a touch-driven logo canvas view. A Document holds the layers, and onDraw scales and
 * offsets the canvas, then paints background layers, then foreground layers, plus an optional
 * grid. A single pointer selects, drags, pans or resizes by handle, while two pointers pinch to
 * scale or rotate, and the seek bars are synced when a resize or pinch ends. Before edits,
 * pushState stores a copy of the Document on a 20-deep undo stack that undo and redo exchange with
 * a redo stack. renderBitmap redraws scaled copies of text and SVG layers off screen for export
 * and thumbnails, and several methods hide panels through static fields of LogoMakerActivity.
 */
package com.dravidex.logomaker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.text.format.Time;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.util.Iterator;
import java.util.Vector;

public class LogoEditor extends View {

	/**
	 * Static, so every editor instance shares one font choice; setCurrentFont writes it.
	 */
	private static int currentFont = 4;
	public static int getCurrentFont() {
		return currentFont;
	}

	/**
	 * Snapshots the state through the Document copy constructor, so later edits to state do not
	 * touch the stored entry. Any new edit empties the redo stack. When a 21st entry arrives, the
	 * oldest at index 0 is dropped, keeping at most 20.
	 */
	public void pushState() {
		history.add(new Document(state, getContext()));
		redoHistory.clear();
		if (history.size() > 20) {
			history.removeElementAt(0);
		}
		Log.d("DraviDex", "pushState size: " + history.size());
	}

	/**
	 * Pushes a copy of the current state on the redo stack, then makes a copy of the newest
	 * history entry the state and pops that entry. The color panels are hidden because the layer
	 * they served may no longer exist. Returns false, still redrawing, when history is empty.
	 */
	public boolean undo() {
		int index = history.size() - 1;
		if (index >= 0) {
			LogoMakerActivity.svgColorsLayout.setVisibility(View.GONE);
			LogoMakerActivity.bottomColorLayout.setVisibility(View.INVISIBLE);
			Document tempState = new Document(state, getContext());
			redoHistory.add(tempState);

			state = new Document(history.get(index), getContext());

			history.removeElementAt(index);

			if (redoHistory.size() > 20) {
				redoHistory.removeElementAt(0);
			}

			invalidate();
			return true;
		} else {
			invalidate();
			return false;
		}
	}

	/**
	 * Mirror of undo: the current state goes onto history and the newest redo entry becomes the
	 * state. History is not trimmed to 20 here, and nothing is redrawn when the redo stack is
	 * empty.
	 */
	public boolean redo() {
		int index = redoHistory.size() - 1;
		if (index >= 0) {
			LogoMakerActivity.svgColorsLayout.setVisibility(View.GONE);
			LogoMakerActivity.bottomColorLayout.setVisibility(View.INVISIBLE);
			Document tempState = new Document(state, getContext());
			history.add(tempState);

			state = new Document(redoHistory.get(index), getContext());

			redoHistory.removeElementAt(index);

			invalidate();
			return true;
		} else {
			return false;
		}
	}

	public LogoEditor(Context context, AttributeSet attrs) {
		super(context, attrs);

		setFocusable(true);
		setFocusableInTouchMode(true);

		// The padlock and menu icons are decoded once per view and handed to every layer that
		// lacks them, in drawObjects and addImageLayer.
		padlockIcon = BitmapFactory.decodeResource(getResources(),R.drawable.padlock, new BitmapFactory.Options());
		menuIcon = BitmapFactory.decodeResource(getResources(),R.drawable.menu_object, new BitmapFactory.Options());
	}

	/**
	 * Draws only layers whose isBack matches the flag, in vector order, so later layers paint
	 * over earlier ones. Null entries are skipped. Layers without icons get the shared ones before
	 * drawing.
	 */
	private void drawObjects(Canvas canvas, boolean isbehind) {
		// Publishes the resize-in-progress flag to BaseLayer through a static setter before any
		// layer draws, so every layer sees the same value.
		BaseLayer.setSelectionActive(_selectionActive);

		Iterator<BaseLayer> it = state.layers.iterator();
		while (it.hasNext()) {
			BaseLayer img = it.next();
			if (img != null) {
				//draw only background or foreground objects
				if(img.isBack()== isbehind) {
					if(img.padlockIcon == null)
						img.padlockIcon = padlockIcon;

					if(img.menuIcon == null)
						img.menuIcon = menuIcon;
					img.draw(canvas);
				}
			}
		}
	}

	/**
	 * Export drawing. For each text (type 2) or SVG (type 3) layer on the requested side, it draws
	 * a scaled copy instead of the layer itself and then recycles the copy; other layer types are
	 * not drawn. Example at scale 0.5: text of size 40 at x 300 is drawn at size 20 and x 150.
	 */
	private void drawScaledObjects(Canvas canvas, boolean isbehind, double scale) {
		BaseLayer.setSelectionActive(_selectionActive);

		Iterator<BaseLayer> it = state.layers.iterator();
		while (it.hasNext()) {
			BaseLayer img = it.next();
			if (img != null) {
				//draw only background or foreground objects
				if(img.isBack()== isbehind) {

					if(img.padlockIcon == null)
						img.padlockIcon = padlockIcon;

					if(img.menuIcon == null)
						img.menuIcon = menuIcon;

					System.gc();
					if(img.type == 2) {
						// draw text layer
						TextElement text = new TextElement((TextElement) img, this.getContext(), true);
						text.setTextSize((int)((text.getTextSize())*scale)); //do not divide size here
						text.setX((int)((text.getX())*scale));
						text.setY((int)((text.getY()) * scale));
						text.setLetterSpacing((int)((text.getLetterSpacing())*scale));

						// The curve is taken from the original, so it stays unmultiplied.
						text.setCurveY(img.getCurveY());
						// The context is cleared on the copy only, and recycle frees the copy; the
						// source layer in state is not changed.
						text.context = null;
						text.draw(canvas);
						text.recycle();
					}else
						if(img.type == 3){
						// draw SVG layer
						SvgLogo element = new SvgLogo((SvgLogo)img, this.getContext(), true);
						element.renderSvg();
						// Example: with width 200, scale 2 adds 200 to the width offset and scale
						// 0.5 subtracts 100.
						element.setWidthOffset((int) (element.getWidthOffset() + (element.getWidth() * (scale-1))));
						element.setX((int)((element.getX() * scale)));
						element.setY((int)((element.getY() * scale)));

						element.setCurveY(img.getCurveY()); // do not divide curve
						element.context = null;
						element.draw(canvas);
						element.recycle();
					}
				}
			}
		}
	}

	/**
	 * The first two-pointer event records the finger spacing, plus the scale, rotation, angle and
	 * x-distance of the first selected unlocked layer. Later events turn the spacing ratio into a
	 * scale and the angle change into a rotation, and apply only one of the two, to one layer, per
	 * event.
	 */
	private void handleMultiTouch(android.view.MotionEvent event) {
		_multiTouch = true;
		float x1 = event.getX(0);
		float x2 = event.getX(1);
		float y1 = event.getY(0);
		float y2 = event.getY(1);
		float distanceX = x2 - x1;
		float distanceY = y2 - y1;
		float nSpacing = (float)Math.sqrt(distanceX * distanceX + distanceY * distanceY);
		//calculate the angle between the 2 points
		float angle = (float)Math.toDegrees(Math.atan(distanceY/distanceX));

		// A value below 0.1 means no pinch has started, because onTouchEvent sets _startSpacing to
		// 0 on every single-pointer event.
		if(_startSpacing < 0.1f){
			_startSpacing = nSpacing;
			Iterator<BaseLayer> it = state.layers.iterator();
			while (it.hasNext()) {
				BaseLayer img = it.next();
				if(img.isSelected()) {
					if (!img.locked) { //check not locked
						_startScale = img.getScale();
						_startRotation = img.getRotation();
						_startAngle = angle;
						_startDistanceX = distanceX;
						break;
					}
				}
			}
		}else{
			//start with the selected objects - find the 1st selected object, and go with it for the ongoing gestures
			//scale
			float factor = nSpacing / _startSpacing;

			Iterator<BaseLayer> it = state.layers.iterator();
			while (it.hasNext()) {
				BaseLayer img = it.next();

				// Set image scale
				float scale = _startScale * factor;
				float rotation = angle - _startAngle;

				// Target scales outside the range 0.1 to 10 and locked layers are skipped; the
				// loop stops at the first layer it changes.
				if (img.isSelected() && scale < 10 && scale > 0.1f) {
					if (!img.locked) { //check not locked
						float finalRotation = Math.round(_startRotation + rotation) ;
						//hack for angle changes across 0/360 degree border (angle is different depending on which finger is up/down
						if((distanceX < 0 && _startDistanceX > 0) || (distanceX > 0 && _startDistanceX < 0)) {
							if(Math.abs(img.getRotation() - finalRotation) > 2)  {//tolerance to avoid jumping
								finalRotation += 180;
							}
						}
						//decide whether scaling or rotating based on speed
						if(Math.abs((scale - img.getScale())*2) > Math.abs(finalRotation - img.getRotation())) {
							//scale
							img.setScale(scale);
							break;
						} else {
							//rotate image
							img.setRotation(finalRotation % 360);
							break;
						}
					}
				}
			}
		}
		// Cancels any pending long-press so a held pinch does not also fire the view's long-press.
		super.cancelLongPress();
	}


	/**
	 * Asks whether the new image goes in front of or behind the other layers. Either button adds
	 * it through addImageLayer and sets its back flag; if the dialog is dismissed, nothing is
	 * added.
	 */
	private void showLayerDialog(final Bitmap bitmap, final int x,final  int y,final float width,final  float height,
								 final int scale, final String rotation, final String background,final String z) {

		AlertDialog alert = new AlertDialog.Builder(getContext()).create();
		alert.setTitle(R.string.select_layer_title);
		alert.setMessage(getResources().getString(R.string.select_layer_message));

		alert.setButton(getResources().getString(R.string.to_front), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				addImageLayer(bitmap, x, y, width, height, scale, rotation,background,z).setBack(false);
			}
		});


		alert.setButton2(getResources().getString(R.string.to_back), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				addImageLayer(bitmap, x, y, width, height, scale, rotation,background,z).setBack(true);
			}
		});

		//draw icon of bg layer
		double ratio = ((double) bitmap.getHeight())/(double) bitmap.getWidth();
		// The icon is 48 px wide with the height kept to the bitmap's aspect ratio, so a 200x100
		// bitmap gives 24. Very wide images would round to 0, so that is raised to 1.
		double imgFitToRatio = 48;
		int iconHeight = (int) (imgFitToRatio * ratio);
		//img height can't be zero
		iconHeight = (iconHeight == 0) ? 1:iconHeight;
		Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) imgFitToRatio, iconHeight ,true);
		BitmapDrawable image = new BitmapDrawable(scaledBitmap);
		alert.setIcon(image);

		alert.show();

	}

	/**
	 * Uses three flags: _moved (drag passed tolerance), _selectionActive (resize handle held) and
	 * _multiTouch (a pinch is ending). Touch points become canvas coordinates as screen /
	 * _canvasScale - offset, which reverses onDraw's scale then translate. Example: x 540 at scale
	 * 1.5 with offset 180 gives 180.
	 */
	private void handleSingleTouch(android.view.MotionEvent event) {

		if (event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
			_moved = false;

			_selectionActive = false;

			BaseLayer layer = getSelected();

			if(layer != null){
				// Every press while a layer is selected takes a snapshot, so the drag or resize
				// that follows can be undone; plain taps push one too.
				pushState();
			}



			//check resizing
			if (layer != null && layer.isOnResizeHandle((int) (event.getX() / _canvasScale - mCanvasOffset.x),
					(int) (event.getY() / _canvasScale - mCanvasOffset.y))) {
				_selectionActive = true;
			}
		} else if (event.getAction() == android.view.MotionEvent.ACTION_UP && !_moved && !_selectionActive && !_multiTouch) {

			//first check if we are in a select box

			BaseLayer selected = getSelected();
			//first check the last selected to allow overlapping selection boxes to work
			if (selected != null && selected.isOnMenuButton((int) (event.getX() / _canvasScale - mCanvasOffset.x),
					(int) (event.getY() / _canvasScale - mCanvasOffset.y))) {
				//show the context popup menu
				showContextMenu();
			} else {
				_selectionActive = false;
				int selectedIndex = -1;
				//check foreground
				for (int i = state.layers.size() - 1; i >= 0; i--) {
					BaseLayer img = state.layers.elementAt(i);
					if (!img.isBack()) {
						//get selected image
						if (img.contains((int) (event.getX() / _canvasScale - mCanvasOffset.x),
								(int) (event.getY() / _canvasScale - mCanvasOffset.y))) {
							img.setSelected(!img.isSelected());
							//move item in vector
							state.layers.removeElementAt(i);
							state.layers.add(img); //add on top
							selectedIndex = state.layers.size() - 1;
							break;
						}
					}
				}
				if(selectedIndex < 0) {
					//check background
					for (int i = state.layers.size() - 1; i >= 0; i--) {
						BaseLayer img = state.layers.elementAt(i);
						if (img.isBack()) {
							//get selected image
							if (img.contains((int) (event.getX() / _canvasScale - mCanvasOffset.x),
									(int) (event.getY() / _canvasScale - mCanvasOffset.y))) {
								img.setSelected(!img.isSelected());
								state.layers.removeElementAt(i);
								state.layers.add(img); //add on top
								selectedIndex = state.layers.size() - 1;
								break;
							}
						}
					}
				}


				//deselect all
				for (int i = 0; i < state.layers.size(); i++) {
					BaseLayer img = state.layers.elementAt(i);
					if (img.isSelected() && i != selectedIndex) { //skip the selected one
						img.setSelected(!img.isSelected());
					}
				}

				BaseLayer currentLayer = getSelected();
				if (currentLayer != null){
					// Text and SVG layers refresh; with no selection, the color panels are hidden.
					if (currentLayer.type == 2 || currentLayer.type == 3) {
						currentLayer.refresh();
					}
				} else {
					LogoMakerActivity.svgColorsLayout.setVisibility(View.GONE);
					LogoMakerActivity.bottomColorLayout.setVisibility(View.INVISIBLE);
				}
			}

		} else if (event.getAction() == android.view.MotionEvent.ACTION_UP && _moved && !_selectionActive) { //consume the move
			final Iterator<BaseLayer> it = state.layers.iterator();
			while (it.hasNext()) {
				BaseLayer img = it.next();
				if (img.isSelected()) {
				}
			}
		} else if (event.getAction() == android.view.MotionEvent.ACTION_MOVE && !_multiTouch) {

			if (!_selectionActive) {
				// Deltas are in canvas units because the screen movement is divided by the scale;
				// _lastTouch is updated at the end of every event.
				int dx = (int) ((event.getX() - _lastTouch.x) / _canvasScale);
				int dy = (int) ((event.getY() - _lastTouch.y) / _canvasScale);


				// Movement over 2 units in either axis marks a drag, so the following ACTION_UP is
				// not treated as a tap.
				if (Math.abs(dx) > 2 || Math.abs(dy) > 2) //larger tolerance
					_moved = true;

				//check if we are moving an object
				boolean objMove = false;

				Iterator<BaseLayer> it = state.layers.iterator();
				while (it.hasNext()) {
					BaseLayer img = it.next();
					if (img.isSelected()) {
						//move the object
						if (!img.locked) { //check not locked
							//check we are not moving off canvas
							Point current = img.getPosition();
							// Each selected unlocked layer moves only if its new position stays
							// inside the canvas rect. A selection that is all locked leaves
							// objMove false, so the canvas pans instead.
							if(current.x  + dx >= mCanvasRect.left && current.x + dx <= mCanvasRect.right && current.y + dy >= mCanvasRect.top && current.y + dy <= mCanvasRect.bottom) {
								img.moveBy(dx, dy);
							}
							objMove = true;
						}
					}
				}

				//move the canvas
				if(!objMove) {
					//test if we are not moving off screen
					if (((mCanvasOffset.x + dx) < mCanvasRect.left && dx > 0) || ( (-(mCanvasOffset.x + dx) + getWidth() / _canvasScale) <= mCanvasRect.right && dx < 0)) {
						mCanvasOffset.x += dx;
					}

					if (((mCanvasOffset.y + dy) < mCanvasRect.top && dy > 0) || (-(mCanvasOffset.y + dy) + getHeight() / _canvasScale <= mCanvasRect.bottom && dy < 0)) {
						mCanvasOffset.y += dy;
					}
				}
				super.cancelLongPress();

			} else {
				//resize
				super.cancelLongPress();

				BaseLayer selectedLayer = getSelected();
				if (selectedLayer != null) {
					if (!selectedLayer.locked) { //check not locked
						//do resizing
						double dx = event.getX() - _lastTouch.x,
								dy = event.getY() - _lastTouch.y,
								delta = (Math.abs(dx) < Math.abs(dy)) ?
										dy : dx;
						final double radius = Math.sqrt(
								(selectedLayer.getWidth() * selectedLayer.getWidth()) + (selectedLayer.getHeight() * selectedLayer.getHeight())) /
								2 * selectedLayer.getScale(),
								newRadius = (delta + radius),
								scale = (newRadius / radius * selectedLayer.getScale());

						selectedLayer.setScale((float) scale);
					}
				}
			}
		}


		// A finished handle resize or pinch is passed to syncSeekBars, which writes the scale into
		// the layer and the sliders.
		if (event.getAction() == android.view.MotionEvent.ACTION_UP && _selectionActive) { //consume the move
			_selectionActive = false;
			Log.v("Test", "MultiTouch ENDS");

			//change slider bars
			this.syncSeekBars();
		}

		if (event.getAction() == android.view.MotionEvent.ACTION_UP && _multiTouch) { //consume the move
			_multiTouch = false;
			Log.v("Test", "MultiTouch ENDS");

			//change slider bars
			this.syncSeekBars();
		}


		// Stored in screen pixels for the next move's delta.
		_lastTouch.x = (int) event.getX();
		_lastTouch.y = (int) event.getY();
	}

	// /////////////////////////////////////////////////////////////

	private BaseLayer addImageLayer(final Bitmap element,
							final int x,
							final int y,
							final float width,
							final float height,
							final int scale,
							final String rotation,
							final String background,
							final String z) {
		// The snapshot comes before the add, so undo removes the new layer.
		pushState();
		BaseLayer layer = new BaseLayer(element, x, y, width, height,scale, rotation,background,z);

		layer.padlockIcon = padlockIcon;
		layer.menuIcon = menuIcon;

		// Layer positions are centres, so the given top-left point is shifted by half the width
		// and height.
		layer.setPosition(new Point(x + layer.getWidth() / 2,
				y + layer.getHeight() / 2));

		Iterator<BaseLayer> it = state.layers.iterator();
		while (it.hasNext()) {
			BaseLayer img = it.next();
			img.setSelected(false);//deselect all
		}

		layer.setSelected(true);

		state.layers.add(layer);

		invalidate();

		return layer;
	}

	/**
	 * Drawn only when state.spacing is at least 2. Light lines run every 20 canvas units and
	 * heavier ones every 100, starting at the top-left. Example: a bottom of 1280 gives 65 light
	 * horizontal lines (0 to 1280) and 13 heavy ones.
	 */
	private void drawGrid(final Canvas canvas) {
		if(state.spacing >= 2) {
			Paint paint = new Paint();
			paint.setColor(Color.parseColor("#DADADA"));
			paint.setStrokeWidth(1);
			paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);

			for (int i = 0, j = mCanvasRect.bottom / 20; i < j + 1; i++) {
				canvas.drawLine(mCanvasRect.left, mCanvasRect.top + i * 20,
						mCanvasRect.right, mCanvasRect.top + i * 20, paint);
			}
			for (int i = 0, j = mCanvasRect.right / 20; i < j + 1; i++) {
				canvas.drawLine(mCanvasRect.left + i * 20, mCanvasRect.top,
						mCanvasRect.left + i * 20, mCanvasRect.bottom, paint);
			}

			paint.setColor(Color.parseColor("#CCCCCC"));
			paint.setStrokeWidth(1.5f);

			for (int i = 0, j = mCanvasRect.bottom / 100; i < j + 1; i++) {
				canvas.drawLine(mCanvasRect.left, mCanvasRect.top + i * 100,
						mCanvasRect.right, mCanvasRect.top + i * 100, paint);
			}

			for (int i = 0, j = mCanvasRect.right / 100; i < j + 1; i++) {
				canvas.drawLine(mCanvasRect.left + i * 100, mCanvasRect.top,
						mCanvasRect.left + i * 100, mCanvasRect.bottom, paint);
			}
		}
	}

	/**
	 * Computes the bounding box of every layer's unrotated rectangle around its centre, then logs
	 * the width, height and the last layer's rotation; nothing is returned or stored.
	 */
	private void getTrimmedDimensions() {
		BaseLayer.setSelectionActive(_selectionActive);

		float minX = 0f, minY = 0f,
				left = 0f, top = 0f, right = 0f, bottom = 0f, maxX = (float) mCanvasRect.right, maxY = (float) mCanvasRect.bottom, rotation = 0f;
		for (BaseLayer layer : state.layers) {
			if (layer != null) {
				//calculate dimensions of composition to compress later
				left = layer.getPosition().x - layer.getWidth() / 2;
				top = (float)layer.getPosition().y - layer.getHeight() / 2;
				right = (float)layer.getPosition().x + layer.getWidth() / 2;
				bottom = (float)layer.getPosition().y + layer.getHeight() / 2;

				// Zero and the canvas edges serve as not-yet-set markers, so the first layer seeds
				// the minimum and maximum values.
				if(minX == 0) minX = left;
				if(minY == 0) minY = top;
				if(left < minX) minX = left;
				if(top < minY) minY = top;
				if(maxX == mCanvasRect.right) maxX = right;
				if(maxY == mCanvasRect.bottom) maxY = bottom;
				if(right > maxX) maxX = right;
				if(bottom > maxY) maxY = bottom;
				rotation = layer.getRotation();
			}
		}
		//get logo height and width
		Log.v("New width", ""+(maxX-minX));
		Log.v("New height", ""+(maxY-minY));
		Log.v("Rotation", ""+rotation);

		//calculate new rotation
		Log.v("New width cos", "" + Math.cos(rotation) * (float)((maxX-minX)/2));
		Log.v("New width sin", ""+(maxX-minX)*Math.sin((rotation*Math.PI)/180));
	}

	/**
	 * Acts on the first selected unlocked layer only. An SVG layer has its gesture scale folded
	 * into a target width and its scale reset to 1. A text layer has its scale reset to 1 and its
	 * font refit to the scaled width. The resize bar shows width minus minSize, and the rotate bar
	 * shows whole degrees.
	 */
	private void syncSeekBars() {
		Iterator<BaseLayer> it = state.layers.iterator();
		BaseLayer layer;
		while (it.hasNext()) {
			layer = it.next();
			if (layer.isSelected()) {
				if (!layer.locked) { //check not locked
					final float nextScale = layer.getScale();
					final float w = layer.getWidth();
					//change slider bars
					if (layer.type == 3) {
						SvgLogo img = (SvgLogo) layer;
						img.setTargetWidth(w * layer.getScale());
						img.setScale(1);
						LogoMakerActivity.resizeSeekBar.setProgress(img.getWidth() - LogoMakerActivity.minSize);
						LogoMakerActivity.rotateSeekBar.setProgress((int) img.getRotation());
					} else if (layer.type == 2) {
						//apply changes to img, and then lock in
						float scale = nextScale;
						layer.setScale(1);
						LogoMakerActivity.resizeSeekBar.setProgress((int) (layer.getWidth() * scale - LogoMakerActivity.minSize));
						LogoMakerActivity.rotateSeekBar.setProgress((int) layer.getRotation());

						//resize text font size
						TextElement text = (TextElement) layer;
						float bestFit = text.fitTextSize(layer.getWidth() * scale);
						// The fitted size is capped at 700; for example, a fit of 820 is set to
						// 700.
						if(bestFit < 700) {
							text.setTextSize((int) bestFit);
						} else{
							text.setTextSize(700); // max text size
						}

					}

					break;
				}
			}
		}
	}


	/**
	 * Renders the canvas size times scale, so 720x1280 at 0.5 gives 360x640. Style 0 fills white
	 * and any other style is transparent; background layers are drawn before foreground ones. Any
	 * Exception or Error, such as OutOfMemoryError, yields null. Layers are left unselectable
	 * until the next onDraw sets them selectable again.
	 */
	public Bitmap renderBitmap(final int style, final double scale, final boolean forPreview) {
		//get config
		Bitmap.Config config = Bitmap.Config.ARGB_8888;

		Bitmap scaledBitmap = null;

		// Turns selection decorations off so they do not appear in the output.
		BaseLayer.setSelectable(false);//set unselectable

		try {
			System.gc();
			scaledBitmap = Bitmap.createBitmap((int)(mCanvasRect.right * scale), (int)(mCanvasRect.bottom * scale), config);

			Canvas canvas = new Canvas(scaledBitmap);

			//fill the bitmap with white or transparency
			if (style == 0) {
				canvas.drawColor(Color.WHITE);
			} else {
				canvas.drawColor(Color.TRANSPARENT);
			}
			drawScaledObjects(canvas, true, scale);

			drawScaledObjects(canvas, false, scale);
		} catch (Exception ex) {
			scaledBitmap = null;
		} catch (Error er) {
			scaledBitmap = null;
		}

		return scaledBitmap;
	}


	public PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC);
	/**
	 * Canvas state
	 */
	public Document state = new Document();

	/**
	 * Same as clearAll except that the panels stay visible.
	 */
	public void clearObjects() {
		pushState();
		state.layers.clear();
	}

	/**
	 * Rotates the first selected layer; the angle is not wrapped to 360, unlike in the pinch
	 * gesture.
	 */
	public void rotateSelected(float degrees) {
		BaseLayer img = getSelected();
		if(img != null) {
			img.setRotation(img.getRotation() + degrees);
			invalidate();
		}
	}

	// /////////////////////////////////////////////////////////////////
	// canvas
	private Vector<Document> history = new Vector<Document>();
	/**
	 * Newest entries are at the end; undo trims it to 20.
	 */
	private Vector<Document> redoHistory = new Vector<Document>();
	private Point mCanvasOffset = new Point(0, 0);
	/**
	 * This default is replaced on the first onDraw whenever the Document's size differs.
	 */
	private Rect mCanvasRect = new Rect(0, 0, 720, 1280);
	/**
	 * Multiplier from canvas units to screen pixels, applied in onDraw and divided out of touch
	 * points.
	 */
	private float _canvasScale = 1;
	private int strokeWidth = 3;
	/**
	 * Last touch coordinates for moving selected image inside the canvas
	 */
	private Point _lastTouch = new Point(0, 0);

	/**
	 * True while a resize handle is held; also passed to BaseLayer before drawing.
	 */
	private boolean _selectionActive = false;

	/**
	 * Pinch baselines; a _startSpacing of zero means no pinch is in progress.
	 */
	private float _startSpacing = 0;
	private float _startScale = 0;
	private float _startRotation = 0;
	private float _startAngle = 0;
	private float _startDistanceX = 0;

	private boolean _moved = false;

	boolean defaultBold = false;
	public boolean defaultItalic = false;
	private int _size = 40;

	/**
	 * Set by a pinch and cleared on the next ACTION_UP; until then, taps and drags are ignored.
	 */
	private boolean _multiTouch = false;
	private android.text.format.Time lastTime = new android.text.format.Time();

	//icons
	private Bitmap padlockIcon = null;
	private Bitmap menuIcon = null;

	// /////////////////////////////////////////////////////////////////
	// / GETTERS AND SETTERS
	// /////////////////////////////////////////////////////////////////

	public Rect getCanvasDimensions() {
		return mCanvasRect;
	}

	public Point getmCanvasOffset() {
		return mCanvasOffset;
	}

	public void setmCanvasOffset(Point mCanvasOffset) {
		this.mCanvasOffset = mCanvasOffset;
	}

	// /////////////////////////////////////////////////////////////////

	public LogoEditor(final Context context) {
		super(context);

		setFocusable(true);
		setFocusableInTouchMode(true);

		padlockIcon = BitmapFactory.decodeResource(getResources(),R.drawable.padlock, new BitmapFactory.Options());
		menuIcon = BitmapFactory.decodeResource(getResources(),R.drawable.menu_object, new BitmapFactory.Options());
	}

	public void addImage(
			Bitmap element,
			int x,
			int y,
			float width,
			float height,
			int scale,
			String rotation,
			String background,
			String z) {
		showLayerDialog(element,x,y,width,height,scale,rotation,background,z);
	}

	/**
	 * Matches by identity. The break comes right after the removal, so the iterator is not
	 * advanced over the changed Vector.
	 */
	public void removeObject(BaseLayer object) {
		pushState();

		Iterator<BaseLayer> it = state.layers.iterator();
		while (it.hasNext()) {
			BaseLayer img = it.next();
			if(img == object) {
				//remove
				state.layers.remove(object);
				LogoMakerActivity.svgColorsLayout.setVisibility(View.GONE);
				LogoMakerActivity.bottomColorLayout.setVisibility(View.INVISIBLE);
				break;
			}
		}
	}

	/**
	 * Add the state into the undo history, without triggering a redraw
	 */
	public void addHistoryState(Document copy) {
		// Unlike pushState, this neither clears the redo stack nor caps the history size.
		history.add(copy);
	}

	/*
	 * clears the canvas
	 */
	public void clearAll() {
		pushState();

		state.layers.clear();
		//remove menu
		LogoMakerActivity.svgColorsLayout.setVisibility(View.GONE);
		LogoMakerActivity.bottomColorLayout.setVisibility(View.INVISIBLE);
	}

	public void clearHistory() {
		history.clear();
	}

	public void addObject(BaseLayer img) {
		state.layers.add(img);
	}

	public Vector<BaseLayer> getImageObjects() {
		return state.layers;
	}

	/**
	 * Adds to the scale rather than multiplying it; redraws even when nothing is selected.
	 */
	public void scaleSelected(float scale) {
		BaseLayer img = getSelected();
		if(img != null) {
			//only 1 at a time allowed
			img.setScale(img.getScale() + scale);
		}
		invalidate();
	}

	/**
	 * Moves the first selected layer by changing its position point and setting it back, with no
	 * canvas bounds check, unlike dragging. With no selection, it pans within the same limits as a
	 * drag.
	 */
	public void moveSelected(int dx, int dy) {

		BaseLayer img = getSelected();
		if(img != null) {
			//only 1 at a time allowed
			Point p = img.getPosition();
			p.x += dx;
			p.y += dy;
			img.setPosition(p);
		}else{

			//move (scroll) the canvas
			if (((mCanvasOffset.x + dx) < mCanvasRect.left && dx > 0) || ( (-(mCanvasOffset.x + dx) + getWidth() / _canvasScale) <= mCanvasRect.right && dx < 0)) {
				mCanvasOffset.x += dx;
			}

			if (((mCanvasOffset.y + dy) < mCanvasRect.top && dy > 0) || (-(mCanvasOffset.y + dy) + getHeight() / _canvasScale <= mCanvasRect.bottom && dy < 0)) {
				mCanvasOffset.y += dy;
			}

		}
		invalidate();
	}

	@Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		// Turns layer decorations back on for screen drawing, since renderBitmap turns them off.
		BaseLayer.setSelectable(true);//set to selectable

		//draw background
		int layers = canvas.save();
		canvas.drawColor(Color.BLACK);//draw scrolling background
		canvas.scale(_canvasScale, _canvasScale);
		canvas.translate(mCanvasOffset.x, mCanvasOffset.y);//activate the canvas offset
		//full size:
		canvas.clipRect(mCanvasRect);
		canvas.drawColor(Color.WHITE);

		// Runs on every draw. A changed document size recentres.
		setCanvasSize(state.width, state.height);

		if(state.visible) {
			drawGrid(canvas);
		}

		//draw elements
		drawObjects(canvas,true);
		drawObjects(canvas,false);

		canvas.restoreToCount(layers);
	}

	@Override
	public boolean onTouchEvent(android.view.MotionEvent event) {
		if (event.getPointerCount() == 1) {
			_startSpacing=0;
			handleSingleTouch(event);
		} else {
			handleMultiTouch(event);
		}

		// now is always a new object, so the reference comparison holds and every touch event
		// schedules a redraw.
		Time now = new android.text.format.Time();
		now.setToNow();
		if(lastTime != now) {
			invalidate();
			lastTime = now;
		}

		super.onTouchEvent(event);
		// Returning true keeps the rest of the gesture coming to this view.
		return true;
	}

	/**
	 * Copy of the current state
	 */
	public Document getStateCopy() {
		// The copy is independent of later edits, unlike getStateRef.
		return new Document(state, getContext());
	}

	/**
	 * Pointer to the state, avoid large copies
	 */
	public Document getStateRef() {
		return state;
	}

	public void setCanvasSize(int width, int height) {
		// Acts only on a size change, and records history only when the document's size changes, not
		// when the view catches up with a restored document. A canvas narrower than the screen is
		// centred. Example: screen 1080 and width 720 give offset 180.
		if(mCanvasRect.width() != width || mCanvasRect.height() != height) {
			if (state.width != width || state.height != height) pushState();
			state.width = width;
			state.height = height;

			int xOffset = 0;
			int yOffset = 0;

			if (state.width < LogoMakerActivity.screenWidth) {
				xOffset = (LogoMakerActivity.screenWidth - width) / 2;
			}

			// Vertical centring uses the editor height rather than the screen height.
			if (state.height < LogoMakerActivity.editorHeight) {
				yOffset = (LogoMakerActivity.editorHeight - height) / 2;
			}
			setmCanvasOffset(new Point(xOffset, yOffset));

			mCanvasRect = new Rect(0, 0, width, height);
			invalidate();
		}
	}

	public int getCanvasHeight() {
		return mCanvasRect.height();
	}

	public int getCanvasWidth() {
		return mCanvasRect.width();
	}

	/**
	 * Returns the first selected layer in vector order; taps leave at most one selected, and that
	 * one at the end.
	 */
	public BaseLayer getSelected() {
		Iterator<BaseLayer> it = state.layers.iterator();
		while (it.hasNext()) {
			BaseLayer img = it.next();
			if (img.isSelected()) {
				//get selected image
				return img;
			}
		}
		return null;
	}

	public Bitmap getThumbBitmap() {
		// Renders at full size, then squashes to 100x100 regardless of aspect ratio. The large
		// bitmap is recycled. Null when the render fails.
		Bitmap bigBitmap = renderBitmap(0, 1.0, false);
		// Render failures from renderBitmap arrive here as null.
		if (bigBitmap == null) return null;
		// resize to [100x100]
		Bitmap result = Bitmap.createScaledBitmap(bigBitmap, 100, 100, true);
		bigBitmap.recycle();
		return result;
	}

	public void markMoved() {
		_moved = true;
	}

	public int getDefaultFontSize() {
		return _size;
	}

	public float getCanvasScale() {
		return _canvasScale;
	}

	public void setCanvasScale(float canvasScale) {
		this._canvasScale = canvasScale;
	}

	public void setDefaultBold(boolean bold) {
		this.defaultBold = bold;
	}

	public void setDefaultItalic(boolean italic) {
		this.defaultItalic = italic;
	}

	public void setDefaultFontSize(int selectedFontSize) {
		this._size = selectedFontSize;
	}

	public void setCurrentStrokeWidth(int strokeWidth) {
		this.strokeWidth = strokeWidth;
	}

	public int getCurrentStrokeWidth() {
		return strokeWidth;
	}

	public Vector<Document> getHistory() {
		return history;
	}

	public boolean isDrawGrid() {
		return state.visible;
	}

	public void setDrawGrid(boolean drawGrid) {
		this.state.visible = drawGrid;
	}

	public void setCurrentColor(int color) {
		this.state.color = color;
	}

	public int getCurrentColor() {
		return state.color;
	}

	public void setPanelCount(int panels) {
		// History is recorded only on a real change; spacing also decides whether drawGrid draws.
		if (panels != state.spacing) {
			pushState();
			this.state.spacing = panels;
		}
	}

	public int getPanelCount() {
		return state.spacing;
	}

	public void setCurrentFont(int font) {
		currentFont = font;
	}

}
