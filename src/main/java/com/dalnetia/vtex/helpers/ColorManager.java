/*
 * Lazily created singleton that holds a color list with an expiration time and attaches a matching
 * color to products. setColors replaces the list and sets the expiration. applyColor uses the
 * product's "Color" specification to find a color by name, but only while the current time is
 * before that expiration.
 */
package com.dalnetia.vtex.helpers;

import com.dalnetia.vtex.models.Color;
import com.dalnetia.vtex.models.Product;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ColorManager {
    private static ColorManager instance;
    private final List<Color> colors = new ArrayList<>();
    private Long expiration;

    private ColorManager() {}

    public static ColorManager getInstance() {
        if (instance == null) {
            instance = new ColorManager();
        }
        return instance;
    }

    public void clear() {
        colors.clear();
    }

    public void applyColor(Product product) {
        String colorName = product.getSpecifications().get("Color");
        // Before the first setColors call, expiration is null and nothing is applied; clear
        // empties the list but keeps the expiration.
        if (expiration != null && new Date().getTime() < expiration && !AppUtils.isNullOrEmpty(colorName)) {
            Color color = null;
            for (int i = 0; i < colors.size() && color == null; i++) {
                Color candidate = colors.get(i);
                // Exact, case-sensitive match; the first color in list order wins.
                if (colorName.equals(candidate.name)) {
                    color = candidate;
                }
            }
            if (color != null) {
                product.setColor(color);
            }
        }
    }

    public void setColors(List<Color> colors, long expiration) {
        this.expiration = expiration;
        this.colors.clear();
        if (colors != null) {
            this.colors.addAll(colors);
        }
    }
}
