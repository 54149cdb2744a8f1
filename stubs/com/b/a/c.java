// Stand-in for the SVG library the app was written against: hands drawing on to AndroidSVG.
package com.b.a;

import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.drawable.PictureDrawable;

import com.caverock.androidsvg.SVG;

/**
 * A parsed SVG, drawn at its own size or at a given one.
 */
public class c {
	private final SVG svg;

	c(SVG svg) {
		this.svg = svg;
	}

	/**
	 * The SVG drawn at its own size.
	 */
	public PictureDrawable a() {
		return new PictureDrawable(svg.renderToPicture());
	}

	/**
	 * The SVG drawn stretched to the given size (note: height first).
	 */
	public Picture a(int height, int width) {
		// the document's own width and height would win over a size given to AndroidSVG: scale its
		// own picture instead
		Picture own = svg.renderToPicture();
		Picture picture = new Picture();
		Canvas canvas = picture.beginRecording(width, height);
		canvas.scale((float) width / own.getWidth(), (float) height / own.getHeight());
		canvas.drawPicture(own);
		picture.endRecording();
		return picture;
	}
}
