/*
 * Shows a filter's name above a nested list of its values, which a click on the row expands or
 * collapses. Each holder owns one FilterValueAdapter created in the constructor. bind hands it the
 * filter, its position and the selected values, and refreshValue redraws a single value row after
 * its state changes elsewhere.
 */
package com.dalnetia.vtex.holders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bighouseapps.vtex.walmart.R;
import com.dalnetia.vtex.adapters.FilterValueAdapter;
import com.dalnetia.vtex.helpers.AppUtils;
import com.dalnetia.vtex.models.Filter;

import java.util.List;

public class FilterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

    private final TextView filterName;
    private final RecyclerView valuesRecyclerView;
    private final FilterValueAdapter adapter;

    public FilterViewHolder(ViewGroup parent, FilterValueViewHolder.OnFilterValueListener listener) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.sublayout_filter, parent, false));
        filterName = itemView.findViewById(R.id.filter_name);
        valuesRecyclerView = itemView.findViewById(R.id.filter_values_recycler_view);

        valuesRecyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
        // The value listener passes straight to the nested adapter, so value toggles reach the
        // same listener as the outer list.
        adapter = new FilterValueAdapter(listener);
        valuesRecyclerView.setAdapter(adapter);

        itemView.setOnClickListener(this);
    }

    public void bind(Filter filter, Integer filterPosition, List<String> selected) {
        filterName.setText(filter.name);
        adapter.setFilter(filter, filterPosition, selected);
    }

    public void refreshValue(Integer changedPosition) {
        adapter.notifyItemChanged(changedPosition);
    }

    @Override
    public void onClick(View v) {
        // The values list's visibility is the open or closed state: if it is visible, the list
        // collapses and the name is deselected; otherwise the list expands and the name is
        // selected, both with a duration argument of 400.
        if (valuesRecyclerView.getVisibility() == View.VISIBLE) {
            filterName.setSelected(false);
            AppUtils.collapse(valuesRecyclerView, 400);
        } else {
            filterName.setSelected(true);
            AppUtils.expand(valuesRecyclerView, 400);
        }
    }
}
