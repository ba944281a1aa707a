/*
 * Singleton wrapper around the coupons API that sends each call asynchronously and reduces every
 * outcome to one of three callback methods. A success passes the body on, and HTTP 401 calls
 * onUnauthorized. Other HTTP errors and network failures both pass the same localized generic
 * message to onError. Error bodies are parsed only for logging, with a synthetic error used when a
 * body cannot be read.
 */
package com.dalnetia.vtex.data;

import android.content.Context;

import com.bighouseapps.vtex.walmart.R;
import com.dalnetia.vtex.CustomApplication;
import com.dalnetia.vtex.callbacks.ResponseCallback;
import com.dalnetia.vtex.helpers.AppLogger;
import com.dalnetia.vtex.helpers.AppUtils;
import com.dalnetia.vtex.models.Coupon;
import com.dalnetia.vtex.models.Store;
import com.dalnetia.vtex.service.params.CouponEnableBody;
import com.dalnetia.vtex.service.params.CouponImpressionBody;
import com.dalnetia.vtex.service.response.CIResponse;
import com.dalnetia.vtex.service.response.CouponToggleResponse;
import com.dalnetia.vtex.service.response.ErrorResponse;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CouponsService {

    /**
     * Built from the application context on first use, so the singleton does not hold on to an
     * activity.
     */
    private static CouponsService instance;

    private final Context context;

    private final CouponsApi api;

    private CouponsService(Context _ctx) {
        context = _ctx;
        api = ServiceFactory.getCouponsApi();
    }

    public static CouponsService getInstance(Context _ctx) {
        if (instance == null) {
            instance = new CouponsService(_ctx.getApplicationContext());
        }
        return instance;
    }

    public void fetchCards(String clientCI, final ResponseCallback<List<CIResponse>> responseCallback) {
        // The store name falls back to a fixed value when no store is saved or its name is empty.
        Store store = Store.restore(CustomApplication.getInstance().getApplicationContext());
        String storeName = store != null &&
                !AppUtils.isNullOrEmpty(store.getStoreName()) ?
                store.getStoreName() :
                "demostore";

        enqueue(api.fetchCards(clientCI, storeName), responseCallback);
    }

    public void fetchCoupons(String clientNumber, final ResponseCallback<List<Coupon>> responseCallback) {
        enqueue(api.fetchCoupons(clientNumber), responseCallback);
    }

    public void toggleCoupon(String clientNumber, String couponNumber, boolean enable, final ResponseCallback<CouponToggleResponse> responseCallback) {
        // The boolean is wrapped in a CouponEnableBody and sent as the PUT body.
        enqueue(api.toggleCoupon(clientNumber, couponNumber, new CouponEnableBody(enable)), responseCallback);
    }

    public void sendPhysicalPrint(String clientCI, boolean enabled, final ResponseCallback<CouponToggleResponse> responseCallback) {
        enqueue(api.sendPhysicalPrint(clientCI, new CouponImpressionBody(enabled)), responseCallback);
    }

    /**
     * Every public method goes through here, so all coupon calls report results the same way;
     * callbacks arrive on the thread Retrofit delivers them on, which on Android is the main
     * thread by default.
     */
    private <T> void enqueue(Call<T> call, final ResponseCallback<T> responseCallback) {
        call.enqueue(new Callback<T>() {
            @Override
            public void onFailure(Call<T> call, Throwable t) {
                AppLogger.error("CouponsService", "An error occurred.", t);
                responseCallback.onError(context.getString(R.string.errorOccurred));
            }

            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                // isSuccessful covers 2xx codes; the body may still be null, for example on a 204,
                // and it is passed on as it is.
                if ( response.isSuccessful()) {
                    responseCallback.onResponse(response.body());
                } else {
                    // The parsed error text goes only to the log; the callback never sees the
                    // server's message.
                    AppLogger.info("CouponsService", "An error occurred: [" + errorMessage(response) + "]");
                    if ( response.code() == 401 ) {
                        responseCallback.onUnauthorized();
                    } else {
                        responseCallback.onError(context.getString(R.string.errorOccurred));
                    }
                }
            }
        });
    }

    private String errorMessage(Response<?> response) {
        ErrorResponse errorResponse = parseErrorResponse(response);
        // Prefers the error field and falls back to message when error is null or empty; with the
        // fallback object, both read "Unexpected error".
        String message = errorResponse.getError();
        if (message == null || message.isEmpty()) {
            return errorResponse.getMessage();
        }
        return message;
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
        // A body that cannot be read as an error becomes a synthetic 500 error, so logging still
        // has text.
        return new ErrorResponse(500, "Unexpected error", "Unexpected error", "00000");
    }
}
