package com.dalnetia.vtex.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bighouseapps.vtex.walmart.R;
import com.dalnetia.vtex.callbacks.ResultCallback2;
import com.dalnetia.vtex.callbacks.ShoppingActions;
import com.dalnetia.vtex.helpers.CheckoutState;
import com.dalnetia.vtex.models.Category;
import com.dalnetia.vtex.models.Store;

import java.util.ArrayList;
import java.util.List;

/**
 * The categories screen. Without arguments it lists the top-level categories; with the int
 * argument "g" (a category group id) it lists that category's sub-categories. The static render
 * also draws sub-category lists in the search screen.
 */
public class CategoryListRenderer extends BackHandledFragment {

    /**
     * Fills the R.id.categoryList container found in root with one row per category that the
     * store shows. A tap opens the category through shoppingActions: with searchOnClick it always
     * opens the category's products, otherwise a category with sub-categories opens their list.
     * Nothing is drawn when root or its container is missing.
     */
    public static void render(List<? extends Category> categories, Activity activity, View root,
                              ShoppingActions shoppingActions, boolean searchOnClick) {
        if (root == null || activity == null || categories == null) {
            return;
        }
        LinearLayout container = root.findViewById(R.id.categoryList);
        if (container == null) {
            return;
        }

        // render can run again on the same root, for example after reloadData, so old rows are
        // cleared first instead of being added to.
        container.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (final Category category : categories) {
            // Categories the store does not show get no row. If none pass, the container is left
            // empty.
            if (!Store.canShowCategory(category)) {
                continue;
            }
            // attachToRoot is false, so the row takes the container's layout params but is added
            // only once, by addView below.
            View row = inflater.inflate(R.layout.category_list_item, container, false);
            ((TextView) row.findViewById(R.id.categoryName)).setText(category.getName());
            row.setOnClickListener(view -> {
                if (shoppingActions != null) {
                    // A null group is how searchOnClick asks for the category's products instead
                    // of its sub-category list.
                    shoppingActions.onCategorySelected(category, searchOnClick ? null : category.getGroup());
                }
            });
            container.addView(row);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_categories, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (shoppingActions != null) {
            shoppingActions.onScreenShown("CATEGORIES");
        }
        loadCategories();
    }

    /**
     * Uses the categories held in CheckoutState, or fetches (or restores) the tree and keeps it
     * there.
     */
    private void loadCategories() {
        ArrayList<Category> categories = CheckoutState.getInstance().getCategories(false);
        // A tree already held is shown without a request.
        if (categories != null) {
            showCategories(categories);
            return;
        }

        final Activity activity = getActivity();
        // This runs only from onViewCreated, or from reloadData when the view exists, so getView()
        // is not null here.
        getView().findViewById(R.id.categoriesProgress).setVisibility(View.VISIBLE);
        Category.getCategories(activity, new ResultCallback2() {
            @Override
            public void run(Object list) {
                // The tree is stored before it is shown so later screens reuse it. The callback
                // may run off the UI thread, so drawing is posted with runOnUiThread.
                CheckoutState.getInstance().setCategories((ArrayList<Category>) list, false);
                activity.runOnUiThread(() -> showCategories((ArrayList<Category>) list));
            }

            @Override
            public void run(Object obj1, Object obj2) {
            }
        });
    }

    /**
     * Lists the group's sub-categories when the "g" argument names one found in the tree, else
     * the top-level categories. Does nothing once the view is gone.
     */
    private void showCategories(ArrayList<Category> categories) {
        View view = getView();
        if (view == null) {
            return;
        }
        // This also hides the progress when the tree came from CheckoutState and the progress was
        // never shown.
        view.findViewById(R.id.categoriesProgress).setVisibility(View.GONE);

        List<? extends Category> shown = categories;
        Bundle args = getArguments();
        if (args != null && args.containsKey("g")) {
            Category group = Category.getCategoryById(categories, args.getInt("g"));
            // An id not found in the tree falls back to the top-level categories.
            if (group != null) {
                shown = group.getChildren();
            }
        }
        // searchOnClick is false here, so tapping a category with sub-categories opens their list.
        render(shown, getActivity(), view, shoppingActions, false);
    }

    /**
     * The store changed, and with it the categories an express store shows.
     */
    @Override
    public void reloadData() {
        // Before the view exists nothing is loaded, since onViewCreated loads the categories
        // anyway.
        if (getView() != null) {
            loadCategories();
        }
    }

    @Override
    public boolean handlesBackPress() {
        return false;
    }
}
