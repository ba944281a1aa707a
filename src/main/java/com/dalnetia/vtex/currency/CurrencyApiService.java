package com.dalnetia.vtex.currency;

import java.util.List;

import q.a0.f;
import q.a0.s;
import q.a0.t;
import q.d;

interface CurrencyApiService {

    /**
     * The "client" path segment is filled with the store account name by the caller.
     */
    @f("{client}/dataentities/DO/search")
    d<List<DollarInfo>> getDollarInfo(@s("client") String clientId, @t("_fields") String fieldsQuery, @t("_where") String whereQuery, @t("_sort") String sortQuery);
}
