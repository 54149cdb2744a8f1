package com.dravidex.logomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Job 15: a picture returned to the activity becomes a picture layer. */
public class PictureLayerTest extends AppTest {

	/** Job 15: the picture is added in front, then sent behind through the layer's context menu. */
	@Test
	public void returnedPictureIsAddedInFrontThenBehind() throws Exception {
		LogoMakerActivity activity = startApp();
		Bitmap picture = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.BLUE);
		File file = new File(activity.getFilesDir(), "picture.png");
		FileOutputStream out = new FileOutputStream(file);
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		activity.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.parse(file.getAbsolutePath())));
		AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
		choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> LogoMakerActivity.editor.state.layers.size() == 1);
		final BaseLayer layer = LogoMakerActivity.editor.state.layers.get(0);
		assertEquals(1, layer.type);
		assertFalse(layer.isBack());
		assertEquals(Color.BLUE, layer.bitmap.getPixel(20, 10));
		assertTrue(layer.isSelected());

		LogoMakerActivity.editor.showContextMenu();
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView items = menu.getListView();
		assertEquals("To back", items.getAdapter().getItem(0).toString());
		items.performItemClick(null, 0, 0);
		waitFor(() -> layer.isBack());
	}
}
