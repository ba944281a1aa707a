package com.dalnetia.vtex.callbacks;

import com.dalnetia.vtex.models.Category;
import com.dalnetia.vtex.models.ShoppingList;

/**
 * Shopping actions a screen can ask its host to perform, such as search, cart, login, checkout and
 * dialogs.
 */
public interface ShoppingActions {

    void onSearch(String query);

    void onOpenCreateList();

    void onShowAppBar();

    void onReloadCart();

    void onHideToolbarMenu();

    void onOpenCheckout();

    void onHideAppBar();

    void onFavouriteChanged(boolean added);

    /**
     * The action runs once the minicart has been updated; a null action reloads the whole cart.
     */
    void onRunAfterCartUpdate(Runnable action);

    void onLoadStarted();

    void onGoBack();

    void onOpenCancelOrder();

    void signOut();

    void onOpenSearchOverlay();

    void onCartChanged();

    void onOpenUrl(String url, String title);

    void onOpenSearchResults(String query, String title, int searchType);

    void onOpenProduct(String productId);

    void onOpenSignIn(String tag);

    void onScreenShown(String page);

    void onOpenVtexSignIn();

    void onOpenLink(String href);

    void onSignInCompleted(boolean vtex);

    void onBannerClicked(String label);

    void onOpenOrder(String orderId);

    /**
     * A signed-out user is sent to sign in instead, with the tag passed on to onOpenSignIn.
     */
    void onAddToList(String skuId, String tag);

    void onLoadFinished();

    void onNavigateBack();

    void onRefreshScreen();

    /**
     * The parent id is boxed, so it may be null.
     */
    void onCategorySelected(Category category, Integer parentId);

    void onListSelected(ShoppingList shoppingList);

    void onInit();

    void onCartUpdated();

    void popBackStackSafely();

    void onResetToolbar();

    void onGoogleSignInEnabled();

}
