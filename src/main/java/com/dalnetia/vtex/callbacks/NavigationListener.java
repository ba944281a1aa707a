package com.dalnetia.vtex.callbacks;

/**
 * Navigation drawer events; onNavigate names an action and the target class.
 */
public interface NavigationListener {

    void onNavigate(String action, Class target);

    void onClose();

    void onSignInClicked();

    void onDrawerItemClicked();

    void onSignOutClicked();

}
