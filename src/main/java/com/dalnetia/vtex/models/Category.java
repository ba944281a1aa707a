package com.dalnetia.vtex.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.dalnetia.vtex.callbacks.ResultCallback2;
import com.dalnetia.vtex.helpers.AppLogger;
import com.dalnetia.vtex.helpers.CatalogApi;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * A store category with its sub-categories, read through Gson from the category tree, a JSON array
 * such as [{"id": 1, "name": "Almacén", "url": "https://www.shop.example/almacen",
 * "children": [{"id": 12, "name": "Bebidas", "url": "https://www.shop.example/almacen/bebidas",
 * "children": []}]}]. After reading, each category gets path, the ids from the top-level category
 * down to itself, which gives its search query ("C:/1/12/") and its breadcrumb. The last tree read
 * is saved, so it can be restored without the network.
 */
public class Category {
    /**
     * One name serves as both the preferences file and the key the tree is stored under.
     */
    private static final String PREFS_NAME = "categories";

    private int id;
    private String name;
    private String url;
    private ArrayList<Category> children;
    /**
     * Ids from the top-level category down to this one; filled after reading the tree and kept
     * when the category is saved.
     */
    private List<Integer> path;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    /**
     * The "fq" term that finds the category's products, e.g. "C:/1/12/".
     */
    public String getSearchQuery() {
        StringBuilder builder = new StringBuilder("C:/");
        for (Integer pathId : getPath()) {
            builder.append(pathId).append("/");
        }
        return builder.toString();
    }

    /**
     * The path of the category's page ("/almacen/bebidas"), which keys its specifications.
     */
    public String getURI() {
        return url == null ? null : Uri.parse(url).getPath();
    }

    /**
     * The id whose sub-category list opens instead of a search: the category's own id when it
     * has sub-categories, null for a category that opens its products.
     */
    public Integer getGroup() {
        return getChildrenSize() > 0 ? id : null;
    }

    public boolean isSubCategory() {
        return getPath().size() > 1;
    }

    public int getChildrenSize() {
        return children == null ? 0 : children.size();
    }

    public ArrayList<Category> getChildren() {
        return children == null ? new ArrayList<Category>() : children;
    }

    private List<Integer> getPath() {
        if (path == null) {
            // Used when fillPaths never ran for this category. The path is then the id alone, so
            // the search query is "C:/<id>/" and isSubCategory is false.
            path = new ArrayList<>(Arrays.asList(id));
        }
        return path;
    }

    /**
     * The names from the top-level category down to this one, looked up in the given tree; only
     * this category's name when the tree is missing or does not hold it.
     */
    public ArrayList<String> buildBreadCrumb(ArrayList<? extends Category> categories) {
        ArrayList<String> crumbs = new ArrayList<>();
        List<? extends Category> level = categories;
        // Walks one tree level per path id, from the top-level category down. It stops at the
        // first id that level does not hold.
        for (int i = 0; level != null && i < getPath().size(); i++) {
            Category found = findById(level, getPath().get(i), false);
            if (found == null) {
                break;
            }
            crumbs.add(found.getName());
            level = found.getChildren();
        }
        // A partial match is thrown away. A category found only up to its parent gets its own name
        // alone, not a broken breadcrumb.
        if (crumbs.size() != getPath().size()) {
            crumbs.clear();
            crumbs.add(getName());
        }
        return crumbs;
    }

    /**
     * Searches the whole tree; null when no category has the id.
     */
    public static Category getCategoryById(ArrayList<Category> categories, Integer id) {
        return id == null ? null : findById(categories, id, true);
    }

    private static Category findById(List<? extends Category> categories, int id, boolean deep) {
        if (categories == null) {
            return null;
        }
        for (Category category : categories) {
            // Only ids are compared. When two categories share an id, the first one in depth-first
            // order wins.
            if (category.id == id) {
                return category;
            }
            // Depth first: a category's whole sub-tree is searched before its next sibling.
            Category found = deep ? findById(category.children, id, true) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Follows the names level by level (e.g. a product's ["Almacén", "Bebidas"]) and returns the
     * deepest category matched; parent is what is returned when the first name matches nothing
     * (null from the top).
     */
    public static Category getCategoryByName(ArrayList<Category> categories, ArrayList<String> names, Category parent) {
        if (categories == null || names == null || names.isEmpty()) {
            return parent;
        }
        for (Category category : categories) {
            // Names are trimmed and compared without case, and the first matching sibling is
            // taken. A category with a null name never matches.
            if (category.name != null && category.name.trim().equalsIgnoreCase(names.get(0).trim())) {
                // The rest of the names are matched among this category's children. When the names
                // run out, this category is the result.
                return getCategoryByName(category.getChildren(),
                        new ArrayList<>(names.subList(1, names.size())), category);
            }
        }
        return parent;
    }

    public static boolean isSaved(Context context) {
        // True once any tree has been saved, even one that no longer parses.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).contains(PREFS_NAME);
    }

    /**
     * The last saved tree; empty when none was saved.
     */
    public static ArrayList<Category> restore(Context context) {
        String json = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(PREFS_NAME, null);
        // Saved text that no longer reads as a category array gives an empty list, not null.
        ArrayList<Category> categories = json == null ? null : parse(json);
        return categories == null ? new ArrayList<Category>() : categories;
    }

    private static void save(Context context, ArrayList<Category> categories) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        // The paths go into the JSON too; parse rebuilds them on restore anyway.
        editor.putString(PREFS_NAME, new Gson().toJson(categories));
        // apply writes in the background, so a restore right after usually sees the new tree.
        editor.apply();
    }

    /**
     * Fetches the store's category tree, saves it and runs the callback with it
     * (run(ArrayList&lt;Category&gt;)); when the request fails the saved tree is used. The callback
     * runs off the UI thread.
     */
    public static void getCategories(final Context context, final ResultCallback2 callback) {
        CatalogApi.fetchCategories(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                AppLogger.error("Category", "Categories could not be fetched.", e);
                callback.run(restore(context));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-success status or an unreadable body both fall back to the saved tree. The
                // body is read on OkHttp's thread.
                ArrayList<Category> categories = response.isSuccessful() ? parse(response.body().string()) : null;
                if (categories == null) {
                    callback.run(restore(context));
                } else {
                    // Only a tree that parsed replaces the saved one, so a bad answer never wipes
                    // the last good tree.
                    save(context, categories);
                    callback.run(categories);
                }
            }
        });
    }

    /**
     * Fetches the catalog's own category tree, whose names are the ones products carry, and runs
     * the callback with it; an empty list when the request fails. Not saved. The callback runs off
     * the UI thread.
     */
    public static void getVtexCategories(Context context, final ResultCallback2 callback) {
        CatalogApi.fetchCategoryTree(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                AppLogger.error("Category", "Category tree could not be fetched.", e);
                callback.run(new ArrayList<Category>());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Unlike getCategories, there is no saved fallback; failure always gives an empty
                // list.
                ArrayList<Category> categories = response.isSuccessful() ? parse(response.body().string()) : null;
                callback.run(categories == null ? new ArrayList<Category>() : categories);
            }
        });
    }

    /**
     * Reads a tree and fills every category's path; null when the text is not a category array.
     */
    private static ArrayList<Category> parse(String json) {
        try {
            // Gson gives null for empty text, which is handled below. Text that is not an array of
            // objects throws instead.
            Category[] array = new Gson().fromJson(json, Category[].class);
            if (array == null) {
                return null;
            }
            ArrayList<Category> categories = new ArrayList<>(Arrays.asList(array));
            fillPaths(categories, new ArrayList<Integer>());
            return categories;
        } catch (JsonParseException e) {
            AppLogger.error("Category", "Categories could not be read.", e);
            return null;
        }
    }

    private static void fillPaths(List<Category> categories, List<Integer> parentPath) {
        for (Category category : categories) {
            // Each category gets its own copy, so siblings never share a list. For example, parent
            // [1] gives children [1, 12] and [1, 13].
            category.path = new ArrayList<>(parentPath);
            category.path.add(category.id);
            if (category.children != null) {
                // The recursion goes as deep as the tree does.
                fillPaths(category.children, category.path);
            }
        }
    }
}
