/*
 * Binds a product's main SKU into a list item: name, brand or reference id, prices, discount
 * badge, unit price, promotion icons, an in-cart flag and a Picasso-loaded image. bind must run
 * before onClick or refreshInCartQuantity, because it sets mainSku and stores the adapter position
 * on the buy button. A buy click, wired only when the config shows prices, refreshes the flag from
 * the SkuSelector's quantity at that position, and cart membership is looked up on the Cart
 * singleton by the main SKU's id.
 */
package com.dalnetia.vtex.holders;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bighouseapps.vtex.walmart.R;
import com.dalnetia.vtex.BuildFlags;
import com.dalnetia.vtex.callbacks.SkuSelector;
import com.dalnetia.vtex.config.AppConfig;
import com.dalnetia.vtex.helpers.AppLogger;
import com.dalnetia.vtex.helpers.AppUtils;
import com.dalnetia.vtex.models.Cart;
import com.dalnetia.vtex.models.Product;
import com.dalnetia.vtex.models.Promotion;
import com.dalnetia.vtex.models.Sku;
import com.dalnetia.vtex.views.ProductItemPricesLayout;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ProductItemBaseViewHolder implements View.OnClickListener {
    private final int imageSize;
    private final TextView titleView;
    private final ImageView imageView;
    private final TextView brandView;
    private final TextView priceHighlightView;
    private final LinearLayout promotionLayout;
    private final View loadingView;
    private final LinearLayout inCartFlagLayout;
    private final TextView inCartFlagText;
    private final Context context;
    private final ProductItemPricesLayout pricesLayout;

    protected View buyButton;
    protected SkuSelector selector;
    /**
     * Main SKU of the last bound product; null until bind first runs, and read by getCartSku and
     * setInCartQuantity.
     */
    protected Sku mainSku;

    ProductItemBaseViewHolder(Context context, View item, SkuSelector selector) {
        this.context = context;
        this.selector = selector;

        titleView = item.findViewById(R.id.productTitle);
        brandView = item.findViewById(R.id.productBrand);
        inCartFlagLayout = item.findViewById(R.id.productInCartFlag);
        inCartFlagText = item.findViewById(R.id.productInCartFlagText);
        loadingView = item.findViewById(R.id.imageLoading);
        promotionLayout = item.findViewById(R.id.product_item_promotion_layout);
        imageView = item.findViewById(R.id.productImage);
        priceHighlightView = item.findViewById(R.id.productPriceHighlight);
        buyButton = item.findViewById(R.id.itemBuyButton);
        imageSize = (int) context.getResources().getDimension(R.dimen.listImageSize);
        pricesLayout = item.findViewById(R.id.productItemPricesAndPromos);

        // When prices are hidden, this class gives the buy button no click listener.
        if (AppConfig.getDefaultConfig().isShowPrices())
            buyButton.setOnClickListener(this);
    }

    private Sku getCartSku() {
        return Cart.getInstance().getById(mainSku.getId());
    }

    public void bind(int position, Product product) {
        // refreshInCartQuantity later passes this position tag to the selector, so it must be set
        // on every bind of a recycled row.
        buyButton.setTag(R.id.TAG_ADAPTER_ITEM, position);

        mainSku = product.getMainSku();
        Sku cartSku = getCartSku();
        titleView.setText(product.getName());

        // Text below name: brand or refId
        brandView.setText(AppConfig.getDefaultConfig().isGuestCheckout() ? mainSku.getRefId() : product.getBrand());

        if (mainSku.hasStock()) {
            // Formatted prices are delivered to method-reference callbacks on the prices layout
            // rather than returned.
            mainSku.getBestPriceFormatted(pricesLayout::setBestPriceText);
            if (mainSku.showListPrice()) {
               mainSku.getListPriceFormatted(pricesLayout::showStrikedListPrice);
            } else {
                pricesLayout.hideListPrice();
            }

            if (mainSku.showPriceDiffPercentage()) {
                priceHighlightView.setVisibility(View.VISIBLE);
                priceHighlightView.setText(mainSku.getPriceDiffPercentageFormatted(context));
            } else
                priceHighlightView.setVisibility(View.GONE);

            if (mainSku.showPriceByUnit()) {
                mainSku.getPriceByUnitFormatted(this::setPriceByUnit);
            } else {
                pricesLayout.hideUnitPrice();
            }

        } else {
            // Out of stock replaces the price block with the out-of-stock state, hides the
            // discount badge and skips the list and unit price logic.
            pricesLayout.showOutOfStock();
            priceHighlightView.setVisibility(View.GONE);
        }

        if (BuildFlags.PROMOTIONS_ENABLED && mainSku.hasCurrentPromotions()) {
            // Old promotion icons are cleared first, because a recycled row would otherwise append
            // new icons after the previous product's ones.
            if (promotionLayout.getChildCount()>0)
                promotionLayout.removeAllViews();

            promotionLayout.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, 0, 0, 1);
            List<Promotion> promos = mainSku.getPromotionList();
            for (Promotion promotion : promos) {
                // A NullPointerException for one promotion is logged and that icon skipped, so the
                // remaining promotions still render.
                try {
                    ImageView promoImage = new ImageView(context);
                    promoImage.setImageResource(promotion.getPromotionImageResource());
                    promoImage.setLayoutParams(lp);
                    promotionLayout.addView(promoImage);
                } catch (NullPointerException e) {
                    AppLogger.debug("PROMOTION ERROR", e.toString());
                }
            }
        } else
            promotionLayout.setVisibility(View.GONE);

        // INVISIBLE instead of GONE keeps the flag's space reserved, so rows with and without cart
        // items keep the same layout.
        if (cartSku != null) {
            setInCartQuantity(cartSku.getSelectedQuantity());
            inCartFlagLayout.setVisibility(View.VISIBLE);
        } else
            inCartFlagLayout.setVisibility(View.INVISIBLE);

        // The loading view is shown and the image hidden until Picasso reports success; on error
        // both stay that way.
        loadingView.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.GONE);
        Picasso.with(context)
                .load(product.getImage())
                .resize(imageSize,imageSize)
                .memoryPolicy( MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE )
                .into(imageView, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        if (loadingView != null)
                            loadingView.setVisibility(View.GONE);
                        imageView.setVisibility(View.VISIBLE);
                        onImageLoaded();
                    }

                    @Override
                    public void onError() {
                    }
                });
    }

    private void setPriceByUnit(String priceByUnitFormatted) {
        pricesLayout.setUnitPriceText(context.getString(R.string.product_price_by_unit, priceByUnitFormatted));
    }

    @Override
    public void onClick(View v) {
        // All three checks must pass: the click must come from the buy button, and both the
        // selector and the flag text must exist.
        if (v.getId()==R.id.itemBuyButton && selector != null && inCartFlagText != null) {
            refreshInCartQuantity();
            // The flag is revealed only if the Cart now holds the main SKU.
            if (getCartSku()!=null)
                AppUtils.showView(inCartFlagLayout);
        }
    }

    /**
     * Updates the in-cart flag with the quantity the selector gives for this item.
     */
    protected void refreshInCartQuantity() {
        setInCartQuantity(selector.cartQuantityAt((Integer) buyButton.getTag(R.id.TAG_ADAPTER_ITEM)));
    }

    /**
     * Shows the quantity as a weight when the config shows facets and the SKU has a weight, and as
     * the plain integer otherwise; for example, 3 becomes "3" inside the flagInCart string.
     */
    protected void setInCartQuantity(final int quantity) {
        inCartFlagText.setText(context.getString(R.string.flagInCart, (AppConfig.getDefaultConfig().isShowFacets() && mainSku.hasWeight()) ?
                mainSku.getWeightFormatted(quantity) : String.valueOf(quantity)));
    }

    protected void onImageLoaded() {
        throw null;
    }
}
