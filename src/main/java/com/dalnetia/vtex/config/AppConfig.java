/*
 * Holds the store-wide settings the app reads: URLs, paging and timeout limits, display flags,
 * currency formatting and the express-checkout choice. Defaults come from field initializers, and
 * subclasses such as DevConfig override them through the protected setters. Callers reach the
 * active instance through getDefaultConfig, which asks the application object for it. Several
 * getters choose between two fields by getStoreType and return empty strings in offline mode. The
 * express flag is read lazily from the private "config" shared preferences and written back on
 * toggle. The object is Parcelable, so writeToParcel and the Parcel constructor must handle the
 * fields in the same order.
 */
package com.dalnetia.vtex.config;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.dalnetia.vtex.CustomApplication;
import com.dalnetia.vtex.callbacks.TextStyler;
import com.dalnetia.vtex.callbacks.ValueCallback;
import com.dalnetia.vtex.currency.CurrencyConverter;
import com.dalnetia.vtex.helpers.AppUtils;
import com.dalnetia.vtex.helpers.NoOpTextViewListener;
import com.dalnetia.vtex.models.Category;
import com.dalnetia.vtex.models.Store;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Configuracion de la aplicacion
 */
public abstract class AppConfig implements Parcelable {

    /**
     * initialPage backs getTimestamp and defaultPage backs getDefaultPage; both are carried
     * through the parcel as longs.
     */
    private long initialPage = 2L;
    private long defaultPage = 1L;

    /**
     * Every formatCurrency call builds its currency format from this locale, so the symbol,
     * grouping and decimal separators follow it and not the device settings.
     */
    private Locale locale = new Locale("es", "AR");

    /**
     * No method here changes these coordinates, so getLatitude and getLongitude return these
     * defaults unless a parcel restores other values.
     */
    private double latitude = -37.3268222;
    private double longitude = -61.2157049;

    /**
     * The no-arg constructor fills this with sales channel "15" and an empty region id. getStore
     * returns this same object, so a change made through it is seen by every caller.
     */
    private Store store = null;

    /**
     * Each string setting starts empty rather than null, so a fresh instance hands callers empty
     * strings until a subclass setter assigns a value.
     */
    private String contactUrl = "";
    private String tenantId = "";
    private String aboutUrl = "";
    private String regionCode = "";
    private String returnPolicyUrl = "";
    private String faqUrl = "";
    private String logoUrl = "";
    private String logoUrlAlt = "";

    private String searchUrl = "";
    private String homeUrl = "";
    private String cartUrl = "";
    private String catalogUrl = "";
    private String mapUrl = "";
    private String wishlistUrl = "";
    private String profileUrl = "";
    private String trackingUrl = "";
    private String imageUrl = "";
    private String imageUrlAlt = "";
    private String brandUrl = "";
    private String apiPathDev = "";
    private String apiPathProd = "";
    private String sitePath = "";
    private String sitePathWalmart = "";

    private String storeName = "";
    private String storeCode = "";
    /**
     * Returned as stored; nothing here parses or checks the offset text.
     */
    private String utcOffset = "-03:00";

    /**
     * minOrderAmount is read by getMinDiscountForListPrice and written by
     * setMinDiscountForListPrice; DevConfig sets it to 5.
     */
    private double minOrderAmount = 10;

    /**
     * pageLimit is read by getMinDiscountForPercentage and written by setMinDiscountForPercentage.
     * maxItems and timeoutSeconds are the fallbacks for getPageSize and getTimeout.
     */
    private int pageLimit = 10;
    private int maxItems = 999;
    private int timeoutSeconds = 600;

    private int categoryIndex = 0;
    private int subcategoryIndex = 0;
    private int pageIndex = 0;
    private int sortIndex = 0;
    private int filterIndex = 0;
    private int facetIndex = 0;
    private int pageSize = 0;
    private int timeoutOverride = 0;
    private int maxCount = 0;
    private int minCount = 0;

    /**
     * Some flags are reached through other names: isShowFacets reads showAddress,
     * isStoreSelectionEnabled reads showFilters, and isGoogleSignInEnabled reads showRating.
     */
    private boolean showPrices = true;
    private boolean showImages = true;
    private boolean guestCheckout = false;
    private boolean showFilters = false;
    private boolean showSearchBar = false;
    private boolean showCart = false;
    private boolean promoEnabled = false;
    private boolean showAddress = false;
    private boolean showSuggestions = true;

    /**
     * Unlike the other strings, these three default to null. writeString and readString carry null
     * through the parcel, so a restored copy keeps it.
     */
    private String emailDomain = null;
    private String sessionKey = null;
    private String tokenKey = null;

    /**
     * Holds seven tag names by default. getTagFilters returns a new ArrayList copy, so callers can
     * edit their copy without changing this list.
     */
    private List<String> tagFilters = new ArrayList<>(Arrays.asList(
            "Descuento Asociados",
            "Precio Legal",
            "Producto pesable",
            "Multiplicador",
            "Minicart Suggestions",
            "catTotem",
            "subcatTotem"));
    /**
     * getCategoryIds returns this list itself, not a copy. DevConfig stores a fixed-size
     * Arrays.asList list here, so adding to it throws UnsupportedOperationException until a parcel
     * round trip swaps in an ArrayList.
     */
    private List<Integer> categoryIds = new ArrayList<>();
    private List<String> expressTags = new ArrayList<>();

    /**
     * Null by default and assigned only by the parcel constructor, so formatPriceConverted formats
     * locally unless a parcel restored a converter. currencyFrom and currencyTo are the codes
     * passed to the converter.
     */
    private CurrencyConverter currencyConverter;
    private String currencyFrom = "";
    private String currencyTo = "";

    /**
     * DefaultSettings gives isEnabled false with ids "2" and "1". Because it is a ConfigOption it
     * is Serializable, which writeToParcel relies on.
     */
    private ConfigOption configOptions = new DefaultSettings();

    private String postalCode = "11600";
    private String queryParams = "";
    private String checkoutEvent = "begin_checkout";
    /**
     * Not written to the parcel, so a restored instance gets a new NoOpTextViewListener from this
     * initializer.
     */
    private TextStyler textStyler = new NoOpTextViewListener();

    private String defaultSort = "OrderByTopSaleDESC";

    private boolean useCache = false;
    private String apiVersion = "1";
    private boolean showBanner = true;
    private boolean allowRefunds = false;
    private boolean showNotes = false;
    private boolean hasExtra = false;
    private boolean showRating = true;

    /**
     * Final, so the parcel constructor clears and refills this list instead of replacing it.
     */
    private final List<String> extraKeys = new ArrayList<>();

    private boolean expressAvailable = false;
    private boolean offlineMode = false;
    // Loaded lazily from the shared preferences
    private Boolean expressChecked;
    private boolean showStock = false;
    private boolean showPriceDetail = false;
    private boolean showDiscount = false;
    private boolean showLegal = false;
    private boolean addressShown = false;
    private boolean showFreeShipping = false;
    /**
     * Also not parcelled, so a restored instance starts with an empty list here.
     */
    private List<Category> homeFeaturedCategories = new ArrayList<>();
    private boolean showMinicart = false;
    /**
     * cartCount backs getExpressUnitLimit and cartLimit backs getExpressUnitWeight. showSavings
     * backs isTaxIncludedInPrice, and showMinicart backs isAlternateUnitEnabled.
     */
    private int cartCount = 0;
    private int cartLimit = 0;
    private boolean showSavings = false;
    private boolean showLoyalty = false;
    private boolean showZipSearch = false;
    private String emptyMarker = "--1";
    private boolean showNewFlow = true;
    /**
     * retryCount is what getLegalPriceKeyType returns. lastQuery, selectedCity and selectedZone
     * hold the add-to-cart path, the search provider and the location source.
     */
    private int retryCount = 0;
    private String lastQuery = "";
    private String selectedCity = "";
    private String selectedZone = "";
    /**
     * Boxed, so setWhiteLabelStores accepts null; the parcel constructor always restores a
     * non-null value.
     */
    private Boolean loggedIn = false;

    /**
     * Each call asks the CustomApplication singleton for its current config, so the result follows
     * whatever instance the application holds. getInstance below does the same lookup.
     */
    public static DevConfig getDefaultConfig() {
        return CustomApplication.getInstance().getConfig();
    }

    public static DevConfig getInstance() {
        return getDefaultConfig();
    }

    /**
     * Only new instances get these defaults. The parcel constructor does not call this one and
     * takes the store and the return policy URL from the parcel.
     */
    protected AppConfig() {
        store = new Store();
        store.setSalesChannel("15");
        store.setRegionId("");
        returnPolicyUrl = "https://www.shop.example/arrepentimiento";
    }

    public String getSignInVideoUrl() {
        return searchUrl;
    }
    public String getAboutUrl() {
        return aboutUrl;
    }
    public String getContactUrl() {
        return contactUrl;
    }
    public String getReturnPolicyUrl() {
        return returnPolicyUrl;
    }
    protected void setAboutUrl(String aboutUrl){
        this.aboutUrl = aboutUrl;
    }
    protected void setContactUrl(String contactUrl){
        this.contactUrl = contactUrl;
    }
    protected void setTrackingUrl(String trackingUrl) {
        this.trackingUrl = trackingUrl;
    }
    protected void setImageUrlAlt(String imageUrlAlt) {
        this.imageUrlAlt = imageUrlAlt;
    }

    public boolean isSalesChannelOverlayUsed() {
        return showBanner;
    }
    public String getCheckoutEvent() {
        return checkoutEvent;
    }
    public boolean isGuestCheckout() {
        return guestCheckout;
    }
    public TextStyler getTextStyler() {
        return textStyler;
    }
    public abstract String getStoreType();
    public String getPostalCode() {
        return postalCode;
    }
    public boolean hasPostalCode() {
        // True with the default "11600"; false only when AppUtils.isNullOrEmpty accepts the stored
        // code.
        return !AppUtils.isNullOrEmpty(postalCode);
    }
    public String getUtcOffset() {
        return utcOffset;
    }
    public String getRegionCode() {
        return regionCode;
    }
    public int getMinDiscountForPercentage() {
        return pageLimit;
    }
    public int getMaxItems() {
        return maxItems;
    }
    // Falls back to maxItems when no page size is set
    public int getPageSize() {
        // With the defaults, pageSize 0 and maxItems 999, this returns 999; a pageSize of 20
        // returns 20.
        return pageSize == 0 ? maxItems : pageSize;
    }
    public int getTimeoutSeconds() {
        return timeoutSeconds;
    }
    // Falls back to timeoutSeconds when no override is set
    public int getTimeout() {
        // The defaults give 600 from timeoutSeconds; an override of 30 returns 30.
        return timeoutOverride == 0 ? timeoutSeconds : timeoutOverride;
    }
    public int getMaxCount() {
        return maxCount;
    }
    public int getMinCount() {
        return minCount;
    }
    public long getDefaultPage() {
        return defaultPage;
    }

    public long getTimestamp() {
        return initialPage;
    }

    public double getMinDiscountForListPrice() {
        return minOrderAmount;
    }

    public Store getStore() {
        return store;
    }
    public List<String> getTagFilters() {
        return new ArrayList<>(tagFilters);
    }
    public List<Integer> getCategoryIds() {
        return categoryIds;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String formatCurrency(double value) {
        // Builds a new currency NumberFormat on each call, so no format object is shared between
        // threads.
        return NumberFormat.getCurrencyInstance(locale).format(value);
    }

    public void formatPriceConverted(double price, boolean convert, ValueCallback<String> callback) {
        // Conversion needs both conditions. With no converter, or with convert false, the callback
        // runs at once on the calling thread with the locale format of the unconverted price.
        if (currencyConverter != null && convert) {
            currencyConverter.convertCurrency(price, currencyFrom, currencyTo, callback);
        } else {
            callback.run(formatCurrency(price));
        }
    }

    public boolean usesOtherCurrency(JSONObject product) {
        // Base hooks: usesOtherCurrency answers false for every product and onMessage ignores its
        // message, unless a subclass overrides them.
        return false;
    }

    public void onMessage(String message){}

    public String getApiPath() {
        // Offline mode is checked first and yields an empty path. Otherwise the store type literal
        // picks apiPathProd, and any other type, such as DevConfig's, gets apiPathDev.
        return isOfflineMode() ? "" : "walmartProd".equals(getStoreType()) ? apiPathProd : apiPathDev;
    }
    public String getSitePath() {
        // Makes the same offline-first choice as getApiPath. For non-matching store types,
        // getImageUrl returns imageUrlAlt and getTrackingUrl returns trackingUrl; the matching
        // type gets brandUrl and imageUrl.
        return isOfflineMode() ? "" : "walmartProd".equals(getStoreType()) ? sitePathWalmart : sitePath;
    }
    public String getImageUrl() {
        return isOfflineMode() ? "" : "walmartProd".equals(getStoreType()) ? brandUrl : imageUrlAlt;
    }
    public String getTrackingUrl() {
        return isOfflineMode() ? "" : "walmartProd".equals(getStoreType()) ? imageUrl : trackingUrl;
    }
    public String getCancelOrderUrl() {
        // Has no offline check, so it returns logoUrl or logoUrlAlt even in offline mode.
        return "walmartProd".equals(getStoreType()) ? logoUrlAlt : logoUrl;
    }
    /**
     * Checks only logoUrl, not the alternate one getCancelOrderUrl may return for "walmartProd".
     */
    public boolean hasCancelOrderUrl() {
        return !AppUtils.isNullOrEmpty(logoUrl);
    }
    public boolean isExpressAvailable() {
        return expressAvailable;
    }
    public boolean isOfflineMode() {
        return offlineMode;
    }
    public boolean isExpressOnly() {
        // Null means the preference has not been read yet. After the first read the cached value
        // is used, so later edits to the preference file by other code are not seen here.
        if (expressChecked == null) {
            expressChecked = CustomApplication.getInstance().getApplicationContext()
                    .getSharedPreferences("config", Context.MODE_PRIVATE)
                    .getBoolean("express", false);
        }
        // A stored true only counts while express is available: with expressAvailable false this
        // returns false whatever was saved.
        return expressAvailable && expressChecked;
    }
    // Toggles the express mode and stores it
    public void saveExpressCheckout() {
        // When express is unavailable the call does nothing, so neither the cached choice nor the
        // preference changes.
        if (!expressAvailable)
            return;

        // expressAvailable is true at this point, so isExpressOnly returns the current choice and
        // this line flips it: a stored false becomes true.
        expressChecked = !isExpressOnly();
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a later read of the "express" key sees the new value.
        CustomApplication.getInstance().getApplicationContext()
                .getSharedPreferences("config", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("express", expressChecked)
                .apply();
    }
    public boolean isUseCache() {
        return useCache;
    }
    public String getDefaultBannersPlatform() {
        return apiVersion;
    }
    public ConfigOption getConfigOptions() {
        return configOptions;
    }
    public HashMap<String, String> getRequestHeaders() {
        // Returns a new empty map on each call, so callers can add headers without affecting other
        // calls.
        return new HashMap<>();
    }
    public String getEmailDomain() {
        return emailDomain;
    }
    public String getTokenKey() {
        return tokenKey;
    }
    public String getSessionKey() {
        return sessionKey;
    }
    public String getDefaultSort() {
        return defaultSort;
    }
    public String appendQueryParams(String url) {
        if (!queryParams.isEmpty()) {
            // Empty queryParams, the default, leaves the url unchanged. Otherwise "&" is used when
            // the url already has a query: "/p?x=1" with queryParams "y=2" becomes "/p?x=1&y=2",
            // and "/p" becomes "/p?y=2".
            url += url.contains("?") ? "&" : "?";
            url += queryParams;
        }
        return url;
    }
    public boolean isStoreSelectionEnabled() {
        return showFilters;
    }
    public boolean isShowSearchBar() {
        return showSearchBar;
    }
    public boolean isShowCart() {
        return showCart;
    }
    public boolean isShowNotes() {
        return showNotes;
    }
    public boolean isAllowRefunds() {
        return allowRefunds;
    }
    public boolean isShowSuggestions() {
        return showSuggestions;
    }
    public boolean isGoogleSignInEnabled() {
        return showRating;
    }
    public boolean isHasExtra() {
        return hasExtra;
    }
    public boolean isShowPrices() {
        return showPrices;
    }
    public boolean isShowStock() {
        return showStock;
    }
    public boolean isPromoEnabled() {
        return promoEnabled;
    }
    public boolean isShowPriceDetail() {
        return showPriceDetail;
    }
    public boolean isShowDiscount() {
        return showDiscount;
    }
    public boolean isShowLegal() {
        return showLegal;
    }
    public boolean isShowFacets() {
        return showAddress;
    }
    public boolean isAddressShown() {
        return addressShown;
    }
    public boolean isFreeShippingShown() {
        return showFreeShipping;
    }
    public boolean isAlternateUnitEnabled() {
        return showMinicart;
    }
    public boolean isShowLoyalty() {
        return showLoyalty;
    }
    public int getExpressUnitLimit() {
        return cartCount;
    }
    public int getExpressUnitWeight() {
        return cartLimit;
    }
    public int getLegalPriceKeyType() {
        return retryCount;
    }
    public String getAddToCartPath() {
        return lastQuery;
    }
    public void setAddToCartPath(String addToCartPath) {
        this.lastQuery = addToCartPath;
    }
    public String getLocationSource() {
        return selectedZone;
    }
    public void setLocationSource(String locationSource) {
        this.selectedZone = locationSource;
    }
    public String getSearchProvider() {
        return selectedCity;
    }
    public void setSearchProvider(String searchProvider) {
        this.selectedCity = searchProvider;
    }
    public void setWhiteLabelStores(Boolean whiteLabelStores) {
        this.loggedIn = whiteLabelStores;
    }
    public Boolean isWhiteLabelStores() {
        return loggedIn;
    }
    public String getTenantId() {
        return tenantId;
    }
    public String getCrossDeliveryCluster() {
        return emptyMarker;
    }

    /**
     * Returns the same list unchanged here; subclasses can override this to drop categories.
     */
    public ArrayList<Category> filterCategories(ArrayList<Category> categories) {return categories;}
    /**
     * True only for a non-empty cross delivery cluster other than the default "--1".
     */
    public boolean isCrossDeliveryEnabled() {return !AppUtils.isNullOrEmpty(this.emptyMarker) && !"--1".equals(this.emptyMarker);}
    public boolean isShowNewFlow() { return showNewFlow; }
    public boolean isTaxIncludedInPrice() { return showSavings; }
    public boolean isShowZipSearch() { return showZipSearch; }
    /**
     * Home section links, in section order 1 to 4; DevConfig sets them through the tracking, alternate
     * image and api path setters.
     */
    public String getDealsCollection() { return trackingUrl; }
    public String getBestSellingCollection() { return imageUrlAlt; }
    public String getOurBrandsCollection() { return apiPathDev; }
    public String getExtraCollection() { return apiPathProd; }
    /**
     * Banner sizes in px that the home sliders scale to the screen width.
     */
    public int getMainSliderWidth() { return 720; }
    public int getMainSliderHeight() { return 300; }
    public int getFooterSliderWidth() { return 720; }
    public int getFooterSliderHeight() { return 300; }
    /**
     * Fixed switches that return true for every instance unless a subclass overrides them.
     */
    public boolean isClearUserDataOnSignOut() { return true; }
    public boolean isFreshReloadEnabled() { return true; }
    public boolean isSliderAutoCycleEnabled() { return true; }
    public boolean resetsHomeCollections() { return true; }
    public boolean isAddItemQuantityEnabled() { return true; }
    public boolean isImagePrefetchEnabled() { return true; }
    /**
     * Protected setters for subclass constructors. They store values as given with no checks, and
     * setCategoryIds keeps the caller's list reference.
     */
    protected void setAddressShown(boolean addressShown) { this.addressShown = addressShown; }
    protected void setCategoryIds(List<Integer> categories) { this.categoryIds = categories; }
    protected void setStoreSelectionEnabled(boolean showFilters) { this.showFilters = showFilters; }
    protected void setShowSearchBar(boolean showSearchBar) { this.showSearchBar = showSearchBar; }
    protected void setShowSuggestions(boolean showSuggestions) { this.showSuggestions = showSuggestions; }
    protected void setMinDiscountForListPrice(double minOrderAmount) { this.minOrderAmount = minOrderAmount; }
    protected void setMinDiscountForPercentage(int pageLimit) { this.pageLimit = pageLimit; }
    protected void setSalesChannelOverlayUsed(boolean showBanner) { this.showBanner = showBanner; }
    protected void setShowStock(boolean showStock) { this.showStock = showStock; }
    protected void setDiscountShown(boolean showDiscount) { this.showDiscount = showDiscount; }
    protected void setCancelOrderUrl(String cancelOrderUrl) { this.logoUrl = cancelOrderUrl; }
    protected void setCancelOrderUrlAlt(String cancelOrderUrl) { this.logoUrlAlt = cancelOrderUrl; }
    protected void setApiPathDev(String apiPathDev) { this.apiPathDev = apiPathDev; }
    protected void setApiPathProd(String apiPathProd) { this.apiPathProd = apiPathProd; }

    @Override
    public int describeContents() {
        // Zero tells Android that the parcelled data holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Write order is a contract with AppConfig(Parcel), which reads the same sequence. Adding,
        // dropping or moving one write without the matching read shifts every later field into the
        // wrong slot.
        parcel.writeLong(initialPage);
        parcel.writeLong(defaultPage);
        // Locale, Store, CurrencyConverter and ConfigOption go through Java serialization, so
        // their classes must stay Serializable and compatible between the writing and reading
        // sides.
        parcel.writeSerializable(locale);
        parcel.writeDouble(latitude);
        parcel.writeDouble(longitude);
        parcel.writeSerializable(store);
        parcel.writeString(contactUrl);
        parcel.writeString(aboutUrl);
        parcel.writeString(returnPolicyUrl);
        parcel.writeString(faqUrl);
        parcel.writeString(logoUrl);
        parcel.writeString(logoUrlAlt);
        parcel.writeString(searchUrl);
        parcel.writeString(homeUrl);
        parcel.writeString(cartUrl);
        parcel.writeString(catalogUrl);
        parcel.writeString(mapUrl);
        parcel.writeString(wishlistUrl);
        parcel.writeString(profileUrl);
        parcel.writeString(trackingUrl);
        parcel.writeString(imageUrl);
        parcel.writeString(imageUrlAlt);
        parcel.writeString(brandUrl);
        parcel.writeString(apiPathDev);
        parcel.writeString(apiPathProd);
        parcel.writeString(sitePath);
        parcel.writeString(sitePathWalmart);
        parcel.writeString(storeName);
        parcel.writeString(storeCode);
        parcel.writeString(utcOffset);
        parcel.writeDouble(minOrderAmount);
        parcel.writeInt(pageLimit);
        parcel.writeInt(maxItems);
        parcel.writeInt(timeoutSeconds);
        parcel.writeInt(categoryIndex);
        parcel.writeInt(subcategoryIndex);
        parcel.writeInt(pageIndex);
        parcel.writeInt(sortIndex);
        parcel.writeInt(filterIndex);
        parcel.writeInt(facetIndex);
        parcel.writeInt(pageSize);
        parcel.writeInt(timeoutOverride);
        parcel.writeInt(maxCount);
        parcel.writeInt(minCount);
        // Booleans go out as 1 or 0 and come back true only for 1.
        parcel.writeInt(showPrices ? 1 : 0);
        parcel.writeInt(showImages ? 1 : 0);
        parcel.writeInt(guestCheckout ? 1 : 0);
        parcel.writeInt(showFilters ? 1 : 0);
        parcel.writeInt(showSearchBar ? 1 : 0);
        parcel.writeInt(showCart ? 1 : 0);
        parcel.writeInt(promoEnabled ? 1 : 0);
        parcel.writeInt(showAddress ? 1 : 0);
        parcel.writeInt(showSuggestions ? 1 : 0);
        parcel.writeString(emailDomain);
        parcel.writeString(sessionKey);
        parcel.writeString(tokenKey);
        // Lists keep their order. tagFilters and expressTags are read back into new ArrayLists,
        // and categoryIds through readArrayList.
        parcel.writeStringList(tagFilters);
        parcel.writeList(categoryIds);
        parcel.writeStringList(expressTags);
        parcel.writeSerializable(currencyConverter);
        parcel.writeString(currencyFrom);
        parcel.writeString(currencyTo);
        parcel.writeSerializable(configOptions);
        parcel.writeString(postalCode);
        parcel.writeString(queryParams);
        parcel.writeString(checkoutEvent);
        parcel.writeString(defaultSort);
        parcel.writeInt(useCache ? 1 : 0);
        parcel.writeString(apiVersion);
        parcel.writeInt(showBanner ? 1 : 0);
        parcel.writeInt(allowRefunds ? 1 : 0);
        parcel.writeInt(showNotes ? 1 : 0);
        parcel.writeInt(hasExtra ? 1 : 0);
        parcel.writeInt(showRating ? 1 : 0);
        parcel.writeStringList(extraKeys);
        parcel.writeInt(expressAvailable ? 1 : 0);
        // isExpressOnly loads expressChecked from the preferences when it has not been read yet.
        isExpressOnly();
        parcel.writeInt(expressChecked ? 1 : 0);
        parcel.writeInt(offlineMode ? 1 : 0);
        parcel.writeInt(showStock ? 1 : 0);
        parcel.writeInt(showPriceDetail ? 1 : 0);
        parcel.writeInt(showDiscount ? 1 : 0);
        parcel.writeInt(showLegal ? 1 : 0);
        parcel.writeInt(addressShown ? 1 : 0);
        parcel.writeInt(showFreeShipping ? 1 : 0);
        parcel.writeInt(showMinicart ? 1 : 0);
        parcel.writeInt(cartCount);
        parcel.writeInt(cartLimit);
        parcel.writeString(lastQuery);
        parcel.writeString(selectedCity);
        parcel.writeString(selectedZone);
        // Unboxes loggedIn, so a null set through setWhiteLabelStores makes writing the parcel throw.
        parcel.writeInt(loggedIn ? 1 : 0);
        parcel.writeString(emptyMarker);
        parcel.writeInt(showSavings ? 1 : 0);
        parcel.writeInt(showLoyalty ? 1 : 0);
        parcel.writeInt(showZipSearch ? 1 : 0);
        parcel.writeString(regionCode);
        parcel.writeString(tenantId);
        parcel.writeInt(showNewFlow ? 1 : 0);
    }

    protected AppConfig(Parcel parcel) {
        // Reads must follow writeToParcel's order exactly. The no-arg constructor's Store defaults
        // are not applied here; the Store comes only from the parcel.
        initialPage = parcel.readLong();
        defaultPage = parcel.readLong();
        // readSerializable returns Object, so these casts fail with ClassCastException if the
        // parcel layout drifts from writeToParcel.
        locale = (Locale) parcel.readSerializable();
        latitude = parcel.readDouble();
        longitude = parcel.readDouble();
        store = (Store) parcel.readSerializable();
        contactUrl = parcel.readString();
        aboutUrl = parcel.readString();
        returnPolicyUrl = parcel.readString();
        faqUrl = parcel.readString();
        logoUrl = parcel.readString();
        logoUrlAlt = parcel.readString();
        searchUrl = parcel.readString();
        homeUrl = parcel.readString();
        cartUrl = parcel.readString();
        catalogUrl = parcel.readString();
        mapUrl = parcel.readString();
        wishlistUrl = parcel.readString();
        profileUrl = parcel.readString();
        trackingUrl = parcel.readString();
        imageUrl = parcel.readString();
        imageUrlAlt = parcel.readString();
        brandUrl = parcel.readString();
        apiPathDev = parcel.readString();
        apiPathProd = parcel.readString();
        sitePath = parcel.readString();
        sitePathWalmart = parcel.readString();
        storeName = parcel.readString();
        storeCode = parcel.readString();
        utcOffset = parcel.readString();
        minOrderAmount = parcel.readDouble();
        pageLimit = parcel.readInt();
        maxItems = parcel.readInt();
        timeoutSeconds = parcel.readInt();
        categoryIndex = parcel.readInt();
        subcategoryIndex = parcel.readInt();
        pageIndex = parcel.readInt();
        sortIndex = parcel.readInt();
        filterIndex = parcel.readInt();
        facetIndex = parcel.readInt();
        pageSize = parcel.readInt();
        timeoutOverride = parcel.readInt();
        maxCount = parcel.readInt();
        minCount = parcel.readInt();
        showPrices = parcel.readInt() == 1;
        showImages = parcel.readInt() == 1;
        guestCheckout = parcel.readInt() == 1;
        showFilters = parcel.readInt() == 1;
        showSearchBar = parcel.readInt() == 1;
        showCart = parcel.readInt() == 1;
        promoEnabled = parcel.readInt() == 1;
        showAddress = parcel.readInt() == 1;
        showSuggestions = parcel.readInt() == 1;
        emailDomain = parcel.readString();
        sessionKey = parcel.readString();
        tokenKey = parcel.readString();
        tagFilters = new ArrayList<>();
        parcel.readStringList(tagFilters);
        // readArrayList with the Integer class loader builds a new ArrayList, so after a round
        // trip categoryIds is mutable even if a fixed-size list was written.
        categoryIds = parcel.readArrayList(Integer.class.getClassLoader());
        expressTags = new ArrayList<>();
        parcel.readStringList(expressTags);
        currencyConverter = (CurrencyConverter) parcel.readSerializable();
        currencyFrom = parcel.readString();
        currencyTo = parcel.readString();
        configOptions = (ConfigOption) parcel.readSerializable();
        postalCode = parcel.readString();
        queryParams = parcel.readString();
        checkoutEvent = parcel.readString();
        defaultSort = parcel.readString();
        useCache = parcel.readInt() == 1;
        apiVersion = parcel.readString();
        showBanner = parcel.readInt() == 1;
        allowRefunds = parcel.readInt() == 1;
        showNotes = parcel.readInt() == 1;
        hasExtra = parcel.readInt() == 1;
        showRating = parcel.readInt() == 1;
        extraKeys.clear();
        parcel.readStringList(extraKeys);
        expressAvailable = parcel.readInt() == 1;
        // writeToParcel forced the preference load before writing, so the restored instance
        // already has expressChecked set and will not read the preferences again.
        expressChecked = parcel.readInt() == 1;
        offlineMode = parcel.readInt() == 1;
        showStock = parcel.readInt() == 1;
        showPriceDetail = parcel.readInt() == 1;
        showDiscount = parcel.readInt() == 1;
        showLegal = parcel.readInt() == 1;
        addressShown = parcel.readInt() == 1;
        showFreeShipping = parcel.readInt() == 1;
        showMinicart = parcel.readInt() == 1;
        cartCount = parcel.readInt();
        cartLimit = parcel.readInt();
        lastQuery = parcel.readString();
        selectedCity = parcel.readString();
        selectedZone = parcel.readString();
        loggedIn = parcel.readInt() == 1;
        emptyMarker = parcel.readString();
        showSavings = parcel.readInt() == 1;
        showLoyalty = parcel.readInt() == 1;
        showZipSearch = parcel.readInt() == 1;
        regionCode = parcel.readString();
        tenantId = parcel.readString();
        showNewFlow = parcel.readInt() == 1;
    }
}
