/*
 * Binds one product in a product list: title, brand, promotion images, prices, cart flag, purchase
 * counter and an image loaded in the background. bindProduct stores the Product and the adapter
 * position as itemView tags and keeps the main Sku in mainSku. Later cart lookups and
 * refreshCartState depend on those, so bindProduct must run before any click. Cart state comes
 * from two sources: the Cart singleton, looked up by the main Sku id, and the SkuSelector's
 * cartQuantityAt for the bound position. Subclasses adjust behavior through isItemClickable,
 * onImageLoaded and the protected cart methods.
 */
package com.dalnetia.vtex.holders;

import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bighouseapps.vtex.walmart.R;
import com.dalnetia.vtex.callbacks.SkuSelector;
import com.dalnetia.vtex.callbacks.ValueCallback;
import com.dalnetia.vtex.config.AppConfig;
import com.dalnetia.vtex.helpers.AppLogger;
import com.dalnetia.vtex.helpers.AppUtils;
import com.dalnetia.vtex.models.Cart;
import com.dalnetia.vtex.models.Product;
import com.dalnetia.vtex.models.Promotion;
import com.dalnetia.vtex.models.Sku;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

public class ProductItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private final TextView titleView, brandView, purchasedQuantityView, cartFlagTextView;
    private final LinearLayout cartFlagLayout;
    private final View loadingView;
    private final LinearLayout promotionLayout;
    private final ImageView imageView, cartIconView;
    private final TextView bestPriceView, listPriceView, priceByUnitView;
    private final int imageSize;
    private final String outOfStockText;
    protected SkuSelector clickListener;
    protected Sku mainSku;
    protected View buyButton;
    protected TextView highlightPriceView;

    /**
     * Expects an inflated item view that holds every looked-up id. The listener serves item taps,
     * buy taps and cart quantity lookups.
     */
    ProductItemHolder(View itemView, SkuSelector clickListener) {
        super(itemView);
        this.clickListener = clickListener;

        titleView = itemView.findViewById(R.id.productTitle);
        brandView = itemView.findViewById(R.id.productBrand);
        purchasedQuantityView = itemView.findViewById(R.id.purchasedQuantity);
        cartFlagTextView = itemView.findViewById(R.id.productInCartFlagText);
        cartFlagLayout =  itemView.findViewById(R.id.productInCartFlag);
        loadingView = itemView.findViewById(R.id.imageLoading);
        promotionLayout = itemView.findViewById(R.id.product_item_promotion_layout);
        imageView = itemView.findViewById(R.id.productImage);
        cartIconView = itemView.findViewById(R.id.cartIcon);
        bestPriceView = itemView.findViewById(R.id.productBestPrice);
        listPriceView = itemView.findViewById(R.id.productListPrice);
        highlightPriceView = itemView.findViewById(R.id.productPriceHighlight);
        priceByUnitView = itemView.findViewById(R.id.productPriceByUnit);
        buyButton = itemView.findViewById(R.id.itemBuyButton);

        imageSize = (int) itemView.getResources().getDimension(R.dimen.listImageSize);
        outOfStockText = itemView.getResources().getString(R.string.outOfStock);

        itemView.setOnClickListener(v-> onItemClick(clickListener, v));
        // The buy button gets a listener only when prices are shown; otherwise tapping it does
        // nothing here.
        if (AppConfig.getDefaultConfig().isShowPrices()) {
            buyButton.setOnClickListener(this);
        }
    }

    /**
     * Returns null when the main Sku is not in the cart; it uses the mainSku from the last
     * bindProduct.
     */
    private Sku getCartSku() {
        return Cart.getInstance().getById(mainSku.getId());
    }

    private void onItemClick(final SkuSelector clickListener, View v){
        // The product is passed on only while isItemClickable() returns false, which the base
        // class always returns.
        if (!isItemClickable()){
            clickListener.onSelectProduct((Product) v.getTag());
        }
    }

    private void setPriceByUnitText(String priceByUnit){
        priceByUnitView.setText(itemView.getContext().getString(R.string.product_price_by_unit, priceByUnit));
    }

    protected void refreshCartState() {
        // Reads the position stored by bindProduct; unboxing fails if the holder was never bound.
        int position = (int)itemView.getTag(R.id.TAG_ADAPTER_ITEM);
        int selectedQuantity = clickListener.cartQuantityAt(position);

        updateCartQuantity(selectedQuantity);
    }

    protected void updateCartQuantity(int quantity) {
        showCartFlagText(getCartSku(), quantity);
    }

    protected void showCartFlagText(Sku sku, int quantity) {
        // With no cart entry the flag text is left unchanged.
        if (sku == null) return;

        boolean showFacets = AppConfig.getDefaultConfig().isShowFacets();
        // Weighed Skus show a weight string when facets are enabled, otherwise the plain number;
        // the result fills the flagInCart string.
        String quantityText = showFacets && sku.hasWeight()
                ?
                sku.getWeightFormatted(quantity)
                :
                String.valueOf(quantity);

        cartFlagTextView.setText(itemView.getContext().getString(R.string.flagInCart, quantityText));
    }

    public void bindProduct(int position, final Product product, boolean showCounter, boolean canBuy) {
        itemView.setTag(product);
        itemView.setTag(R.id.TAG_ADAPTER_ITEM, position);

        // The local copy and the field hold the same Sku; the field lets getCartSku and subclasses
        // reach it after binding.
        final Sku mainSku = this.mainSku = product.getMainSku();

        // Null when the product is not in the cart; this decides whether the cart flag is shown
        // below.
        Sku sku = Cart.getInstance().getById(mainSku.getId());

        // set product title
        titleView.setText(product.getName());

        // Guest checkout shows the Sku's reference id in the brand line instead of the brand.
        brandView.setText(AppConfig.getDefaultConfig().isGuestCheckout() ? mainSku.getRefId() : product.getBrand());
        //Set promotions list
        if (mainSku.hasCurrentPromotions()) {
            // A reused holder still carries the previous promotion images, so they are cleared
            // before one ImageView is added per current promotion, with a 1 px bottom margin.
            if (promotionLayout.getChildCount() > 0){
                promotionLayout.removeAllViews();
            }
            promotionLayout.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, 1);
            for (Promotion promotion : mainSku.getPromotionList()) {
                try {
                    ImageView promotionImage = new ImageView(itemView.getContext());
                    promotionImage.setImageResource(promotion.getPromotionImageResource());
                    promotionImage.setLayoutParams(params);
                    promotionLayout.addView(promotionImage);
                } catch (NullPointerException e) {
                    AppLogger.debug("PROMOTION ERROR", e.toString());
                }
            }
        } else {
            promotionLayout.setVisibility(View.GONE);
        }


        if (mainSku.hasStock()){
           ValueCallback<String> callback = bestPriceView::setText;
           // The selling price is used over the best price when the Sku has one; both write into
           // the same view.
           if (mainSku.hasSellingPrice()) {
               mainSku.getSellingPriceFormatted(callback);
           } else {
               mainSku.getBestPriceFormatted(callback);
           }
            if (mainSku.showListPrice()){
                // put scratches on list price
                listPriceView.setPaintFlags(listPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                // show the list price
                mainSku.getListPriceFormatted(listPriceView::setText);
                listPriceView.setVisibility(View.VISIBLE);
            } else {
                listPriceView.setVisibility(View.GONE);
            }

            // The percentage text is built synchronously from the context, unlike the
            // callback-based prices above.
            if (mainSku.showPriceDiffPercentage()) {
                highlightPriceView.setText(mainSku.getPriceDiffPercentageFormatted(itemView.getContext()));
                highlightPriceView.setVisibility(View.VISIBLE);
            } else {
                highlightPriceView.setVisibility(View.GONE);
            }

            if (mainSku.showPriceByUnit()) {
                mainSku.getPriceByUnitFormatted(this::setPriceByUnitText);
                priceByUnitView.setVisibility(View.VISIBLE);
            } else {
                priceByUnitView.setVisibility(View.GONE);
            }
        } else {
            bestPriceView.setText(outOfStockText);
            listPriceView.setVisibility(View.GONE);
            highlightPriceView.setVisibility(View.GONE);
            priceByUnitView.setVisibility(View.GONE);
        }

        // set loading and image visibility
       loadingView.setVisibility(View.VISIBLE);
       imageView.setVisibility(View.GONE);

        if (sku != null) {
            updateCartQuantity(sku.getSelectedQuantity());
            cartFlagLayout.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the flag's space, so rows with and without cart
            // items keep the same layout.
            cartFlagLayout.setVisibility(View.INVISIBLE);
        }

        // The counter uses the main Sku's own selected quantity, not the cart entry's.
        showCounter(showCounter, mainSku.getSelectedQuantity());

        // NO_CACHE and NO_STORE make Picasso skip reading and writing its memory cache, so each
        // bind decodes the image again, resized to imageSize square.
        Picasso.with(imageView.getContext()).load(product.getImage())
                .resize(imageSize, imageSize)
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .into(imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        if (loadingView!=null){
                            loadingView.setVisibility(View.GONE);
                        }
                        imageView.setVisibility(View.VISIBLE);

                        // Hook to implement additional behavior
                        onImageLoaded();
                    }

                    @Override
                    public void onError() {

                    }
                });
    }

    /**
     * Update this item counter with the provided amount, and show it according
     * to the showCounter argument
     * @param showCounter whether to show or hide the counter
     * @param counter     the amount to be shown
     */
    public void showCounter(boolean showCounter, int counter) {
        // Counter 3 with showCounter true shows the counter text and hides the cart icon; counter
        // 0 or showCounter false shows the icon and hides the counter.
        cartIconView.setVisibility((counter > 0 && showCounter) ? View.GONE : View.VISIBLE);
        purchasedQuantityView.setVisibility((counter > 0 && showCounter) ? View.VISIBLE : View.GONE);
        if (counter > 0 && showCounter){
            purchasedQuantityView.setText(itemView.getContext().getString(R.string.product_counter, counter));
        }
    }

    /**
     * Hook to implement additional behavior on {@link #bindProduct(int, Product, boolean, boolean)}
     * after image has been loaded.
     */
    protected void onImageLoaded() {

    }

    /**
     * Overridden by subclasses; item clicks are ignored while this returns true.
     * @return false
     */
    public boolean isItemClickable(){
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.itemBuyButton:
                // A buy tap refreshes the flag text from the listener's quantity for this
                // position, then reveals the flag only if the main Sku is in the cart.
                if (clickListener != null) {
                    if (cartFlagTextView != null) {
                        refreshCartState();
                        Sku sku = getCartSku();
                        if (sku != null) {
                            AppUtils.showView(cartFlagLayout);
                        }
                    }
                }
                break;
        }
    }
}
