/*
 * Eager singleton holding checkout data: the current order, a product, a full and a filtered
 * category list, and a fetchProductById flag. Setters store the reference they are given, and most
 * return this so that calls can be chained.
 */
package com.dalnetia.vtex.helpers;

import com.dalnetia.vtex.config.AppConfig;
import com.dalnetia.vtex.models.Category;
import com.dalnetia.vtex.models.Order;
import com.dalnetia.vtex.models.Product;

import java.util.ArrayList;

public class CheckoutState {
    private static final CheckoutState instance = new CheckoutState();
    private Order order;
    private Product product;
    private ArrayList<Category> categories;
    private ArrayList<Category> filteredCategories;
    private boolean fetchProductById = false;

    public static CheckoutState getInstance() {
        return instance;
    }

    public ArrayList<Category> getCategories(boolean filtered) {
        return resolveCategories(filtered, true);
    }

    /**
     * Picks the filtered or the full list by the flag. When apply is set, it first passes that
     * same list to AppConfig's filterCategories, ignores any return value, and returns the stored
     * list object. A list that was never set yields null, and filterCategories also receives that
     * null.
     */
    public ArrayList<Category> resolveCategories(boolean filtered, boolean apply) {
        ArrayList<Category> output;
        if (filtered) {
            output = filteredCategories;
        } else {
            output = categories;
        }
        if (apply) {
            AppConfig.getDefaultConfig().filterCategories(output);
        }
        return output;
    }

    public Order getOrder() {
        return order;
    }

    public Product getProduct() {
        return product;
    }

    public boolean isFetchProductById() {
        return fetchProductById;
    }

    public CheckoutState setCategories(ArrayList<Category> categories, boolean filtered) {
        if (filtered) {
            filteredCategories = categories;
        } else {
            this.categories = categories;
        }
        return this;
    }

    /**
     * Unlike the other setters this one returns nothing, so it cannot be chained.
     */
    public void setFetchProductById(boolean fetchProductById) {
        this.fetchProductById = fetchProductById;
    }

    public CheckoutState setOrder(Order order) {
        this.order = order;
        return this;
    }

    public CheckoutState setProduct(Product product) {
        this.product = product;
        return this;
    }
}
