package com.dalnetia.vtex.models;

import java.io.Serializable;

/**
 * A product color read through Gson from the colors file, a JSON array of objects with the key
 * "name" (e.g. [{"name": "Rojo"}]). The name is matched with the product specification "Color".
 * Serializable because a Product holds one.
 */
public class Color implements Serializable {
    /**
     * Compared with the "Color" specification value; null when the entry has no "name".
     */
    public String name;
}
