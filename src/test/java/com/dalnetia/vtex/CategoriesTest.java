/*
 * Follows one path through Main with the shared steps of CatalogTestBase: the drawer's categories
 * item, a department row, a sub-category row and then the product grid, checking the names listed
 * at each level and, at the end, the category's products.
 */
package com.dalnetia.vtex;

import android.view.View;

import com.bighouseapps.vtex.walmart.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;

/**
 * Browsing categories from the drawer: the top-level list, a department's sub-categories, and a
 * category's products in the search results.
 */
@RunWith(RobolectricTestRunner.class)
public class CategoriesTest extends CatalogTestBase {

    @Test
    public void drawerCategoriesOpenACategorysProducts() {
        Main main = openMain();
        tapDrawerItem(main, 1); // CATEGORIES

        waitFor("the departments", () -> findText(main, "Almacén") != null);
        assertEquals(Arrays.asList("Almacén", "Limpieza", "Electro"),
                textsOf(main.findViewById(R.id.categoryList), R.id.categoryName));

        ((View) findText(main, "Almacén").getParent()).performClick();
        // findText returns the name's text view, so the tap goes to its parent row; waiting on a
        // sub-category name shows that the next level has loaded.
        waitFor("the sub-categories", () -> findText(main, "Lácteos") != null);
        assertEquals(Arrays.asList("Lácteos", "Bebidas"),
                textsOf(main.findViewById(R.id.categoryList), R.id.categoryName));

        ((View) findText(main, "Lácteos").getParent()).performClick();
        waitFor("the category's search screen", () -> main.findViewById(R.id.productGrid) != null);
        // The names are compared as sets, so grid order and repeated names don't matter; waitFor
        // keeps polling until the adapter holds exactly these five.
        waitFor("the category's products", () -> new HashSet<>(gridNames(main)).equals(new HashSet<>(Arrays.asList(
                "Leche entera 1 L", "Leche descremada 1 L", "Yogur bebible 1 L", "Queso dambo", "Manteca 200 g"))));
    }
}
