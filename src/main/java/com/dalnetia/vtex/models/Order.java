package com.dalnetia.vtex.models;

import com.dalnetia.vtex.helpers.AppUtils;

import org.joda.time.DateTime;

import java.util.ArrayList;

/**
 * A placed order as the order screens show it, filled field by field from the order API.
 * Amounts are in currency units (the API's cents divided by 100). status holds the platform's
 * status key ("invoiced", "canceled", or any other key for an order still in progress).
 */
public class Order {
    /**
     * getStatusColor returns these values, and callers compare against them.
     */
    private static final int STATUS_CANCELLED = 0;
    private static final int STATUS_IN_PROGRESS = 1;
    private static final int STATUS_BILLED = 2;

    public String id;
    public String sequence;
    public String status;
    public String formattedDate;
    public double total;

    public String userEmail;
    public String userName;
    public String userPhone;
    public String paymentName;
    public String note;

    public String receiverName;
    public String street;
    public String number;
    public String complement;
    public String CP;
    public String city;
    public String state;
    public String courier;
    /**
     * True when the order has a delivery window; then shippingDateStart and shippingDateEnd are
     * its bounds, otherwise shippingDateStart is the estimated shipping date. Both are ISO-8601.
     */
    public boolean deliveryWindow;
    public String shippingDateStart;
    public String shippingDateEnd;

    public float subtotal;
    public float tax;
    public float change;
    public float shipping;
    public float discounts;

    /**
     * Starts empty, so screens can go over the items without a null check.
     */
    public ArrayList<Sku> items = new ArrayList<>();

    public Order() {
    }

    /**
     * Sets formattedDate ("dd/MM/yyyy") from the ISO-8601 creation date; an empty or unreadable
     * date leaves it unchanged.
     */
    public void setDate(String creationDate) {
        // Joda converts the ISO time to the device's zone. A late-evening UTC time can therefore
        // show the next or previous day.
        String date = formatIsoDate(creationDate, "dd/MM/yyyy");
        if (date != null) {
            formattedDate = date;
        }
    }

    /**
     * 2 billed (invoiced), 0 cancelled, 1 in progress (every other status).
     */
    public int getStatusColor() {
        if ("invoiced".equals(status)) {
            return STATUS_BILLED;
        }
        // Both spellings count as cancelled.
        if ("canceled".equals(status) || "cancelled".equals(status)) {
            return STATUS_CANCELLED;
        }
        return STATUS_IN_PROGRESS;
    }

    /**
     * The label of getStatusColor's state.
     */
    public String getStatus() {
        switch (getStatusColor()) {
            case STATUS_BILLED:
                return "Facturado";
            case STATUS_CANCELLED:
                return "Cancelado";
            default:
                return "En proceso";
        }
    }

    /**
     * "15/01/2020 9:00 am - 1:00 pm" for a delivery window, "15/01/2020" for an estimated date,
     * "-" when neither can be read.
     */
    public String getDeliveryWindow() {
        if (deliveryWindow) {
            // The start carries the date and the end only its time, e.g. "15/01/2020 9:00 am -
            // 1:00 pm". If either bound cannot be read, only the start date is shown.
            String start = formatIsoDate(shippingDateStart, "dd/MM/yyyy h:mm a");
            String end = formatIsoDate(shippingDateEnd, "h:mm a");
            if (start != null && end != null) {
                return start + " - " + end;
            }
        }
        // This is also the fallback for a window with an unreadable bound.
        String date = formatIsoDate(shippingDateStart, "dd/MM/yyyy");
        return date != null ? date : "-";
    }

    /**
     * The city, followed by the state when there is one.
     */
    public String getCity() {
        // For example, "Rosario, Santa Fe". A null city with a state gives ", Santa Fe".
        return (city == null ? "" : city) + (AppUtils.isNullOrEmpty(state) ? "" : ", " + state);
    }

    private static String formatIsoDate(String isoDate, String format) {
        if (AppUtils.isNullOrEmpty(isoDate)) {
            return null;
        }
        try {
            // Joda throws IllegalArgumentException for text it cannot read as ISO-8601, and that
            // becomes null.
            return AppUtils.formatDate(new DateTime(isoDate).toDate(), format);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
