package com.dalnetia.vtex.data;

import com.dalnetia.vtex.models.CustomCategory;

import java.util.List;

import q.a0.f;
import q.d;

/**
 * Department banners file, used as the category tree.
 */
public interface BannersApi {
    @f("files/department-banners2.json")
    d<List<CustomCategory>> fetchBanners();
}
