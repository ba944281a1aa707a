/*
 * Runs on the UI thread after an EAN search returns no products. It ends the host's loading state
 * and shows the error wrapper, with a message chosen by whether the requested EAN itself is valid.
 */
package com.dalnetia.vtex.fragments;

import android.content.res.Resources;
import android.widget.TextView;

import com.bighouseapps.vtex.walmart.R;
import com.dalnetia.vtex.helpers.AppUtils;

class ErrorMessageRunnable implements Runnable {
    final ProductLoadCallback owner;

    ErrorMessageRunnable(ProductLoadCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.fragment.shoppingActions == null) {
            return;
        }

        owner.fragment.shoppingActions.onLoadFinished();
        Resources resources = owner.fragment.getResources();
        // A valid code that found nothing gets productNotFound; an invalid one gets invalidCode.
        String message = AppUtils.isValidEan(owner.fragment.productEan) ? resources.getString(R.string.productNotFound) : resources.getString(R.string.invalidCode);
        ((TextView) owner.view.findViewById(R.id.productErrorMessage)).setText(message);
        AppUtils.showView(owner.view.findViewById(R.id.errorWrapper));
    }
}
