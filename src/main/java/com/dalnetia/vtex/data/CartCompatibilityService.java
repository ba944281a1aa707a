/*
 * Retrofit interface that fetches cart compatibility entries. The client argument fills the
 * {janisClient} path segment, and the _fields query names the four fields requested.
 */
package com.dalnetia.vtex.data;

import com.dalnetia.vtex.models.CartCompatibility;

import java.util.List;

public interface CartCompatibilityService {
    @retrofit2.http.GET("{janisClient}/dataentities/IC/search?_fields=cartType,cartName,conditions,paymentsToHide")
    retrofit2.Call<List<CartCompatibility>> getCartCompatibility(@retrofit2.http.Path("janisClient") String janisClient);
}
