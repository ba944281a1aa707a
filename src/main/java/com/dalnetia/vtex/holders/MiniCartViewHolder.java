/*
 * Mini-cart row that adds a price-difference percentage label after the inherited binding,
 * formatted with the row's context.
 */
package com.dalnetia.vtex.holders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bighouseapps.vtex.walmart.R;
import com.dalnetia.vtex.callbacks.ResultCallback2;
import com.dalnetia.vtex.models.Sku;

public class MiniCartViewHolder extends MinicartItemHolder {

    private TextView priceDiffLabel;

    MiniCartViewHolder(ViewGroup parent, ResultCallback2 callback) {
        super(parent, callback);
        priceDiffLabel = itemView.findViewById(R.id.minicartPriceHighlight);
    }

	@Override
    public void bind(Sku sku) {
        super.bind(sku);

        // The label shows only for an in-stock SKU with a price difference to show, and is hidden
        // in every other case, so recycled rows keep no stale value.
        if (sku.hasStock()) {
            if (sku.showPriceDiffPercentage()) {
                priceDiffLabel.setText(sku.getPriceDiffPercentageFormatted(itemView.getContext()));
                priceDiffLabel.setVisibility(View.VISIBLE);
            } else {
                priceDiffLabel.setVisibility(View.GONE);
            }
        } else {
            priceDiffLabel.setVisibility(View.GONE);
        }
    }
}
