/*
 * Checks how an Order turns its status key into a colour code and a Spanish label, and how it
 * formats the delivery window and the creation date for the order screens. The tests set fields
 * directly on a plain Order, so no network or parsing of a whole order is involved.
 */
package com.dalnetia.vtex.models;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** How the order screens read an order's status and delivery date. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

    /**
     * Sets the status field directly, since these tests look only at how it is read.
     */
    private static Order order(String status) {
        Order order = new Order();
        order.status = status;
        return order;
    }

    @Test
    public void statusKeyGivesTheColourAndItsLabel() {
        // The colour codes are 0 for canceled, 1 for handling and 2 for invoiced.
        assertEquals(2, order("invoiced").getStatusColor());
        assertEquals("Facturado", order("invoiced").getStatus());
        assertEquals(0, order("canceled").getStatusColor());
        // Both spellings, "canceled" and "cancelled", map to the cancelled state.
        assertEquals("Cancelado", order("cancelled").getStatus());
        assertEquals(1, order("handling").getStatusColor());
        // A null status is shown as in process.
        assertEquals("En proceso", order(null).getStatus());
    }

    @Test
    public void deliveryWindowShowsItsBoundsAndOtherwiseTheEstimatedDate() {
        Order order = order("handling");
        order.deliveryWindow = true;
        order.shippingDateStart = "2020-01-15T09:00:00Z";
        order.shippingDateEnd = "2020-01-15T13:00:00Z";
        // A window shows the start date once, then the start and end times in 12-hour form. The
        // times match the UTC values given.
        assertEquals("15/01/2020 9:00 am - 1:00 pm", order.getDeliveryWindow());

        // A window whose end cannot be read falls back to the start date.
        order.shippingDateEnd = "later";
        assertEquals("15/01/2020", order.getDeliveryWindow());

        order.deliveryWindow = false;
        assertEquals("15/01/2020", order.getDeliveryWindow());
        order.shippingDateStart = null;
        // With no start date, the window is shown as a single dash.
        assertEquals("-", order.getDeliveryWindow());
    }

    @Test
    public void creationDateIsShownAsDayMonthYearAndAnUnreadableOneIsIgnored() {
        Order order = new Order();
        order.setDate("2021-03-05T23:10:00Z");
        // The date is shown as day/month/year.
        assertEquals("05/03/2021", order.formattedDate);

        // An empty or unreadable date leaves the previously formatted date in place, so the field
        // still holds the 5 March value.
        order.setDate("");
        order.setDate("yesterday");
        assertEquals("05/03/2021", order.formattedDate);
    }
}
