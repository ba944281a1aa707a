package com.dalnetia.vtex.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bighouseapps.vtex.walmart.R;
import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.dalnetia.vtex.BuildFlags;
import com.dalnetia.vtex.CustomApplication;
import com.dalnetia.vtex.callbacks.NavigationListener;
import com.dalnetia.vtex.callbacks.ResponseCallback;
import com.dalnetia.vtex.callbacks.ResultCallback2;
import com.dalnetia.vtex.callbacks.SkuSelector;
import com.dalnetia.vtex.config.AppConfig;
import com.dalnetia.vtex.config.ConfigOption;
import com.dalnetia.vtex.data.CollectionsCache;
import com.dalnetia.vtex.data.PromotionRepository;
import com.dalnetia.vtex.helpers.AppLogger;
import com.dalnetia.vtex.helpers.AppUtils;
import com.dalnetia.vtex.helpers.CatalogApi;
import com.dalnetia.vtex.helpers.CheckoutState;
import com.dalnetia.vtex.helpers.ColorManager;
import com.dalnetia.vtex.helpers.PromotionCache;
import com.dalnetia.vtex.models.Banner;
import com.dalnetia.vtex.models.Cart;
import com.dalnetia.vtex.models.CollectionQuery;
import com.dalnetia.vtex.models.Product;
import com.dalnetia.vtex.models.Promotion;
import com.dalnetia.vtex.models.Sku;
import com.dalnetia.vtex.models.Store;
import com.dalnetia.vtex.views.BannerSliderView;
import com.dalnetia.vtex.views.CompoundBannerView;
import com.dalnetia.vtex.views.CustomTextView;
import com.dalnetia.vtex.views.SocialIconsLayout;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CountDownLatch;

import jp.wasabeef.recyclerview.adapters.AnimationAdapter;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Slider references and animationAdapters belong to the current view and are dropped in
 * onDestroyView. The product cache and collection links are static, so they outlive the fragment
 * and are shared by every instance.
 */
public class HomeFragment extends BackHandledFragment {
    private SwipeRefreshLayout refreshLayout;
    private NavigationListener navigationListener;
    private EditText searchField;
    private CustomTextView copyrightLabel;
    /**
     * Section adapters keyed by section type 1 to 4, walked by refreshData. onViewCreated
     * recreates the map and onDestroyView sets it to null, so results that arrive after the view
     * is gone add no adapter.
     */
    private HashMap<Integer, AnimationAdapter> animationAdapters = new HashMap<>();

    private SliderLayout mainSlider;
    private SliderLayout topSlider;
    private SliderLayout middleSlider;
    private SliderLayout bottomSlider;
    private SliderLayout footerSlider;

    /**
     * Shared by every instance and keyed by section type. Only non-empty search results are
     * stored, so an empty section searches again on its next load. reloadContent and
     * resetHomeCache clear it.
     */
    private static final WeakHashMap<Integer, ArrayList<Product>> productCache = new WeakHashMap<>();
    /**
     * Collection link per section, read by loadProducts and the header clicks. applyCollections
     * overwrites it, and resetHomeCache may blank every value to an empty string.
     */
    private static final Map<Integer, String> collectionLinks = new HashMap<>();
    static {
        // Runs once when the class loads, so the map holds AppConfig's values from that moment.
        // Later changes reach the map only through applyCollections.
        collectionLinks.put(1, AppConfig.getInstance().getDealsCollection());
        collectionLinks.put(2, AppConfig.getInstance().getBestSellingCollection());
        collectionLinks.put(3, AppConfig.getInstance().getOurBrandsCollection());
        collectionLinks.put(4, AppConfig.getInstance().getExtraCollection());
    }

    public static PlaceholderFragment newInstance () {
        return new PlaceholderFragment();
    }

    @Override
    protected void onAttachToContext(Context context) {
        super.onAttachToContext(context);
        // When the context is not a NavigationListener, the field stays null and is passed as null
        // to the social icons in onViewCreated.
        if (context instanceof NavigationListener) {
            navigationListener = (NavigationListener) context;
        }
    }

    /**
     * Needs the view, which holds at both callers: onViewCreated and reloadContent after its view
     * check. The primary id goes to the main slider and the secondary id to the footer slider.
     * Each slider's size comes from the configured width and height through setupSlider.
     */
    protected void setupSliders () {
        View parent = getView();
        ConfigOption bannerIDs = AppConfig.getInstance().getConfigOptions();

        // Each slider is looked up once per view and then reused, with its old slides removed.
        if (mainSlider != null) {
            mainSlider.removeAllSliders();
        } else {
            mainSlider = parent.findViewById(R.id.mainSlider);
        }

        setupSlider(mainSlider,   bannerIDs.getPrimaryId(),   AppConfig.getInstance().getMainSliderWidth(), AppConfig.getInstance().getMainSliderHeight());

        if (footerSlider != null) {
            footerSlider.removeAllSliders();
        } else {
            footerSlider = parent.findViewById(R.id.footerSlider);
        }
        setupSlider(footerSlider, bannerIDs.getSecondaryId(),  AppConfig.getInstance().getFooterSliderWidth(), AppConfig.getInstance().getFooterSliderHeight());
    }

    /**
     * When no collection link is known, loadCollections fetches them first. Its success path calls
     * loadContent again once links are filled in, so the sections load on that second pass.
     */
    protected void loadContent () {
        if (isHomeEmpty()) {
            loadCollections();
        } else {
            // The four sections load independently, each with its own request. A failure in one
            // shows only that section's retry button.
            loadDeals();
            loadBestSelling();
            loadOurBrands();
            loadExtraCollection();
        }
    }

    protected void loadCopyright () {
        CustomApplication app = CustomApplication.getInstance();
        Store store = Store.restore(app.getApplicationContext());
        String value = store != null && !AppUtils.isNullOrEmpty(store.getCopyrightLabel()) ?
                store.getCopyrightLabel() :
                getString(R.string.footer);
        copyrightLabel.setText(value);
    }

    /**
     * Redraws every section adapter with first-only animation on, so the redraw does not replay
     * item animations. After 505 ms it posts a call that turns first-only off again. The null
     * check covers calls made after onDestroyView.
     */
    @Override
    public void refreshData() {
        if (animationAdapters != null) {
            for (final AnimationAdapter adapter : animationAdapters.values()) {
                if (adapter != null) {
                    adapter.setFirstOnly(true);
                    adapter.notifyDataSetChanged();

                    new Handler().postDelayed(() -> {
                        try {
                            adapter.setFirstOnly(false);
                        } catch (Exception e) {
                        }
                    }, 505);
                }
            }
        }
    }

    @Override
    public void reloadData() {
        // AppConfig.isFreshReloadEnabled decides whether collections and banners are fetched again
        // or the sections just reload from the current links.
        reloadContent(AppConfig.getInstance().isFreshReloadEnabled());
    }

    private void reloadContent (boolean fresh) {
        // Returns before clearing when there is no view, so the cache stays until a load that has
        // a view.
        if (getView() == null) return;
        // Clear the cache
        productCache.clear();
        // If `fresh` is true, fetch the collections and banners again,
        // otherwise, just reload the sections from the current collection links
        if (fresh) {
            // The sections are not loaded directly here. loadCollections calls loadContent from
            // its success path once it has stored the new links.
            loadCollections();
            setupSliders();
            loadCopyright();
        } else {
            loadContent();
        }
    }

    @Override
    public boolean handlesBackPress () {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // animationAdapters is renewed before the sliders and sections start loading, because each
        // section's callback stores its adapter in that map.
        super.onViewCreated(view, savedInstanceState);

        navigator.onResetToolbar();

        refreshLayout = view.findViewById(R.id.home_swipe_refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorSecondary);
        // Pull to refresh goes to onRefresh. The spinner is stopped in loadCollections'
        // hideProgress on success, error or unauthorized.
        refreshLayout.setOnRefreshListener(() -> { onRefresh(); });

        SocialIconsLayout socialLayout = view.findViewById(R.id.socialIcons);
        socialLayout.setNavigationViewListener(navigationListener);

        copyrightLabel = view.findViewById(R.id.footer_copyright_label);

        scrollObserver.addScrollListener(view.findViewById(R.id.homeScrollView));

        searchField = view.findViewById(R.id.homeSearch);
        // When isHasExtra is true, the field cannot take focus, so a tap opens the search overlay
        // instead of typing. Otherwise the keyboard's done action runs the search.
        if (AppConfig.getInstance().isHasExtra()) {
            searchField.setFocusable(false);
            searchField.setOnClickListener((view1) -> {
                onSearchClick(view1);
            });
        } else {
            searchField.setOnEditorActionListener((v, actionId, event) -> {
                return  onSearchAction(v, actionId, event);
            });
        }

        navigator.onScreenShown("HOME");

        animationAdapters = new HashMap<>();

        setupSliders();
        loadContent();
        loadCopyright();

        // Each of the three banner images is loaded with Picasso from its AppConfig value
        // (getEmailDomain, getSessionKey, getTokenKey). Its view is hidden when that value is null
        // or empty.
        if (!AppUtils.isNullOrEmpty(AppConfig.getInstance().getEmailDomain())) {
            Picasso.with(getActivity()).load(AppConfig.getInstance().getEmailDomain()).into((ImageView) view.findViewById(R.id.mainBanner));
        } else {
            view.findViewById(R.id.mainBanner).setVisibility(View.GONE);
        }

        if (!AppUtils.isNullOrEmpty(AppConfig.getInstance().getSessionKey())) {
            Picasso.with(getActivity()).load(AppConfig.getInstance().getSessionKey()).into((ImageView) view.findViewById(R.id.middleBanner));
        } else {
            view.findViewById(R.id.middleBanner).setVisibility(View.GONE);
        }

        if (!AppUtils.isNullOrEmpty(AppConfig.getInstance().getTokenKey())) {
            Picasso.with(getActivity()).load(AppConfig.getInstance().getTokenKey()).into((ImageView) view.findViewById(R.id.bottomBanner));
        } else {
            view.findViewById(R.id.bottomBanner).setVisibility(View.GONE);
        }

        // Header clicks open search results for the section. Retry buttons reload only their own
        // section.
        view.findViewById(R.id.dealsHeader).setOnClickListener((v) -> {
            onDealsHeaderClick(view, v);
        });
        view.findViewById(R.id.bestSellingHeader).setOnClickListener((v) -> {
            onBestSellingHeaderClick(view, v);
        });
        view.findViewById(R.id.ourBrandsHeader).setOnClickListener((v) -> {
            onOurBrandsHeaderClick(view, v);
        });
        view.findViewById(R.id.extraCollectionHeader).setOnClickListener((v) -> {
            onExtraCollectionHeaderClick(view, v);
        });
        view.findViewById(R.id.retryBestSelling).setOnClickListener((v) -> {
            onRetryBestSellingClick(v);
        });
        view.findViewById(R.id.retryDeals).setOnClickListener((v) -> {
            onRetryDealsClick(v);
        });
        view.findViewById(R.id.retryOurBrands).setOnClickListener((v) -> {
            onRetryOurBrandsClick(v);
        });
        view.findViewById(R.id.retryExtraCollection).setOnClickListener((v) -> {
            onRetryExtraCollectionClick(v);
        });
    }

    @Override
    public void onDestroyView() {
        // Stops auto cycling and drops the slider references, so setupSliders looks them up again
        // in the next view. Setting animationAdapters to null makes addAdapter return early for
        // late results.
        super.onDestroyView();

        if (mainSlider != null) {
            mainSlider.stopAutoCycle();
            mainSlider = null;
        }
        if (footerSlider != null) {
            footerSlider.stopAutoCycle();
            footerSlider = null;
        }

        animationAdapters = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        navigator = null;

        // Reset the child fragment manager through reflection
        try {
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

        // Only with the promotions build flag. When the repository reports fresh promotions,
        // reloadData runs and clears the cached products.
        if (BuildFlags.PROMOTIONS_ENABLED && PromotionRepository.getInstance(getActivity()).hasFreshPromotions())
            reloadData();
    }

    /**
     * Adds each banner view and routes its clicks to onSliderClick. An empty list hides the layout
     * with GONE. Otherwise the layout stays INVISIBLE for 2000 ms, then shows, and auto cycles
     * only when there is more than one banner and the config enables it, with arguments 6000 and
     * 5000 ms.
     */
    private void addSliders(SliderLayout layout, List<? extends BannerSliderView> banners ) {
        if (layout == null) return;

        for (BannerSliderView sliderView : banners) {
            layout.addSlider(sliderView);
            sliderView.setListener((link, targetUrl) -> { onSliderClick(link, targetUrl); });
        }

        if (banners.isEmpty()) {
            layout.setVisibility(View.GONE);
        } else {
            layout.setVisibility(View.INVISIBLE);

            // Show the slider after a short delay
            new Handler().postDelayed(() -> {
                if (layout != null) {
                    layout.setVisibility(View.VISIBLE);

                    if (AppConfig.getInstance().isSliderAutoCycleEnabled() && banners.size() > 1) {
                        layout.startAutoCycle(6 * 1000, 5 * 1000, true);
                    }
                }
            }, 2000);
        }
    }

    /**
     * Calls back only on a network failure, or on a successful response with a body while the
     * fragment still has an activity. An unsuccessful response, a missing body or a detached
     * fragment only closes the response, with no callback.
     */
    private void fetchBanners(String url, final ResponseCallback<List<Banner>> callback) {
        CatalogApi.fetchBanners(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                AppLogger.debug("BANNER_ERROR", e.toString());
                callback.onError(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful() && response.body() != null && getActivity() != null) {
                    List<Banner> result = parseBanners(response.body().string());
                    callback.onResponse(result);
                } else {
                    response.close();
                }
            }
        });
    }

    /**
     * Accepts either an object holding a "banners" array or a bare array. Any other content gives
     * an empty list. A JSON error is logged and returns the banners parsed before it. optString
     * turns missing keys into empty strings, so content [{"src":"a"}] gives one banner with image
     * "a" and empty link and tracking id.
     */
    private List<Banner> parseBanners (String content) {
        List<Banner> list = new ArrayList<>();
        try {
            JSONArray array = null;
            if (content.startsWith("{")) {
                array = new JSONObject(content).getJSONArray("banners");
            } else if (content.startsWith("[")) {
                array = new JSONArray(content);
            }
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                Banner banner = new Banner();
                banner.setImageUrl(item.optString("src"));
                banner.setCollectionLink(item.optString("link"));
                banner.setTrackingId(item.optString("trackingId"));
                list.add(banner);
            }
        } catch (JSONException e) {
            AppLogger.error("HomeBanners", "Exception parsing banners data", e);
        }
        return list;
    }

    /**
     * Builds one BannerSliderView per banner and adds them to the slider on the UI thread through
     * addSliders. Errors and unauthorized answers leave the slider as it is.
     */
    private void loadBanners(final SliderLayout slider, String url) {
        fetchBanners(url, new ResponseCallback<List<Banner>>() {
            @Override
            public void onResponse(List<Banner> data) {
                List<BannerSliderView> sliders = new ArrayList<>();
                for (Banner banner : data) {
                    BannerSliderView sliderView = new BannerSliderView(getActivity());
                    sliderView.setBanner(banner);
                    sliders.add(sliderView);
                }
                // fetchBanners calls onResponse only after checking that getActivity was non-null.
                getActivity().runOnUiThread(() -> {
                    attach(slider, sliders);
                });
            }

            @Override
            public void onError (String err) {}

            @Override
            public void onUnauthorized () {}

            private void attach (SliderLayout container, List<BannerSliderView> sliderViews) {
                addSliders(container, sliderViews);
            }
        });
    }

    /**
     * Shows the progress of a product section and fills the section with
     * the products of the collection stored under the given type.
     */
    private void loadSection (int progressId, int retryId, int contentId, int type) {
        // Each load, retries included, starts from the same state: progress shown, retry and
        // content hidden.
        View view = getView();
        if (view == null) return;

        view.findViewById(progressId).setVisibility(View.VISIBLE);
        view.findViewById(retryId).setVisibility(View.GONE);
        view.findViewById(contentId).setVisibility(View.GONE);
        // On a cache hit the callback runs on the calling thread, and after a search it runs on a
        // network thread. Posting addAdapter to the UI thread covers both cases.
        loadProducts(type, view, progressId, retryId, new ResultCallback2() {
            @Override
            public void run(Object data) {
                Activity activity = getActivity();
                if (activity == null) return;

                activity.runOnUiThread(() -> { addAdapter(data); });
            }

            @Override
            public void run(Object o, Object o2) {

            }

            private void addAdapter (Object data) {
                if (animationAdapters == null) return;

                // loadProducts and applyPromotions pass an ArrayList<Product> on every path.
                ArrayList<Product> list = (ArrayList<Product>) data;
                AnimationAdapter animationAdapter = AppUtils.createProductAdapter(view, list, contentId, progressId, "HOME", false,
                        navigator, createCartListener(), false);
                // Keyed by section type, so a reload replaces that section's previous adapter in
                // the map.
                animationAdapters.put(type, animationAdapter);
            }
        });
    }

    private void loadDeals () {
       // Type 1 is both the collectionLinks key and the product cache key for this section. Types
       // 2 to 4 follow the same pattern below.
       loadSection(R.id.dealsProgress, R.id.retryDeals, R.id.deals, 1);
    }

    private void loadBestSelling () {
        loadSection(R.id.bestSellingProgress, R.id.retryBestSelling, R.id.bestSelling, 2);
    }

    private void loadOurBrands () {
        if (getView() == null) return;

        // Header and items are made visible and the section loads only when the configured
        // collection or the stored link for key 3 is non-empty. Otherwise they keep their layout
        // visibility.
        if (!AppUtils.isNullOrEmpty(AppConfig.getInstance().getOurBrandsCollection()) || !collectionLinks.get(3).isEmpty()) {
            View view = getView();
            view.findViewById(R.id.ourBrandsHeader).setVisibility(View.VISIBLE);
            view.findViewById(R.id.ourBrandsItems).setVisibility(View.VISIBLE);

            loadSection(R.id.ourBrandsProgress, R.id.retryOurBrands, R.id.ourBrands, 3);
        }
    }

    private void loadExtraCollection () {
        if (getView() == null) return;

        // Same rule as loadOurBrands, using the extra collection and key 4.
        if (!AppUtils.isNullOrEmpty(AppConfig.getInstance().getExtraCollection()) || !collectionLinks.get(4).isEmpty()) {
            View view = getView();
            view.findViewById(R.id.extraCollectionHeader).setVisibility(View.VISIBLE);
            view.findViewById(R.id.extraCollectionItems).setVisibility(View.VISIBLE);

            loadSection(R.id.extraCollectionProgress, R.id.retryExtraCollection, R.id.extraCollection, 4);
        }
    }

    /**
     * With a cached list, calls back at once, unless the promotion flag is on and some product's
     * promotion is outdated; then promotions are applied first. Without a cached list, it searches
     * the section's link with the default sort under param "O" and the arguments 1 and 24.
     */
    private void loadProducts (final int type, final View view, final int progressId, final int retryId,
                               final ResultCallback2 callback) {

        if (productCache.containsKey(type)) {
            ArrayList<Product> list = productCache.get(type);
            if (BuildFlags.PROMOTIONS_ENABLED && hasOutdatedPromotion(list)) {
                applyPromotions(list, callback);
            } else {
                callback.run(list);
            }
        } else {
            HashMap<String, String> params = new HashMap<>();
            params.put("O", AppConfig.getInstance().getDefaultSort());

            CatalogApi.search(getActivity(), collectionLinks.get(type), params, 1, 24, new Callback() {
                @Override
                public void onFailure (Call call, IOException error) {
                    Activity activity = getActivity();
                    if (activity != null && !activity.isFinishing()) {
                        getActivity().runOnUiThread(() -> {
                            view.findViewById(progressId).setVisibility(View.GONE);
                            view.findViewById(retryId).setVisibility(View.VISIBLE);
                        });
                    }
                }

                @Override
                public void onResponse (Call call, Response response)
                        throws IOException {
                    // A list is cached only when non-empty, and the callback runs only while the
                    // activity exists and is not finishing. An empty result still reaches the
                    // callback and produces an empty adapter.
                    String body = response.body().string();
                    final ArrayList<Product> list = CatalogApi.parseProducts(body);

                    Activity activity = getActivity();
                    if (activity != null && !activity.isFinishing()) {
                        if (list.size() > 0)
                            productCache.put(type, list);
                        if (callback != null) {
                            callback.run(list);
                        }
                    }
                }
            });
        }
    }

    /**
     * Shows all four progress bars, then asks CollectionsCache for the home collections. Success
     * stores titles and links and loads the sections. Error and unauthorized only hide progress
     * and stop the refresh spinner.
     */
    private void loadCollections () {
        View view = getView();
        if (view == null) return;

        view.findViewById(R.id.dealsProgress).setVisibility(View.VISIBLE);
        view.findViewById(R.id.bestSellingProgress).setVisibility(View.VISIBLE);
        view.findViewById(R.id.ourBrandsProgress).setVisibility(View.VISIBLE);
        view.findViewById(R.id.extraCollectionProgress).setVisibility(View.VISIBLE);

        CollectionsCache
                .getInstance(getActivity())
                .fetchCollections(new ResponseCallback<List<CollectionQuery>>() {
            @Override
            public void onResponse(List<CollectionQuery> queries) {
                Activity activity = getActivity();
                if (activity == null || activity.isFinishing()) return;

                activity.runOnUiThread(() -> {
                    // Order matters: the new links must be stored before isHomeEmpty is asked.
                    // An answer that leaves every link empty loads nothing, since loadContent
                    // would only fetch the collections again, without end.
                    hideProgress();
                    applyCollections(queries);
                    if (!isHomeEmpty()) {
                        loadContent();
                    }
                });
            }

            @Override
            public void onError(String err) {
                AppLogger.info("HomeCollections",
                        "An error occurred when retrieving home collections file:\n" + err);
                hideProgressOnUiThread();
            }

            @Override
            public void onUnauthorized() {
                hideProgressOnUiThread();
            }

            // Every path out of fetchCollections ends here, so this is where a pull-to-refresh
            // spinner stops.
            void hideProgress () {
                view.findViewById(R.id.dealsProgress).setVisibility(View.GONE);
                view.findViewById(R.id.bestSellingProgress).setVisibility(View.GONE);
                view.findViewById(R.id.ourBrandsProgress).setVisibility(View.GONE);
                view.findViewById(R.id.extraCollectionProgress).setVisibility(View.GONE);

                if (refreshLayout != null && refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
            }

            void hideProgressOnUiThread () {
                Activity activity = getActivity();
                if (activity == null || activity.isFinishing()) return;

                activity.runOnUiThread(this::hideProgress);
            }

            // Maps the query at index i to section key i+1 and its title view, and skips queries
            // past the fourth. For example, three queries set keys 1 to 3 with the deals, best
            // selling and our brands titles, and key 4 keeps its previous link.
            void applyCollections (List<CollectionQuery> queries) {
                for (int i = 0; i < queries.size(); i++) {
                    CollectionQuery q = queries.get(i);
                    int key = 1;
                    int view_id = 0;
                    switch (i) {
                        case 3:
                            key = 4;
                            view_id = R.id.extraCollectionTitle;
                            break;
                        case 2:
                            key = 3;
                            view_id = R.id.ourBrandsTitle;
                            break;
                        case 1:
                            key = 2;
                            view_id = R.id.bestSellingTitle;
                            break;
                        case 0:
                            key = 1;
                            view_id = R.id.dealsTitle;
                            break;
                        default:
                            continue;
                    }
                    ((TextView)view.findViewById(view_id)).setText(q.name);
                    collectionLinks.put(key, q.link);
                }
            }

        });
    }

    /**
     * Stops at the first product with an outdated promotion. A null or empty list gives false.
     */
    private boolean hasOutdatedPromotion (ArrayList<Product> list) {
        boolean result = false;
        for (int i = 0; list != null && i < list.size() && !result; i++) {
            result = list.get(i).hasOutdatedPromotion();
        }
        return result;
    }

    /**
     * The callback always receives the same list, whatever the repository answers. Only on success
     * is each product updated in place by PromotionCache and ColorManager. The list comes from
     * productCache, so the cached products change too.
     */
    private void applyPromotions (ArrayList<Product> list, ResultCallback2 callback) {
        PromotionRepository
                .getInstance(getActivity())
                .loadPromotions(new ResponseCallback<List<Promotion>>() {
            @Override
            public void onResponse(List<Promotion> data) {
                for (Product item : list) {
                    PromotionCache.getInstance().applyToProduct(item);
                    ColorManager.getInstance().applyColor(item);
                }

                callback.run(list);
            }

            @Override
            public void onError(String err) {
                callback.run(list);
            }

            @Override
            public void onUnauthorized() {
                callback.run(list);
            }
        });
    }

    /**
     * Fetches several banner lists at once. The first URL fills the left column and every later
     * URL appends to the right column in arrival order, so with three URLs the second and third
     * both go right. A separate thread waits for all of them and then pairs the columns.
     */
    private void loadBannerImages (SliderLayout slider, List<String> urls) {
        // One count per URL. Both the failure and the response paths count down, so the waiting
        // thread is released even when requests fail. An empty URL list gives a zero count, and
        // buildSliders proceeds at once with no banners.
        CountDownLatch latch = new CountDownLatch(urls.size());

        // Responses arrive on several network threads, so the columns are synchronized lists.
        List<Banner> left, right;
        left = Collections.synchronizedList(new ArrayList<>());
        right = Collections.synchronizedList(new ArrayList<>());

        for (int i = 0; i < urls.size(); i++) {
            int position = i;
            CatalogApi.fetchBanners(urls.get(position), new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    AppLogger.debug("BANNER_ERROR", e.toString());
                    latch.countDown();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The count goes down and the body is released even when reading it fails.
                    try {
                        if (response.isSuccessful() && response.body() != null && getActivity() != null) {
                            List<Banner> list = parseBanners(response.body().string());
                            if(position == 0) {
                                left.addAll(list);
                            } else {
                                right.addAll(list);
                            }
                        }
                    } finally {
                        response.close();
                        latch.countDown();
                    }
                }
            });
        }

        // The wait on the latch happens on a new thread, so the UI thread never blocks on it.
        new Thread(() -> { buildSliders(latch, left, right, slider); }).start();
    }

    /**
     * Selecting a product stores it in CheckoutState before navigating to its id. countOf adds one
     * unit when the cart allows it, and returns the resulting quantity.
     */
    private SkuSelector createCartListener () {
        return new SkuSelector() {
            @Override
            public void onSelectProduct(Product item) {
                CheckoutState.getInstance().setProduct(item);
                navigator.onOpenProduct(item.getId());
            }

            @Override
            public int countOf(Sku sku) {
                int count = 0;
                // For a compatible sku the count starts at the cart entry's quantity, or the sku's
                // own when the cart has no entry. The sku limit is checked before the express-mode
                // limit, so at most one dialog shows, and the count is unchanged when either limit
                // trips. An incompatible sku shows the conflict dialog and returns 0.
                if (Cart.getInstance().isCompatible(sku)) {
                    Sku cur = Cart.getInstance().getById(sku.getId());
                    count = cur != null ? cur.getSelectedQuantity() : sku.getSelectedQuantity();
                    if (Cart.getInstance().isSkuCartLimitExceeded(sku, 1)) {
                        showCartLimitDialog();
                    } else if (Cart.getInstance().isExpressModeCartLimitExceeded(sku, 1)) {
                        showExpressLimitDialog(false);
                    } else {
                        count = Cart.getInstance().increaseItemQuantity(sku);
                        navigator.onCartChanged();
                    }
                } else {
                    showCartConflictDialog(true);
                }
                return count;
            }

            @Override
            public int cartQuantityAt(int i) {
                return 0;
            }
        };
    }

    /**
     * Reports the click first, then routes by the target URL's path. A path such as /shoe/p,
     * ending in "/p", opens as a link with that path. Anything else opens with the query string
     * from CatalogApi. A malformed URL is logged, and only the click report remains.
     */
    private void onSliderClick (String link, String targetUrl) {
        navigator.onBannerClicked(link);
        try {
            URL url = new URL(targetUrl);
            String path = url.getPath();

            if (path.endsWith("/p")) {
                navigator.onOpenLink(path);
            } else {
                navigator.onOpenUrl(CatalogApi.getQueryString(url), null);
            }
        } catch (MalformedURLException e) {
            AppLogger.error("HomeFragment",
                    "An exception was caught in slider view's OnSliderClickListener.", e);
        }
    }

    /**
     * Runs on the waiting thread. Pairs left[i] with right[i] while both exist, so the slider
     * count is the smaller size: three left and two right banners make two compound views and drop
     * the third left banner.
     */
    private void buildSliders (CountDownLatch latch, List<Banner> left, List<Banner> right, SliderLayout layout) {
        try {
            latch.await();
            List<CompoundBannerView> sliders = new ArrayList<>();

            for (int i = 0; i < left.size(); i++) {
                if (right.size() > i) {
                    CompoundBannerView sliderView = new CompoundBannerView(getActivity());

                    Banner leftBanner = left.get(i);
                    Banner rightBanner = right.get(i);
                    sliderView.setBanners(leftBanner, rightBanner);

                    sliders.add(sliderView);
                }
            }

            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                    showBannerSliders(layout, sliders);
                });
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void showBannerSliders(SliderLayout layout, List<CompoundBannerView> sliders) {
        addSliders(layout, sliders);
    }

    /**
     * Static, so it can be called without a fragment. It always clears products, and blanks all
     * four links only when the config asks for it. Blank links make isHomeEmpty true, so the next
     * loadContent fetches collections again.
     */
    public static void resetHomeCache () {
        productCache.clear();

        if (AppConfig.getInstance().resetsHomeCollections()) {
            for(Map.Entry<Integer, String> entry: collectionLinks.entrySet()) {
                entry.setValue("");
            }
        }
    }

    /**
     * True when every link is empty, or when the deals title matches the empty-collection string,
     * ignoring case.
     */
    private boolean isHomeEmpty () {
        boolean isEmpty = true;
        for(Map.Entry<Integer, String> entry: collectionLinks.entrySet()) {
            isEmpty &= entry.getValue().isEmpty();
        }
        String empty = getString(R.string.empty_collection);
        String sectionEmpty = getView() != null ?
                ((TextView)getView().findViewById(R.id.dealsTitle)).getText().toString() :
                "";
        return isEmpty || empty.equalsIgnoreCase(sectionEmpty);
    }

    /**
     * Height scales with screen width to keep the configured ratio. A 1080 px screen with a
     * configured 360 by 120 gives 120 × 1080 / 360 = 360 px. When ConfigOption.hasHyphen accepts
     * the value, the parts from splitOptions go to loadBannerImages, and the height doubles if the
     * config options are enabled. Otherwise the value is fetched as one banner list.
     */
    private void setupSlider (SliderLayout layout, String cmsValue, int width, int height) {
        layout.stopAutoCycle();
        layout.setPresetTransformer(SliderLayout.Transformer.Default);
        layout.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        layout.setCustomAnimation(new DescriptionAnimation());
        layout.getPagerIndicator().setDefaultIndicatorColor(
                getResources().getColor(R.color.slider_pager_indicator_selected),
                getResources().getColor(R.color.slider_pager_indicator_unselected));

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float sliderHeight = height * ((float) metrics.widthPixels / width);

        LinearLayout.LayoutParams sliderParams =
                (LinearLayout.LayoutParams) layout.getLayoutParams();
        sliderParams.height = (int) sliderHeight;

        if (ConfigOption.hasHyphen(cmsValue)) {
            if (AppConfig.getInstance().getConfigOptions().isEnabled()) {
                sliderParams.height *= 2;
            }
            loadBannerImages(layout, ConfigOption.splitOptions(cmsValue));
        } else {
            loadBanners(layout, cmsValue);
        }

        AppUtils.logDebug("Screen width: " + metrics.widthPixels);
        AppUtils.logDebug("Slider height: " + sliderParams.height);
    }

    private void onRefresh () {
        // Clears CollectionsCache before reloadContent(true) calls fetchCollections. Only sliders
        // that are set are emptied.
        CollectionsCache.getInstance(getActivity()).clearCache();
        if (topSlider != null) {
            topSlider.removeAllSliders();
        }
        if (middleSlider != null) {
            middleSlider.removeAllSliders();
        }
        if (bottomSlider != null) {
            bottomSlider.removeAllSliders();
        }
        if (footerSlider != null) {
            footerSlider.removeAllSliders();
        }
        reloadContent(true);
    }

    /**
     * Only the Done action searches. The field is then cleared and true consumes the event; other
     * actions return false.
     */
    private boolean onSearchAction (TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            navigator.onSearch(v.getText().toString());
            searchField.setText("");
            return true;
        }

        return false;
    }

    private void onSearchClick (View view) {
        navigator.onOpenSearchOverlay();
    }

    /**
     * Uses the section's current link and the title on screen, so names and links from
     * applyCollections reach the search results. The other header handlers below follow the same
     * pattern.
     */
    private void onDealsHeaderClick (View view, View target) {
        TextView title = view.findViewById(R.id.dealsTitle);
        navigator.onOpenSearchResults(collectionLinks.get(1),
                title.getText().toString(),
                4);
    }

    private void onBestSellingHeaderClick (View view, View target) {
        TextView title = view.findViewById(R.id.bestSellingTitle);
        navigator.onOpenSearchResults(collectionLinks.get(2),
                title.getText().toString(),
                4);
    }

    private void onOurBrandsHeaderClick (View view, View target) {
        TextView title = view.findViewById(R.id.ourBrandsTitle);
        navigator.onOpenSearchResults(collectionLinks.get(3),
                title.getText().toString(),
                4);
    }

    private void onExtraCollectionHeaderClick (View view, View target) {
        TextView title = view.findViewById(R.id.extraCollectionTitle);
        navigator.onOpenSearchResults(collectionLinks.get(4), 
				title.getText().toString(),
                4);
    }

    /**
     * Retry reloads this section alone; loadSection resets its progress, retry and content views.
     */
    private void onRetryBestSellingClick (View v) {
        loadBestSelling();
    }

    private void onRetryDealsClick (View v) {
        loadDeals();
    }

    private void onRetryOurBrandsClick (View v) {
        loadOurBrands();
    }

    private void onRetryExtraCollectionClick (View v) {
        loadExtraCollection();
    }

}
