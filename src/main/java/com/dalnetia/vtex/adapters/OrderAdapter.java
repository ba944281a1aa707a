/*
 * Binds orders into rows inflated from a layout resource chosen by the caller. The adapter itself
 * is the click listener for every row. It turns a click into an OnOrderClickListener call with the
 * Order stored in the clicked view's tag. The selectable flag is passed unchanged to every bind.
 */
package com.dalnetia.vtex.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dalnetia.vtex.holders.OrderViewHolder;
import com.dalnetia.vtex.models.Order;

import java.util.ArrayList;

public class OrderAdapter extends RecyclerView.Adapter<OrderViewHolder> implements View.OnClickListener {

    /**
     * The caller's list is kept by reference, not copied; setOrders swaps in another list.
     */
    private ArrayList<Order> orders;
    private OnOrderClickListener listener;
    private int layoutRes;
    private boolean selectable;

    public interface OnOrderClickListener {
        void onOrderClick(Order order);
    }

    public OrderAdapter(ArrayList<Order> orders, int layoutRes, OnOrderClickListener listener,
                        boolean selectable) {
        this.orders = orders;
        this.listener = listener;
        this.layoutRes = layoutRes;
        this.selectable = selectable;
    }

    @Override
    public void onBindViewHolder(OrderViewHolder holder, int position) {
        holder.bind(orders.get(position), selectable);
    }

    @Override
    public OrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view =
                LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
        // One listener serves all rows, so the clicked order has to come from the view itself
        // rather than from a captured position.
        view.setOnClickListener(this);
        return new OrderViewHolder(view);
    }

    /**
     * Keeps the given list without copying it, then rebinds every row.
     */
    public void setOrders(ArrayList<Order> orders) {
        this.orders = orders;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    @Override
    public void onClick(View v) {
        // The row's tag must hold an Order; this adapter never sets the tag, so it has to be set
        // during binding, or the cast fails.
        listener.onOrderClick((Order) v.getTag());
    }
}
