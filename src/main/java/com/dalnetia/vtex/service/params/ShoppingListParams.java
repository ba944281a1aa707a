package com.dalnetia.vtex.service.params;

/**
 * Body of the list calls, sent through Gson; null fields are left out. Adding a SKU sends
 * {"sku": "123", "quantity": 2} and creating a list sends {"name": "...", "customerEmail": "..."}.
 */
public class ShoppingListParams {
    /**
     * Only one constructor's pair is set; Gson leaves the null pair out of the body, so each call
     * sends only its own keys.
     */
    private String sku;
    private Integer quantity;
    private String name;
    private String customerEmail;

    public ShoppingListParams(String sku, Integer quantity) {
        this.sku = sku;
        this.quantity = quantity;
    }

    public ShoppingListParams(String name, String customerEmail) {
        this.name = name;
        this.customerEmail = customerEmail;
    }
}
