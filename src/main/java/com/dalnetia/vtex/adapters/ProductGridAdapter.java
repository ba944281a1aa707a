/*
 * Feeds products to an AdapterView-style grid by reusing convertView. The holder is stored under
 * the TAG_VIEW_HOLDER tag and the bound position under TAG_ADAPTER_ITEM. Holders share a
 * menu-opened callback that closes the previously opened menu, so at most one stays open.
 * isCellFocused reads that open state back from a cell view.
 */
package com.dalnetia.vtex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bighouseapps.vtex.walmart.R;
import com.dalnetia.vtex.holders.ProductItemViewHolder;
import com.dalnetia.vtex.callbacks.CompletionListener;
import com.dalnetia.vtex.callbacks.ShoppingActions;
import com.dalnetia.vtex.callbacks.SkuSelector;
import com.dalnetia.vtex.models.Product;

import java.util.ArrayList;

public class ProductGridAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Product> products;
    private final ShoppingActions listener;
    /**
     * Holder whose menu opened last; it is replaced whenever another cell opens its menu.
     */
    private ProductItemViewHolder expandedHolder;
    private String query;
    private SkuSelector selector;

    public ProductGridAdapter(Context context, ArrayList<Product> products, ShoppingActions orderListener,
                              SkuSelector selector) {
        this.context = context;
        this.products = products;
        this.selector = selector;
        this.listener = orderListener;
    }

    /**
     * Views that carry no holder tag count as not focused.
     */
    public boolean isCellFocused(View view) {
        ProductItemViewHolder holder = (ProductItemViewHolder)view.getTag(R.id.TAG_VIEW_HOLDER);
        if (holder != null) {
            return holder.isMenuOpen();
        }
        return false;
    }

    /**
     * Only holders created after this call get the new query, because the parent tag is set only
     * when a new view is inflated.
     */
    public void setQuery(String query) {
        this.query = query;
    }

    /**
     * Keeps the given list without copying it, then asks the AdapterView to redraw.
     */
    public void setProducts(ArrayList<Product> products) {
        this.products = products;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // instanceof is false for null, so a null product list yields zero cells instead of
        // failing.
        return (products instanceof ArrayList) ? products.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProductItemViewHolder holder;
        if (convertView == null) {
            // Inflating with a null root drops the layout_ attributes of the item layout's root
            // element.
            convertView = LayoutInflater.from(context).inflate(R.layout.product_item, null);
            holder = new ProductItemViewHolder(context, convertView, selector);
            holder.setParentTag(query);
            holder.setMenuListener(listener);
            // holder is reassigned in the else branch, so it is not effectively final; this copy
            // is what the anonymous callback may capture.
            ProductItemViewHolder itemHolder = holder;
            holder.setInteractionListener(new CompletionListener() {
                @Override
                public void onMenuOpened() {
                    // Keep only one item menu open at a time
                    if (expandedHolder != null && expandedHolder != itemHolder) {
                        expandedHolder.closeMenu();
                    }
                    expandedHolder = itemHolder;
                }
            });
            // Stored so a recycled convertView can find its holder again in the else branch below.
            convertView.setTag(R.id.TAG_VIEW_HOLDER, holder);
        } else {
            holder = (ProductItemViewHolder)convertView.getTag(R.id.TAG_VIEW_HOLDER);
        }
        // Store the position this was at
        convertView.setTag(R.id.TAG_ADAPTER_ITEM, position);
        holder.bind(position, products.get(position));
        return convertView;
    }
}
