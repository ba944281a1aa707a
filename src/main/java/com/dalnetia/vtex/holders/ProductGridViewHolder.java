/*
 * Grid product cell that adds an optional promotion text label to the inherited product binding
 * and supplies the ids of its floating menu button and anchor.
 */
package com.dalnetia.vtex.holders;

import android.view.View;
import android.widget.TextView;

import com.bighouseapps.vtex.walmart.R;
import com.dalnetia.vtex.callbacks.SkuSelector;
import com.dalnetia.vtex.models.Product;
import com.dalnetia.vtex.models.Sku;

public class ProductGridViewHolder extends FloatingMenuSingleHolder {

    private TextView labelView;

	public ProductGridViewHolder(View item, SkuSelector selector) {
		super(item, selector);

		labelView = item.findViewById(R.id.product_item_text_label);
	}

	@Override
	public void bindProduct(int position, Product product, boolean showCounter, boolean canBuy) {
		super.bindProduct(position, product, showCounter, canBuy);

		Sku mSku = product.getMainSku();
		// The label needs both an active promotion and a label promotion; otherwise it is hidden,
		// so a recycled cell drops an old label.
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
