package com.dalnetia.vtex.callbacks;

import com.dalnetia.vtex.models.Product;

/**
 * Product selection, load, removal and empty state events.
 */
public interface ProductListener {

    void onProductFound(Product product);

    void onLoadFailed();

    void onNotFound();

    void onEmpty();

}
