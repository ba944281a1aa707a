/*
 * Retrofit interface whose single GET reads a JSON file of department categories, resolved against
 * the client's base URL.
 */
package com.dalnetia.vtex.data;

import com.dalnetia.vtex.models.CustomCategory;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.Call;

public interface BannersApi {
    @GET("files/department-banners2.json")
    Call<List<CustomCategory>> fetchBanners();
}
