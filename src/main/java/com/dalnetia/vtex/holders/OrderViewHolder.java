/*
 * Binds one order to a list row: identifier, date, status text, formatted total and a status
 * indicator. The order is stored as the row's tag after binding.
 */
package com.dalnetia.vtex.holders;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bighouseapps.vtex.walmart.R;
import com.dalnetia.vtex.config.AppConfig;
import com.dalnetia.vtex.models.Order;

public class OrderViewHolder extends RecyclerView.ViewHolder {
    private TextView orderIdView, statusView, dateView, totalView;
    public OrderViewHolder(View orderView) {
        super(orderView);
        orderIdView = orderView.findViewById(R.id.orderId);
        statusView = orderView.findViewById(R.id.orderStatus);
        dateView = orderView.findViewById(R.id.orderDate);
        totalView = orderView.findViewById(R.id.orderTotal);
    }

    public void bind(Order order, boolean promoEnabled) {
        // The displayed identifier is order.id when the default config has promotions enabled and
        // order.sequence otherwise.
        if (AppConfig.getDefaultConfig().isPromoEnabled())
            orderIdView.setText(order.id);
        else
            orderIdView.setText(order.sequence);

        dateView.setText(order.formattedDate);
        statusView.setText(order.getStatus());
        totalView.setText(AppConfig.getDefaultConfig().formatCurrency(order.total));

        View statusBilled = itemView.findViewById(R.id.order_status_billed),
                statusCancelled = itemView.findViewById(R.id.order_status_cancelled),
                statusInProgress = itemView.findViewById(R.id.order_status_in_progress);

        // Status color codes: 2 billed, 0 cancelled, 1 in progress
        final int color = order.getStatusColor();
        // Exactly one bullet is selected for codes 0, 1 and 2; any other code selects none.
        statusBilled.setSelected(color == 2);
        statusCancelled.setSelected(color == 0);
        statusInProgress.setSelected(color == 1);

        // Text colour defaults to the in-progress colour, so code 1 and an unknown code such as 5
        // both render in that colour.
        @ColorRes int colorStatus = R.color.inProgressBullet;
        if (color==2) {
            colorStatus = R.color.billedBullet;
        } else if (color==0) {
            colorStatus = R.color.cancelledBullet;
        }
        statusView.setTextColor(ContextCompat.getColor(itemView.getContext(), colorStatus));

        // Tagging the row with the order lets code holding the view read back the bound order.
        itemView.setTag(order);
    }

}
