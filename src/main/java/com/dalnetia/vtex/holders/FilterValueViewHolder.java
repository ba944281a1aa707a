/*
 * Shows one value of a filter as a checkbox and turns user toggles into listener calls: checking
 * calls onFilterValueChecked and unchecking calls onAppliedFilterRemoved. bind records the filter
 * and both positions in fields so the toggle callback can report them.
 */
package com.dalnetia.vtex.holders;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.bighouseapps.vtex.walmart.R;
import com.dalnetia.vtex.models.Filter;

public class FilterValueViewHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener{

    private Filter filter;
    private int valuePosition;
    private int filterPosition;

    private final OnFilterValueListener listener;

    public FilterValueViewHolder(ViewGroup parent, OnFilterValueListener listener) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.sublayout_filter_value, parent, false));
        this.listener = listener;
    }

    public void bind(Filter filter, int valuePosition, int filterPosition, boolean isChecked) {
        this.filter = filter;
        this.valuePosition = valuePosition;
        this.filterPosition = filterPosition;
        CheckBox checkBox = (CheckBox) itemView;
        checkBox.setText(filter.texts.get(valuePosition));
        // The listener is detached while the bound state is set, so restoring a recycled checkbox
        // does not fire a spurious check or removal; it is attached again right after.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(isChecked);
        checkBox.setOnCheckedChangeListener(this);

        // Only for filters that can't combine
        if (!filter.canCombine)
            checkBox.setButtonDrawable(R.drawable.selector_circular_checkbox);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            listener.onFilterValueChecked(filter, valuePosition, filterPosition);
        } else {
            listener.onAppliedFilterRemoved(filter, valuePosition, filterPosition);
        }
    }

    /**
     * Extends the applied-filter listener so one implementation handles both adding a value here
     * and removing it from either list.
     */
    public interface OnFilterValueListener extends AppliedFilterViewHolder.OnAppliedFilterListener {

        void onFilterValueChecked(Filter filter, Integer valuePosition, Integer filterPosition);
    }
}
