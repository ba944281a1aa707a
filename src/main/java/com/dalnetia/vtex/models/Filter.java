package com.dalnetia.vtex.models;

import java.util.List;

/**
 * A search filter: its name, the values it offers and their display texts (same order). rel is the
 * prefix that turns a value into the token the search sends in "fq": a specification filter gives
 * e.g. rel "specificationFilter_25:" and value "Rojo", which combine with other values in one
 * comma-joined fq; a custom search attribute gives rel "{attributeId}_::_", and as that search reads
 * only one attribute token, such a filter takes a single value at a time.
 * Saved to and restored from a Bundle through Gson.
 */
public class Filter {
    private static final String ATTRIBUTE_SEPARATOR = "_::_";

    public String name;
    public String rel;
    public List<String> values;
    /**
     * texts.get(i) is the label of values.get(i); both lists must be the same length.
     */
    public List<String> texts;
    public boolean canCombine;

    public Filter(String name, String rel, List<String> values, List<String> texts) {
        this.name = name;
        this.rel = rel;
        this.values = values;
        this.texts = texts;
        // "25_::_" ends with the separator, so that filter cannot combine values;
        // "specificationFilter_25:" can. A null rel throws here.
        this.canCombine = !rel.endsWith(ATTRIBUTE_SEPARATOR);
    }

    public int getValuesCount() {
        return values.size();
    }

    /**
     * The fq token of the value at index.
     */
    public String getValue(int index) {
        // For example, "specificationFilter_25:" and "Rojo" give "specificationFilter_25:Rojo".
        return rel + values.get(index);
    }
}
