/*
 * Narrows a search to a single card, taps that card's buy button, and checks both the card's
 * in-cart flag and the quantity the cart holds for the product's main SKU.
 */
package com.dalnetia.vtex;

import android.view.View;
import android.widget.GridView;

import com.bighouseapps.vtex.walmart.R;
import com.dalnetia.vtex.models.Cart;
import com.dalnetia.vtex.models.Product;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/**
 * Quick add from a product card: the card's +1 puts one unit in the cart and shows the in-cart flag.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductCardTest extends CatalogTestBase {

    @Test
    public void plusOnACardPutsOneInTheCart() {
        Main main = openMain();
        search(main, "arroz");
        waitFor("the search result", () -> gridNames(main).size() == 1);

        GridView grid = main.findViewById(R.id.productGrid);
        // The product is read from the adapter before the tap, so the cart can later be looked up
        // by this product's main SKU id.
        Product rice = (Product) grid.getAdapter().getItem(0);
        gridCard(main, 0).findViewById(R.id.itemBuyButton).performClick();

        // The flag appears asynchronously, so the test waits for it before reading the cart.
        waitFor("the in-cart flag", () -> gridCard(main, 0).findViewById(R.id.productInCartFlag).getVisibility() == View.VISIBLE);
        assertEquals(1, Cart.getInstance().getById(rice.getMainSku().getId()).getSelectedQuantity());
    }
}
