package com.dalnetia.vtex.callbacks;

/**
 * Receives the product and SKU picked in the cart, or a dismissal.
 */
public interface SubmitListener {
    void onSubmit(String productId, String skuId);

    void onDismiss();
}
