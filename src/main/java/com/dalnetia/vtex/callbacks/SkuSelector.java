package com.dalnetia.vtex.callbacks;

import com.dalnetia.vtex.models.Product;
import com.dalnetia.vtex.models.Sku;

/**
 * Chooses a product and answers per-option counts and the cart quantity of the item at a position.
 */
public interface SkuSelector {

    void onSelectProduct(Product product);

    int countOf(Sku option);

    int cartQuantityAt(int position);

}
