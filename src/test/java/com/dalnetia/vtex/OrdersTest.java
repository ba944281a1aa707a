/*
 * Robolectric tests for the drawer's ORDERS screen. Signed in, the test opens the second order
 * row, checks the order's totals and items, and goes to a product page and back to make sure the
 * items are not added twice. It then taps reorder and reads the quantities from the Cart
 * singleton. Signed out, the same drawer item leads to the SIGN_IN screen. drawerPosition finds
 * the item by its fragment tag, so these tests do not depend on the drawer's order.
 */
package com.dalnetia.vtex;

import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.bighouseapps.vtex.walmart.R;
import com.dalnetia.vtex.fragments.ProductPageFragment;
import com.dalnetia.vtex.helpers.CheckoutState;
import com.dalnetia.vtex.models.Cart;
import com.dalnetia.vtex.models.DrawerItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/**
 * The drawer's ORDERS: the signed-in user's orders from the server, newest first; a row opens the
 * order with its totals and items, and reorder puts the items back in the cart. Order 500891 holds
 * 2 milks (45.90), sunflower oil (119.00) and sponges (65.00), with 99.00 shipping.
 */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest extends CartTestBase {

    @Test
    public void anOrderOpensWithItsTotalsAndIsReordered() {
        signIn();
        Main main = openMain();
        tapDrawerItem(main, drawerPosition(main, "ORDERS"));
        // The wait also requires the view holder at position 1, because that row is clicked next
        // and only laid-out rows have holders.
        waitDrawing(main, "the three orders", () -> {
            RecyclerView orders = main.findViewById(R.id.ordersList);
            return orders != null && orders.getAdapter().getItemCount() == 3
                    && orders.findViewHolderForAdapterPosition(1) != null;
        });
        RecyclerView orders = main.findViewById(R.id.ordersList);
        orders.findViewHolderForAdapterPosition(1).itemView.performClick();

        waitDrawing(main, "the order's items", () -> {
            RecyclerView items = main.findViewById(R.id.orderItems);
            return items != null && items.getAdapter() != null && items.getAdapter().getItemCount() == 3;
        });
        screenshot(main, "order-page");
        // 2 × 45.90 + 119.00 + 65.00 + 99.00 = 374.80, order 500891 with its shipping.
        assertEquals(money(2 * 45.90 + 119.00 + 65.00 + 99.00), text(main, R.id.orderTotal));
        assertEquals(money(99.00), text(main, R.id.orderShippingValue));

        // An item opens its product page; back on the order (kept from its first opening), the
        // order holds its three items once.
        ((RecyclerView) main.findViewById(R.id.orderItems)).findViewHolderForAdapterPosition(0).itemView.performClick();
        waitDrawing(main, "the product page", () -> shown(main) instanceof ProductPageFragment);
        main.onBackPressed();
        waitDrawing(main, "the order's items again", () -> {
            RecyclerView items = main.findViewById(R.id.orderItems);
            return items != null && items.getAdapter() != null && items.getAdapter().getItemCount() == 3;
        });
        // The order kept in CheckoutState still has 3 items after the second opening, so coming
        // back did not append them again.
        assertEquals(3, CheckoutState.getInstance().getOrder().items.size());

        main.findViewById(R.id.reorder).performClick();
        waitDrawing(main, "the reorder message", () -> main.findViewById(R.id.reorder_message).isShown());
        // Reorder restores each SKU's ordered quantity: two of SKU 1011 and one each of 1131 and
        // 1161.
        assertEquals(2, Cart.getInstance().getById("1011").getSelectedQuantity());
        assertEquals(1, Cart.getInstance().getById("1131").getSelectedQuantity());
        assertEquals(1, Cart.getInstance().getById("1161").getSelectedQuantity());
    }

    @Test
    public void signedOutOrdersAskForLogin() {
        Main main = openMain();
        tapDrawerItem(main, drawerPosition(main, "ORDERS"));
        waitDrawing(main, "the sign-in screen", () -> main.getFragmentManager().findFragmentByTag("SIGN_IN") != null);
    }

    /**
     * Linear scan by fragmentTag; if no item matches, the AssertionError fails the test and names
     * the missing tag.
     */
    private static int drawerPosition(Main main, String tag) {
        ListView drawer = main.findViewById(R.id.drawer_list);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            if (tag.equals(((DrawerItem) drawer.getAdapter().getItem(i)).fragmentTag)) {
                return i;
            }
        }
        throw new AssertionError("no drawer item " + tag);
    }
}
