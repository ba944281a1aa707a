package com.dalnetia.vtex.callbacks;

import com.dalnetia.vtex.models.Product;

/**
 * Product selection, load, removal and empty state events.
 */
public interface ProductListener {

    void onProductSelected(Product product);

    void onLoad();

    void onRemove();

    void onEmpty();

}
