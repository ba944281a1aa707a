/*
 * Singleton client for shopping lists and the cart snapshot, built on the API from
 * ServiceFactory.getJanisFrontService. Single calls go through enqueue, which leads to onResponse,
 * to onUnauthorized for HTTP 401, or to onError with a generic message. Fan-out operations
 * (fetching every list's SKUs, updating several lists, deleting several lists) start one request
 * per item and count each finished request down on a CountDownLatch. runAfterLatch then reports
 * once from a background thread. In that report, an unauthorized result wins over other errors,
 * and only the first recorded error text is passed on.
 */
package com.dalnetia.vtex.data;

import android.annotation.SuppressLint;
import android.content.Context;

import com.bighouseapps.vtex.walmart.R;
import com.dalnetia.vtex.callbacks.ResponseCallback;
import com.dalnetia.vtex.helpers.AppLogger;
import com.dalnetia.vtex.helpers.AuthRetryHandler;
import com.dalnetia.vtex.models.CartSnapshot;
import com.dalnetia.vtex.models.ShoppingList;
import com.dalnetia.vtex.models.ShoppingListsModifications;
import com.dalnetia.vtex.models.User;
import com.dalnetia.vtex.service.params.ShoppingListParams;
import com.dalnetia.vtex.service.response.BaseResponse;
import com.dalnetia.vtex.service.response.CartSnapshotResponse;
import com.dalnetia.vtex.service.response.ErrorResponse;
import com.dalnetia.vtex.service.response.ShoppingListsResponse;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ShoppingListsService {

    @SuppressLint("StaticFieldLeak")
    private static ShoppingListsService instance;

    /**
     * Application context from getInstance, used for the generic error string and the user's
     * email.
     */
    private final Context context;

    private final ShoppingListsApi api;

    private ShoppingListsService(Context _ctx) {
        context = _ctx;
        api = ServiceFactory.getJanisFrontService(_ctx);
    }

    public static ShoppingListsService getInstance(Context _ctx) {
        if (instance == null) {
            instance = new ShoppingListsService(_ctx.getApplicationContext());
        }
        return instance;
    }

    /**
     * Runs in two stages: the lists are fetched first, then fetchSkus fills in each list's SKUs
     * before the caller hears anything; an error in the first stage is passed straight through.
     */
    public void getLists(final AuthRetryHandler<List<ShoppingList>> responseCallback) {
        enqueue(api.getLists(getEmail()), new ResponseCallback<ShoppingListsResponse>() {
            @Override
            public void onResponse(ShoppingListsResponse response) {
                // response.getLists() must not be null here, since fetchSkus reads its size.
                fetchSkus(response.getLists(), responseCallback);
            }

            @Override
            public void onError(String error) {
                responseCallback.onError(error);
            }

            @Override
            public void onUnauthorized() {
                responseCallback.onUnauthorized();
            }
        });
    }

    private void fetchSkus(List<ShoppingList> shoppingLists, final AuthRetryHandler<List<ShoppingList>> responseCallback) {
        // One count per list; with no lists, the latch starts at zero and runAfterLatch reports
        // the empty result at once.
        final CountDownLatch latch = new CountDownLatch(shoppingLists.size());
        // Filled by the Retrofit callbacks and read in runAfterLatch once the latch opens.
        final List<String> errors = new ArrayList<>();
        for (final ShoppingList shoppingList : shoppingLists) {
            api.getList(shoppingList.getId()).enqueue(new Callback<ShoppingList>() {
                @Override
                public void onFailure(Call<ShoppingList> call, Throwable t) {
                    AppLogger.error("JanisService", "An error occurred.", t);
                    // A network failure records the exception's own text, so runAfterLatch may
                    // pass on a raw exception message, unlike the generic string enqueue uses.
                    errors.add(t.getMessage());
                    latch.countDown();
                }

                @Override
                public void onResponse(Call<ShoppingList> call, Response<ShoppingList> response) {
                    // A 400 response still carries the list in its error body.
                    if ( response.isSuccessful() || response.code() == 400 ) {
                        ShoppingList shopList = response.body();
                        // A 400 has no parsed body, so the list is read from the error body
                        // instead; a successful response with an empty body takes the same path.
                        if ( shopList == null ) {
                            try {
                                shopList = new Gson().fromJson(response.errorBody().string(), ShoppingList.class);
                            } catch (IOException | JsonParseException e) {
                                AppLogger.error("JanisService", "An error occurred.", e);
                                // Counting down before the early return keeps the latch from
                                // waiting forever; setSkus is skipped for this list and no error
                                // is recorded, so the overall call can still succeed.
                                latch.countDown();
                                return;
                            }

                        }
                        // The fetched list is handed to the matching object from getLists, and
                        // those original objects are what the caller finally receives.
                        shoppingList.setSkus(shopList);
                    } else {
                        if (response.code() == 401) {
                            // A 401 is recorded as a marker string, which runAfterLatch turns into
                            // onUnauthorized.
                            errors.add("UNAUTHORIZED");
                        } else {
                            errors.add(response.message());
                        }
                    }
                    latch.countDown();
                }
            });
        }
        // Called right after the requests are queued; the waiting happens on runAfterLatch's own
        // thread, so this method returns at once.
        runAfterLatch(responseCallback, shoppingLists, errors, latch, "getShoppingListsSkus");
    }

    public void getList(Integer id, final AuthRetryHandler<ShoppingList> responseCallback) {
        api.getList(id).enqueue(new Callback<ShoppingList>() {
            @Override
            public void onFailure(Call<ShoppingList> call, Throwable t) {
                AppLogger.error("JanisService", "An error occurred.", t);
                responseCallback.onError(t.getMessage());
            }

            @Override
            public void onResponse(Call<ShoppingList> call, Response<ShoppingList> response) {
                // As in fetchSkus, a 400 is read as a list from the error body; if that parse
                // fails, result stays null and onResponse is still called with null.
                if ( response.isSuccessful() || response.code() == 400) {
                    ShoppingList result = response.body();
                    if ( result == null ) {
                        try {
                            result = new Gson().fromJson(response.errorBody().string(), ShoppingList.class);
                        } catch (IOException | JsonParseException e) {
                            AppLogger.error("JanisService", "An error occurred.", e);
                        }
                    }
                    responseCallback.onResponse(result);
                } else {
                    if (response.code() == 401) {
                        responseCallback.onUnauthorized();
                    } else {
                        // Here the raw HTTP status message goes to onError, not the localized
                        // generic text that enqueue uses.
                        responseCallback.onError(response.message());
                    }
                }
            }
        });
    }

    public void removeSkus(Integer shoppingListId, List<String> skusToRemove, final AuthRetryHandler<BaseResponse> responseCallback) {
        enqueue(api.removeSkus(shoppingListId, skusToRemove), responseCallback);
    }

    public void updateSkus(ShoppingListsModifications modifications, final AuthRetryHandler<Object> responseCallback) {
        // One addSku request goes out per modified list, each carrying the one SKU from
        // modifications with that list's own quantity.
        List<Integer> modifiedLists = modifications.getModifiedIds();
        final List<String> errors = new ArrayList<>();
        // With no modified lists, the latch opens at once and success is reported with a null
        // result.
        final CountDownLatch latch = new CountDownLatch(modifiedLists.size());
        for (Integer listId : modifiedLists) {
            enqueue(api.addSku(listId, new ShoppingListParams(
                    modifications.getSku(),
                    modifications.getQuantity(listId))
            ), new ResponseCallback<BaseResponse>() {
                @Override
                public void onResponse(BaseResponse response) {
                    latch.countDown();
                }

                @Override
                public void onError(String error) {
                    errors.add(error);
                    latch.countDown();
                }

                @Override
                public void onUnauthorized() {
                    errors.add("UNAUTHORIZED");
                    latch.countDown();
                }
            });
        }
        // The result is null, so callers learn only whether the batch succeeded or failed.
        runAfterLatch(responseCallback, null, errors, latch, "updateShoppingListsSkus");
    }

    public void getCart(final AuthRetryHandler<CartSnapshotResponse> responseCallback) {
        enqueue(api.getCartSnapshot(), responseCallback);
    }

    public void updateCart(CartSnapshot cart, final AuthRetryHandler<BaseResponse> responseCallback) {
        enqueue(api.updateCart(cart), responseCallback);
    }

    public void clearCart(final AuthRetryHandler<BaseResponse> responseCallback) {
        enqueue(api.clearCart(), responseCallback);
    }

    public void createList(final String name, final AuthRetryHandler<ShoppingList> responseCallback) {
        enqueue(api.createList(new ShoppingListParams(name, getEmail())), new ResponseCallback<ShoppingListsResponse>() {
            @Override
            public void onResponse(ShoppingListsResponse response) {
                // The response supplies only an id, so the list is built locally from that id and
                // the requested name.
                responseCallback.onResponse(new ShoppingList(response.getId(), name));
            }

            @Override
            public void onError(String error) {
                responseCallback.onError(error);
            }

            @Override
            public void onUnauthorized() {
                responseCallback.onUnauthorized();
            }
        });
    }

    public void deleteLists(List<Integer> lists, final AuthRetryHandler<Object> responseCallback) {
        final List<String> errors = new ArrayList<>();
        // Same fan-out as updateSkus: each delete counts down exactly once, whether it succeeds or
        // fails.
        final CountDownLatch latch = new CountDownLatch(lists.size());
        for (Integer id : lists) {
            enqueue(api.deleteList(id), new ResponseCallback<BaseResponse>() {
                @Override
                public void onResponse(BaseResponse response) {
                    latch.countDown();
                }

                @Override
                public void onError(String error) {
                    errors.add(error);
                    latch.countDown();
                }

                @Override
                public void onUnauthorized() {
                    errors.add("UNAUTHORIZED");
                    latch.countDown();
                }
            });
        }
        runAfterLatch(responseCallback, null, errors, latch, "deleteShoppingLists");
    }

    /**
     * Unlike getList and fetchSkus, a 400 here is an error; only 2xx reaches onResponse, and its
     * body may be null.
     */
    private <T> void enqueue(Call<T> call, final ResponseCallback<T> responseCallback) {
        call.enqueue(new Callback<T>() {
            @Override
            public void onFailure(Call<T> call, Throwable t) {
                AppLogger.error("JanisService", "An error occurred.", t);
                responseCallback.onError(context.getString(R.string.errorOccurred));
            }

            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                if ( response.isSuccessful()) {
                    responseCallback.onResponse(response.body());
                } else {
                    // The server's error text is only logged; callers get the generic string.
                    AppLogger.info("JanisService", "An error occurred: [" + errorMessage(response) + "]");
                    if ( response.code() == 401 ) {
                        responseCallback.onUnauthorized();
                    } else {
                        responseCallback.onError(context.getString(R.string.errorOccurred));
                    }
                }
            }
        });
    }

    // Waits on a background thread for all requests, then reports unauthorized, the first error, or the result.
    private void runAfterLatch(
            final ResponseCallback responseCallback, final Object result, final List<String> errors, final CountDownLatch latch, final String methodName
    ) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Blocks this worker thread until every queued request has counted down; the
                    // calling thread never waits.
                    latch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    AppLogger.error("JanisService", "An exception occurred when awaiting count down latch in '" +
                            methodName + "'.", e);
                }
                if (errors.isEmpty()) {
                    // Callbacks run on this background thread, not on the thread Retrofit delivers
                    // on, so any UI work must be posted back by the caller.
                    responseCallback.onResponse(result);
                } else if (errors.contains("UNAUTHORIZED")) {
                    responseCallback.onUnauthorized();
                } else {
                    responseCallback.onError(errors.get(0));
                }
            }
        }).start();
    }

    /**
     * Reads the email through User.getInstance each time it is called, so requests use the user
     * held at that moment.
     */
    private String getEmail() {
        return User.getInstance(context).getEmail();
    }

    private ErrorResponse parseErrorResponse(Response<?> response) {
        try {
            // An empty body reads as null; a body that is not JSON throws.
            ErrorResponse errorResponse = new Gson().fromJson(response.errorBody().string(), ErrorResponse.class);
            if (errorResponse != null) {
                return errorResponse;
            }
        } catch (IOException | JsonParseException e) {
        }
        // An unreadable or empty error body becomes a synthetic 500 error, so the log line still
        // has text.
        return new ErrorResponse(500, "Unexpected error", "Unexpected error", "00000");
    }

    private String errorMessage(Response<?> response) {
        ErrorResponse errorResponse = parseErrorResponse(response);
        // Uses the error field, or message when error is null or empty.
        String message = errorResponse.getError();
        if (message == null || message.isEmpty()) {
            return errorResponse.getMessage();
        }
        return message;
    }
}
