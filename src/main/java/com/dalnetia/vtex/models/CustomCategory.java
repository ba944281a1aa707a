package com.dalnetia.vtex.models;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A department of the departments file, read through Gson from a JSON array such as
 * [{"name": "Almacén", "query": "C:/1/", "subcategories": [{"name": "Ofertas", "query": "H:1347"}]}].
 * query is an "fq" term; a sub-category's products are those matching its own query and every
 * query of the departments above it (parentsQueries, handed down by the cache, which also numbers
 * the ids).
 */
public class CustomCategory extends Category {
    private String query;
    /**
     * Gson runs the implicit no-argument constructor, so this starts empty unless the JSON sends
     * "parentsQueries".
     */
    private List<String> parentsQueries = new ArrayList<>();
    /**
     * Read from "subcategories"; the inherited children list stays null for departments.
     */
    @SerializedName("subcategories")
    private List<CustomCategory> customChildren;

    public String getQuery() {
        return query;
    }

    public List<String> getParentsQueries() {
        return parentsQueries;
    }

    public void setParentsQueries(List<String> parentsQueries) {
        this.parentsQueries = parentsQueries;
    }

    /**
     * May be null for a department without sub-categories.
     */
    public List<CustomCategory> getCustomChildren() {
        return customChildren;
    }

    @Override
    public int getChildrenSize() {
        // Overridden because the inherited children is always null here. It also makes getGroup
        // return the id of a department that has sub-categories.
        return customChildren == null ? 0 : customChildren.size();
    }

    /**
     * The parents' queries followed by this one, joined with "," into one "fq" value.
     */
    @Override
    public String getSearchQuery() {
        List<String> queries = new ArrayList<>(parentsQueries);
        queries.add(query);
        // For example, parents ["C:/1/"] and query "H:1347" give "C:/1/,H:1347".
        return TextUtils.join(",", queries);
    }

    @Override
    public boolean isSubCategory() {
        // Only departments nested under another get parent queries.
        return !parentsQueries.isEmpty();
    }
}
