package com.dalnetia.vtex.data;

import com.dalnetia.vtex.models.Color;

import java.util.List;

import q.a0.f;
import q.d;

/**
 * Colors are read from a static JSON file relative to the service base URL.
 */
public interface ColorsApi {

    @f("files/product_colors.json")
    d<List<Color>> fetchColors();

}
