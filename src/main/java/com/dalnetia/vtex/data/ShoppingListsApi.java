package com.dalnetia.vtex.data;

import com.dalnetia.vtex.models.CartSnapshot;
import com.dalnetia.vtex.models.ShoppingList;
import com.dalnetia.vtex.service.params.ShoppingListParams;
import com.dalnetia.vtex.service.response.BaseResponse;
import com.dalnetia.vtex.service.response.CartSnapshotResponse;
import com.dalnetia.vtex.service.response.ShoppingListsResponse;

import java.util.List;

import q.a0.a;
import q.a0.b;
import q.a0.c;
import q.a0.e;
import q.a0.f;
import q.a0.h_2;
import q.a0.o_2;
import q.a0.p_2;
import q.a0.s;
import q.a0.t;
import q.d;

/**
 * Paths prefixed 1/ and 2/ name two API versions on the same base URL.
 */
public interface ShoppingListsApi {
    @f("1/list")
    d<ShoppingListsResponse> getLists(@t("customerEmail") String customerEmail);

    @p_2("1/list")
    d<ShoppingListsResponse> createList(@a ShoppingListParams shoppingListParams);

    @o_2("2/cart/snapshot")
    d<BaseResponse> updateCart(@a CartSnapshot params);

    @o_2("2/list/sku/{id}")
    d<BaseResponse> addSku(@s("id") Integer id, @a ShoppingListParams shoppingListParams);

    @b("2/cart/snapshot")
    d<BaseResponse> clearCart();

    @f("2/cart/snapshot")
    d<CartSnapshotResponse> getCartSnapshot();

    /**
     * Form-encoded DELETE with a body; each sku id is sent as a repeated skuIds field.
     */
    @e
    @h_2(method = "DELETE", path = "2/list/sku/{id}", hasBody = true)
    d<BaseResponse> removeSkus(@s("id") Integer id, @c("skuIds") List<String> skusToRemove);

    @b("1/list/{id}")
    d<BaseResponse> deleteList(@s("id") Integer id);

    @f("2/list/sku/{id}")
    d<ShoppingList> getList(@s("id") Integer id);
}
