/*
 * Turns quick search JSON into short lists of suggested categories and products. addCategories
 * walks each category tree recursively into one flat list and sorts it by match count, highest
 * first. addProducts keeps the id and title of each product object. Both getters return at most
 * the first three entries as views of the underlying lists.
 */
package com.dalnetia.vtex.models;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuickSearchResults {

    private static final String CHILDREN_TAG = "children";
    private static final String COUNT_TAG = "count";
    public static final String TAXONOMY_VIEW_TAG = "view";
    private static final String CATEGORY_NAME_TAG = "name";
    private static final String CATEGORY_TAXON_ID_TAG = "taxon_id";
    private static final String PRODUCT_TITLE_TAG = "title";
    private static final String PRODUCT_ID_TAG = "product_id";

    private final List<Category> categories;
    private final List<Product> products;

    public QuickSearchResults() {
        categories = new ArrayList<>();
        products = new ArrayList<>();
    }

    /**
     * A node with a missing or zero count is skipped together with all its children, because the
     * method returns before reading them.
     */
    private void addCategory(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        int count = jsonObject.optInt(COUNT_TAG,0);
        if (count == 0) {
            return;
        }
        JSONObject view = jsonObject.optJSONObject(TAXONOMY_VIEW_TAG);
        // Each node of the tree becomes its own entry, so a parent and its children show up side
        // by side in the flat list.
        categories.add(new Category(
                view.optInt(CATEGORY_TAXON_ID_TAG),
                view.optString(CATEGORY_NAME_TAG),
                count));
        JSONArray children = jsonObject.optJSONArray(CHILDREN_TAG);
        if (children != null) {
            for (int i = 0; i < children.length(); i++) {
                addCategory(children.optJSONObject(i));
            }
        }
    }

    public void addCategories(JSONArray array) {
        for (int i = 0; i < array.length(); i++) {
            addCategory(array.optJSONObject(i));
        }
        // Sorts everything collected so far, highest count first. Example: counts 5, 12, 3 and 8
        // are ordered 12, 8, 5, 3, and getCategories returns the first three.
        Collections.sort(categories, new Comparator<Category>() {
            @Override
            public int compare(Category left, Category right) {
                return Integer.valueOf(right.count).compareTo(left.count);
            }
        });
    }

    public void addProducts(JSONArray array) {
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            // Entries that are not JSON objects are skipped; missing fields come back from
            // optString as empty strings.
            if (object != null) {
                products.add(new Product(
                        object.optString(PRODUCT_ID_TAG),
                        object.optString(PRODUCT_TITLE_TAG)));
            }
        }
    }

    public static class Category {
        public final int id;
        public final String name;
        private final int count;

        private Category(int id, String name, int count) {
            this.id = id;
            this.name = name;
            this.count = count;
        }
    }

    /**
     * A lightweight id and name pair, separate from the models Product class, which this nested
     * name hides inside this file.
     */
    public static class Product {
        public final String id;
        public final String name;

        private Product(String id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    public List<Category> getCategories() {
        // subList returns a view, so changes to the returned list write through to the stored
        // categories.
        return categories.subList(0, Math.min(categories.size(), 3));
    }

    public List<Product> getProducts() {
        return products.subList(0, Math.min(products.size(), 3));
    }
}
