package com.dalnetia.vtex.callbacks;

import com.dalnetia.vtex.models.Product;

/**
 * Outcomes of loading a product: found, load failed, not found, or no product for the EAN.
 */
public interface ProductListener {

    void onProductFound(Product product);

    void onLoadFailed();

    void onNotFound();

    void onEmpty();

}
