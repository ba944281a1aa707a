package com.dalnetia.vtex.views;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bighouseapps.vtex.walmart.R;

/**
 * Product item prices layout. <br />
 *
 * This implementation is focused on showing prices only. It can be "Out of stock",
 * "Strike price", etc <br />
 *
 * Should not be used for showing promotion footers or messages <br />
 *
 */
public class BaseProductItemPricesLayout extends LinearLayout {

    /**
     * List price
     */
    private final TextView listPriceView;
    private final TextView bestPriceView;
    private final TextView unitPriceView;

    /**
     * Protected, unlike the three-argument constructor, so inflation from XML with two arguments
     * only works for subclasses.
     */
    protected BaseProductItemPricesLayout(Context context, AttributeSet attrs) {
        // 0 applies no default style attribute.
        this(context, attrs, 0);
    }

    public BaseProductItemPricesLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The inflated layout must hold the three ids below. Otherwise findViewById returns null
        // and the first call on that view throws.
        inflate(getContext(), R.layout.product_item_prices, this);

        listPriceView = findViewById(R.id.productListPrice);
        bestPriceView = findViewById(R.id.productBestPrice);
        unitPriceView = findViewById(R.id.productPriceByUnit);
    }

    /** Hide the list price text. */
    public void hideListPrice() {
        listPriceView.setVisibility(GONE);
    }

    /** Hide the unit price text. */
    public void hideUnitPrice() {
        unitPriceView.setVisibility(GONE);
    }

    /** Show "Out of stock" text. Hide other pricing elements */
    public void showOutOfStock() {
        // Clears any strike-through left by showStrikedListPrice, so "Out of stock" is shown
        // plain.
        listPriceView.setPaintFlags(listPriceView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        // The list price view is reused for this text. A later price display must set the list
        // price again or hide it.
        listPriceView.setText(getResources().getString(R.string.outOfStock));
        listPriceView.setVisibility(VISIBLE);

        // Only setBestPriceText shows the best price again.
        bestPriceView.setVisibility(GONE);
        hideUnitPrice();
    }

    /** Show a strike through the price (specify the text of the strike price using [strike]) */
    public void showStrikedListPrice(String strike) {
        // The strike stays on the view until showOutOfStock clears it. Other setters leave it.
        listPriceView.setPaintFlags(listPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        listPriceView.setText(strike);
        listPriceView.setVisibility(VISIBLE);
    }

    /** Set text of the unit price layout */
    public void setUnitPriceText(String text) {
        // Setting the text also undoes hideUnitPrice.
        unitPriceView.setText(text);
        unitPriceView.setVisibility(VISIBLE);
    }

    public void setBestPriceText(String text) {
        bestPriceView.setText(text);
        bestPriceView.setVisibility(VISIBLE);
    }
}
