package com.dalnetia.vtex.adapters;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dalnetia.vtex.holders.AppliedFilterViewHolder;
import com.dalnetia.vtex.models.Filter;

import java.util.ArrayList;
import java.util.List;

/**
 * Chips of the filter values applied to a search. Each chip keeps its filter with the value and
 * filter indexes it was added with, which a click hands back to the listener.
 */
public class AppliedFiltersAdapter extends RecyclerView.Adapter<AppliedFilterViewHolder> {

    /**
     * These three lists run in parallel: index i in each one describes the same chip. Every add,
     * remove and clear must touch all three.
     */
    private final List<Filter> filters = new ArrayList<>();
    private final List<Integer> valuePositions = new ArrayList<>();
    private final List<Integer> filterPositions = new ArrayList<>();
    private final AppliedFilterViewHolder.OnAppliedFilterListener listener;

    public AppliedFiltersAdapter(AppliedFilterViewHolder.OnAppliedFilterListener listener) {
        this.listener = listener;
    }

    @Override
    public AppliedFilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AppliedFilterViewHolder(parent, listener);
    }

    @Override
    public void onBindViewHolder(AppliedFilterViewHolder holder, int position) {
        // The two indexes are handed back to the holder exactly as they were added.
        holder.bind(filters.get(position), valuePositions.get(position), filterPositions.get(position));
    }

    @Override
    public int getItemCount() {
        return filters.size();
    }

    /**
     * Without refresh the caller adds several chips and then calls notifyDataSetChanged once.
     */
    public void add(Filter filter, Integer valuePosition, Integer filterPosition, boolean refresh) {
        filters.add(filter);
        valuePositions.add(valuePosition);
        filterPositions.add(filterPosition);
        if (refresh) {
            // The chip was appended, so its position is the last index.
            notifyItemInserted(filters.size() - 1);
        }
    }

    /**
     * Removes the first chip whose value token ({@link Filter#getValue(int)}) equals filterValue.
     */
    public void remove(String filterValue) {
        for (int i = 0; i < filters.size(); i++) {
            // Only the first match is removed. Another chip with the same value token stays.
            if (filters.get(i).getValue(valuePositions.get(i)).equals(filterValue)) {
                filters.remove(i);
                valuePositions.remove(i);
                filterPositions.remove(i);
                // This is notified after all three lists have dropped index i, so the count is
                // already lower.
                notifyItemRemoved(i);
                return;
            }
        }
    }

    public void clear() {
        filters.clear();
        valuePositions.clear();
        filterPositions.clear();
        notifyDataSetChanged();
    }
}
