/*
 * Caches a selector row's name and image views once, then on each bind sets the name and copies
 * the item's enabled flag onto both views' selected state.
 */
package com.dalnetia.vtex.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bighouseapps.vtex.walmart.R;
import com.dalnetia.vtex.models.SelectorItem;

public class SelectorItemViewHolder {
    private TextView nameView;
    private ImageView imageView;
    public SelectorItemViewHolder(View view) {
        nameView = view.findViewById(R.id.selectorName);
        imageView = view.findViewById(R.id.selectorImage);
    }

    public void bind(SelectorItem item) {
        nameView.setText(item.name);
        nameView.setSelected(item.enabled);
        imageView.setSelected(item.enabled);
    }
}
