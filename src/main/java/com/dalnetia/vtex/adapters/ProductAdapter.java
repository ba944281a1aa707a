/*
 * Binds products into ProductGridViewHolder rows inflated from product_item. Each new holder gets
 * the SKU selector, the shopping-actions menu listener and the search query as its parent tag. A
 * shared menu-opened callback makes sure at most one item menu stays open. showCounter and canBuy
 * are set once and passed to every bind.
 */
package com.dalnetia.vtex.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bighouseapps.vtex.walmart.R;
import com.dalnetia.vtex.holders.ProductGridViewHolder;
import com.dalnetia.vtex.callbacks.CompletionListener;
import com.dalnetia.vtex.callbacks.ShoppingActions;
import com.dalnetia.vtex.callbacks.SkuSelector;
import com.dalnetia.vtex.models.Product;

import java.util.ArrayList;

public class ProductAdapter extends RecyclerView.Adapter<ProductGridViewHolder> {

    /**
     * The caller's list is kept by reference and has no setter, so the row count follows that
     * list.
     */
    private ArrayList<Product> products;
    private SkuSelector listener;
    private final ShoppingActions orderListener;
    /**
     * showCounter and canBuy are passed unchanged to every bind.
     */
    private boolean showCounter, canBuy;
    /**
     * Holder whose menu opened last; the next holder to open its menu closes this one. Null until
     * any menu opens.
     */
    private ProductGridViewHolder expandedHolder;
    /**
     * Fixed for the adapter's life and given to each holder when it is created, not on bind.
     */
    private final String query;

    public ProductAdapter(ArrayList<Product> products, boolean showCounter, String query, ShoppingActions orderListener,
                          SkuSelector listener, boolean canBuy) {
        this.products = products;
        this.showCounter = showCounter;
        this.listener = listener;
        this.query = query;
        this.orderListener = orderListener;
        this.canBuy = canBuy;
    }

    @Override
    public void onBindViewHolder(ProductGridViewHolder holder, int position) {
        holder.bindProduct(position, products.get(position), showCounter, canBuy);
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    /**
     * Listeners and the tag are wired only on creation; binding later changes just the product
     * shown.
     */
    @Override
    public ProductGridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_item, parent, false);
        ProductGridViewHolder holder = new ProductGridViewHolder(view, listener);
        holder.setMenuListener(orderListener);
        holder.setParentTag(query);
        holder.setInteractionListener(new CompletionListener() {
            @Override
            public void onMenuOpened() {
                // Keep only one item menu open at a time
                if (expandedHolder != null && expandedHolder != holder) {
                    expandedHolder.closeMenu();
                }
                // Recorded even when the same holder reopens, so the next different holder closes
                // it.
                expandedHolder = holder;
            }
        });
        return holder;
    }
}
