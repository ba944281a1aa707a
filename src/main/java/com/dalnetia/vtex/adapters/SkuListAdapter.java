/*
 * Lists SKUs in mini-cart rows, working on its own copy of the given SKUs. removeSku drops a row
 * and subtracts that SKU's quantity from the shared Cart. clear and setSkus change only the
 * displayed list. Each holder is given the ResultCallback2 listener.
 */
package com.dalnetia.vtex.adapters;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dalnetia.vtex.holders.MiniCartItemViewHolder;
import com.dalnetia.vtex.callbacks.ResultCallback2;
import com.dalnetia.vtex.models.Cart;
import com.dalnetia.vtex.models.Sku;

import java.util.ArrayList;
import java.util.List;

public class SkuListAdapter extends RecyclerView.Adapter<MiniCartItemViewHolder> {

    private final List<Sku> skus = new ArrayList<>();
    /**
     * Used only when a removed SKU is subtracted from the Cart.
     */
    private final androidx.appcompat.app.AppCompatActivity activity;
    private final ResultCallback2 listener;

    public SkuListAdapter(androidx.appcompat.app.AppCompatActivity activity, List<Sku> skus, ResultCallback2 listener) {
        this.activity = activity;
        this.listener = listener;
        this.skus.addAll(skus);
    }

    /**
     * Empties only the displayed list; the Cart is not touched.
     */
    public void clear() {
        skus.clear();
        notifyDataSetChanged();
    }

    public Sku getSku(int position) {
        return skus.get(position);
    }

    @Override
    public void onBindViewHolder(MiniCartItemViewHolder holder, int position) {
        holder.bind(getSku(position));
    }

    @Override
    public int getItemCount() {
        return skus.size();
    }

    @Override
    public MiniCartItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MiniCartItemViewHolder(parent, listener);
    }

    /**
     * Ids equal positions, so they shift after removeSku.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    public void removeSku(int position) {
        // With three items, positions -1 and 3 return without changes; only 0 to 2 are removed.
        if (position < 0 || getItemCount() <= position) {
            return;
        }
        // The removed Sku is passed to the Cart before the RecyclerView is told that its row is
        // gone.
        Sku sku = skus.remove(position);
        Cart.getInstance().subtractItemQuantity(sku, activity);
        notifyItemRemoved(position);
    }

    /**
     * Copies the given SKUs, so later changes to the caller's list do not affect the rows.
     */
    public void setSkus(List<Sku> skus) {
        this.skus.clear();
        this.skus.addAll(skus);
        notifyDataSetChanged();
    }
}
