package com.dalnetia.vtex.data;

import com.dalnetia.vtex.models.CartCompatibility;

import java.util.List;

public interface CartCompatibilityService {
    @q.a0.f("{janisClient}/dataentities/IC/search?_fields=cartType,cartName,conditions,paymentsToHide")
    q.d<List<CartCompatibility>> getCartCompatibility(@q.a0.s("janisClient") String janisClient);
}
