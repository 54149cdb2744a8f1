/*
 * Feeds a RecyclerView grid from a list of SvgLoader entries. Each cell inflates the grid item
 * layout, loads the entry's thumbnail URL with Picasso and is labelled "$" or "Free". A tap on a
 * cell starts that entry's download. The adapter holds the caller's list itself rather than a
 * copy, so binding and getItemCount always read its current contents.
 */
package com.dravidex.logomaker;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Provide views to RecyclerView with data from dataSet.
 */
public class LogoListAdapter extends RecyclerView.Adapter {

    int selectedPosition = -1;

    ArrayList<SvgLoader> items;
    /**
     * Provide a reference to the type of views you're using
     */
    public static class LogoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView typeLabel;
        public ImageView thumbnail;
        /**
         * Replaced on every bind, so a recycled cell's click acts on the entry it currently shows;
         * it stays null until the first bind.
         */
        private SvgLoader logo;

        public LogoViewHolder(View v) {
            super(v);
            // The holder handles clicks on the whole cell view, not just the image.
            v.setOnClickListener(this);

            typeLabel = (TextView)v.findViewById(R.id.logo_type);
            thumbnail = (ImageView) v.findViewById(R.id.image);
        }

        public void bind(SvgLoader loader) {
            this.logo = loader;

            Context c = thumbnail.getContext();
            com.squareup.picasso.Picasso.with(c)
                    .load(logo.getThumbUrl())
                    .into(thumbnail);


            // Only the value 1 marks a paid entry; any other number, including 0, shows "Free".
            if(logo.getPremium() == 1) {
                typeLabel.setText("$");
            } else {
                typeLabel.setText("Free");
            }

        }

        @Override
        public void onClick(View view) {
            Log.v("RECYCLERVIEW POS", "onClick " + this.getAdapterPosition());
            try {
                // Each click starts a fresh download task on the bound loader; an exception thrown
                // while starting it is printed instead of reaching the click dispatch.
                logo.startFetch();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return inflateHolder(parent, viewType);
    }

    public LogoViewHolder inflateHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.grid_item_layout, null);
        return new LogoViewHolder(v);
    }

    /**
     * Initialize the dataset of the Adapter.
     *
     * @param data the logos to populate views to be used by RecyclerView.
     */
    public LogoListAdapter(ArrayList<SvgLoader> data) {
        items = data;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        bindHolder((LogoViewHolder) holder, position);
    }

    public void bindHolder(LogoViewHolder vh, int pos) {
        // pos comes from the RecyclerView and stays below items.size(), the count reported by
        // getItemCount.
        SvgLoader item = items.get(pos);

        vh.bind(item);
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return items.size();
    }
}
