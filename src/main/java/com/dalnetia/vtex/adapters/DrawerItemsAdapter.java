package com.dalnetia.vtex.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bighouseapps.vtex.walmart.R;
import com.dalnetia.vtex.holders.PlainViewHolder;
import com.dalnetia.vtex.models.DrawerItem;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView adapter for the drawer rows. It keeps its own copy of the items, so the owner calls
 * setItems and then notifyDataSetChanged to show a new selection.
 */
public class DrawerItemsAdapter extends BaseAdapter {

    private final List<DrawerItem> items = new ArrayList<>();

    public DrawerItemsAdapter(List<DrawerItem> items) {
        // The items are copied, so the caller's later changes show only after setItems.
        this.items.addAll(items);
    }

    public void setItems(List<DrawerItem> items) {
        this.items.clear();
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
        // Positions serve as ids, so an id names a different item after setItems.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PlainViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.drawer_list_item, parent, false);
            holder = new PlainViewHolder(convertView);
            // The holder is kept under its own key so that the view can carry the position tag as
            // well.
            convertView.setTag(R.id.TAG_VIEW_HOLDER, holder);
        } else {
            // Every recycled view was inflated by the branch above, so it always carries a holder.
            holder = (PlainViewHolder) convertView.getTag(R.id.TAG_VIEW_HOLDER);
        }
        // The drawer click handler reads the selected position from this tag.
        convertView.setTag(R.id.TAG_ADAPTER_POSITION, position);
        holder.bind(items.get(position));
        return convertView;
    }
}
