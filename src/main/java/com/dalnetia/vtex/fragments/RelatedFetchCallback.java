/*
 * Receives the related product list from the category search, which may arrive off the UI thread.
 * It posts a RelatedAdapterRunnable to the activity captured when the search started.
 */
package com.dalnetia.vtex.fragments;

import android.app.Activity;

import com.dalnetia.vtex.callbacks.ResultCallback2;

class RelatedFetchCallback implements ResultCallback2 {
    final CategoryLookupCallback owner;
    final Activity activity;

    RelatedFetchCallback(CategoryLookupCallback owner, Activity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public void run(Object results) {
        if (activity == null) return;

        activity.runOnUiThread(new RelatedAdapterRunnable(this, results));
    }

    @Override
    public void run(Object arg1, Object arg2) {}
}
