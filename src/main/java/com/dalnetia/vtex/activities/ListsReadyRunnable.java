/*
 * Runs on the UI thread once lists arrive: it appends them to the host's list, shows the picker,
 * or the create form when there are none, and then hides the progress overlay.
 */
package com.dalnetia.vtex.activities;

import java.util.List;

class ListsReadyRunnable implements Runnable {

    final FetchListsCallback callback;
    final List lists;

    ListsReadyRunnable(FetchListsCallback callback, List lists) {
        this.callback = callback;
        this.lists = lists;
    }

    @Override
    public void run() {
        callback.host.shoppingLists.addAll(lists);
        if (callback.host.shoppingLists.isEmpty()) {
            callback.host.showFragment(callback.host.getCreateFragment());
        } else {
            callback.host.showFragment(callback.host.getListFragment());
        }
        callback.host.hideProgress();
    }
}
