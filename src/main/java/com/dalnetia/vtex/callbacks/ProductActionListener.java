/*
 * Reports either the product that was added or a cancellation.
 */
package com.dalnetia.vtex.callbacks;

import com.dalnetia.vtex.models.Product;

public interface ProductActionListener {

    void onProductAdded(Product product);

    void onCancel();

}
