package com.dravidex.logomaker;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Typeface;
import android.util.Log;
import android.view.InflateException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FontManager {

	// Font families. Each family has a list of aliases (one font family can be accessed with different names) and a
	//                set of files corresponding to the different styles (e.g. normal, bold, italic, bold italic)
	private static Map<String,FontFamily> families;
	/**
	 * Maps each style bit to the other bits to borrow from, best first; fillMissingFiles reads it.
	 */
	private static final Map<Byte,List<Byte>> styleFallbacks;
	private static Context context;
	private static final Map<String, Typeface> typefaces = new HashMap<String, Typeface>();

	// If a style is missing, try using whichever of these styles is found (in order of preference).
	// Styles are bits: 1 = normal, 2 = bold, 4 = italic, 8 = bold italic
	static {
		styleFallbacks = new HashMap<Byte, List<Byte>>();
		styleFallbacks.put((byte)1, Arrays.asList(new Byte[]{
				(byte)2, (byte)4, (byte)8}));
		styleFallbacks.put((byte)2, Arrays.asList(new Byte[]{
				(byte)1, (byte)8, (byte)4}));
		styleFallbacks.put((byte)4, Arrays.asList(new Byte[]{
				(byte)1, (byte)8, (byte)2}));
		styleFallbacks.put((byte)8, Arrays.asList(new Byte[]{
				(byte)2, (byte)4, (byte)1}));
	}

	FontManager(Context context){
		// Each construction replaces the shared family map and context, so the last instance's
		// context serves every lookup.
		families = new HashMap<String,FontFamily>();
		this.context = context;
		loadFonts();
	}

	/**
	 * Gives the style of the next file in a fileset: 0 gives 1, then 2, 4, 8, so files must be
	 * listed normal, bold, italic, bold italic. Past 8 it returns -1.
	 */
	private static byte nextStyle(byte style) {
		switch(style) {
			case 0:
				return (byte) 1;
			case 1:
				return (byte) 2;
			case 2:
				return (byte) 4;
			case 4:
				return (byte) 8;
		}
		return -1;
	}

	/**
	 * Maps a Typeface style constant to the bit used as key in FontFamily.files; any other value
	 * gives -1, which matches no stored file.
	 */
	private static byte styleToBit(int style) {
		switch(style) {
			case Typeface.NORMAL:
				return 1;
			case Typeface.BOLD:
				return 2;
			case Typeface.ITALIC:
				return 4;
			case Typeface.BOLD_ITALIC:
				return 8;
		}
		return -1;
	}

	private void loadFonts()
	{
		XmlResourceParser xml = null;
		try {
			xml = context.getResources().getXml(R.xml.fonts);
			int eventType = xml.getEventType();
			String element;
			// Only text inside name or file elements is used; whitespace between tags also arrives
			// as TEXT and is ignored while both flags are false.
			boolean fileName = false;
			boolean familyName = false;
			byte fileStyle = -1;
			FontFamily currentFamily = null;
			do {
				element= xml.getName();
				switch(eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						if(element.equals("family")) {
							currentFamily = new FontFamily();
						}
						else if(element.equals("nameset")) {
							// Do nothing
						}
						else if(element.equals("fileset")) {
							// Reset per fileset so its first file becomes normal (1).
							fileStyle = 0;
						}
						else if(element.equals("name")) {
							familyName = true;
						}
						else if(element.equals("file")) {
							fileName = true;
						}
						break;
					case XmlPullParser.END_TAG:
						if(element.equals("family")) {
							fillMissingFiles(currentFamily);
							// A family with no files stays empty after filling and is dropped; an
							// alias already claimed by an earlier family keeps the earlier one.
							if(!currentFamily.files.isEmpty()) {
								for (String name : currentFamily.names) {
									if (!families.containsKey(name))
										families.put(name, currentFamily);
								}
							}
							currentFamily = null;
						}
						else if(element.equals("name")) {
							familyName = false;
						}
						else if(element.equals("file")) {
							fileName = false;
						}
						else if(element.equals("fileset")) {
							fileStyle = -1;
						}
						break;
					case XmlPullParser.TEXT:
						String name = xml.getText();
						if(familyName) {
							// Aliases are stored lowercased; getTypeface lowercases its lookup to
							// match.
							currentFamily.names.add(name.toLowerCase());
						}
						else if(fileName) {
							fileStyle = nextStyle(fileStyle);
							currentFamily.files.put(fileStyle, name);
						}
				}
				eventType = xml.next();
			}
			while(eventType != XmlPullParser.END_DOCUMENT);

		} catch (XmlPullParserException e) {
			// Parse and read errors surface as InflateException; the parser is closed either way.
			throw new InflateException("Error inflating font XML", e);
		} catch (IOException e) {
			throw new InflateException("Error inflating font XML",  e);
		} finally {
			if (xml != null) {
				xml.close();
			}
		}
	}

	private static class FontFamily {
		public List<String> names = new ArrayList<>();
		public Map<Byte,String> files = new HashMap<>();
	}

	// Add missing files to a font family if styles are missing
	// e.g. if the font family has normal and italic but not bold or bold-italic, add those styles by falling
	// back on either normal or italic, according to the style fallbacks defined above
	private static void fillMissingFiles(FontFamily family) {
		// Collects the present styles as a bit mask, e.g. normal and italic give 1|4 = 5.
		byte styles = 0;
		Map<Byte,String> fileMap = family.files;
		for(Byte style : fileMap.keySet()) {
			styles |= style;
		}
		for(byte style : styleFallbacks.keySet()) {
			// Fallbacks are tested against the original mask only, so a filled style never feeds
			// another. With mask 5, bold takes the normal file; bold italic finds bold missing and
			// takes the italic file.
			if(isStyleMissing(style, styles)) {
				List<Byte> fallback = styleFallbacks.get(style);
				for(byte fb : fallback) {
					if(!isStyleMissing(fb,styles)) {
						fileMap.put(style, fileMap.get(fb));
						break;
					}
				}
			}
		}

	}

	private static boolean isStyleMissing(byte style, byte styles) {
		return (styles & style)==0;
	}

	/**
	 * name must be a loaded alias in any case; otherwise family is null and this throws
	 * NullPointerException.
	 */
	public Typeface getTypeface(String name,int style){
		FontFamily family = families.get(name.toLowerCase());
		String fileName = family.files.get(styleToBit(style));
		// Cached by file name, so styles filled from one file share one Typeface; the lock stops
		// two threads creating the same one.
		synchronized(typefaces) {
			if (!typefaces.containsKey(fileName)) {
				Log.i("TYPEFACEMANAGER", String.format("Inflating font %s (style %d) with file %s", name, style, fileName));
				Typeface tf = Typeface.createFromAsset(context.getAssets(), String.format("fonts/%s",fileName));
				typefaces.put(fileName, tf);
			}
		}
		return typefaces.get(family.files.get(styleToBit(style)));
	}
}
