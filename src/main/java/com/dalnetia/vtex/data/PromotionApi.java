/*
 * Retrofit endpoint that fetches the promotion list from a JSON file.
 */
package com.dalnetia.vtex.data;

import com.dalnetia.vtex.models.Promotion;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;

public interface PromotionApi {
    @GET("promotion-file/promotions.json")
    Call<List<Promotion>> fetchPromotions();
}
