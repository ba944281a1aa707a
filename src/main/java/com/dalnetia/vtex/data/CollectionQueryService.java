/*
 * Retrofit interface whose two GET calls take their whole path as a @Url argument, resolved
 * against the base URL, each returning a list of collection queries.
 */
package com.dalnetia.vtex.data;

import com.dalnetia.vtex.models.CollectionQuery;

import java.util.List;

import retrofit2.http.Url;

public interface CollectionQueryService {

    @retrofit2.http.GET
    retrofit2.Call<List<CollectionQuery>> getCollections(@Url String path);

    @retrofit2.http.GET
    retrofit2.Call<List<CollectionQuery>> getCollectionsByFilter(@Url String path);
}
