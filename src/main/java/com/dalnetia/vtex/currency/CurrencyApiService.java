/*
 * Retrofit interface for one GET search on a client's DO data entity, sending fields, where and
 * sort strings as query parameters.
 */
package com.dalnetia.vtex.currency;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.Call;

interface CurrencyApiService {

    @GET("{client}/dataentities/DO/search")
    Call<List<DollarInfo>> getDollarInfo(@Path("client") String clientId, @Query("_fields") String fieldsQuery, @Query("_where") String whereQuery, @Query("_sort") String sortQuery);
}
