/*
 * Shows one applied filter value as a clickable text row and reports a click back to the listener
 * as a removal request. bind stores the filter and both positions as view tags, and onClick reads
 * those tags back, so a recycled row reports whatever it was last bound to.
 */
package com.dalnetia.vtex.holders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bighouseapps.vtex.walmart.R;
import com.dalnetia.vtex.models.Filter;

public class AppliedFilterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

    private final OnAppliedFilterListener listener;

    /**
     * The click listener is registered once per inflated row here, so bind only has to refresh the
     * tags.
     */
    public AppliedFilterViewHolder(ViewGroup parent, OnAppliedFilterListener listener) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.sublayout_applied_filter, parent, false));
        this.listener = listener;
        itemView.setOnClickListener(this);
    }

    /**
     * valuePosition indexes filter.texts, so an index outside that list throws.
     */
    public void bind(Filter filter, Integer valuePosition, Integer filterPosition) {
        ((TextView) itemView).setText(filter.texts.get(valuePosition));
        itemView.setTag(R.id.TAG_FILTER_VALUE_POSITION, valuePosition);
        itemView.setTag(R.id.TAG_FILTER_POSITION, filterPosition);
        itemView.setTag(R.id.TAG_FILTER, filter);
    }

    @Override
    public void onClick(View v) {
        listener.onAppliedFilterRemoved(
                (Filter) itemView.getTag(R.id.TAG_FILTER),
                (Integer) itemView.getTag(R.id.TAG_FILTER_VALUE_POSITION),
                (Integer) itemView.getTag(R.id.TAG_FILTER_POSITION));
    }

    public interface OnAppliedFilterListener {
        void onAppliedFilterRemoved(Filter filter, Integer valuePosition, Integer filterPosition);
    }
}
