/*
 * Stores the selected spinner item's text as the activity's current tag, resets the logo list
 * scroll listener to page 0, and starts a LogosFetchTask on the category URL with that tag
 * appended as the tag query parameter.
 */
package com.dravidex.logomaker;

import android.view.View;
import android.widget.AdapterView;

class CategorySpinnerListener extends LogoMakerActivity.CategorySelectedListener {
    final LogoMakerActivity owner;

    CategorySpinnerListener(LogoMakerActivity activity) {
        // The qualified super call is required because the parent is an inner class of
        // LogoMakerActivity and needs an enclosing instance.
        activity.super();
        owner = activity;
    }

    @Override
    public void onItemSelected(AdapterView adapterview, View view, int position, long id) {
        owner.currentTag = adapterview.getItemAtPosition(position).toString();
        owner.logoListScrollListener.reset(0, false);
        LogoMakerActivity.executeTask(owner.new LogosFetchTask(0), new String[]{
            (new StringBuilder()).append(owner.getResources().getString(R.string.url_2)).append("?tag=").append(owner.currentTag).toString()
        });
    }
}
