/*
 * Builds grid cells for premium entries the same way LogoListAdapter does, but every cell gets the
 * fixed label "Premium" and a Picasso-loaded thumbnail. Holders keep no entry and cells react to
 * no clicks. The list given to the constructor is held directly and read at bind time.
 */
package com.dravidex.logomaker;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Provide views to RecyclerView with data from dataSet.
 */
public class PremiumAdapter extends RecyclerView.Adapter {

    int selectedPosition = -1;

    ArrayList<SvgLoader> items;
    /**
     * Provide a reference to the type of views you're using
     */
    public static class PremiumViewHolder extends RecyclerView.ViewHolder {

        public TextView typeLabel;
        public ImageView thumbnail;
        public PremiumViewHolder(View v) {
            super(v);

            // Looks up the same two views as LogoListAdapter's holder, since both inflate
            // grid_item_layout.
            typeLabel = (TextView)v.findViewById(R.id.logo_type);
            thumbnail = (ImageView) v.findViewById(R.id.image);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        return inflateHolder(parent, viewType);

    }

    public PremiumViewHolder inflateHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.grid_item_layout, null);
        return new PremiumViewHolder(v);
    }

    /**
     * Initialize the dataset of the Adapter.
     *
     * @param data the logos to populate views to be used by RecyclerView.
     */
    public PremiumAdapter(ArrayList<SvgLoader> data) {
        items = data;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {

        // The cast holds because onCreateViewHolder only ever creates PremiumViewHolder instances.
        PremiumViewHolder holder = (PremiumViewHolder) viewHolder;
        bindPremium(holder, position);


    }

    public void bindPremium(PremiumViewHolder vh, int pos) {

         Context c = vh.thumbnail.getContext();

         // The label is fixed; unlike LogoListAdapter, the entry's premium value is not consulted.
         vh.typeLabel.setText("Premium");

         // The callback does nothing on success or on error, so a failed thumbnail load is not
         // reported anywhere.
         com.squareup.picasso.Picasso.with(c)
             .load(items.get(pos).getThumbUrl())
             .into(vh.thumbnail,
                     new com.squareup.picasso.Callback(){

                         @Override
                         public void onSuccess() {
                         }

                         @Override
                         public void onError() {
                         }
                     }
             );

    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return items.size();
    }
}
