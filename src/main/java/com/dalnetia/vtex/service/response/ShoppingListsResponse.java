package com.dalnetia.vtex.service.response;

import com.dalnetia.vtex.models.ShoppingList;

import java.util.List;

/**
 * The answer of the list calls, read through Gson. Listing gives {"lists": [{"id": 1, "name": "..."}]},
 * and creating a list gives {"id": 7}, the new list's id.
 */
public class ShoppingListsResponse extends BaseResponse {
    /**
     * An Integer, so a listing answer, which has no "id", reads as null rather than 0.
     */
    private Integer id;
    private List<ShoppingList> lists;

    public Integer getId() {
        return id;
    }

    public List<ShoppingList> getLists() {
        return lists;
    }
}
