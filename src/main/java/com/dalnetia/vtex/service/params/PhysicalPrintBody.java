package com.dalnetia.vtex.service.params;

/**
 * Body of the client's physical print setting (coupons printed on the ticket), sent through Gson
 * as {"physicalPrint": true}.
 */
public class PhysicalPrintBody {
    private final boolean physicalPrint;

    public PhysicalPrintBody(boolean physicalPrint) {
        this.physicalPrint = physicalPrint;
    }
}
