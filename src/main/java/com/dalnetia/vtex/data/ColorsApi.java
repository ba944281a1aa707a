/*
 * Retrofit interface with one GET that reads the product colors JSON file from the client's base
 * URL.
 */
package com.dalnetia.vtex.data;

import com.dalnetia.vtex.models.Color;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.Call;

public interface ColorsApi {

    @GET("files/product_colors.json")
    Call<List<Color>> fetchColors();

}
