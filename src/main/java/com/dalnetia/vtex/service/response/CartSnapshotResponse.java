package com.dalnetia.vtex.service.response;

import com.dalnetia.vtex.models.CartSnapshot;

/**
 * The account's cart snapshot, read through Gson as {"snapshot": {...}} (see CartSnapshot for its
 * keys). An account with no cart stored gets an empty snapshot ({"skus": {}}), which the
 * cart sync screen reads without a null check.
 */
public class CartSnapshotResponse extends BaseResponse {
    /**
     * Null when the body lacks "snapshot". An empty snapshot still answers with empty SKU lists
     * and zero counts.
     */
    private CartSnapshot snapshot;

    public CartSnapshot getSnapshot() {
        return snapshot;
    }
}
