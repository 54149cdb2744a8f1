/*
 * Walks through the logo catalogue: a company name opens the list, categories and pages load from
 * the backend, and thumbnails and price labels appear per item. The activity's logoList, the
 * RecyclerView's adapter and the loading bar are polled together, because pages load on AsyncTasks
 * and reach the list later on the main thread. A drag near the end loads the next page. A page
 * fetched by hand shows that items are added only when the main looper runs. Closing and reopening
 * the list finishes the test.
 */
package com.dravidex.logomaker;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;

/** The logo catalogue. */
public class CatalogueTest extends AppTest {

	/** Name stored, categories from the backend, a category's pages, thumbnails, "$", open and close. */
	@Test
	public void catalogueListsLogosByCategoryAndPage() throws Exception {
		final LogoMakerActivity activity = startApp();
		((EditText) activity.findViewById(R.id.companyNameText)).setText("Acme");
		activity.findViewById(R.id.addCompanyName).performClick();
		// The name is kept in the static the base class clears after each test.
		assertEquals("Acme", LogoMakerActivity.companyName);
		View listLayout = activity.findViewById(R.id.imageListLayout);
		assertEquals(View.VISIBLE, listLayout.getVisibility());

		final Spinner spinner = (Spinner) activity.findViewById(R.id.spinner1);
		// Loading "all" changes the visible range, so the list asks for its second page itself: wait for both.
		waitFor(() -> spinner.getAdapter() != null && activity.logoList.size() == 12);
		// Three categories, the third being "stars".
		assertEquals(3, spinner.getAdapter().getCount());
		assertEquals("stars", spinner.getAdapter().getItem(2));

		// setSelection(int) under Robolectric calls the listener twice; (int, boolean) once, as a pick does.
		spinner.setSelection(1, false);
		final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
		final View loadingBar = activity.findViewById(R.id.loadingBar);
		// The last clause makes sure the list now holds the new category's first page, not
		// leftovers from "all".
		waitFor(() -> loadingBar.getVisibility() == View.GONE && list.getAdapter().getItemCount() == 6
				&& list.getChildCount() == 6 && activity.logoList.get(0).getThumbUrl().endsWith("/png/1"));
		int[] colours = {0xFFE53935, 0xFF1E88E5, 0xFF43A047, 0xFFFB8C00, 0xFF8E24AA, 0xFF00897B};
		for (int i = 0; i < 6; i++) {
			final View item = list.getChildAt(i);
			final ImageView thumb = (ImageView) item.findViewById(R.id.image);
			waitFor(() -> thumb.getDrawable() != null);
			// Each item's pixel at (48, 48) must match the expected colour for its position;
			// positions 2 and 4 must be labelled "$", all others "Free".
			assertEquals(colours[i], ((BitmapDrawable) thumb.getDrawable()).getBitmap().getPixel(48, 48));
			assertEquals(i == 2 || i == 4 ? "$" : "Free", ((TextView) item.findViewById(R.id.logo_type)).getText());
		}

		// Drags from y 150 up to y 10, scrolling the list toward its end, which makes it ask for
		// the next page.
		drag(list, 150, 10);
		waitFor(() -> list.getAdapter().getItemCount() == 8);
		// Thumbnail URLs point at the local server's port, ending in the logo id.
		assertEquals("http://127.0.0.1:" + backend.getPort() + "/png/8", activity.logoList.get(7).getThumbUrl());
		// A page reaches the list on the main thread once it is fetched, not while it downloads.
		LogoMakerActivity.LogosFetchTask again = activity.new LogosFetchTask(1);
		again.execute(activity.getString(R.string.url_2) + "?tag=" + activity.currentTag + "&page=1");
		// get() waits only for the background fetch; the count stays 8 until the looper runs the
		// post-execute step, then reaches 10 because fetching page 1 again appends its two entries
		// once more.
		again.get();
		assertEquals(8, activity.logoList.size());
		waitFor(() -> list.getAdapter().getItemCount() == 10);

		activity.findViewById(R.id.closeImageListLayout).performClick();
		assertEquals(View.GONE, listLayout.getVisibility());
		activity.findViewById(R.id.change_logo).performClick();
		assertEquals(View.VISIBLE, listLayout.getVisibility());
	}

	/**
	 * Ten equal move steps 10 ms apart, then the up at 110 ms, at x 100 throughout, so the list
	 * sees a scroll and not a tap.
	 */
	private static void drag(View view, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 100, toY, 0));
	}
}
