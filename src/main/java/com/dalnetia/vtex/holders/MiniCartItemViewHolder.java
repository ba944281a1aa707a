/*
 * Mini-cart row that adds a promotion label on top of the base mini-cart binding.
 */
package com.dalnetia.vtex.holders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bighouseapps.vtex.walmart.R;
import com.dalnetia.vtex.callbacks.ResultCallback2;
import com.dalnetia.vtex.models.Sku;

public class MiniCartItemViewHolder extends MiniCartViewHolder {

    private TextView promotionLabel;
    public MiniCartItemViewHolder(ViewGroup parent, ResultCallback2 callback) {
        super(parent, callback);
        promotionLabel = itemView.findViewById(R.id.minicart_item_label_promotion);
    }

    @Override
    public void bind(final Sku sku) {
        super.bind(sku);
        // The trimmed label shows only when the SKU reports a label promotion; otherwise GONE
        // removes it from layout.
        if (sku.hasLabelPromotion()) {
            promotionLabel.setText(sku.getLabelName().trim());
            promotionLabel.setVisibility(View.VISIBLE);
        } else
            promotionLabel.setVisibility(View.GONE);
    }
}
