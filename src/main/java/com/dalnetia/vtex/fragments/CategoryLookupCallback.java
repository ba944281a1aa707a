/*
 * Receives the category list loaded for the related-products section and looks for the category
 * matching the current product's categories. When none matches, it hides the progress indicator.
 * Otherwise it starts a category search whose results go to RelatedFetchCallback.
 */
package com.dalnetia.vtex.fragments;

import android.app.Activity;
import android.view.View;

import com.dalnetia.vtex.callbacks.ResultCallback2;
import com.dalnetia.vtex.models.Category;

import java.util.ArrayList;
import java.util.HashMap;

class CategoryLookupCallback implements ResultCallback2 {
    final ProductPageFragment fragment;
    final View view;

    CategoryLookupCallback(ProductPageFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public void run(Object results) {
        Activity activity = fragment.getActivity();

        // Once the fragment has no activity, nothing is posted to the UI.
        if (activity == null) return;

        ArrayList<Category> categories = (ArrayList<Category>) results;
        Category category = Category.getCategoryByName(categories, fragment.product.getCategories(), null);

        if (category == null) {
            activity.runOnUiThread(new RelatedProgressHider(this));
        } else {
            HashMap<String, String> params = new HashMap<String, String>();
            // The matched category's search query becomes the fq parameter of the search.
            params.put("fq", category.getSearchQuery());
            fragment.fetchCategoryProducts(params, new RelatedFetchCallback(this, activity));
        }
    }

    @Override
    public void run(Object arg1, Object arg2) {}
}
