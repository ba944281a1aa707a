package com.dalnetia.vtex.data;

import com.dalnetia.vtex.models.CollectionQuery;

import java.util.List;

import q.a0.y;

public interface CollectionQueryService {

    @q.a0.f
    q.d<List<CollectionQuery>> getCollections(@y String path);

    @q.a0.f
    q.d<List<CollectionQuery>> getCollectionsByFilter(@y String path);
}
