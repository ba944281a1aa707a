/*
 * Handles item actions from the related-products list on the product page. It reaches the page
 * through the chain of owners: RelatedAdapterRunnable, then RelatedFetchCallback, then
 * CategoryLookupCallback's fragment. Selecting a product scrolls the page to the top, sets
 * CheckoutState to fetch by id, and asks the host to open that product. Counting a SKU adds one
 * unit to the cart when the cart's limits allow it.
 */
package com.dalnetia.vtex.fragments;

import com.dalnetia.vtex.callbacks.SkuSelector;
import com.dalnetia.vtex.helpers.CheckoutState;
import com.dalnetia.vtex.models.Cart;
import com.dalnetia.vtex.models.Product;
import com.dalnetia.vtex.models.Sku;

class CartSelectionListener implements SkuSelector {
    final RelatedAdapterRunnable owner;

    CartSelectionListener(RelatedAdapterRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void onSelectProduct(Product product) {
        ProductPageFragment f = owner.owner.owner.fragment;
        f.productScroll.scrollTo(0, 0);
        CheckoutState.getInstance().setFetchProductById(true);
        if (f.shoppingActions != null) {
            f.shoppingActions.onOpenProduct(product.getId());
        }
    }

    @Override
    public int cartQuantityAt(int a) {
        // Gives 0 for every position; the cart is not consulted here.
        return 0;
    }

    @Override
    public int countOf(Sku selectedSku) {
        ProductPageFragment f = owner.owner.owner.fragment;
        if (Cart.getInstance().isCompatible(selectedSku)) {
            // The quantity returned starts from the cart's copy of the SKU when there is one, and
            // from the SKU passed in otherwise. It is replaced only when one more unit is actually
            // added.
            int quantity = 0;

            Sku cartSku = Cart.getInstance().getById(selectedSku.getId());

            if (cartSku != null) {
                quantity = cartSku.getSelectedQuantity();
            } else {
                quantity = selectedSku.getSelectedQuantity();
            }

            // Each check asks whether adding one unit would pass a limit. On either, a dialog
            // shows and the unchanged quantity is returned.
            if (Cart.getInstance().isSkuCartLimitExceeded(selectedSku, 1)) {
                f.showCartLimitDialog();

            }  else if (Cart.getInstance().isExpressModeCartLimitExceeded(selectedSku, 1)) {
                f.showExpressLimitDialog(false);

            }
            else {

                quantity = Cart.getInstance().increaseItemQuantity(selectedSku);

                if (f.shoppingActions != null) {
                    f.shoppingActions.onCartChanged();
                }
            }
            return quantity;
        } else {
            f.showCartConflictDialog(true);
        }

        return 0;
    }
}
