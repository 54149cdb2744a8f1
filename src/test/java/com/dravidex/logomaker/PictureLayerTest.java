/*
 * Checks that an image URI handed to onActivityResult as request 1 ends up as a picture layer.
 * bluePicture writes a solid PNG into the app's files. returnPicture delivers the URI, confirms
 * the dialog that follows, and polls until the editor holds the expected number of layers, because
 * the picture is loaded later. The content-URI case registers a provider that answers every query
 * with the file's path, so both URI kinds resolve to the same file.
 */
package com.dravidex.logomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

/** A picture returned to the activity becomes a picture layer. */
public class PictureLayerTest extends AppTest {

	/** The picture is added in front, then sent behind through the layer's context menu. */
	@Test
	public void returnedPictureIsAddedInFrontThenBehind() throws Exception {
		LogoMakerActivity activity = startApp();
		returnPicture(activity, bluePicture(activity).getAbsolutePath(), 1);
		final BaseLayer layer = LogoMakerActivity.editor.state.layers.get(0);
		// A type of 1 marks a picture layer. The layer starts in front and selected.
		assertEquals(1, layer.type);
		assertFalse(layer.isBack());
		// The point (20,10) lies inside the 40x20 picture, so it must carry the picture's colour.
		assertEquals(Color.BLUE, layer.bitmap.getPixel(20, 10));
		assertTrue(layer.isSelected());

		LogoMakerActivity.editor.showContextMenu();
		// The context menu is an AlertDialog list whose first item sends the layer behind.
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView items = menu.getListView();
		assertEquals("To back", items.getAdapter().getItem(0).toString());
		items.performItemClick(null, 0, 0);
		// The change is polled rather than asserted at once.
		waitFor(() -> layer.isBack());
	}

	/** A picture returned as a file:// or content:// URI is read from the path it names. */
	@Test
	public void fileAndContentUrisAreAdded() throws Exception {
		LogoMakerActivity activity = startApp();
		final File file = bluePicture(activity);
		ShadowContentResolver.registerProviderInternal("pictures", new ContentProvider() {
			public boolean onCreate() { return true; }
			public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
				// The cursor uses whatever projection was asked for and holds one row with the
				// file path, whatever the URI names.
				MatrixCursor c = new MatrixCursor(p);
				c.addRow(new Object[] {file.getAbsolutePath()});
				return c;
			}
			public String getType(Uri u) { return null; }
			public Uri insert(Uri u, ContentValues v) { return null; }
			public int delete(Uri u, String s, String[] a) { return 0; }
			public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
		});
		// The file URI names the path directly, while the content URI goes through the provider
		// above. Each delivery adds a layer, so the expected count is i + 1: first 1, then 2.
		String[] uris = {"file://" + file.getAbsolutePath(), "content://pictures/1"};
		for (int i = 0; i < uris.length; i++) {
			returnPicture(activity, uris[i], i + 1);
		}
	}

	/** A 40x20 blue PNG in the app's files. */
	private static File bluePicture(LogoMakerActivity activity) throws Exception {
		// 40x20, so the sampled point (20,10) is inside it. PNG is lossless, so every decoded
		// pixel keeps the exact colour.
		Bitmap picture = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.BLUE);
		File file = new File(activity.getFilesDir(), "picture.png");
		FileOutputStream out = new FileOutputStream(file);
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	/** Returns the picture as request 1, adds it in front and waits until the editor holds that many layers. */
	private static void returnPicture(LogoMakerActivity activity, String uri, final int layers) throws Exception {
		// Clears the recorded dialogs, so the dialog taken next is the one this result opens and
		// not an earlier one.
		ShadowDialog.reset();
		activity.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.parse(uri)));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> LogoMakerActivity.editor.state.layers.size() == layers);
	}
}
