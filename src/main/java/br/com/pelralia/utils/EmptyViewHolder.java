/*
 * Holds a bare View sized only by its minimum height, used as a blank spacer row.
 */
package br.com.pelralia.utils;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class EmptyViewHolder extends RecyclerView.ViewHolder {

    public EmptyViewHolder(Context context, int height) {
        super(new View(context));
        itemView.setMinimumHeight(height);
    }

}
