package com.dalnetia.vtex.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.widget.Toast;

import com.bighouseapps.vtex.walmart.R;
import com.dalnetia.vtex.CustomApplication;
import com.dalnetia.vtex.analytics.AnalyticsListener;
import com.dalnetia.vtex.callbacks.ShoppingActions;
import com.dalnetia.vtex.views.CartCompatibilityDialog;

/**
 * Root of the app's fragments. On attach it keeps the hosting activity as the shopping host, and it
 * shows the cart alerts (cart limit, express mode limit, incompatible cart) that every screen may
 * raise when adding products.
 */
public abstract class BaseFragment extends Fragment {
    /**
     * The hosting activity, when it implements ShoppingActions. The other names are the same host,
     * as each screen calls it; subclasses set their own name to null in onDetach.
     */
    protected ShoppingActions shoppingActions;
    /**
     * All of these point to the same object. They are only ever set together in onAttachToContext.
     */
    protected ShoppingActions actions;
    protected ShoppingActions navigator;
    protected ShoppingActions tracker;
    protected ShoppingActions host;
    protected ShoppingActions listener;
    /** The app's analytics, told of every search a screen runs. */
    protected AnalyticsListener searchTracker;
    /** The hosting activity, when it implements BackHandlerInterface (scroll listeners). */
    protected BackHandledFragment.BackHandlerInterface scrollObserver;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        onAttachToContext(context);
    }

    /**
     * Before API 23 only this variant is called; from 23 on, onAttach(Context) calls it too, so it
     * only forwards on older versions.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // M is API 23, from which onAttach(Context) already forwards. Without this check, the
        // attach would run twice there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            onAttachToContext(activity);
        }
    }

    /**
     * Called once when the fragment is attached. A host that is not a ShoppingActions (or not a
     * BackHandlerInterface) leaves the matching fields null.
     */
    protected void onAttachToContext(Context context) {
        // A host of another type leaves these fields as they were.
        if (context instanceof ShoppingActions) {
            shoppingActions = (ShoppingActions) context;
            actions = shoppingActions;
            navigator = shoppingActions;
            tracker = shoppingActions;
            host = shoppingActions;
            listener = shoppingActions;
        }
        // The application must be a CustomApplication, or this cast throws.
        searchTracker = ((CustomApplication) context.getApplicationContext()).getAnalytics();
        if (context instanceof BackHandledFragment.BackHandlerInterface) {
            scrollObserver = (BackHandledFragment.BackHandlerInterface) context;
        }
    }

    /**
     * @return whether this screen is only for logged users, so signing out leaves it.
     */
    public boolean requiresLogin() {
        // Screens that need a login override this to return true.
        return false;
    }

    /**
     * The product can't be added: the cart already holds the most units allowed.
     */
    protected void showCartLimitDialog() {
        Toast.makeText(getActivity(), R.string.cart_limit_reached_message, Toast.LENGTH_LONG).show();
    }

    /**
     * The express mode cart is full.
     * @param partial true when only some of the units asked for were added
     */
    protected void showExpressLimitDialog(boolean partial) {
        Toast.makeText(getActivity(), partial ? R.string.express_mode_cart_limit_partial_message
                : R.string.express_mode_cart_limit_reached_message, Toast.LENGTH_LONG).show();
    }

    /**
     * The products don't go with the cart's current type.
     * @param singleProduct true when one product was refused, false for several
     */
    protected void showCartConflictDialog(boolean singleProduct) {
        // The dialog is tied to the hosting activity, not to this fragment.
        new CartCompatibilityDialog(getActivity(), singleProduct).show();
    }
}
