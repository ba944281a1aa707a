/*
 * Fetches a currency multiplier through CurrencyApiService and caches it for three minutes in a
 * process-wide singleton. getDollarMultiplier answers from the cache, queues the callback while a
 * request is pending, or starts a request. When the request ends, the starting callback runs first
 * and then each queued one, all with the same value. The value -1 marks a failed or empty
 * response. One multiplier is cached whatever currency codes are passed.
 */
package com.dalnetia.vtex.currency;

import com.bighouseapps.vtex.walmart.R;
import com.dalnetia.vtex.CustomApplication;
import com.dalnetia.vtex.callbacks.ValueCallback;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Currency API service to get current DOL rate multiplier.
 */
class CurrencyService {

    private static final long TIME_FOR_NEXT_UPDATE = 180000; // 3 mins

    private static CurrencyService instance;

    /**
     * Holds callbacks from calls made while a request was pending; guarded by its own monitor and
     * emptied after each response.
     */
    private final List<ValueCallback<Float>> callbacks = new ArrayList<>();
    private Float latestMultiplier;
    /**
     * Set only on success, so after a failure the cache still counts as expired and the next call
     * fetches again.
     */
    private Long lastUpdateTime;
    private boolean waitingResponse = false;

    private CurrencyService() {
    }

    static CurrencyService getInstance() {
        if(instance == null) {
            instance = new CurrencyService();
        }
        return instance;
    }

    private boolean shouldUpdateMultiplier() {
        // Example: with lastUpdateTime 1,000,000, calls before 1,180,000 use the cache and later
        // calls refresh.
        return lastUpdateTime == null || (lastUpdateTime + TIME_FOR_NEXT_UPDATE <= System.currentTimeMillis());
    }

    void getDollarMultiplier(String origCurrencyCode, String destCurrencyCode, ValueCallback<Float> callback) {
        if(waitingResponse) {
            synchronized (callbacks) {
                callbacks.add(callback);
            }
        } else if (shouldUpdateMultiplier()) {
            waitingResponse = true;
            CurrencyConverterClient.getCurrencyApiService()
                    .getDollarInfo(
                            "walmartar",
                            CustomApplication.getInstance().getApplicationContext().getString(R.string.currency_fields_query, origCurrencyCode, destCurrencyCode),
                            CustomApplication.getInstance().getApplicationContext().getString(R.string.currency_where_query, origCurrencyCode),
                            CustomApplication.getInstance().getApplicationContext().getString(R.string.currency_sort_query, origCurrencyCode)
                    )
                    .enqueue(new Callback<List<DollarInfo>>() {
                        @Override
                        public void onResponse(Call<List<DollarInfo>> call, Response<List<DollarInfo>> response) {
                            if (response.isSuccessful() && !response.body().isEmpty()) {
                                // Only the first record is used, so the sort query decides which
                                // one counts.
                                DollarInfo latestDollarInfo = response.body().get(0);
                                latestMultiplier = latestDollarInfo.getCurrencyMultiplier();
                                lastUpdateTime = System.currentTimeMillis();

                            } else {
                                latestMultiplier = -1f;
                            }
                            onEnd();
                        }

                        @Override
                        public void onFailure(Call<List<DollarInfo>> call, Throwable t) {
                            latestMultiplier = -1f;
                            onEnd();
                        }

                        void onEnd() {
                            // Cleared before callbacks run, so a callback that calls
                            // getDollarMultiplier again is answered from the cache or starts a new
                            // request instead of being queued.
                            waitingResponse = false;

                            callback.run(latestMultiplier);
                            synchronized (callbacks) {
                                for(ValueCallback<Float> pendingCallback : callbacks) {
                                    pendingCallback.run(latestMultiplier);
                                }
                                callbacks.clear();
                            }
                        }
                    });
        } else {
            callback.run(latestMultiplier);
        }
    }
}
