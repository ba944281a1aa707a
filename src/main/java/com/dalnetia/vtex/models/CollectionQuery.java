package com.dalnetia.vtex.models;

/**
 * A home collection read through Gson: its title ("name") and the search query of its products
 * ("link", e.g. "fq=H:1347"; CollectionsCache stores it with a leading "?").
 */
public class CollectionQuery {
    public String name;
    public String link;

    /**
     * Both values are kept as given, with no check for null or empty.
     */
    public CollectionQuery(String name, String link) {
        this.name = name;
        this.link = link;
    }
}
