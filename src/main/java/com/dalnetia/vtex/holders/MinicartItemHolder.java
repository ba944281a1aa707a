/*
 * Shows one cart line in the mini cart, with image, name, brand, price, quantity and add, subtract
 * and delete buttons. bind stores the Sku as itemView's tag. The quantity handlers read it back
 * from there, change it through the Cart singleton, redraw the quantity and ask the Main
 * activity's mini cart to rebuild. Each quantity click stamps lastClickTime and schedules a check
 * 300 ms later; only the check whose stamp still matches calls updateCart. The item view's context
 * must be the Main activity, since the handlers cast it.
 */
package com.dalnetia.vtex.holders;

import android.graphics.Paint;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bighouseapps.vtex.walmart.R;
import com.dalnetia.vtex.BuildFlags;
import com.dalnetia.vtex.Main;
import com.dalnetia.vtex.callbacks.ResultCallback2;
import com.dalnetia.vtex.config.AppConfig;
import com.dalnetia.vtex.helpers.AppUtils;
import com.dalnetia.vtex.models.Cart;
import com.dalnetia.vtex.models.Sku;
import com.squareup.picasso.Picasso;

public class MinicartItemHolder extends RecyclerView.ViewHolder {


    private final TextView titleView, brandView, priceView, quantityView, listPriceView, priceByUnitView, promotionLabelView;
    private final ImageView deleteButton;
    private final ImageView imageView;
    private final ImageButton addButton, subtractButton;
    private final int imageSize;
    private final String outOfStockText;
    /**
     * Read as a float from a dimen resource and used as the alpha of disabled quantity buttons.
     */
    private final float disabledAlpha;
    /**
     * Time of the latest quantity click; the delayed checks compare against it to find the last
     * click.
     */
    private long lastClickTime = -1;


    MinicartItemHolder(ViewGroup parent, final ResultCallback2 callback) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.sublayout_minicart_item, parent, false));

        titleView = itemView.findViewById(R.id.minicartItemTitle);
        brandView = itemView.findViewById(R.id.minicartItemBrand);
        priceView = itemView.findViewById(R.id.minicartItemPrice);
        quantityView = itemView.findViewById(R.id.productQuantity);
        listPriceView = itemView.findViewById(R.id.minicartItemListPrice);
        priceByUnitView = itemView.findViewById(R.id.productPriceByUnit);
        promotionLabelView = itemView.findViewById(R.id.minicart_item_label_promotion);
        deleteButton = itemView.findViewById(R.id.deleteMinicartItem);
        imageView = itemView.findViewById(R.id.minicartItemImage);
        addButton = itemView.findViewById(R.id.addQuantity);
        subtractButton = itemView.findViewById(R.id.subtractQuantity);

        imageSize = (int) itemView.getContext().getResources().getDimension(R.dimen.minicartImageSize);
        outOfStockText = itemView.getContext().getResources().getString(R.string.outOfStock);
        TypedValue outValue = new TypedValue();
        parent.getContext().getResources().getValue(R.dimen.productQuantityDisabledAlpha, outValue, true);
        disabledAlpha = outValue.getFloat();



        deleteButton.setOnClickListener(view -> onDeleteClicked(callback, view));

        itemView.setOnClickListener(view -> onItemClicked(callback, view));

        addButton.setOnClickListener(view -> onIncreaseClicked(callback, view));

        subtractButton.setOnClickListener(view -> onDecreaseClicked(callback, view));


    }

    private void onDeleteClicked(final ResultCallback2 callback, View view){
        // Delete and item taps both report the adapter position; the boolean tells the callback
        // which one it was, true for delete.
        callback.run(getAdapterPosition(), true);
    }

    private void onItemClicked(final ResultCallback2 callback, View view){
        callback.run(getAdapterPosition(), false);

    }

    private void onIncreaseClicked(final ResultCallback2 callback, View view){
        Sku sku = (Sku) itemView.getTag();
        // The express-mode limit and the per-SKU limit each block the increase with a toast.
        if (Cart.getInstance().isExpressModeCartLimitExceeded(sku,1)) {
            Toast.makeText(itemView.getContext(), R.string.express_mode_cart_limit_reached_message, Toast.LENGTH_LONG).show();
            return;
        } else if (Cart.getInstance().isSkuCartLimitExceeded(sku,1)) {
            Toast.makeText(itemView.getContext(), R.string.cart_limit_reached_message, Toast.LENGTH_LONG).show();
            return;
        }
        int quantity = Cart.getInstance().increaseItemQuantity(sku);
        // When the cart's new quantity is above the Sku's selected quantity, the Sku is stepped up
        // too. If the cart is still more than one ahead, the Sku's value is shown: cart 5 with
        // selected 3→4 shows 5, and cart 7 with selected 3→4 shows 4.
        if (quantity > sku.getSelectedQuantity()){
            sku.increaseSelectedQuantity();
            quantity = quantity-sku.getSelectedQuantity()>1?sku.getSelectedQuantity():quantity;
        }
        // Going from 1 to 2 is the only step that re-enables subtract, fading it from the disabled
        // alpha to full over 350 ms.
        if (quantity == 2){
            subtractButton.setEnabled(true);
            AppUtils.fadeTo(subtractButton, disabledAlpha, 1.f, 350);
        }
        showQuantity(sku, quantity);

        final Main app = (Main) itemView.getContext();
        app.getMiniCart().rebuildCartView(false, false, true, null);

        // Only the last of several quick clicks syncs the cart
        final long clickTime = lastClickTime = System.currentTimeMillis();
        // The no-argument Handler uses the calling thread's looper, so the check runs on the UI
        // thread that handled the click.
        new Handler().postDelayed(()-> onIncreaseSettled(clickTime),300);

        callback.run(true);
    }

    private void onDecreaseClicked(final ResultCallback2 callback, View view){
        Sku sku = (Sku) itemView.getTag();
        int quantity = Cart.getInstance().decreaseItemQuantity(sku, itemView.getContext());
        // When the cart's quantity is not below the Sku's, the Sku is stepped down and its value
        // is shown: cart 3 with selected 3 shows 2. Otherwise the cart's value is shown as
        // returned.
        if (quantity >= sku.getSelectedQuantity()){
            sku.decreaseSelectedQuantity();
            quantity = sku.getSelectedQuantity();
        }

        // At 1 or below, subtract fades out and is disabled, so further taps cannot reach this
        // handler until a rebind or an increase.
        if (quantity <= 1){
            AppUtils.fadeTo(subtractButton, 1f, disabledAlpha, 350);
        }
        subtractButton.setEnabled(quantity > 1);

        showQuantity(sku, quantity);

        final Main app = (Main) itemView.getContext();
        app.getMiniCart().rebuildCartView(false, false, true, null);

        final long clickTime = lastClickTime = System.currentTimeMillis();
        new Handler().postDelayed(()-> onDecreaseSettled(clickTime),300);

        callback.run(true);
    }

    private void onIncreaseSettled(long expected){
        // Any later click has replaced lastClickTime, so only the most recent scheduled check
        // syncs; onDecreaseSettled works the same way.
        if (expected == lastClickTime) {
            ((Main) itemView.getContext()).getMiniCart().updateCart();
        }
    }

    private void onDecreaseSettled(long expected){
        if (expected == lastClickTime){
            ((Main) itemView.getContext()).getMiniCart().updateCart();
        }
    }

    private void setPriceByUnitText(String priceByUnit){
        priceByUnitView.setText(itemView.getContext().getString(R.string.product_price_by_unit, priceByUnit));
    }

    /**
     * With facets shown and a weighed Sku, the quantity is shown through getWeightFormatted;
     * otherwise it is shown as the plain number.
     */
    private void showQuantity(final Sku sku, final int quantity) {
        boolean showFacets = AppConfig.getDefaultConfig().isShowFacets();
        String quantityText = showFacets && sku.hasWeight()
                ?
                sku.getWeightFormatted(quantity)
                :
                String.valueOf(quantity);

        quantityView.setText(quantityText);
    }

    public void bind(final Sku sku) {
        itemView.setTag(sku);
        Picasso.with(itemView.getContext()).load(sku.getMainImage(imageSize, imageSize)).into(imageView);

        // if product name and item name are the same, don't concatenate
        String name = (sku.getName().equals(sku.getProductName()) ? "" : " - " + sku.getName());
        titleView.setText(sku.getProductName() + name);

        brandView.setText(sku.getBrand());

        showQuantity(sku, sku.getSelectedQuantity());

        // Without stock both quantity buttons are disabled and dimmed; subtract also stays
        // disabled at a quantity of 1 or below.
        addButton.setEnabled(sku.hasStock());
        addButton.setAlpha(sku.hasStock() ? 1.0f : disabledAlpha);

        subtractButton.setEnabled(sku.getSelectedQuantity() > 1 && sku.hasStock());
        subtractButton.setAlpha(sku.getSelectedQuantity() <= 1 || !sku.hasStock() ? disabledAlpha : 1.0f);

        if (sku.hasStock()){
            // Prices arrive through callbacks that write into the views. OR-ing the strike-through
            // flag on each bind leaves it set however often the holder is reused.
            sku.getDiscountedPriceFormatted(priceView::setText);
            listPriceView.setPaintFlags(listPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            if (sku.showListPrice()) {
                sku.getListPriceFormatted(listPriceView::setText);
            } else {
                listPriceView.setText("");
            }

            listPriceView.setVisibility(sku.showListPrice() ? View.VISIBLE : View.GONE);

            if (shouldShowPriceByUnit(sku)) {
                sku.getPriceByUnitFormatted(this::setPriceByUnitText);
                priceByUnitView.setVisibility(View.VISIBLE);
            } else {
                priceByUnitView.setVisibility(View.GONE);
            }
        } else {
            // Out-of-stock items show the out-of-stock text in place of a price and hide the list
            // and per-unit prices.
            priceView.setText(outOfStockText);
            listPriceView.setVisibility(View.GONE);
            priceByUnitView.setVisibility(View.GONE);
        }

        // The label needs the build flag and both promotion checks; its text is trimmed before
        // display.
        if (BuildFlags.PROMOTIONS_ENABLED && sku.hasCurrentPromotions() && sku.hasLabelPromotion()){
            promotionLabelView.setText(sku.getLabelName().trim());
            promotionLabelView.setVisibility(View.VISIBLE);
        } else {
            if(promotionLabelView!=null){
                promotionLabelView.setVisibility(View.GONE);
            }
        }

        // The Sku id is also kept on the delete button under the LIST_ITEM_SKU key.
        deleteButton.setTag(R.id.LIST_ITEM_SKU, sku.getId());
    }

    /**
     * Template method policy
     */
    protected boolean shouldShowPriceByUnit(Sku sku) {
        // Called from bind only when the Sku has stock; by default it follows the Sku's own
        // showPriceByUnit.
        return sku.showPriceByUnit();
    }
}
