/*
 * Turns picture files and asset entries into Bitmaps with BitmapFactory, and groups the files
 * under assets/fonts by family name. Every read failure is logged as a warning and gives null or
 * an empty map instead of an exception, so callers check for those.
 */
package com.dravidex.logomaker;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Loads pictures from files and assets, and lists the font files in assets/fonts.
 */
public class BitmapLoader {

	/**
	 * Decodes a picture file; null when it is missing or not a picture.
	 */
	public Bitmap loadBitmap(File file) {
		try {
			// The finally closes the stream whether decoding returns or throws; an IOException
			// from opening or closing ends in the catch.
			InputStream in = new FileInputStream(file);
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Log.w("DraviDex", "Picture not loaded: " + e);
			return null;
		}
	}

	/**
	 * The files of assets/fonts by family, the family being the file name up to its first '-' or
	 * '.': "DejaVuSans-Bold.ttf" is in "DejaVuSans". Empty when the folder cannot be read.
	 */
	public Map<CharSequence, Vector<String>> loadFontFamilies(AssetManager assets) {
		Map<CharSequence, Vector<String>> families = new HashMap<CharSequence, Vector<String>>();
		try {
			for (String file : assets.list("fonts")) {
				// The first piece of a split on '-' or '.' is the family: "Lobster.otf" gives
				// "Lobster", and a name with neither character is a family of its own.
				String family = file.split("[-.]")[0];
				// A family's Vector is made for its first file; later files join it in the order
				// assets.list returns them.
				if (!families.containsKey(family)) {
					families.put(family, new Vector<String>());
				}
				families.get(family).add(file);
			}
		} catch (IOException e) {
			Log.w("DraviDex", "Fonts not listed: " + e);
		}
		return families;
	}

	/**
	 * Decodes the asset category/file at its own size (the one caller passes size 0). Null when
	 * the asset cannot be read.
	 */
	public Bitmap loadImage(String category, String file, int size, AssetManager assets) {
		try {
			// The size argument plays no part; the path is just category, a slash and file.
			InputStream in = assets.open(category + "/" + file);
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Log.w("DraviDex", "Image not loaded: " + e);
			return null;
		}
	}
}
