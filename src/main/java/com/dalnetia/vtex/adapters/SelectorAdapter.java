package com.dalnetia.vtex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.bighouseapps.vtex.walmart.R;
import com.dalnetia.vtex.holders.SelectorItemViewHolder;
import com.dalnetia.vtex.models.SelectorItem;

/**
 * ListView adapter of selector rows that starts empty; items are added with the inherited add and
 * addAll. Unlike SelectorItemAdapter, it shows later changes to its items.
 */
public class SelectorAdapter extends ArrayAdapter<SelectorItem> {

    public SelectorAdapter(Context context) {
        // The layout passed here is unused for drawing, because getView inflates its own.
        super(context, R.layout.selector_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SelectorItemViewHolder holder;
        if (convertView == null) {
            // The row is inflated here instead of by ArrayAdapter's default text binding, so the
            // holder can bind the whole SelectorItem.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.selector_item, parent, false);
            holder = new SelectorItemViewHolder(convertView);
            convertView.setTag(R.id.TAG_VIEW_HOLDER, holder);
        } else {
            holder = (SelectorItemViewHolder) convertView.getTag(R.id.TAG_VIEW_HOLDER);
        }
        holder.bind(getItem(position));
        return convertView;
    }
}
