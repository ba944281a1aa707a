/*
 * Retrofit interface for shopping lists and a cart snapshot, using relative paths under versioned
 * prefixes that resolve against the client's base URL. Lists are fetched by customer email and
 * created with a PUT, and a list's SKUs are added, read and removed by list id.
 */
package com.dalnetia.vtex.data;

import com.dalnetia.vtex.models.CartSnapshot;
import com.dalnetia.vtex.models.ShoppingList;
import com.dalnetia.vtex.service.params.ShoppingListParams;
import com.dalnetia.vtex.service.response.BaseResponse;
import com.dalnetia.vtex.service.response.CartSnapshotResponse;
import com.dalnetia.vtex.service.response.ShoppingListsResponse;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.Call;

public interface ShoppingListsApi {
    @GET("1/list")
    Call<ShoppingListsResponse> getLists(@Query("customerEmail") String customerEmail);

    @PUT("1/list")
    Call<ShoppingListsResponse> createList(@Body ShoppingListParams shoppingListParams);

    @POST("2/cart/snapshot")
    Call<BaseResponse> updateCart(@Body CartSnapshot params);

    @POST("2/list/sku/{id}")
    Call<BaseResponse> addSku(@Path("id") Integer id, @Body ShoppingListParams shoppingListParams);

    @DELETE("2/cart/snapshot")
    Call<BaseResponse> clearCart();

    @GET("2/cart/snapshot")
    Call<CartSnapshotResponse> getCartSnapshot();

    @FormUrlEncoded
    @HTTP(method = "DELETE", path = "2/list/sku/{id}", hasBody = true)
    Call<BaseResponse> removeSkus(@Path("id") Integer id, @Field("skuIds") List<String> skusToRemove);

    @DELETE("1/list/{id}")
    Call<BaseResponse> deleteList(@Path("id") Integer id);

    /**
     * Same path as addSku and removeSkus; the GET returns the list together with its SKUs.
     */
    @GET("2/list/sku/{id}")
    Call<ShoppingList> getList(@Path("id") Integer id);
}
