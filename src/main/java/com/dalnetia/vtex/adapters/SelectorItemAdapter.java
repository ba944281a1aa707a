/*
 * Adapts a fixed list of SelectorItem values to an AdapterView. It copies the items once in the
 * constructor and reuses views through a holder kept under the TAG_VIEW_HOLDER tag. It records the
 * bound position under TAG_ADAPTER_ITEM.
 */
package com.dalnetia.vtex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bighouseapps.vtex.walmart.R;
import com.dalnetia.vtex.holders.SelectorItemViewHolder;
import com.dalnetia.vtex.models.SelectorItem;

import java.util.ArrayList;
import java.util.List;

public class SelectorItemAdapter extends BaseAdapter {

    /**
     * Filled only by the constructor and never changed afterwards, so the caller's later changes
     * to its list are not seen.
     */
    private final List<SelectorItem> items = new ArrayList<>();

    public SelectorItemAdapter(List<SelectorItem> items) {
        this.items.addAll(items);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflating through the parent's context keeps the parent's theme.
        Context ctx = parent.getContext();
        SelectorItemViewHolder holder;
        if (convertView == null) {
            // Passing the parent with attach false keeps the item's layout params while leaving
            // attachment to the AdapterView.
            convertView =
                    LayoutInflater.from(ctx).inflate(R.layout.selector_item, parent, false);
            holder = new SelectorItemViewHolder(convertView);
            convertView.setTag(R.id.TAG_VIEW_HOLDER, holder);
        } else {
            holder = (SelectorItemViewHolder)convertView.getTag(R.id.TAG_VIEW_HOLDER);
        }
        // Updated on every call, so a recycled view always reports the position it now shows.
        convertView.setTag(R.id.TAG_ADAPTER_ITEM, position);
        holder.bind(items.get(position));
        return convertView;
    }
}
