/*
 * Shows the named drafts as rows built from the drafts table and thumbnail files; tapping one
 * pushes the editor's state, loads the draft into the editor's state Document, hides the panels
 * and closes the dialog. save writes one drafts row and its layers rows in a single transaction,
 * then the thumbnail PNG; loadDraft reads them back in position order, rebuilding text and SVG
 * layers. The purchases table holds logo ids apart from drafts. DraftsDb creates all three tables
 * at version 1.
 */
package com.dravidex.logomaker;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Lists the named drafts with their thumbnails; tapping one opens it in the editor. Drafts, the
 * single autosave and the ids of purchased logos are kept in SQLite, thumbnails as PNG files in
 * the app's files dir.
 */
public class DraftsDialog extends Dialog {
	/**
	 * Gives resources, the files dir and views, and is the Context passed to rebuilt layers.
	 */
	private Activity activity;
	private LogoEditor editor;
	private BitmapLoader bitmapLoader;
	private DraftsDb db;
	private LinearLayout list;

	public DraftsDialog(Activity activity, LogoEditor editor, BitmapLoader bitmapLoader) {
		super(activity);
		this.activity = activity;
		this.editor = editor;
		this.bitmapLoader = bitmapLoader;
		// SQLiteOpenHelper opens, and if needed creates, drafts.db on the first get...Database
		// call, not here.
		db = new DraftsDb(activity);

		setTitle(R.string.drafts);
		list = new LinearLayout(activity);
		list.setOrientation(LinearLayout.VERTICAL);
		ScrollView scrollView = new ScrollView(activity);
		scrollView.addView(list);
		setContentView(scrollView);
		// Filling the list in the constructor means it is ready when the dialog is first shown.
		refresh();
	}

	/**
	 * Rebuilds the list from the database, newest first. The autosave is not listed.
	 */
	public void refresh() {
		list.removeAllViews();
		Cursor c = db.getReadableDatabase().query("drafts", new String[]{"_id", "name"},
				"auto = ?", new String[]{"0"}, null, null, "saved DESC");
		try {
			while (c.moveToNext()) {
				addRow(c.getLong(0), c.getString(1));
			}
		} finally {
			c.close();
		}
	}

	private void addRow(final long id, String name) {
		float density = activity.getResources().getDisplayMetrics().density;
		// 8 dp padding and 64 dp thumbnails: at density 2 these are 16 and 128 px.
		int pad = (int) (8 * density);
		int thumbSize = (int) (64 * density);

		LinearLayout row = new LinearLayout(activity);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setPadding(pad, pad, pad, pad);

		ImageView thumb = new ImageView(activity);
		// Without a thumbnail file loadBitmap returns null and the row shows no picture.
		thumb.setImageBitmap(bitmapLoader.loadBitmap(thumbFile(id)));
		row.addView(thumb, new LinearLayout.LayoutParams(thumbSize, thumbSize));

		TextView label = new TextView(activity);
		label.setText(name);
		label.setTextSize(18);
		label.setPadding(pad, 0, pad, 0);
		row.addView(label);

		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The canvas replaced by the draft can be undone, as after clearAll.
				editor.pushState();
				// loadDraft changes the editor's own state Document in place; invalidate then
				// redraws it.
				loadDraft(id, editor.getStateRef());
				LogoMakerActivity.svgColorsLayout.setVisibility(View.GONE);
				LogoMakerActivity.bottomColorLayout.setVisibility(View.INVISIBLE);
				LogoMakerActivity.imageListLayout.setVisibility(View.GONE);
				activity.findViewById(R.id.start_layout).setVisibility(View.GONE);
				editor.invalidate();
				dismiss();
			}
		});
		list.addView(row);
	}

	private File thumbFile(long id) {
		// Named by the row id: a draft saved again under the same name keeps its id, so its new
		// thumbnail overwrites the old file.
		return new File(activity.getFilesDir(), "draft_" + id + ".png");
	}

	/**
	 * Saves the canvas settings and every text and SVG layer of doc. A named draft replaces the
	 * one of the same name and gets a thumbnail of the editor; with auto, the name is ignored and
	 * the single autosave is replaced.
	 */
	public void save(Document doc, String name, boolean auto) {
		SQLiteDatabase d = db.getWritableDatabase();
		long id;
		d.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put("name", name);
			values.put("auto", auto ? 1 : 0);
			values.put("width", doc.width);
			values.put("height", doc.height);
			values.put("spacing", doc.spacing);
			values.put("color", doc.color);
			values.put("visible", doc.visible ? 1 : 0);
			// The save time orders the list in refresh.
			values.put("saved", System.currentTimeMillis());

			// Reusing the existing row, not inserting, keeps the id stable and avoids clashing
			// with UNIQUE (name, auto); the old layers are deleted and written again.
			id = findDraft(d, name, auto);
			if (id == 0) {
				id = d.insert("drafts", null, values);
			} else {
				d.update("drafts", values, "_id = ?", new String[]{String.valueOf(id)});
				d.delete("layers", "draft_id = ?", new String[]{String.valueOf(id)});
			}

			// position is the index in doc.layers counting skipped picture layers, so positions
			// can have gaps; loadDraft only sorts by them.
			for (int i = 0; i < doc.layers.size(); i++) {
				BaseLayer layer = doc.layers.get(i);
				// Picture layers (type 1) are not stored, so a reloaded draft has only text and
				// SVG layers.
				if (layer.type != 2 && layer.type != 3) {
					continue;
				}
				ContentValues lv = new ContentValues();
				lv.put("draft_id", id);
				lv.put("position", i);
				lv.put("type", layer.type);
				lv.put("x", layer.getX());
				lv.put("y", layer.getY());
				lv.put("rotation", layer.getRotation());
				lv.put("scale", layer.getScale());
				lv.put("flip_h", layer.getFlipH() ? 1 : 0);
				lv.put("flip_v", layer.getFlipV() ? 1 : 0);
				lv.put("back", layer.isBack() ? 1 : 0);
				lv.put("locked", layer.locked ? 1 : 0);
				// Text layers fill the text columns and SVG layers the SVG ones; the columns of
				// the other kind stay null.
				if (layer.type == 2) {
					TextElement text = (TextElement) layer;
					lv.put("text", text.getText());
					lv.put("text_size", text.getTextSize());
					lv.put("text_color", text.getTextColor());
					lv.put("font", text.getFontIndex());
					lv.put("bold", text.isBold() ? 1 : 0);
					lv.put("italic", text.isItalic() ? 1 : 0);
					lv.put("letter_spacing", text.getLetterSpacing());
					lv.put("curve_x", text.getCurveX());
					lv.put("curve_y", text.getCurveY());
				} else {
					SvgLogo svg = (SvgLogo) layer;
					lv.put("svg", svg.getSvgSource());
					lv.put("width_offset", svg.getWidthOffset());
					lv.put("logo_id", svg.getZ());
					lv.put("style_id", svg.getStyleId());
				}
				d.insert("layers", null, lv);
			}
			// Without this call endTransaction rolls back, so an exception while writing leaves
			// neither the draft row nor its layers changed.
			d.setTransactionSuccessful();
		} finally {
			d.endTransaction();
		}

		// Only named drafts get a thumbnail; it is written after the commit and recycled here once
		// written.
		Bitmap thumb = auto ? null : editor.getThumbBitmap();
		if (thumb != null) {
			try {
				FileOutputStream out = new FileOutputStream(thumbFile(id));
				thumb.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
			} catch (IOException e) {
				// A failed write is only printed; the draft stays saved without a thumbnail.
				e.printStackTrace();
			}
			thumb.recycle();
		}
	}

	/**
	 * Row id of the autosave (auto) or of the named draft, 0 when there is none.
	 */
	private long findDraft(SQLiteDatabase d, String name, boolean auto) {
		Cursor c;
		if (auto) {
			// The autosave is found by its flag alone; the name it was saved with plays no part.
			c = d.query("drafts", new String[]{"_id"}, "auto = ?", new String[]{"1"}, null, null, null);
		} else {
			c = d.query("drafts", new String[]{"_id"}, "auto = ? AND name = ?", new String[]{"0", name}, null, null, null);
		}
		try {
			// 0 can mean none because AUTOINCREMENT row ids start at 1.
			return c.moveToFirst() ? c.getLong(0) : 0;
		} finally {
			c.close();
		}
	}

	/**
	 * True when an autosave holding at least one layer exists.
	 */
	public boolean hasAutoSave() {
		// Counting layers, not drafts, makes an autosave with no layers count as none.
		return DatabaseUtils.longForQuery(db.getReadableDatabase(),
				"SELECT COUNT(*) FROM layers JOIN drafts ON layers.draft_id = drafts._id WHERE drafts.auto = ?",
				new String[]{"1"}) > 0;
	}

	/**
	 * Replaces the layers and canvas settings of doc with the autosave's.
	 */
	public void load(Document doc) {
		// The name passed is ignored since auto is true; with no autosave the id is 0, so doc
		// keeps its settings and ends with no layers.
		loadDraft(findDraft(db.getReadableDatabase(), "auto", true), doc);
	}

	private void loadDraft(long id, Document doc) {
		SQLiteDatabase d = db.getReadableDatabase();
		String[] args = new String[]{String.valueOf(id)};

		Cursor c = d.query("drafts", new String[]{"width", "height", "spacing", "color", "visible"},
				"_id = ?", args, null, null, null);
		try {
			if (c.moveToFirst()) {
				doc.width = c.getInt(0);
				doc.height = c.getInt(1);
				doc.spacing = c.getInt(2);
				doc.color = c.getInt(3);
				doc.visible = c.getInt(4) != 0;
			}
		} finally {
			c.close();
		}

		// Cleared even when no draft row matched the id.
		doc.layers.clear();
		// A null column list selects every column, so each is looked up by name below.
		c = d.query("layers", null, "draft_id = ?", args, null, null, "position");
		try {
			while (c.moveToNext()) {
				int type = c.getInt(c.getColumnIndexOrThrow("type"));
				int x = c.getInt(c.getColumnIndexOrThrow("x"));
				int y = c.getInt(c.getColumnIndexOrThrow("y"));
				BaseLayer layer;
				if (type == 2) {
					layer = new TextElement(x, y,
							c.getInt(c.getColumnIndexOrThrow("text_size")),
							c.getInt(c.getColumnIndexOrThrow("text_color")),
							c.getInt(c.getColumnIndexOrThrow("font")),
							c.getString(c.getColumnIndexOrThrow("text")),
							c.getInt(c.getColumnIndexOrThrow("bold")) != 0,
							c.getInt(c.getColumnIndexOrThrow("italic")) != 0,
							c.getInt(c.getColumnIndexOrThrow("letter_spacing")),
							c.getInt(c.getColumnIndexOrThrow("curve_x")),
							c.getInt(c.getColumnIndexOrThrow("curve_y")),
							activity);
				} else {
					// Any type but 2 is rebuilt as an SVG logo; save writes only types 2 and 3.
					layer = new SvgLogo(c.getString(c.getColumnIndexOrThrow("svg")),
							c.getFloat(c.getColumnIndexOrThrow("width_offset")), x, y,
							c.getInt(c.getColumnIndexOrThrow("logo_id")),
							c.getInt(c.getColumnIndexOrThrow("style_id")),
							activity);
				}
				// Going through setScale, a stored scale that would take either side of the
				// rebuilt bitmap below minSize is dropped and the constructor's scale remains.
				layer.setScale(c.getFloat(c.getColumnIndexOrThrow("scale")));
				layer.setRotation(c.getFloat(c.getColumnIndexOrThrow("rotation")));
				layer.setFlipH(c.getInt(c.getColumnIndexOrThrow("flip_h")) != 0);
				layer.setFlipV(c.getInt(c.getColumnIndexOrThrow("flip_v")) != 0);
				layer.setBack(c.getInt(c.getColumnIndexOrThrow("back")) != 0);
				layer.locked = c.getInt(c.getColumnIndexOrThrow("locked")) != 0;
				doc.layers.add(layer);
			}
		} finally {
			c.close();
		}
	}

	/**
	 * Ids of the purchased logos in the order recorded, or null when there are none.
	 */
	public int[] getPurchasedIds() {
		Cursor c = db.getReadableDatabase().query("purchases", new String[]{"logo_id"},
				null, null, null, null, "_id");
		try {
			// No purchases give null, not an empty array.
			if (c.getCount() == 0) {
				return null;
			}
			int[] ids = new int[c.getCount()];
			// The cursor starts before its first row, so moveToNext reads every row in _id order.
			for (int i = 0; c.moveToNext(); i++) {
				ids[i] = c.getInt(0);
			}
			return ids;
		} finally {
			c.close();
		}
	}

	/**
	 * Records a purchased logo id; one already recorded is kept once.
	 */
	public void addPurchasedId(int logoId) {
		ContentValues values = new ContentValues();
		values.put("logo_id", logoId);
		// logo_id is UNIQUE, so CONFLICT_IGNORE makes recording an id twice do nothing.
		db.getWritableDatabase().insertWithOnConflict("purchases", null, values, SQLiteDatabase.CONFLICT_IGNORE);
	}

	public void clearPurchases() {
		db.getWritableDatabase().delete("purchases", null, null);
	}

	/**
	 * Records the logo id of a consumed purchase and returns its row id, never 0.
	 */
	public long findPurchasedLogo(int logoId) {
		// The row exists after the insert-or-ignore, so the query finds it; an id recorded earlier
		// keeps its first row id.
		addPurchasedId(logoId);
		return DatabaseUtils.longForQuery(db.getReadableDatabase(),
				"SELECT _id FROM purchases WHERE logo_id = ?", new String[]{String.valueOf(logoId)});
	}

	private static class DraftsDb extends SQLiteOpenHelper {

		DraftsDb(Context context) {
			// Version 1 with an empty onUpgrade: the schema is created once and never migrated.
			super(context, "drafts.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase d) {
			// UNIQUE (name, auto) allows one named draft per name beside the single autosave.
			d.execSQL("CREATE TABLE drafts (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, "
					+ "auto INTEGER NOT NULL, width INTEGER, height INTEGER, spacing INTEGER, color INTEGER, "
					+ "visible INTEGER, saved INTEGER, UNIQUE (name, auto))");
			// save deletes a draft's layers rows itself before rewriting them.
			d.execSQL("CREATE TABLE layers (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "draft_id INTEGER NOT NULL REFERENCES drafts (_id), position INTEGER, type INTEGER, "
					+ "x INTEGER, y INTEGER, rotation REAL, scale REAL, flip_h INTEGER, flip_v INTEGER, "
					+ "back INTEGER, locked INTEGER, text TEXT, text_size INTEGER, text_color INTEGER, "
					+ "font INTEGER, bold INTEGER, italic INTEGER, letter_spacing INTEGER, curve_x INTEGER, "
					+ "curve_y INTEGER, svg TEXT, width_offset REAL, logo_id INTEGER, style_id INTEGER)");
			d.execSQL("CREATE TABLE purchases (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "logo_id INTEGER NOT NULL UNIQUE)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase d, int oldVersion, int newVersion) {
		}
	}
}
