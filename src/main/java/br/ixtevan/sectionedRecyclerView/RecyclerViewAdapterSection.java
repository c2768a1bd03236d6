package br.ixtevan.sectionedRecyclerView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A run of consecutive rows inside a SectionedRecyclerViewAdapter. Positions given to a section
 * are local: its first row is 0.
 */
public abstract class RecyclerViewAdapterSection<VH extends RecyclerView.ViewHolder> {

    private SectionedRecyclerViewAdapter adapter;
    private int viewType;

    public abstract VH onCreateViewHolder();

    public abstract void onBindViewHolder(VH holder, int position);

    public abstract int getItemCount();

    /**
     * Called when the row's itemView is clicked. Does nothing unless overridden.
     */
    public void onItemClick(int position) {
    }

    /**
     * Refreshes the adapter the section belongs to; does nothing before it is added to one.
     */
    public void notifyDataSetChanged() {
        if (adapter != null) {
            adapter.dataSetChanged();
        }
    }

    void attach(SectionedRecyclerViewAdapter adapter, int viewType) {
        this.adapter = adapter;
        this.viewType = viewType;
    }

    int getViewType() {
        return viewType;
    }
}
