/*
 * Shows product search results as a grid with a numbered page bar, a sort overlay and a filters
 * drawer that lists the applied filters. onCreate reads the arguments and builds the sort options.
 * onViewCreated restores any saved state, then setupViews wires the views, sends the first search
 * and loads the filters. performSearch builds the request from sortOrder, selectedFilterValues and
 * the category, calls CatalogApi, and posts the products, page count and any filters from the body
 * back to the UI thread. The attached flag guards those callbacks. State goes into a Bundle when
 * the view is destroyed or the instance is saved, and returns on the next view creation.
 */
package com.dalnetia.vtex.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bighouseapps.vtex.walmart.R;
import com.dalnetia.vtex.BuildFlags;
import com.dalnetia.vtex.adapters.AppliedFiltersAdapter;
import com.dalnetia.vtex.adapters.FilterAdapter;
import com.dalnetia.vtex.adapters.PageSelectorAdapter;
import com.dalnetia.vtex.adapters.ProductGridAdapter;
import com.dalnetia.vtex.adapters.SelectorItemAdapter;
import com.dalnetia.vtex.holders.FilterValueViewHolder;
import com.dalnetia.vtex.callbacks.ResultCallback2;
import com.dalnetia.vtex.callbacks.SkuSelector;
import com.dalnetia.vtex.config.AppConfig;
import com.dalnetia.vtex.data.PromotionRepository;
import com.dalnetia.vtex.helpers.AppLogger;
import com.dalnetia.vtex.helpers.AppUtils;
import com.dalnetia.vtex.helpers.CatalogApi;
import com.dalnetia.vtex.helpers.CheckoutState;
import com.dalnetia.vtex.helpers.SwipeGestureListener;
import com.dalnetia.vtex.models.Cart;
import com.dalnetia.vtex.models.Category;
import com.dalnetia.vtex.models.CustomCategory;
import com.dalnetia.vtex.models.Filter;
import com.dalnetia.vtex.models.Product;
import com.dalnetia.vtex.models.SelectorItem;
import com.dalnetia.vtex.models.Sku;
import com.dalnetia.vtex.views.ExpandableHeightGridView;
import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.HttpUrl;

// Base for the product search screens: results grid, pager, sorting and filters.
public abstract class BaseSearchFragment extends BackHandledFragment
    implements PageSelectorAdapter.OnPageClickListener, FilterValueViewHolder.OnFilterValueListener {

    /**
     * Numeric search kind from the "ty" argument. isSearchOnly, loadCategories, updateBreadcrumb
     * and onProductItemClicked branch on it, and setupViews may change 4 into 2 before any of them
     * run.
     */
    protected int searchType;
    protected String title;
    /**
     * Sent as the "O" parameter on every search. It starts from the config default and is replaced
     * only in onSortSelected.
     */
    protected String sortOrder;

    private ProductGridAdapter productAdapter;
    private RecyclerView pagerRecycler;
    private ExpandableHeightGridView productGrid;
    private TextView noResultsText;
    private LinearLayout retryLayout;
    private PageSelectorAdapter pagerAdapter;
    private View pagerView;
    private View bottomShadow;
    private ProgressBar progressBar;
    private View pagerWrapper;

    protected View filterButton;
    private RelativeLayout filtersDrawer;
    private LinearLayout filtersLayout;
    private RecyclerView filtersRecycler;
    private FilterAdapter filtersAdapter;
    private LinearLayout appliedFiltersLayout;
    private RecyclerView appliedFiltersRecycler;
    private AppliedFiltersAdapter appliedFiltersAdapter;

    /**
     * Filled only by restoreState, from the saved Bundle, and handed to applyFilters once the
     * restored view is ready.
     */
    private final ArrayList<Filter> filters = new ArrayList<>();
    /**
     * Filter values the user has ticked. performSearch joins them into the "fq" parameter, and
     * applyFilters prunes them to values present in the current filters.
     */
    private final ArrayList<String> selectedFilterValues = new ArrayList<>();

    private LinearLayout itemSelectorOverlay;
    private ListView itemSelectorList;
    private SelectorItemAdapter selectorAdapter;
    private final List<SelectorItem> selectorItems = new ArrayList<>();

    private View closeFiltersButton;
    private View filtersLayer;

    private int totalPages; // total pages available for the current query
    private int currentPage = 1; // currently selected page
    private int loadedPage = 1; // page of the last search request
    private boolean loadingFirstPage;
    /**
     * Index into getSelectorItems() of the enabled sort option. -1 when no option's value equals
     * sortOrder, for example when the default sort was one of the removed alphabetical options.
     */
    private int selectedSortIndex = -1;

    private String query;
    private Category category = null;
    /**
     * URL of the request behind the last search response, kept across state saves as JSON. It
     * stays null until the first response arrives.
     */
    private HttpUrl searchSummary;
    /**
     * Scroll offset of the results wrapper to reapply after results load. 0 means nothing to
     * restore, and restoreScrollPosition resets it to 0 once used.
     */
    private int savedScrollY;
    private boolean reloading = false; // Set during a full reload; no state is saved until a response arrives.
    private ArrayList<Product> products; // Products of the last search response.


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default sort is read before setupItemSelector runs, so the matching option starts
        // out ticked.
        sortOrder = AppConfig.getDefaultConfig().getDefaultSort();
        // The keys read here match the ones newInstance writes.
        if (getArguments() != null) {
            String safeQuery = getArguments().getString("qu");
            query = processQuery(safeQuery);
            title = getArguments().getString("ti", null);
            searchType = getArguments().getInt("ty");
            category = parseCategory(getArguments().getString("ca"));
        }

        // Runs after the arguments are read because removeAlphabeticalSorts calls isSearchOnly,
        // which depends on searchType and query.
        initSortOptions();
    }

    protected String processQuery(String query) {
        return query;
    }

    /**
     * A missing "ca" argument passes null, and Gson returns null for a null JSON string, so
     * category stays null.
     */
    protected Category parseCategory(String categoryString) {
        return new Gson().fromJson(categoryString, Category.class);
    }

    private void initSortOptions() {
        selectorItems.add(new SelectorItem(getString(R.string.sort_filter_a_z), "OrderByNameASC"));
        selectorItems.add(new SelectorItem(getString(R.string.sort_filter_z_a), "OrderByNameDESC"));
        selectorItems.add(new SelectorItem(getString(R.string.sort_filter_price_asc), "OrderByPriceASC"));
        selectorItems.add(new SelectorItem(getString(R.string.sort_filter_price_desc), "OrderByPriceDESC"));
        selectorItems.add(new SelectorItem(getString(R.string.sort_filter_sale_desc), "OrderByTopSaleDESC"));
        selectorItems.add(new SelectorItem(getString(R.string.sort_filter_rate_desc), "OrderByReviewRateDESC"));
        removeAlphabeticalSorts(selectorItems);
    }

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A kept root view is detached from its old parent before it is returned, since Android
        // throws when a view that already has a parent is added to another one.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_search, container, false);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        attached = false;
        // State is captured before the views and adapters below are nulled, because saveState
        // reads filtersAdapter and rootView.
        restoredState = saveState();
        if (productAdapter != null) {
            productAdapter.setProducts(new ArrayList<Product>());
        }
        productAdapter = null;
        if (productGrid != null) {
            productGrid.setAdapter(null);
        }

        productGrid = null;
        pagerView = null;
        bottomShadow = null;
        progressBar = null;
        pagerWrapper = null;
        noResultsText = null;
        retryLayout = null;
        viewInitialized = false;
        rootView = null;

        filterButton = null;

        filtersDrawer = null;
        filtersLayout = null;
        filtersRecycler = null;
        filtersAdapter = null;
        appliedFiltersLayout = null;
        appliedFiltersRecycler = null;

        closeFiltersButton = null;
        filtersLayer = null;

        // Empties the last response's list in place. selectedFilterValues is cleared too, but both
        // were already recorded in restoredState above.
        if (products != null) {
            products.clear();
        }

        selectedFilterValues.clear();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Nulled here; the search callbacks and onSearchResults check shoppingActions for null
        // before use.
        shoppingActions = null;
        try {
            // Sets the platform Fragment's private child fragment manager field to null through
            // reflection. A missing field or a denied access is rethrown as a RuntimeException.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // When promotions are enabled and the repository reports fresh ones, the current page is
        // fetched again with a clean list.
        if (BuildFlags.PROMOTIONS_ENABLED &&
                PromotionRepository.getInstance(getActivity()).hasFreshPromotions()) {
            search(query, currentPage, true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // restoredState is non-null only between onDestroyView and the next onViewCreated. It is
        // preferred then because saveState would read views that have already been nulled.
        Bundle state = restoredState != null ? restoredState : saveState();
        if (state != null) {
            outState.putBundle("SFS", state);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Set in onDestroyView and consumed in onViewCreated, so the same instance can rebuild its
     * view with the state it had.
     */
    private Bundle restoredState = null;
    protected boolean attached = false; // True while the fragment's view exists.
    protected boolean viewInitialized = false;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        shoppingActions.onScreenShown("SEARCH");

        boolean restoring = false;
        // The in-memory state from this instance's last view wins over the framework Bundle under
        // key "SFS".
        if (restoredState != null) {
            restoreState(restoredState);
            restoring = true;
        } else if (savedInstanceState != null && savedInstanceState.containsKey("SFS")) {
            restoreState(savedInstanceState.getBundle("SFS"));
            restoring = true;
        }
        // Cleared so a later onSaveInstanceState takes fresh state instead of this older copy.
        restoredState = null;

        // Set before setupViews sends the first search, whose answer may come back at once.
        attached = true;

        // viewInitialized is reset in onDestroyView, so setupViews runs once for each new view.
        if (!viewInitialized) {
            viewInitialized = true;
            setupViews(view, restoring);
        }

        pagerView.setVisibility(View.VISIBLE);
        bottomShadow.setVisibility(View.VISIBLE);

        // After a restore, the page bar and the filters drawer are rebuilt from the restored
        // fields, because setupViews skipped loadFilters.
        if (restoring) { // Page restoring from previous state
            updatePageCount(totalPages, currentPage);
            applyFilters(filters);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    protected void setupViews(View view, boolean restoring) {
        final Activity activity = getActivity();

        int searchTypeCheck = searchType;

        if (searchTypeCheck == 4 && AppUtils.isNullOrEmpty(title)) { // a custom search without a title falls back to a plain search
            searchType = 2;
        }

        // Runs after the type 4 fallback above, so the type 4 branch of updateBreadcrumb only sees
        // a title that passed AppUtils.isNullOrEmpty.
        loadCategories();

        noResultsText = view.findViewById(R.id.noResults);
        retryLayout = view.findViewById(R.id.retry);

        pagerRecycler = view.findViewById(R.id.pager_recycler_view);
        pagerRecycler.setLayoutManager(new LinearLayoutManager(getActivity(),
            LinearLayoutManager.HORIZONTAL, false));
        pagerAdapter = new PageSelectorAdapter(this);
        pagerRecycler.setAdapter(pagerAdapter);

        pagerView = view.findViewById(R.id.pager);
        bottomShadow = view.findViewById(R.id.bottom_shadow);
        progressBar = view.findViewById(R.id.progressBarPager);
        pagerWrapper = view.findViewById(R.id.pagerWrapper);

        filterButton = view.findViewById(R.id.filter);

        filtersDrawer = view.findViewById(R.id.drawerFilters);
        closeFiltersButton = filtersDrawer.findViewById(R.id.closeFiltersDrawer);
        filtersLayout = filtersDrawer.findViewById(R.id.filters_layout);
        filtersLayer = filtersDrawer.findViewById(R.id.filtersLayer);

        filtersRecycler = view.findViewById(R.id.filters_recycler_view);
        filtersRecycler.setNestedScrollingEnabled(false);
        filtersRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        filtersAdapter = new FilterAdapter(this);
        filtersRecycler.setAdapter(filtersAdapter);

        appliedFiltersLayout = filtersDrawer.findViewById(R.id.appliedFilters);

        appliedFiltersRecycler = view.findViewById(R.id.applied_filters_recycler_view);
        appliedFiltersRecycler.setNestedScrollingEnabled(false);
        appliedFiltersRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        appliedFiltersAdapter = new AppliedFiltersAdapter(this);
        appliedFiltersRecycler.setAdapter(appliedFiltersAdapter);

        itemSelectorOverlay = view.findViewById(R.id.itemSelectorOverlay);
        itemSelectorList = view.findViewById(R.id.itemSelectorList);

        retryLayout.setOnClickListener(arg0 -> onRetryClicked(arg0));

        View sortView = view.findViewById(R.id.sort);
        if (sortView != null) {
            sortView.setOnClickListener(arg0 -> onSortClicked(arg0));
        }

        filterButton.setOnClickListener(arg0 -> onFilterButtonClicked(arg0));

        View closeFiltersView = view.findViewById(R.id.closeOverlay);
        if (closeFiltersView != null) {
            closeFiltersView.setOnClickListener(arg0 -> onCloseOverlayClicked(arg0));
        }

        view.findViewById(R.id.nextPage).setOnClickListener(arg0 -> onNextPageClicked(arg0));

        view.findViewById(R.id.previousPage).setOnClickListener(arg0 -> onPreviousPageClicked(arg0));

        closeFiltersButton.setOnTouchListener(new SwipeGestureListener(activity) {
            @Override
            public void onSwipeLeft() {
                closeFiltersDrawer();
            }

            @Override
            public void onSingleTap() {
                closeFiltersDrawer();
            }
        });

        filtersLayout.setOnTouchListener(new SwipeGestureListener(activity) {
            @Override
            public void onSingleTap() {
                closeFiltersDrawer();
            }
        });

        // The back, apply and remove buttons are looked up in the drawer first and then in the
        // activity layout, so either layout can hold them.
        View filtersBackView = filtersDrawer.findViewById(R.id.filtersBack);
        if (filtersBackView == null) {
            filtersBackView = activity.findViewById(R.id.filtersBack);
        }
        filtersBackView.setOnClickListener(arg0 -> onFiltersBackClicked(arg0));

        View applyFiltersView = filtersDrawer.findViewById(R.id.applyFilters);
        if (applyFiltersView == null) {
            applyFiltersView = activity.findViewById(R.id.applyFilters);
        }
        applyFiltersView.setOnClickListener(arg0 -> onApplyFiltersClicked(arg0));

        View removeFiltersView = filtersDrawer.findViewById(R.id.removeFilters);
        if (removeFiltersView == null) {
            removeFiltersView = activity.findViewById(R.id.removeFilters);
        }
        removeFiltersView.setOnClickListener(arg0 -> onRemoveFiltersClicked(arg0));

        setupItemSelector();
        setupProductGrid(view);
        // On a restore, refreshFilters is true and the filters are not fetched again, because they
        // came back from the Bundle.
        performSearch(query, currentPage, true, restoring);
        if (!restoring) {
            loadFilters();
        }
    }

    private void onPreviousPageClicked(View arg0) {
        // Page numbers start at 1, so the previous button does nothing on the first page.
        if (currentPage > 1) {
            goToPage(currentPage - 1);
        }
    }

    private void onFiltersBackClicked(View arg0) {
        closeFiltersDrawer();
    }

    private void onApplyFiltersClicked(View arg0) {
        resetSearch();
    }

    private void onRemoveFiltersClicked(View arg0) {
        clearFilters();
    }

    private void restoreState(Bundle content) {
        // Reads the keys written by saveState. searchSummary and the filter lists were stored as
        // JSON strings and are parsed back with Gson.
        currentPage = content.getInt("SFS_SCP");
        totalPages = content.getInt("SFS_TP");
        loadingFirstPage = content.getBoolean("SFS_LSP");
        searchSummary = new Gson().fromJson(content.getString("SFS_SU"), HttpUrl.class);

        filters.clear();
        filters.addAll(Arrays.asList(new Gson().fromJson(
            content.getString("SFS_FL"), Filter[].class)));
        selectedFilterValues.clear();
        // Saved selections are kept only if there is at least one filter and every filter can
        // combine. For example, filters A (canCombine true) and B (false) give false, so the saved
        // selection is dropped.
        boolean canCombineFilters = !this.filters.isEmpty();
        for (int i = 0; i < this.filters.size() && canCombineFilters; i++) {
            canCombineFilters = this.filters.get(i).canCombine;
        }
        if (canCombineFilters) {
            selectedFilterValues.addAll(Arrays.asList(new Gson().fromJson(
                content.getString("SFS_SFL"), String[].class)));
        }
        savedScrollY = content.getInt("SFS_ST", 0);
    }

    private Bundle saveState() {
        // Returns null during a full reload, so neither onDestroyView nor onSaveInstanceState
        // records a screen whose response has not arrived.
        if (reloading) {
            return null;
        }
        Bundle state = new Bundle();
        state.putInt("SFS_SCP", currentPage);
        state.putInt("SFS_TP", totalPages);
        state.putBoolean("SFS_LSP", loadingFirstPage);
        state.putString("SFS_SU", new Gson().toJson(searchSummary));
        state.putString("SFS_SFL", new Gson().toJson(selectedFilterValues));
        state.putString("SFS_FL", new Gson().toJson(filtersAdapter.getFilters()));
        // Stores the results ScrollView's vertical offset, which comes back as savedScrollY and is
        // reapplied after the next results load.
        state.putInt("SFS_ST", rootView.findViewById(R.id.searchWrapper).getScrollY());
        return state;
    }

    /**
     * Writes the arguments onCreate reads: "ty", "qu" and "ti" always, and "ca" only when a
     * category is given. The returned object is a SearchFragment.
     */
    public static SearchFragment newInstance(
            int type,
            String query,
            String title,
            Category category
    ) {
        SearchFragment fragment = new SearchFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("ty", type);
        arguments.putString("qu", query);
        arguments.putString("ti", title);
        if (category != null) {
            arguments.putString("ca", new Gson().toJson(category));
        }
        fragment.setArguments(arguments);

        return fragment;
    }

    /**
     * Closes the drawer and loads page 1 with a clean list, so the current selectedFilterValues go
     * out as the "fq" parameter.
     */
    protected void resetSearch() {
        closeFiltersDrawer();
        currentPage = 1;
        search(query, 1, true);
    }

    private void openFiltersDrawer() {
        filtersOpen = true;
        filtersDrawer.setVisibility(View.VISIBLE);
        animateFilters(1, 5);
    }

    protected void loadCategories() {
        ArrayList<Category> categories = null;
        int searchTypeInternal = searchType;
        // Only search types 1, 3 and 6 load categories: from the CheckoutState cache, or else
        // restored through the activity. Every other type passes null to updateBreadcrumb.
        if (searchTypeInternal == 1 || searchTypeInternal == 3 || searchTypeInternal == 6) {
            categories = CheckoutState.getInstance().getCategories(false);
            if (categories == null) {
                categories = Category.restore(getActivity());
            }
        }

        updateBreadcrumb(categories);
    }

    protected void clearFilters() {
        // Clears the applied list, the selection and the checked rows without searching; results
        // change only when the filters are applied.
        appliedFiltersAdapter.clear();
        appliedFiltersLayout.setVisibility(View.GONE);
        selectedFilterValues.clear();
        filtersAdapter.notifyDataSetChanged();
    }

    protected void updateBreadcrumb(ArrayList<? extends Category> categories) {
        final Activity activity = getActivity();

        TextView pageTitleText = getView().findViewById(R.id.pageTitle);
        StringBuilder builder = new StringBuilder();
        // Builds the breadcrumb as HTML font tags. Earlier levels are grey, and the last level
        // uses the breadCrumbOn color.
        builder.append("<font color='#636363'>HOME / </font>");
        String selected = AppUtils.getHexColor(activity, R.color.breadCrumbOn);
        int searchTypeBreadcrumb = searchType;
        switch (searchTypeBreadcrumb) {
            case 1:
            case 6:
                if (category != null) {
                    pageTitleText.setText(category.getName());

                    ArrayList<String> categoriesTree = category.buildBreadCrumb(categories);
                    int size = categoriesTree.size();

                    // For a tree of "Food" and "Fruit" this appends "FOOD / " in grey, then
                    // "FRUIT" in the selected color, after the "HOME / " prefix.
                    for (int i = 0; i < size; i++) {
                        if (i == (size - 1)) {
                            builder.append("<font color='");
                            builder.append(selected);
                            builder.append("'>");
                            builder.append(categoriesTree.get(i).toUpperCase());
                            builder.append("</font>");
                        } else {
                            builder.append("<font color='#636363'>");
                            builder.append(categoriesTree.get(i).toUpperCase());
                            builder.append(" / </font>");
                        }
                    }

                    // The title's compound drawable is removed when there are no children or the
                    // search is search-only. A CustomCategory decides this only by its own child
                    // count.
                    boolean noIconToShow = category.getChildrenSize() == 0 ||
                        isSearchOnly();

                    if (category instanceof CustomCategory) {
                        CustomCategory customCategory =
                            (CustomCategory) category;
                        noIconToShow = customCategory.getChildrenSize() == 0;
                        CategoryListRenderer.render(customCategory.getCustomChildren(), activity,
                            getView(), shoppingActions, true);
                    } else {
                        if (!isSearchOnly()) {
                            CategoryListRenderer.render(category.getChildren(), activity,
                                getView(), shoppingActions, true);
                        }
                    }

                    if (noIconToShow) {
                        pageTitleText.setCompoundDrawables(null, null, null, null);
                    }
                }

                break;
            case 2:
            case 5:
                pageTitleText.setCompoundDrawables(null, null, null, null);
                if (AppUtils.isNullOrEmpty(title)) {
                    pageTitleText.setText(getResources().getString(R.string.searchResults));
                } else {
                    pageTitleText.setText(getResources().getString(R.string.resultsFor, title));
                }
                builder.append("<font color='");
                builder.append(selected);
                builder.append("'>");
                builder.append(getResources().getString(R.string.breadcrumbSearch).toUpperCase());
                builder.append("</font>");
                break;
            case 3:
                builder.append("<font color='");
                builder.append(selected);
                builder.append("'>");
                builder.append(getResources().getString(R.string.breadcrumbSearch).toUpperCase());
                builder.append("</font>");
                pageTitleText.setText(title);
                CategoryListRenderer.render(categories, activity, getView(),
                    shoppingActions, true);
                break;
            case 4:
                pageTitleText.setCompoundDrawables(null, null, null, null);
                pageTitleText.setText(title);
                builder.append("<font color='");
                builder.append(selected);
                builder.append("'>");
                builder.append(title.toUpperCase());
                builder.append("</font>");
                break;
            default:
                // Unknown types empty the builder, so the check below leaves the breadcrumb text
                // as it was.
                builder.delete(0, builder.toString().length());
                break;
        }

        // Html.fromHtml turns the font tags into colored spans before the text is set.
        if (builder.length() != 0) {
            TextView breadcrumbTextView = getView().findViewById(R.id.breadcrumb_text);
            breadcrumbTextView.setText(Html.fromHtml(
                builder.toString()), TextView.BufferType.SPANNABLE);
        }
    }

    protected void closeFiltersDrawer() {
        filtersOpen = false;
        animateFilters(3, 6);
    }

    protected void removeAlphabeticalSorts(List<SelectorItem> selectorItems) {
        // Alphabetical sorts are dropped only for search-only queries on a custom store. The
        // iterator's remove is used so the list can change during the loop.
        if (isSearchOnly() && AppUtils.isCustomStore()) {
            Iterator<SelectorItem> iterator = selectorItems.iterator();
            while (iterator.hasNext()) {
                SelectorItem selectorItem = iterator.next();
                if ("OrderByNameASC".equals(selectorItem.value) ||
                    "OrderByNameDESC".equals(selectorItem.value)) {
                    iterator.remove();
                }
            }
        }
    }

    private void onFilterButtonClicked(View arg0) {
        openFiltersDrawer();
    }

    protected boolean isSearchOnly() {
        // && binds tighter than ||, so this is type 5, or type 6 with a non-empty query.
        return searchType == 5 ||
            searchType == 6 && !AppUtils.isNullOrEmpty(query);
    }

    protected void applyFilters(ArrayList<Filter> filters) {
        // Filter responses can arrive after the view is gone; this guard stops them from touching
        // nulled views.
        if (getActivity() == null || !attached) {
            return;
        }
        // For each filter value that is also selected, an applied row is added, with the filter's
        // index in the given list.
        appliedFiltersLayout.setVisibility(View.GONE);
        ArrayList<String> appliedFilters = new ArrayList<>();
        for (Filter filter : filters) {
            for (int i = 0, leng = filter.getValuesCount(); i < leng; i++) {
                String filterValue = filter.getValue(i);
                if (selectedFilterValues.contains(filterValue)) {
                    appliedFilters.add(filterValue);
                    addAppliedFilter(filter, i, filters.indexOf(filter), false);
                }
            }
        }
        appliedFiltersAdapter.notifyDataSetChanged();
        appliedFiltersLayout.setVisibility(appliedFiltersAdapter.getItemCount() == 0 ? View.GONE : View.VISIBLE);
        // The selection is replaced by the values found above, so values missing from the new
        // filters stop being sent with searches.
        selectedFilterValues.clear();
        selectedFilterValues.addAll(appliedFilters);
        filtersAdapter.setFilters(filters, selectedFilterValues);
        // With no filters, the button is disabled and drawn at half opacity.
        filterButton.setEnabled(!filters.isEmpty());
        filterButton.setAlpha(filters.isEmpty() ? .5f : 1f);
    }

    protected void loadFilters() {
        // Search-only queries on a custom store take their filters from the search body, once:
        // filters already taken keep the button as they set it.
        if (isSearchOnly() && AppUtils.isCustomStore() && filtersAdapter.getItemCount() > 0) {
            return;
        }
        // The button stays disabled until a filter response calls applyFilters. It stays that way
        // when there is neither a query nor a category.
        filterButton.setEnabled(false);
        filterButton.setAlpha(.5f);
        if (query == null && category == null) {
            return;
        }
        // For these searches, performSearch reads the filters from the search response body
        // instead.
        if (isSearchOnly() && AppUtils.isCustomStore()) {
            return;
        }
        final Activity hostActivity = getActivity();
        Callback callback = new Callback() {
            private void handleFailure() {
            }

            @Override
            public void onFailure(Call call, IOException cause) {
                cause.printStackTrace();
                if (hostActivity != null) {
                    hostActivity.runOnUiThread(this::handleFailure);
                }
            }

            private void onFilterResponse(String bodyText, Activity activity) {
                AppLogger.info("Search-Filter", bodyText);
                applyFilters(CatalogApi.parseFilters(bodyText));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String content = response.body().string();

                // The body is read on the calling thread. The filters are applied only if the
                // activity is alive and the view is still attached.
                if (hostActivity != null && !hostActivity.isFinishing() && attached) {
                    hostActivity.runOnUiThread(() -> onFilterResponse(content, hostActivity));
                }
            }
        };

        // Specifications are fetched for the category URI when there is a category, otherwise for
        // the query.
        CatalogApi.fetchSpecifications(
            category != null ? category.getURI() : query,
            callback
        );
    }

    private void reloadPage(int page) {
        reloadPageWithFlag(page, false);
    }

    /**
     * cleanList decides whether the page count and progress bar reset; goToPage passes false.
     */
    protected void reloadPageWithFlag(int page, boolean cleanList) {
        search(query, page, cleanList);
    }

    @Override
    public void reloadData() {
        // Marks a full reload so saveState returns null until the response or failure clears the
        // flag. Page 1 loads and the filters are fetched again.
        reloading = true;
        search(query, 1, true);
        loadFilters();
        scrollToTop();
    }

    @Override
    public void onFilterValueChecked(Filter filter, Integer valueIndex, Integer filterIndex) {
        // A filter that cannot combine clears every selection first, so its value becomes the only
        // one selected.
        if (!filter.canCombine) {
            clearFilters();
        }
        selectedFilterValues.add(filter.getValue(valueIndex.intValue()));
        addAppliedFilter(filter, valueIndex, filterIndex, true);
    }

    @Override
    public void onAppliedFilterRemoved(Filter filter, Integer valueIndex, Integer filterIndex) {
        String filterValue = filter.getValue(valueIndex);
        // Once the last selected value is removed, the applied filters section is hidden.
        selectedFilterValues.remove(filterValue);
        appliedFiltersAdapter.remove(filterValue);
        filtersAdapter.refreshItem(valueIndex, filterIndex);
        if (selectedFilterValues.isEmpty()) {
            appliedFiltersLayout.setVisibility(View.GONE);
        }
    }

    protected void setupItemSelector() {
        List<SelectorItem> items = getSelectorItems();
        // Each option's enabled flag is set by comparing its value with sortOrder. The index of
        // the matching option is kept for onSortSelected.
        for (int i = 0; i < items.size(); i++) {
            SelectorItem item = items.get(i);
            item.enabled = item.value.equals(sortOrder);
            if (item.enabled) {
                selectedSortIndex = i;
            }
        }
        selectorAdapter = new SelectorItemAdapter(items);
        itemSelectorList.setAdapter(selectorAdapter);
        itemSelectorList.setOnItemClickListener((parent, view, position, id) -> onSortSelected(parent, view, position, id));
        itemSelectorOverlay.setOnClickListener(arg0 -> onItemSelectorClosed(arg0));
    }

    protected List<SelectorItem> getSelectorItems() {
        return selectorItems;
    }

    protected void hideEmptyState() {
        AppUtils.showView(pagerView);
        AppUtils.showView(bottomShadow);
    }

    @Override
    public boolean handlesBackPress() {
        // The drawer is closed before the sort overlay. A false return leaves the back press to
        // the host.
        if (filtersOpen) {
            closeFiltersDrawer();
        } else if (selectorPending) {
            closeItemSelector();
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void refreshData() {
        if (productAdapter != null) {
            productAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPageClick(int position) {
        goToPage(position);
    }

    private boolean filtersOpen = false;
    private boolean selectorPending = false; // Whether the sorting selector overlay is displayed.
    private boolean selectorClosing = false; // Whether the sorting selector overlay is closing.

    private void openItemSelector() {
        // selectorPending is what handlesBackPress checks, so it is set as soon as the overlay is
        // shown.
        selectorPending = true;
        AppUtils.showView(itemSelectorOverlay);
    }

    private void addAppliedFilter(Filter filter, Integer valueIndex, Integer filterIndex, boolean refresh) {
        // refresh is false when applyFilters rebuilds the list and true when a user ticks a value.
        // The section is shown as soon as it has a row.
        appliedFiltersAdapter.add(filter, valueIndex, filterIndex, refresh);
        if (appliedFiltersLayout.getVisibility() == View.GONE) {
            appliedFiltersLayout.setVisibility(View.VISIBLE);
        }
    }

    private void onSearchResults(ArrayList<Filter> newFilters, boolean shouldApplyFilters, boolean shouldShowError) {
        // Results that arrive after onDestroyView find these fields null and are dropped.
        if (products == null || noResultsText == null || productAdapter == null) {
            return;
        }

        // An empty list shows the retry layout when the response was an HTTP error, and the
        // no-results text otherwise.
        if (products.isEmpty()) {
            if (shouldShowError) {
                showError(true);
            } else {
                AppUtils.showView(noResultsText);
            }
        } else {
            // Filters parsed from the search body are non-empty only for search-only queries on a
            // custom store, and then only while the filter list is empty.
            if (!newFilters.isEmpty()) {
                applyFilters(newFilters);
            }
            noResultsText.setVisibility(View.GONE);
            hideEmptyState();
        }

        productAdapter.setProducts(products);

        // The saved scroll is reapplied 300 ms after the grid gets its products.
        if (savedScrollY != 0) {
            Handler handler = new Handler();
            handler.postDelayed(() -> scheduleScrollRestore(), 300);
        }

        if (shoppingActions != null) {
            shoppingActions.onLoadFinished();
        }
        // The progress bar shown by a clean-list request is hidden here, unless the response was
        // an error.
        if (!shouldShowError && loadingFirstPage && progressBar != null && pagerWrapper != null) {
            progressBar.setVisibility(View.GONE);
            pagerWrapper.setVisibility(View.VISIBLE);
        }
    }

    private void scheduleScrollRestore() {
        // The user may have left the results within the delay, taking the view with them.
        if (!attached) {
            return;
        }
        getActivity().runOnUiThread(this::restoreScrollPosition);
    }

    private void performSearch(String query, int page, boolean cleanList, boolean refreshFilters) {
        if (shoppingActions != null) {
            shoppingActions.onLoadStarted();
        }

        HashMap<String, String> queryParams = new HashMap<>();
        // "O" carries the sort. "fq" and "fq-category" are added below only when there is
        // something to send.
        queryParams.put("O", sortOrder);

        if (cleanList) {
            progressBar.setVisibility(View.VISIBLE);
            pagerWrapper.setVisibility(View.GONE);
        }

        // Saved so that onRetryClicked can repeat the same request after a failure.
        loadedPage = page;
        loadingFirstPage = cleanList;

        final ArrayList<String> fields = new ArrayList<>();

        // 24 results per page, raised to 48 for search-only queries when the config shows legal
        // text. The same size divides the total into pages.
        int resultsPerPage = 24;

        StringBuilder filtersSb = new StringBuilder();
        // Selected values are joined with commas. For example, "a" and "b" become "a,b"; with no
        // selection "fq" is omitted.
        for (String filterParam : selectedFilterValues) {
            if (filtersSb.length() > 0) {
                filtersSb.append(",");
            }
            filtersSb.append(filterParam);
        }
        if (filtersSb.length() > 0) {
            queryParams.put("fq", filtersSb.toString());
        }

        if (category != null) {
            // A search-only query on a custom store filters by the category id; otherwise it
            // filters by the category's search query.
            String categoryQuery = isSearchOnly() && AppUtils.isCustomStore() ?
                String.valueOf(category.getId()) : category.getSearchQuery();

            queryParams.put("fq-category", categoryQuery);
        }

        searchTracker.onSearch(query);

        if (isSearchOnly() && AppConfig.getDefaultConfig().isShowLegal()) {
            resultsPerPage = 48;
        }

        final int pageSize = resultsPerPage;

        Callback callback = new Callback() {
            private void handleFailure() {
                if (shoppingActions != null) {
                    shoppingActions.onLoadFinished();
                }

                if (productAdapter == null) {
                    return;
                }

                productAdapter.setProducts(new ArrayList<Product>());
                showError(false);
            }

            private void onResults(ArrayList<Filter> newFilters, boolean shouldApplyFilters, boolean shouldShowError) {
                onSearchResults(newFilters, shouldApplyFilters, shouldShowError);
            }

            @Override
            public void onFailure(Call call, IOException cause) {
                Activity activity = getActivity();
                // On failure the grid is emptied and the no-connection retry layout is shown, but
                // only while the activity is alive and the view attached.
                if (activity != null && !activity.isFinishing() && attached) {
                    activity.runOnUiThread(this::handleFailure);
                    reloading = false;
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Activity activity = getActivity();
                // The response is ignored once the view is gone or the activity is finishing, so
                // no UI work or state changes follow.
                if (activity == null || activity.isFinishing() || !attached) {
                    return;
                }

                String bodyText = response.body().string();

                boolean shouldRefreshFilters = !refreshFilters && (searchSummary == null ||
                    (filtersAdapter != null && filtersAdapter.getItemCount() == 0));

                // Replaced on every response, so a save records the URL of the latest results.
                searchSummary = response.request().url();

                // The list is handed over on the UI thread, where the grid and its taps read it.
                ArrayList<Product> parsedProducts = CatalogApi.parseProducts(bodyText);

                // Only an empty result with an HTTP status of 400 or more counts as an error. An
                // empty 200 response shows the no-results text.
                boolean shouldShowError = parsedProducts.isEmpty() && response.code() >= 400;

                if (cleanList) {
                    if (!AppUtils.isCustomStore() || !shouldShowError) {
                        // Pages are the ceiling of total resources divided by the page size,
                        // capped at 100. For example, 50 results at 24 per page give 3 pages, and
                        // 3000 give 125, capped to 100. On a custom store, error responses keep
                        // the old count.
                        int totalPages = (int) Math.ceil((float) CatalogApi.parseTotalResources(
                            response.headers().get("resources"),
                            bodyText) / pageSize);
                        updatePageCount(Math.min(totalPages, 100), page);
                    }
                }

                ArrayList<Filter> newFilters = new ArrayList<>();
                // Search-only queries on a custom store take their filters from the search body,
                // and only while the drawer has none.
                if (isSearchOnly() && AppUtils.isCustomStore()) {
                    if (filtersAdapter.getItemCount() == 0) {
                        newFilters.addAll(CatalogApi.parseFilters(bodyText));
                    }
                }

                // Products are assigned on the UI thread, right before onSearchResults reads them.
                activity.runOnUiThread(() -> {
                    products = parsedProducts;
                    onResults(newFilters, shouldRefreshFilters, shouldShowError);
                });
                reloading = false;
            }
        };

        CatalogApi.performSearch(getActivity(), query, queryParams, fields, page, resultsPerPage,
            isSearchOnly(), callback);
    }

    private void search(String query, int page, boolean cleanList) {
        performSearch(query, page, cleanList, false);
    }

    /**
     * The field is set at once, while the pager update is posted to the UI thread only if the view
     * is still attached.
     */
    private void updatePageCount(int totalPages, final int currentPage) {
        this.totalPages = totalPages;
        final Activity activity = getActivity();
        if (activity != null && !activity.isFinishing() && attached) {
            activity.runOnUiThread(() -> updatePagination(totalPages, currentPage));
        }
    }

    private void updatePagination(final int totalPages, final int currentPage) {
        // The adapter gets the new count and selection before the null checks, so the pager
        // updates even when the progress views are gone.
        pagerAdapter.setItemCountAndSelection(totalPages, currentPage);

        if (progressBar == null || pagerWrapper == null) {
            return;
        }

        progressBar.setVisibility(View.GONE);

        if (totalPages == 0) {
            return;
        }

        pagerWrapper.setVisibility(View.VISIBLE);

        // Unless the first page is shown, the pager scrolls to center the current tab after 700
        // ms.
        if (this.currentPage != 1) {
            Handler handler = new Handler();
            handler.postDelayed(() -> scrollToCurrentPage(), 700);
        }
    }

    private void onCloseOverlayClicked(View arg0) {
        closeItemSelector();
    }

    private void onNextPageClicked(View arg0) {
        // The next button does nothing on the last known page.
        if (totalPages > currentPage) {
            goToPage(currentPage + 1);
        }
    }

    private void goToPage(int page) {
        // Tapping the current page does nothing, so it sends no duplicate request.
        if (currentPage == page) {
            return;
        }

        currentPage = page;
        pagerAdapter.setSelectedPosition(page);
        scrollToPage(page);
        // The new page loads without a clean list, so the page count and the pager's visibility
        // are left as they are.
        reloadPage(currentPage);
        scrollToTop();
    }

    private void scrollToTop() {
        if (rootView != null) {
            ((ScrollView) rootView.findViewById(R.id.searchWrapper))
                    .smoothScrollTo(0, 0);
        }
    }

    private void restoreScrollPosition() {
        // Animates the results wrapper to savedScrollY over 300 ms, then clears the value so it is
        // applied only once.
        AppUtils.animateScrollY((ScrollView) rootView.findViewById(R.id.searchWrapper),
                savedScrollY, 300);
        savedScrollY = 0;
    }

    private void scrollToCurrentPage() {
        scrollToPage(currentPage);
    }

    private void scrollToPage(int page) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) pagerRecycler.getLayoutManager();
        int scrollPosition;
        int offset;
        // Tabs are 0-based while pages start at 1, so page n is the tab at position n - 1.
        View pageTab = layoutManager.findViewByPosition(page - 1);
        if (pageTab != null) {
            offset = pageTab.getLeft();
        } else {
            // When the target tab is not laid out, its left edge is estimated from the first
            // visible tab's left edge and width plus horizontal margins, so all tabs are taken to
            // be the same width. Example: page 10 with the first visible tab at position 2, left
            // -20, tabs 80 wide and 4 px margins on each side gives -20 + 7 * 88 = 596.
            int firstPosition = layoutManager.findFirstVisibleItemPosition();
            View firstTab = layoutManager.findViewByPosition(firstPosition);
            ViewGroup.MarginLayoutParams firstTabLP = (ViewGroup.MarginLayoutParams) firstTab.getLayoutParams();
            pageTab = firstTab;
            offset = firstTab.getLeft() + (page - 1 - firstPosition) * (firstTab.getWidth() + firstTabLP.leftMargin + firstTabLP.rightMargin);
        }
        // Centers the tab by scrolling its midpoint to the middle of the pager. For example,
        // offset 596, pager 400 wide and a tab 80 wide give 596 - 200 + 40 = 436.
        scrollPosition = offset - pagerRecycler.getWidth() / 2 + pageTab.getWidth() / 2;

        pagerRecycler.smoothScrollBy(scrollPosition, 0);
    }

    private void closeItemSelector() {
        // Cleared before the guard, so a back press during the closing animation is not consumed
        // again.
        selectorPending = false;
        if (selectorClosing) {
            return;
        }
        selectorClosing = true;
        // selectorClosing stays true until the one-argument callback runs, which blocks a second
        // hide while one is running.
        AppUtils.hideView(itemSelectorOverlay, new ResultCallback2() {
            @Override
            public void run(Object arg1, Object arg2) {

            }

            @Override
            public void run(Object arg1) {
                selectorClosing = false;
            }
        });
    }

    /**
     * Both the drawer and its layers animate for 250 ms. The integer codes are passed to
     * AppUtils.createAnimation unchanged.
     */
    private void animateFilters(int filtersAnimation, int layerAnimation) {
        filtersLayout.startAnimation(AppUtils.createAnimation(
            filtersAnimation, filtersLayout, 250));
        closeFiltersButton.startAnimation(AppUtils.createAnimation(
            layerAnimation, closeFiltersButton, 250));
        filtersLayer.startAnimation(AppUtils.createAnimation(
            layerAnimation, filtersLayer, 250));
    }

    private void onSortClicked(View arg0) {
        openItemSelector();
    }

    private void onRetryClicked(View arg0) {
        arg0.setVisibility(View.GONE);
        // Repeats the last request with the page and clean-list flag that performSearch recorded.
        search(query, loadedPage, loadingFirstPage);
    }

    private void onItemSelectorClosed(View arg0) {
        closeItemSelector();
    }

    private void onSortSelected(
            AdapterView<?> arg0,
            View arg1,
            int position,
            long arg3
    ) {
        // Choosing the current sort only closes the overlay.
        if (position != selectedSortIndex) {
            SelectorItem item = getSelectorItems().get(position);

            if (selectedSortIndex != -1) {
                getSelectorItems().get(selectedSortIndex).enabled = false;
            }

            item.enabled = true;
            sortOrder = item.value;

            selectedSortIndex = position;
            selectorAdapter.notifyDataSetChanged();

            // A new sort restarts at page 1 with a clean list, so the page count is recomputed.
            currentPage = 1;
            search(query, 1, true);
        }

        closeItemSelector();
    }

    private void onProductItemClicked(AdapterView<?> parent, View view, int position, long id) {
        // Taps on a focused cell are ignored.
        if (productAdapter.isCellFocused(view)) {
            return;
        }

        // The product comes from the index stored in the view's tag, not from the clicked
        // position.
        Product product = products.get((Integer) view.getTag(R.id.TAG_ADAPTER_ITEM));

        // For type 5 searches on a custom store, CheckoutState is told to fetch the product by id
        // instead of being handed the product object.
        if (AppUtils.isCustomStore() && searchType == 5) {
            CheckoutState state = CheckoutState.getInstance();
            state.setFetchProductById(true);
        } else {
            CheckoutState.getInstance().setProduct(product);
        }

        shoppingActions.onOpenProduct(product.getId());
    }

    /**
     * dialogError true shows the generic error text; false shows the no-connection text. Nothing
     * happens once the view is gone.
     */
    private void showError(boolean dialogError) {
        if (retryLayout == null) {
            return;
        }

        ((TextView) retryLayout.findViewById(R.id.retryText)).setText(dialogError ?
                R.string.errorOccurred : R.string.noConnection);
        AppUtils.showView(retryLayout);
    }

    private void setupProductGrid(View view) {
        productGrid = view.findViewById(R.id.productGrid);
        // The selector's quantity callback raises the main SKU's cart quantity by one and returns
        // the new count. If a cart or express limit would be exceeded it shows a dialog and
        // returns the current quantity; for an incompatible cart it shows a conflict dialog and
        // returns 0.
        productAdapter = new ProductGridAdapter(getActivity(), products, shoppingActions,
                new SkuSelector() {
                    @Override
                    public int cartQuantityAt(int position) {
                        Sku sku = products.get(position).getMainSku();

                        int quantity;

                        if (Cart.getInstance().isCompatible(sku)) {
                            Sku skuInCart = Cart.getInstance().getById(sku.getId());
                            // A SKU already in the cart reports the cart's quantity, otherwise the
                            // SKU's own selected quantity.
                            quantity = skuInCart != null ?
                                    skuInCart.getSelectedQuantity() : sku.getSelectedQuantity();

                            if (Cart.getInstance().isSkuCartLimitExceeded(sku, 1)) {
                                showCartLimitDialog();
                            } else if (Cart.getInstance().isExpressModeCartLimitExceeded(sku, 1)) {
                                showExpressLimitDialog(false);
                            } else {
                                quantity = Cart.getInstance().increaseItemQuantity(sku);
                                shoppingActions.onCartChanged();
                            }
                        } else {
                            showCartConflictDialog(true);

                            quantity = 0;
                        }

                        return quantity;
                    }

                    @Override
                    public void onSelectProduct(Product product) {

                    }

                    @Override
                    public int countOf(Sku sku) {
                        return 0;
                    }
                });
        productAdapter.setQuery("SEARCH");
        productGrid.setAdapter(productAdapter);
        productGrid.setExpanded(true);
        // Item clicks go to onProductItemClicked, which reads the product index from each cell's
        // tag.
        productGrid.setOnItemClickListener(
            (parent, view1, position, id) -> onProductItemClicked(parent, view1, position, id));
    }

}
