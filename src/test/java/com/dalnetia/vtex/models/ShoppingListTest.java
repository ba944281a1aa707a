/*
 * Checks ShoppingList as read from the service: how quantities are kept per SKU, and how
 * availability and deletions trim the list. It also checks ShoppingListsModifications, which
 * tracks one SKU's quantity across several lists and reports only the lists whose quantity ends up
 * different from where it started.
 */
package com.dalnetia.vtex.models;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Shopping lists as read from the service, and the quantity edits across lists. */
@RunWith(RobolectricTestRunner.class)
public class ShoppingListTest {

    /**
     * The service JSON is read into one list, and a fresh list with the same id and name takes its
     * items through setSkus, the path the app uses to build a list.
     */
    private static ShoppingList read(String json) {
        ShoppingList read = new Gson().fromJson(json, ShoppingList.class);
        ShoppingList list = new ShoppingList(read.getId(), read.getName());
        list.setSkus(read);
        return list;
    }

    /**
     * SKU 10 appears twice, first with 2 and then with 5 units.
     */
    private static final String LIST = "{\"id\": 4, \"name\": \"Semana\", \"skus\": [{\"sku\": \"10\", \"quantity\": 2},"
            + " {\"sku\": \"20\", \"quantity\": 3}, {\"sku\": \"10\", \"quantity\": 5}]}";

    @Test
    public void listTakesTheServiceItemsWithTheLastQuantityOfARepeatedSku() {
        ShoppingList list = read(LIST);

        // The repeated SKU keeps its last quantity, 5, so the total is 5 + 3 = 8 rather than 10.
        assertEquals(5, list.getProductQuantity("10"));
        assertEquals(0, list.getProductQuantity("30"));
        assertEquals(8, list.getTotalProductsQuantity());
        assertFalse(list.isEmpty());
        // A list with no skus field counts as empty.
        assertTrue(read("{\"id\": 5, \"name\": \"Vacía\"}").isEmpty());
    }

    @Test
    public void availabilityKeepsOnlyTheSkusStillSold() {
        ShoppingList list = read(LIST);
        Product product = new Product();
        Sku sold = new Sku();
        sold.setId("20");
        product.addSku(sold);

        // Only SKU 20 belongs to a product that is still sold, so SKU 10 is dropped and the total
        // falls to 3.
        list.updateAvailability(Collections.singletonList(product));

        assertEquals(Arrays.asList("20"), list.getSkusList());
        assertEquals(3, list.getTotalProductsQuantity());
    }

    @Test
    public void deletedSkusLeaveTheQuantities() {
        ShoppingList list = read(LIST);

        list.deleteProducts(Collections.singletonList("10"));

        // A deleted SKU reads as 0, and removing the last one leaves the list empty.
        assertEquals(0, list.getProductQuantity("10"));
        assertEquals(3, list.getTotalProductsQuantity());
        list.deleteProducts(Collections.singletonList("20"));
        assertTrue(list.isEmpty());
    }

    @Test
    public void editsAcrossListsReportOnlyTheListsLeftChanged() {
        ShoppingList week = read(LIST);
        ShoppingList party = new ShoppingList(7, "Fiesta");
        // The edits track SKU 20, which starts at 3 in list 4 and at 0 in list 7.
        ShoppingListsModifications edits = new ShoppingListsModifications("20", Arrays.asList(week, party));

        // List 7 goes from 0 to 1. List 4 goes up to 4 and back down to 3, its starting quantity,
        // so it is not reported as changed.
        edits.incrementQuantity(7);
        edits.incrementQuantity(4);
        assertTrue(edits.decrementQuantity(4));
        assertEquals(Integer.valueOf(3), edits.getQuantity(4));
        assertEquals(Integer.valueOf(1), edits.getQuantity(7));

        List<Integer> changed = edits.getModifiedIds();
        assertEquals(Arrays.asList(7), changed);
        assertEquals(Arrays.asList("Fiesta"), edits.getNames(changed));
        assertFalse(edits.listWasModified(4));
    }

    @Test
    public void quantityInAListNeverGoesBelowZero() {
        ShoppingListsModifications edits = new ShoppingListsModifications("20",
                Collections.singletonList(new ShoppingList(7, "Fiesta")));

        // At 0 the decrement is refused and returns false, and the list is not marked as modified.
        assertFalse(edits.decrementQuantity(7));
        assertEquals(Integer.valueOf(0), edits.getQuantity(7));
        assertFalse(edits.listWasModified(7));
        // An id that belongs to no tracked list is refused the same way and reads as 0.
        assertFalse(edits.decrementQuantity(99));
        assertEquals(Integer.valueOf(0), edits.getQuantity(99));
    }
}
