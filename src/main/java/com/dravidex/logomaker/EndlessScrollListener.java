/*
 * Compares the grid's item count with the count when a page was last asked for on every scroll,
 * and asks for the next page once the last visible item is within five of the end. loading blocks
 * further asks until the owner clears it with setLoading or reset.
 */
package com.dravidex.logomaker;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Asks for the next page of a paged grid when its last visible item comes within a few items of
 * the end. The owner sets loading while a page is fetched. A page that adds no items ends the
 * asking; a list that shrinks (its page 0 loaded again) starts it over.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
	private static final int VISIBLE_THRESHOLD = 5;

	private final GridLayoutManager layoutManager;
	private int currentPage = 0;
	private int previousTotal = 0;
	private boolean loading = false;

	public EndlessScrollListener(GridLayoutManager layoutManager) {
		this.layoutManager = layoutManager;
	}

	/**
	 * Called with the page after the last one asked for: 1, 2, ...
	 */
	public abstract void onLoadMore(int page);

	@Override
	public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		int total = layoutManager.getItemCount();
		// A shrunken list starts over at page 0.
		if (total < previousTotal) {
			currentPage = 0;
			previousTotal = 0;
		}
		// Example: 40 items after 20, last visible 36: 36 + 5 >= 40, so page 2 is asked for and
		// previousTotal becomes 40.
		if (!loading && total > previousTotal
				&& layoutManager.findLastVisibleItemPosition() + VISIBLE_THRESHOLD >= total) {
			previousTotal = total;
			currentPage++;
			loading = true;
			onLoadMore(currentPage);
		}
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
	}

	/**
	 * Starts over: page is the page now shown or being loaded.
	 */
	public void reset(int page, boolean loading) {
		// previousTotal 0 lets the next scroll ask again as soon as the list has items.
		currentPage = page;
		previousTotal = 0;
		this.loading = loading;
	}
}
