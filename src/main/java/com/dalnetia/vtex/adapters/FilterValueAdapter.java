/*
 * Lists the values of one filter, marking each one selected when its value is in the given
 * selected list. setFilter must run before the list is laid out, because getItemCount and binding
 * dereference the filter. Each holder also gets the filter's position and the shared value
 * listener.
 */
package com.dalnetia.vtex.adapters;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dalnetia.vtex.holders.FilterValueViewHolder;
import com.dalnetia.vtex.models.Filter;

import java.util.List;

public class FilterValueAdapter extends RecyclerView.Adapter<FilterValueViewHolder> {

    private Filter filter;
    private List<String> selectedValues;
    private Integer filterPosition;
    private final FilterValueViewHolder.OnFilterValueListener listener;

    public FilterValueAdapter(FilterValueViewHolder.OnFilterValueListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(FilterValueViewHolder holder, int position) {
        // A value counts as selected when the selected list contains it, as decided by that list's
        // contains.
        holder.bind(filter, position, filterPosition, selectedValues.contains(filter.getValue(position)));
    }

    @Override
    public FilterValueViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FilterValueViewHolder(parent, listener);
    }

    @Override
    public int getItemCount() {
        return filter.getValuesCount();
    }

    /**
     * Replaces the filter, its position and the selection together, then rebinds every row.
     */
    public void setFilter(Filter filter, Integer filterPosition, List<String> selectedValues) {
        this.filter = filter;
        this.filterPosition = filterPosition;
        this.selectedValues = selectedValues;
        notifyDataSetChanged();
    }
}
