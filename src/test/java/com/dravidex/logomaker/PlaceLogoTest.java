/*
 * Drives the logo list. tapLogo enters a company name, waits for six list items and taps the
 * sixth, then waits for the list to hide. The main test checks the placed SVG's pixels, its colour
 * swatches, and the name text put under it. It then checks selection through the tabs, replacing
 * the SVG from the list, and selection of text added later. The second test starts a loader for an
 * id the test backend refuses and expects a toast and no layer.
 */
package com.dravidex.logomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A logo tapped in the list is placed on the canvas. */
public class PlaceLogoTest extends AppTest {

	/** The decrypted SVG replaces the one there, its swatches show, the name is added under it;
	 * text added afterwards is selected alone. */
	@Test
	public void tappedLogoReplacesSvgAndAddsName() throws Exception {
		LogoMakerActivity activity = startApp();
		RecyclerView list = tapLogo(activity);
		final View listLayout = activity.findViewById(R.id.imageListLayout);
		// After placing, the SVG is layer 0 and the company name is layer 1.
		SvgLogo svg = (SvgLogo) LogoMakerActivity.editor.state.layers.get(0);
		TextElement text = (TextElement) LogoMakerActivity.editor.state.layers.get(1);
		assertEquals(2, LogoMakerActivity.editor.state.layers.size());
		// Samples the middle column of the rendered SVG at its centre and at 15% of its height.
		assertEquals(0xFFFFFFFF, svg.bitmap.getPixel(svg.bitmap.getWidth() / 2, svg.bitmap.getHeight() / 2));
		assertEquals(0xFF00897B, svg.bitmap.getPixel(svg.bitmap.getWidth() / 2, svg.bitmap.getHeight() * 15 / 100));
		assertEquals(2, LogoMakerActivity.svgColorsLayout.getChildCount());
		assertEquals("Acme", text.getText());
		// The name takes the colour sampled at 15% height, so it matches the logo.
		assertEquals(0xFF00897B, text.getTextColor());
		assertEquals(svg.getX(), text.getX());
		// The name is centred on the logo's x and lies more than half the logo's height below its
		// y.
		assertTrue(text.getY() > svg.getY() + svg.getHeight() / 2);
		// The Logo tab selects the logo; Edit Text leaves it alone; the Text tab selects the name.
		LogoMakerActivity.viewPager.setCurrentItem(0);
		assertTrue(svg.isSelected() && !text.isSelected());
		activity.findViewById(R.id.edit_text).performClick();
		// With the logo selected, Edit Text opens no input dialog.
		assertFalse(ShadowDialog.getLatestDialog() instanceof MaterialDialog);
		LogoMakerActivity.viewPager.setCurrentItem(1);
		assertTrue(text.isSelected() && !svg.isSelected());
		LogoMakerActivity.viewPager.setCurrentItem(0);

		activity.findViewById(R.id.goBackToLogoList).performClick();
		assertEquals(View.VISIBLE, listLayout.getVisibility());
		// Tapping another list item replaces the SVG and keeps the name.
		list.getChildAt(0).performClick();
		waitFor(() -> listLayout.getVisibility() == View.GONE);
		assertEquals(2, LogoMakerActivity.editor.state.layers.size());
		// The name moves to index 0 and the new SVG comes after it.
		assertSame(text, LogoMakerActivity.editor.state.layers.get(0));
		assertTrue(((SvgLogo) LogoMakerActivity.editor.state.layers.get(1)).getSvgSource().contains("fill=\"#E53935\""));
		// The swatch row is rebuilt for the new SVG and has one entry.
		assertEquals(1, LogoMakerActivity.svgColorsLayout.getChildCount());

		LogoKeptTest.addText(activity, "Shop");
		assertEquals("Shop", ((TextElement) LogoMakerActivity.editor.getSelected()).getText());
		// New text is selected alone, and the earlier name loses its selection.
		assertFalse(text.isSelected());
	}

	/** Types the company name "Acme", opens the logo list and taps its sixth logo (id 6); returns the list. */
	static RecyclerView tapLogo(LogoMakerActivity activity) throws Exception {
		((EditText) activity.findViewById(R.id.companyNameText)).setText("Acme");
		activity.findViewById(R.id.addCompanyName).performClick();
		final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
		// The list fills later, so the test polls until six items exist. Index 5 is the sixth.
		waitFor(() -> list.getChildCount() == 6);
		list.getChildAt(5).performClick();
		waitFor(() -> LogoMakerActivity.imageListLayout.getVisibility() == View.GONE);
		return list;
	}

	/** A download the backend refuses is reported and places nothing. */
	@Test
	public void failedDownloadSaysSo() throws Exception {
		LogoMakerActivity activity = startApp();
		// URLs are built on the port of the backend field, which refuses id 99.
		String base = "http://127.0.0.1:" + backend.getPort();
		new SvgLoader(99, base + "/png/99", base + "/svg/99", "shapes", 0, activity).startFetch();
		// The failure is reported later, so the test polls for a toast first.
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("Unable to fetch data from server", ShadowToast.getTextOfLatestToast());
		assertEquals(0, LogoMakerActivity.editor.state.layers.size());
	}
}
