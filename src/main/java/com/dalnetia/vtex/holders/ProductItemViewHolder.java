/*
 * List product row that adds an optional promotion text label to the inherited binding and
 * supplies the ids of its floating menu button and anchor.
 */
package com.dalnetia.vtex.holders;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.bighouseapps.vtex.walmart.R;
import com.dalnetia.vtex.callbacks.SkuSelector;
import com.dalnetia.vtex.models.Product;
import com.dalnetia.vtex.models.Sku;

public class ProductItemViewHolder extends FloatingMenuItemHolder {

    private TextView labelView;

	public ProductItemViewHolder(Context context, View item, SkuSelector selector) {
		super(context, item, selector);

		labelView = item.findViewById(R.id.product_item_text_label);
	}

    @Override
    public void bind(int position, Product product) {
		super.bind(position, product);

		Sku mSku = product.getMainSku();
		// The label needs both an active promotion and a label promotion; otherwise it is hidden,
		// so a recycled row drops an old label.
		if (mSku.hasCurrentPromotions() && mSku.hasLabelPromotion()) {
			labelView.setText(mSku.getLabelName().trim());
			labelView.setVisibility(View.VISIBLE);
		} else {
			labelView.setVisibility(View.GONE);
		}
    }

	@Override
	int menuButtonId() {
		return R.id.product_item_fab_menu_button;
	}

	@Override
	int anchorId() {
		return R.id.product_options_button;
	}
}
