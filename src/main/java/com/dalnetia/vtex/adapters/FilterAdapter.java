/*
 * Shows filters as rows whose holders are built with a shared value listener. The adapter keeps
 * its own copy of the filters and hands the selected-values list to every row on binding.
 * refreshItem sends a value position as a payload, and the payload bind overload passes it to the
 * holder's refreshValue.
 */
package com.dalnetia.vtex.adapters;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dalnetia.vtex.holders.FilterValueViewHolder;
import com.dalnetia.vtex.holders.FilterViewHolder;
import com.dalnetia.vtex.models.Filter;

import java.util.ArrayList;
import java.util.List;

public class FilterAdapter extends RecyclerView.Adapter<FilterViewHolder> {

    /**
     * Holds copies of the caller's elements; setFilters replaces the contents, so later changes to
     * the caller's list are not seen.
     */
    private final List<Filter> filters = new ArrayList<>();
    private final FilterValueViewHolder.OnFilterValueListener listener;
    /**
     * The same list object given to setFilters, not a copy; it is passed on to every row on
     * binding.
     */
    private List<String> selectedValues;

    public FilterAdapter(FilterValueViewHolder.OnFilterValueListener listener) {
        this.listener = listener;
    }

    /**
     * Passing valuePosition as a payload lets the bound row refresh just its value instead of a
     * full rebind.
     */
    public void refreshItem(Integer valuePosition, Integer position) {
        notifyItemChanged(position.intValue(), valuePosition);
    }

    public List<Filter> getFilters() {
        return filters;
    }

    @Override
    public void onBindViewHolder(FilterViewHolder holder, int position) {
        holder.bind(filters.get(position), position, selectedValues);
    }

    @Override
    public int getItemCount() {
        return filters.size();
    }

    /**
     * Each payload must be an Integer value position, as queued by refreshItem; other payload
     * types fail the cast.
     */
    @Override
    public void onBindViewHolder(FilterViewHolder holder, int position, List<Object> payloads) {
        // Payloads carry the selected value to refresh
        for (Object pl:payloads) {
            holder.refreshValue((Integer)pl);
        }
        super.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FilterViewHolder(parent, listener);
    }

    /**
     * Stores the selection before the full refresh so that every rebound row gets the new selected
     * values.
     */
    public void setFilters(List<Filter> filters, List<String> selectedValues) {
        this.selectedValues = selectedValues;
        this.filters.clear();
        this.filters.addAll(filters);
        notifyDataSetChanged();
    }
}
