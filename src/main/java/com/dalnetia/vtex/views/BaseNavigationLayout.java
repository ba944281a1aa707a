/*
 * Drawer panel that lists navigation entries, tracks which one is highlighted, and turns a chosen
 * entry's tag into a fragment class handed to a NavigationListener. A click records the previous
 * and new positions, flips their enabled flags and closes the drawer. After 300 ms it calls
 * navigateToTag, which maps the tag to a class and goes through navigate, selectTag and selectItem
 * to redo the highlight by tag. The hosting Context must implement NavigationListener, which also
 * receives close, sign-in and sign-out requests.
 */
package com.dalnetia.vtex.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bighouseapps.vtex.walmart.R;
import com.dalnetia.vtex.adapters.DrawerItemsAdapter;
import com.dalnetia.vtex.callbacks.NavigationListener;
import com.dalnetia.vtex.fragments.StoresFragment;
import com.dalnetia.vtex.fragments.OrdersFragment;
import com.dalnetia.vtex.fragments.PlaceholderFragment;
import com.dalnetia.vtex.fragments.ActivityResultFragment;
import com.dalnetia.vtex.fragments.StoreWebViewFragment;
import com.dalnetia.vtex.fragments.ResourceArgFragment;
import com.dalnetia.vtex.fragments.StoreWebFragment;
import com.dalnetia.vtex.fragments.CouponsFragment;
import com.dalnetia.vtex.fragments.FavouritesFragment;
import com.dalnetia.vtex.helpers.AppUtils;
import com.dalnetia.vtex.models.DrawerItem;
import com.google.android.material.internal.NavigationMenuView;
import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseNavigationLayout extends FrameLayout {

    /**
     * Entry list shared with the adapter. Each item's enabled flag marks the highlighted entry,
     * and selectedPosition and lastSelectedPosition are indexes into this list.
     */
    protected List<DrawerItem> drawerItems;
    protected NavigationListener navigationListener;
    private NavigationView navigationView;
    protected LinearLayout loginSection;
    protected LinearLayout helpSection;
    /**
     * Index of the highlighted entry, or -1 when none. It starts at Java's default of 0, which is
     * the first entry added.
     */
    private int selectedPosition;
    private String selectedTag;
    private DrawerItemsAdapter adapter;
    /**
     * Position held before the latest click; it is compared with the new position to detect a
     * repeat click.
     */
    protected int lastSelectedPosition;

    protected BaseNavigationLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    protected BaseNavigationLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        drawerItems = new ArrayList<>();

        FrameLayout.inflate(context, R.layout.navigation_view, this);

        // The cast throws ClassCastException unless the inflating Context implements
        // NavigationListener.
        navigationListener = (NavigationListener) context;

        ListView drawerList = findViewById(R.id.drawer_list);

        navigationView = findViewById(R.id.nav_view);

        // Only direct children of the NavigationView are searched; when none matches, the
        // over-scroll setting is simply skipped.
        ViewGroup menuView = findNavigationMenuView();
        if (menuView != null) {
            menuView.setOverScrollMode(OVER_SCROLL_NEVER);
        }

        // These hooks run before the adapter exists, so overrides may add items or find views but
        // must not call selectItem or clearSelection, which use the adapter. Because they run
        // inside the superclass constructor, subclass fields are not yet initialized.
        addDrawerItems();
        onInitViews();
        onInitListeners();

        adapter = new DrawerItemsAdapter(drawerItems);
        drawerList.setAdapter(adapter);

        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                lastSelectedPosition = selectedPosition;
                // The position comes from the row view's tag stored under TAG_ADAPTER_POSITION,
                // not from the position argument; the cast expects the adapter to have set that
                // tag.
                selectedPosition = (Integer)view.getTag(R.id.TAG_ADAPTER_POSITION);
                navigationListener.onDrawerItemClicked();
                // Tapping the entry that is already highlighted only closes the drawer and does
                // not navigate again.
                if (lastSelectedPosition == selectedPosition) {
                    closeDrawer();
                    return;
                }
                if (lastSelectedPosition != -1)
                    drawerItems.get(lastSelectedPosition).enabled = false;
                drawerItems.get(selectedPosition).enabled = true;
                selectedTag = drawerItems.get(selectedPosition).fragmentTag;
                closeDrawer();
                adapter.setItems(drawerItems);
                adapter.notifyDataSetChanged();
                // Navigation runs 300 ms after the drawer closes and reads selectedTag only then,
                // so two clicks within that window both navigate to the second tag.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        navigateToTag(selectedTag);
                    }
                }, 300);
            }
        });
    }

    protected void addDrawerItems(){
        drawerItems.add(new DrawerItem(R.drawable.icn_home_on, R.drawable.icn_home_off, R.string.drawerMenuItemHome, "HOME", false, true));
        drawerItems.add(new DrawerItem(R.drawable.icn_categories_on, R.drawable.icn_categories_off, R.string.drawerMenuItemCategories, "CATEGORIES", false));
        drawerItems.add(new DrawerItem(R.drawable.icn_favorites_on, R.drawable.icn_favorites_off, R.string.drawerMenuItemFavorites, "FAVOURITES", false));
        drawerItems.add(new DrawerItem(R.drawable.icon_lists_on, R.drawable.icon_lists_off, R.string.drawerMenuItemLists, "LISTS", false));
        drawerItems.add(new DrawerItem(R.drawable.icn_stores_on, R.drawable.icn_stores_off, R.string.drawerMenuItemStores, "STORES", true));
        drawerItems.add(new DrawerItem(R.drawable.icn_terms_on, R.drawable.icn_terms_off, R.string.drawerMenuItemTerms, "TERMS", true));
        drawerItems.add(new DrawerItem(R.drawable.icn_contact_on, R.drawable.icn_contact, R.string.drawerMenuItemContact, "CONTACT", true));
        drawerItems.add(new DrawerItem(R.drawable.icn_my_orders_on, R.drawable.icn_my_orders_off, R.string.drawerMenuItemMyOrders, "ORDERS", true));
    }

    public void selectTag(String tag){
        selectItem(indexOfFragmentTag(tag));
    }

    /**
     * Returns the first entry whose fragmentTag equals the tag, or null when none does. For
     * example, "COUPONS" has no entry in the default list, so selecting it clears the highlight.
     */
    private Integer indexOfFragmentTag(String tag){
        for (int i=0;i<drawerItems.size();i++) {
            if (drawerItems.get(i).fragmentTag.equals(tag))
                return i;
        }
        return null;
    }

    protected void selectItem(Integer position) {
        // Highlight the given item and clear the previous highlight
        if (position == null) {
            if (selectedPosition != -1)
                drawerItems.get(selectedPosition).enabled = false;
            adapter.setItems(drawerItems);
            adapter.notifyDataSetChanged();
            selectedPosition = -1;
            return;
        }
        if (selectedPosition != -1)
            drawerItems.get(selectedPosition).enabled = false;
        if (position != -1)
            drawerItems.get(position).enabled = true;
        adapter.setItems(drawerItems);
        adapter.notifyDataSetChanged();
        selectedPosition = position;
    }

    public void closeDrawer(){
        navigationListener.onClose();
    }

    public void navigateToTag(String tag){
        Class fragment = null;
        // A null tag throws NullPointerException at this switch. An unmatched tag leaves fragment
        // null, so navigate only updates the drawer. "COUPONS" still resolves to CouponsFragment
        // even though no drawer entry carries that tag.
        switch(tag){
            case "HOME":
                fragment = PlaceholderFragment.class;
                break;
            case "CATEGORIES":
                fragment = ResourceArgFragment.class;
                break;
            case "FAVOURITES":
                fragment = FavouritesFragment.class;
                break;
            case "COUPONS":
                fragment = CouponsFragment.class;
                break;
            case "STORES":
                fragment = StoresFragment.class;
                break;
            case "TERMS":
                fragment = StoreWebViewFragment.class;
                break;
            case "CONTACT":
                fragment = StoreWebFragment.class;
                break;
            case "ORDERS":
                fragment = OrdersFragment.class;
                break;
            case "LISTS":
                fragment = ActivityResultFragment.class;
                break;
        }
        navigate(tag, fragment);
    }

    protected void navigate(String tag, Class fragment){
        // The drawer closes and the highlight follows the tag before the listener is told to
        // navigate; a null fragment skips the listener call.
        closeDrawer();
        selectTag(tag);
        if (fragment != null)
            navigationListener.onNavigate(tag, fragment);
    }

    protected void onInitViews(){}
    protected void onInitListeners(){}

    /**
     * loginSection and helpSection are not assigned in this class, so a subclass must set them,
     * for example in onInitViews, before calling this. Each click closes the drawer first and then
     * forwards to the listener.
     */
    protected void setSectionListeners() {
        loginSection.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDrawer();
                navigationListener.onSignOutClicked();
            }
        });
        helpSection.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDrawer();
                navigationListener.onSignInClicked();
            }
        });
    }

    public void hideMainView(){
        findViewById(R.id.navigation_main_view).setVisibility(View.GONE);
    }

    public void showMainView(){
        findViewById(R.id.navigation_main_view).setVisibility(View.VISIBLE);
    }

    public void setStoreName(String storeName) {
        ((TextView)findViewById(R.id.storeName)).setText(storeName);
    }

    /**
     * Switches to the signed-in state: shows the email, hides the login control, and reveals the
     * logout control and the profile. showLoggedOutState reverses this and shows "-" in place of
     * the email.
     */
    public void setUserEmail(String email){
        ((TextView) findViewById(R.id.navigationEmail)).setText(email);
        findViewById(R.id.login).setVisibility(View.GONE);
        AppUtils.showView(findViewById(R.id.logout));
        findViewById(R.id.navigationProfile).setVisibility(View.VISIBLE);
    }

    public void showLoggedOutState() {
        findViewById(R.id.logout).setVisibility(View.GONE);
        AppUtils.showView(findViewById(R.id.login));
        findViewById(R.id.navigationProfile).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.navigationEmail)).setText("-");
    }

    public void clearSelection() {
        // Unlike selectItem(null), this does nothing when no entry is highlighted.
        if (selectedPosition == -1)
            return;

        drawerItems.get(selectedPosition).enabled = false;
        adapter.setItems(drawerItems);
        adapter.notifyDataSetChanged();
        selectedPosition = -1;
    }

    private NavigationMenuView findNavigationMenuView() {
        for (int i = 0; i < navigationView.getChildCount(); i++) {
            if (navigationView.getChildAt(i) instanceof NavigationMenuView) {
                return (NavigationMenuView) navigationView.getChildAt(i);
            }
        }

        return null;
    }
}
