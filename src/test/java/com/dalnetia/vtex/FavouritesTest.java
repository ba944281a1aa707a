package com.dalnetia.vtex;

import com.bighouseapps.vtex.walmart.R;
import com.dalnetia.vtex.fragments.FavouritesFragment;
import com.dalnetia.vtex.models.Cart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * Favourites: the heart on the product page marks a product, the drawer's FAVOURITES screen lists
 * it, and "add all" puts the listed products in the cart.
 */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest extends CatalogTestBase {

    @Test
    public void markedProductIsListedAndAddedToTheCart() {
        Main main = openMain();
        main.openProductLink("pl", "manteca-200-g");
        waitFor("the product page", () -> findText(main, "Manteca 200 g") != null
                && main.findViewById(R.id.favourite) != null);
        main.findViewById(R.id.favourite).performClick();

        tapDrawerItem(main, 2); // FAVOURITES
        waitFor("the favourite listed", () -> gridNames(main).equals(Collections.singletonList("Manteca 200 g")));

        main.findViewById(R.id.addAll).performClick();
        // "Add all" puts one unit of the only listed product in the cart.
        assertEquals(1, Cart.getInstance().getById("1051").getSelectedQuantity());
    }

    /** Nothing marked yet: the screen says there are no favourites and offers no "add all". */
    @Test
    public void emptyFavouritesSaySo() {
        Main main = openMain();
        tapDrawerItem(main, 2); // FAVOURITES
        waitFor("the empty favourites message", () -> main.findViewById(R.id.noResults) != null
                && main.findViewById(R.id.noResults).isShown());
        // With nothing to add, the "add all" bar is hidden, not just disabled.
        assertFalse(main.findViewById(R.id.addAllWrapper).isShown());
    }

    /** Two reloads in a row (a heart toggled as promotions refresh, say) list each favourite once. */
    @Test
    public void reloadsInARowListEachFavouriteOnce() {
        Main main = openMain();
        FavouritesFragment.addFavourite(main, "105"); // Manteca 200 g
        tapDrawerItem(main, 2); // FAVOURITES
        waitFor("the favourite listed", () -> gridNames(main).equals(Collections.singletonList("Manteca 200 g")));

        FavouritesFragment screen = (FavouritesFragment) shown(main);
        // Two reloads start before either answers. Both answers may land, and the list must not
        // end up holding the favourite twice.
        screen.reloadData();
        screen.reloadData();
        long end = System.currentTimeMillis() + 2000;
        // There is no change on screen to wait for, so the wait is a fixed 2 s that lets both
        // answers arrive.
        waitFor("both answers", () -> System.currentTimeMillis() > end);
        assertEquals(Collections.singletonList("Manteca 200 g"), gridNames(main));
    }
}
