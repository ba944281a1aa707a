package com.dalnetia.vtex.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bighouseapps.vtex.walmart.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One cart of the cart sync screen (the local cart to send, or the remote one to receive): icon,
 * title, product count and date, with an arrow while it can still be tapped.
 */
public class CartSyncView extends LinearLayout {

    private final ImageView iconView;
    private final TextView titleView;
    private final TextView countView;
    private final TextView dateView;
    private final TextView arrowView;

    public CartSyncView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set in code, so the icon, texts and arrow sit in one row whatever the XML says.
        setOrientation(HORIZONTAL);

        inflate(context, R.layout.cart_sync_view, this);

        iconView = findViewById(R.id.cart_sync_view_icon);
        titleView = findViewById(R.id.cart_sync_view_title);
        countView = findViewById(R.id.cart_sync_view_count);
        dateView = findViewById(R.id.cart_sync_view_date);
        arrowView = findViewById(R.id.cart_sync_view_arrow);
    }

    public void setTitle(int titleRes) {
        titleView.setText(titleRes);
    }

    public void setIcon(int drawableRes) {
        iconView.setImageResource(drawableRes);
    }

    public void setProductCount(int count) {
        // count is passed twice: once to pick the plural form and once to fill its placeholder.
        countView.setText(getResources().getQuantityString(R.plurals.cart_sync_view_products, count, count));
    }

    /**
     * Shown in the device's time zone; a null date hides the date line.
     */
    public void setDate(Date date) {
        if (date == null) {
            dateView.setVisibility(GONE);
            return;
        }
        // A new formatter each call, since SimpleDateFormat is not thread-safe. HH is the 24-hour
        // clock.
        dateView.setText(new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).format(date));
        dateView.setVisibility(VISIBLE);
    }

    /** The cart was sent or received: the arrow that invites a tap is hidden */
    public void setCompleted() {
        // Nothing in this class shows the arrow again.
        arrowView.setVisibility(GONE);
    }
}
