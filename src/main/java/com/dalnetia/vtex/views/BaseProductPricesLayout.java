/*
 * Product price and promotion area built from a fixed layout: best price, struck-through list
 * price, unit price, highlight, promotion footer and title footer. Setters write the text, and all
 * except the best-price and title-footer setters also make their view visible. The hide and show
 * methods change visibility only.
 */
package com.dalnetia.vtex.views;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bighouseapps.vtex.walmart.R;
import com.dalnetia.vtex.helpers.AppUtils;

/**
 * Base prices and promotions layout implementation. <br />
 *
 * Useful for showing promotion and price data for product items <br />
 */
public abstract class BaseProductPricesLayout extends LinearLayout {

    /**
     * Best price
     */
    private final TextView bestPriceView;
    private final TextView listPriceView;
    private final TextView promotionFooterView;
    private final TextView highlightView;
    private final TextView titleFooterView;
    private final TextView unitPriceView;

    protected BaseProductPricesLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    protected BaseProductPricesLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        inflate(context, R.layout.product_prices_and_promos, this);

        bestPriceView = findViewById(R.id.productPrice);
        listPriceView = findViewById(R.id.productListPrice);
        promotionFooterView = findViewById(R.id.product_page_promotion_label_footer);
        highlightView = findViewById(R.id.productPriceHighlight);
        titleFooterView = findViewById(R.id.productTitleFooter);
        unitPriceView = findViewById(R.id.productPriceByUnit);
        // Strike-through is applied once here, so every text later set on the list price appears
        // crossed out.
        listPriceView.setPaintFlags(listPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }

    /** Hide single list price */
    public void hideListPrice() {
        listPriceView.setVisibility(GONE);
    }

    /** Hide the unit price */
    public void hidePromotionFooter() {
        unitPriceView.setVisibility(GONE);
    }

    public void hideHighlight() {
        highlightView.setVisibility(GONE);
    }

    /** Show the title footer */
    public void collapseTitleFooter() {
        AppUtils.showView(titleFooterView);
    }

    public void hideTitleFooter() {
        titleFooterView.setVisibility(GONE);
    }

    /** Set text of the promotion footer layout */
    public void setPromotionFooterText(String text) {
        // Leading and trailing whitespace is removed before display; a null text throws
        // NullPointerException.
        promotionFooterView.setText(text.trim());

        promotionFooterView.setVisibility(VISIBLE);
    }

    public void setListPriceText(String text) {
        listPriceView.setText(text);
        listPriceView.setVisibility(VISIBLE);
    }

    public void setUnitPriceText(String text) {
        unitPriceView.setText(text);
        unitPriceView.setVisibility(VISIBLE);
    }

    public void setHighlightText(String text) {
        highlightView.setText(text);
        highlightView.setVisibility(VISIBLE);
    }

    /**
     * Only the text changes; visibility stays as the layout or earlier calls left it.
     */
    public void setProductBestPriceText(String text) {
        bestPriceView.setText(text);
    }

    /**
     * Only the text changes; collapseTitleFooter and hideTitleFooter control visibility.
     */
    public void setProductTitleFooterText(String text) {
        titleFooterView.setText(text);
    }
}
