/*
 * A recycler section with exactly one item: a blank view whose minimum height comes from the
 * constructor. setHeight also updates the most recently created holder, so a spacer already on
 * screen resizes without rebinding.
 */
package br.com.pelralia.utils;

import android.content.Context;

import br.ixtevan.sectionedRecyclerView.RecyclerViewAdapterSection;

public class EmptySection extends RecyclerViewAdapterSection<EmptyViewHolder> {

    private Context mContext;
    private int height;

    private EmptyViewHolder viewHolder;

    public EmptySection(Context mContext, int height) {
        this.mContext = mContext;
        this.height = height;
    }

    @Override
    public EmptyViewHolder onCreateViewHolder() {
        viewHolder = new EmptyViewHolder(mContext, height);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(EmptyViewHolder holder, int position) {

    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
        if (viewHolder != null) {
            viewHolder.itemView.setMinimumHeight(height);
        }
    }

    @Override
    public int getItemCount() {
        return 1;
    }

}
