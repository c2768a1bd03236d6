/*
 * Joins several sections into one list. A global position is turned into a section and a local
 * position by summing section item counts from the front, both to pick the view type and to bind
 * or route a click. Counts are asked afresh on each call, so a section must call
 * notifyDataSetChanged after its data changes.
 */
package br.ixtevan.sectionedRecyclerView;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Shows its sections one after another, in the order they were added. Each section has its own
 * view type, so holders are never shared between sections.
 */
public class SectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final ArrayList<RecyclerViewAdapterSection<?>> sections = new ArrayList<>();

    // View types are never reused, so holders of a removed section left in the recycled pool
    // are not handed to a later section.
    private int nextViewType;

    public void addSection(RecyclerViewAdapterSection<?> section) {
        // The view type is taken before the section is stored, so sections get 0, 1, 2 and so on
        // in adding order.
        section.attach(this, nextViewType++);
        sections.add(section);
        dataSetChanged();
    }

    /**
     * Removes every section and refreshes.
     */
    public void clear() {
        sections.clear();
        dataSetChanged();
    }

    public void dataSetChanged() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (RecyclerViewAdapterSection<?> section : sections) {
            count += section.getItemCount();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return sections.get(sectionIndex(position)).getViewType();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        for (RecyclerViewAdapterSection<?> section : sections) {
            if (section.getViewType() == viewType) {
                final RecyclerView.ViewHolder holder = section.onCreateViewHolder();
                // The listener reads the holder's position at click time, because the same holder
                // is rebound to other rows.
                holder.itemView.setOnClickListener(view -> onRowClick(holder));
                return holder;
            }
        }
        throw new IllegalStateException("No section for view type " + viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int index = sectionIndex(position);
        bind(sections.get(index), holder, position - sectionStart(index));
    }

    private void onRowClick(RecyclerView.ViewHolder holder) {
        int position = holder.getBindingAdapterPosition();
        // A click can arrive after rows or sections changed, so stale positions are dropped
        // instead of letting sectionIndex throw.
        if (position == RecyclerView.NO_POSITION || position >= getItemCount()) {
            return;
        }

        int index = sectionIndex(position);
        sections.get(index).onItemClick(position - sectionStart(index));
    }

    @SuppressWarnings("unchecked")
    private static <VH extends RecyclerView.ViewHolder> void bind(RecyclerViewAdapterSection<VH> section,
                                                                  RecyclerView.ViewHolder holder, int position) {
        // The unchecked cast holds because onCreateViewHolder handed this holder out for this
        // section's view type.
        section.onBindViewHolder((VH) holder, position);
    }

    private int sectionIndex(int position) {
        int start = 0;
        for (int i = 0; i < sections.size(); i++) {
            start += sections.get(i).getItemCount();
            // With counts 3 and 2, the running ends are 3 and 5, so position 4 falls in section 1;
            // minus sectionStart(1) of 3, it is that section's row 1.
            if (position < start) {
                return i;
            }
        }
        throw new IndexOutOfBoundsException("Position " + position + " of " + start + " rows");
    }

    private int sectionStart(int index) {
        int start = 0;
        for (int i = 0; i < index; i++) {
            start += sections.get(i).getItemCount();
        }
        return start;
    }
}
