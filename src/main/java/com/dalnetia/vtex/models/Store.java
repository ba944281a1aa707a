/*
 * Models a store and keeps the app's store list and its chosen store in memory and in
 * SharedPreferences. getStores optionally loads promotions first, then getStoreEndPoint serves the
 * list from the in-memory cache, then from the saved raw response, and then from the network. A
 * network response is saved raw by saveList and parsed by parseStoresResponse, which also pushes
 * top-level settings into AppConfig. save writes the chosen store and its express stores to
 * preferences and sets the static selection, and restore returns that selection or rebuilds it
 * from preferences only while the saved list is still valid. Express stores hang under a parent,
 * and polygons drive the area checks and the map bounds.
 */
package com.dalnetia.vtex.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import com.bighouseapps.vtex.walmart.R;
import com.dalnetia.vtex.CustomApplication;
import com.dalnetia.vtex.BuildFlags;
import com.dalnetia.vtex.callbacks.ErrorResultCallback;
import com.dalnetia.vtex.callbacks.ResponseCallback;
import com.dalnetia.vtex.config.AppConfig;
import com.dalnetia.vtex.data.PromotionRepository;
import com.dalnetia.vtex.helpers.CatalogApi;
import com.dalnetia.vtex.helpers.AppLogger;
import com.dalnetia.vtex.helpers.AppUtils;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.gson.Gson;
import com.google.maps.android.PolyUtil;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializable value object used for both parent stores and their express child stores; the static
 * members below hold the selection shared by every instance.
 */
public class Store implements Serializable {

  /**
   * The same name serves as the preferences file and as the key of the saved store JSON inside it;
   * the express store id is kept in that file too.
   */
  private static final String PREFS_STORE = "store";
  private static final String PREFS_STORE_NAME = "name";
  private static final String PREFS_STORE_SC = "sc";
  private static final String PREFS_STORE_ZIP = "zip";
  private static final String PREFS_STORE_ZIPS = "zips";
  private static final String PREFS_STORE_LATITUDE = "latitude";
  private static final String PREFS_STORE_LONGITUDE = "longitude";
  private static final String PREFS_STORE_ID = "id";
  private static final String PREFS_STORE_REGION_ID = "regionId";
  private static final String PREFS_STORE_COUNTRY = "country";
  private static final String PREFS_STORE_PHONE = "phone";
  private static final String PREFS_STORE_SCHEDULE = "schedule";
  private static final String PREFS_STORE_ADDRESS = "address";
  private static final String PREFS_STORE_STATE = "state";
  private static final String PREFS_STORE_CITY = "city";
  private static final String PREFS_STORE_PICKUP = "pickup";
  private static final String PREFS_STORE_E_COMMERCE = "ecommerce";
  private static final String PREFS_STORE_EXPRESS_STORES = "express_stores";
  private static final String PREFS_STORE_POLYGONS = "polygons";
  private static final String PREFS_STORE_EXPRESS = "express";
  private static final String PREFS_EXPRESS_STORE_ID = "express_store_id";

  /**
   * The raw list response, its save time and the config version share this one preferences file,
   * and isStoresDataValid reads all three.
   */
  private static final String PREFS_STORES_LIST = "store_list";
  private static final String PREFS_STORES_DATE = "stores_date";
  private static final String PREFS_VERSION = "version";
  private static final String PREFS_STORE_WHITELABEL = "whitelabel";
  private static final String PREFS_STORE_HOME_COLLECTIONS = "home_collections";
  private static final String PREFS_STORE_START_TIME = "start_time";
  private static final String PREFS_STORE_END_TIME = "end_time";
  private static final String PREFS_STORE_VISIBLE_CATEGORIES = "visible_categories";

  private static final String PREFS_STORE_BASE_URL = "base_url";
  private static final String PREFS_STORE_BANNER_PLATFORM = "banner_platform";
  private static final String PREFS_STORE_FACEBOOK_URL = "fb_url";
  private static final String PREFS_STORE_CURRENCY = "currency";
  private static final String PREFS_STORE_STORENAME = "storename";
  private static final String PREFS_STORE_COPYRIGHT_LABEL = "copyright_label";
  private static final String PREFS_STORE_MAP_STORES_URL = "map_stores_url";
  /**
   * Fallback hours in 24-hour "HH:mm" form, used by getStoreTime when startTime or endTime is
   * empty, has no colon or does not parse.
   */
  private static final String DEFAULT_EXPRESS_STORE_WORKING_HOURS_START = "09:00";
  private static final String DEFAULT_EXPRESS_STORE_WORKING_HOURS_END = "21:00";

  /**
   * Set by save and restore; once set, restore returns it without checking whether the saved list
   * has expired.
   */
  private static Store selectedStore;
  /**
   * Shared across all instances: save clears it, saveExpressStore sets it, and restore sets it
   * only when a restored express child has the saved id.
   */
  private static String selectedExpressStoreId;
  /**
   * Replaced as a whole by setStores on every network or preferences parse; getMapStores results
   * never land here.
   */
  private static ArrayList<Store> storesCache = new ArrayList<>();

  /**
   * Maximum age of the saved list, compared against whole seconds since saveList ran.
   */
  private static final int ONE_DAY_SECONDS = 86400;

  public String name;
  public String id;
  public String regionId;
  public String zipCode;
  public ArrayList<String> zips;
  public String salesChannel;
  /**
   * Holds NaN when the server JSON has no latitude, because optDouble without a default returns
   * NaN.
   */
  public double latitude;
  public double longitude;
  public String country;
  public String phone;
  public String schedule;
  public String address;
  public String city;
  public String state;
  public boolean pickup;
  public boolean ecommerce;
  private String whitelabel;
  private String homeCollectionsUrl;
  private String baseUrl;
  private String bannersPlatform;
  private String facebookUrl;
  private String currency;
  private String storeName;
  private String copyrightLabel;
  private String mapStoresUrl;
  private String startTime;
  private String endTime;

  private boolean expressModeEnabled = false;
  /**
   * Filled only for parents whose express flag is on, during parse or restore, and never replaced,
   * only appended to.
   */
  private final List<Store> expressStores = new ArrayList<>();
  /**
   * Final list that setVisibleCategories clears and refills, so an empty list means no category
   * filter was given.
   */
  private final List<Integer> visibleCategories = new ArrayList<>();
  /**
   * Null until a parse or restore assigns it; both always assign a list, empty when no polygons
   * exist.
   */
  private List<StorePolygon> polygons;

  public Store() {}

  /**
   * Writes the four top-level settings into AppConfig before reading "stores", so they change even
   * when the array is missing and an empty list comes back. A JSONException anywhere is logged and
   * ends parsing, returning the stores added up to that point. Express children are read only when
   * the parent's ExpressModeEnabled is true, and each child is marked express-enabled whatever its
   * own JSON says, which is what lets isExpressStoreOpen pass for it.
   */
  public static ArrayList<Store> parseStoresResponse(String storesJSON) {
    ArrayList<Store> storesList = new ArrayList<>();
    try {
      JSONObject jsonResponse = new JSONObject(storesJSON);
      boolean whiteLabelStores = jsonResponse.optBoolean("whiteLabelStores", false);
      AppConfig.getDefaultConfig().setWhiteLabelStores(whiteLabelStores);
      AppConfig.getDefaultConfig().setAddToCartPath(jsonResponse.optString("addToCartUrl", ""));
      AppConfig.getDefaultConfig().setSearchProvider(jsonResponse.optString("providerSearch", ""));
      AppConfig.getDefaultConfig().setLocationSource(jsonResponse.optString("locationSource", ""));
      JSONArray storesArray = jsonResponse.getJSONArray("stores");
      for (int i = 0; i < storesArray.length(); i++) {
        JSONObject storeObject = storesArray.getJSONObject(i);
        Store store = new Store();
        parseStoreDataFromJSONObject(store, storeObject);
        if (store.isExpressModeEnabled()) {
          JSONArray expressStores = storeObject.optJSONArray("expressStores");
          for (int j = 0; expressStores != null && j < expressStores.length(); j++) {
            Store expressStore = new Store();
            parseStoreDataFromJSONObject(expressStore, expressStores.getJSONObject(j));
            expressStore.expressModeEnabled = true;
            store.expressStores.add(expressStore);
          }
        }
        storesList.add(store);
      }
    } catch (JSONException e) {
      AppUtils.logDebug(e.getMessage());
    }
    return storesList;
  }

  /**
   * One polygon ring; Gson writes and reads it through its coordinates field when the chosen store
   * is saved and restored.
   */
  private static class StorePolygon {
    private final List<LatLng> coordinates;
    StorePolygon(List<LatLng> coordinates) {
      this.coordinates = coordinates;
    }
  }

  /**
   * Reads one store object, trying "SC" before "sc" and "zip" before "ZIP". pickup defaults to
   * true and ecommerce to false. String fields read without a default come back as an empty string
   * when absent. A polygon entry that is not an array throws, which aborts the whole
   * parseStoresResponse loop.
   */
  private static void parseStoreDataFromJSONObject(Store store, JSONObject storeObject) throws JSONException {
    store.setSalesChannel(storeObject.optString("SC", storeObject.optString("sc", "")));
    store.setRegionId(storeObject.optString("regionId", ""));
    store.setCountry(storeObject.optString("country", ""));
    store.setId(storeObject.optString("id"));
    store.setLatitude(storeObject.optDouble("latitude"));
    store.setLongitude(storeObject.optDouble("longitude"));
    store.setState(storeObject.optString("state", ""));
    store.setCity(storeObject.optString("city", ""));
    store.setName(storeObject.optString("name"));
    store.setPhone(storeObject.optString("phone"));
    store.setSchedule(storeObject.optString("timetable"));
    store.setAddress(storeObject.optString("address"));
    store.setPickup(storeObject.optBoolean("pickup", true));
    store.setEcommerce(storeObject.optBoolean("ecommerce", false));
    store.setZipCode(storeObject.optString("zip", storeObject.optString("ZIP", "")));
    store.setZips(AppUtils.jsonArrayToList(storeObject.optJSONArray("ZIPList")));
    store.setExpressModeEnabled(storeObject.optBoolean("ExpressModeEnabled"));
    store.setWhiteLabel(storeObject.optString("whitelabel"));
    store.setHomeCollectionsUrl(storeObject.optString("homeCollectionsUrl"));
    store.setStartTime(storeObject.optString("startTime"));
    store.setEndTime(storeObject.optString("endTime"));
    store.setBannersPlatform(storeObject.optString("banner_platform"));
    store.setFacebookUrl(storeObject.optString("fb_url"));
    store.setBaseUrl(storeObject.optString("base_url"));
    store.setCurrency(storeObject.optString("currency"));
    store.setStoreName(storeObject.optString("storename"));
    store.setCopyrightLabel(storeObject.optString("copyright_label"));
    store.setMapStoresUrl(storeObject.optString("Map_Stores"));
    List<StorePolygon> storePolygons = new ArrayList<>();
    JSONArray polygons = storeObject.optJSONArray("polygons");
    for (int j = 0; polygons != null && j < polygons.length(); j++) {
      JSONArray polygonCoordinates = polygons.getJSONArray(j);
      List<LatLng> latLngList = new ArrayList<>();
      for (int k = 0; polygonCoordinates != null && k < polygonCoordinates.length(); k++) {
        JSONArray coordinate = polygonCoordinates.getJSONArray(k);
        // Coordinates arrive as [longitude, latitude], so index 1 is the latitude: [-99.13, 19.43]
        // becomes LatLng(19.43, -99.13).
        latLngList.add(new LatLng(coordinate.getDouble(1), coordinate.getDouble(0)));
      }
      storePolygons.add(new StorePolygon(latLngList));
    }
    store.polygons = storePolygons;
    List<Integer> visibleCategories = new ArrayList<>();
    JSONArray categoryTreeIds = storeObject.optJSONArray("categoryTreeIds");
    for (int j = 0; categoryTreeIds != null && j < categoryTreeIds.length(); j++) {
      visibleCategories.add(categoryTreeIds.getInt(j));
    }
    // An empty or missing categoryTreeIds leaves the store's own empty list, which canShowCategory
    // treats as allowing every category.
    if (!visibleCategories.isEmpty()) {
      store.setVisibleCategories(visibleCategories);
    }
  }

  /**
   * When promotions are enabled, stores load only after promotions succeed; a promotion failure or
   * an unauthorized reply reports error(null) and skips the store list entirely.
   */
  public static void getStores(Context context, ErrorResultCallback errorResultCallback) {
    if (BuildFlags.PROMOTIONS_ENABLED) {
      PromotionRepository.getInstance(context).loadPromotions(new ResponseCallback<List<Promotion>>() {
        @Override
        public void onUnauthorized() {
          // The localized message only reaches the log inside onError; the caller still receives a
          // null error.
          onError(context.getString(R.string.errorOccurred));
        }

        @Override
        public void onError(String errorMessage) {
          AppLogger.debug("LOG_ERROR_PROMOTION", errorMessage);
          errorResultCallback.error(null);
        }

        @Override
        public void onResponse(List<Promotion> response) {
          Store.getStoreEndPoint(context, errorResultCallback);
        }
      });
    } else {
      Store.getStoreEndPoint(context, errorResultCallback);
    }
  }

  /**
   * Order is memory, then saved preferences, then network. The memory cache is used only while the
   * saved timestamp and version still pass isStoresDataValid, so an expired cache falls through to
   * restoreList, which then also fails and triggers a fetch.
   */
  private static void getStoreEndPoint(Context context, ErrorResultCallback errorResultCallback) {
    if (storesCache != null && !storesCache.isEmpty() && isStoresDataValid(context)) {
      errorResultCallback.run(storesCache);
      return;
    }
    // restoreList returns null when the saved data is stale and an empty list when the saved text
    // parses to no stores; both cases go to the network.
    ArrayList<Store> stores = restoreList(context);
    if (stores != null && !stores.isEmpty()) {
      errorResultCallback.run(stores);
    } else {
      getStoresFromNetwork(context, errorResultCallback);
    }
  }

  /**
   * OkHttp calls these methods on its own background thread, so the caller's callback runs there
   * as well.
   */
  private static void getStoresFromNetwork(final Context context, final ErrorResultCallback errorResultCallback) {
    CatalogApi.fetchStores(new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        errorResultCallback.error(null);
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        // The body can be read only once, so the same string is both saved and parsed.
        String responseBody = response.body().string();
        // Saving before parsing keeps the exact server text and restarts the one-day validity
        // window from now.
        Store.saveList(context, responseBody);
        errorResultCallback.run(Store.setStores(responseBody));
        response.body().close();
      }
    });
  }

  /**
   * Needs a chosen store with a map URL, otherwise it reports error(null) without a request.
   */
  public static void getMapStores(final Context context, ErrorResultCallback errorResultCallback) {
    final Store currentStore = restore(context);
    if (currentStore == null || AppUtils.isNullOrEmpty(currentStore.getMapStoresUrl())) {
      errorResultCallback.error(null);
      return;
    }
    CatalogApi.fetchMapStores(currentStore, new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        errorResultCallback.error(null);
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        String responseBody = response.body().string();
        // Parsed with parseStoresResponse directly, so AppConfig settings are overwritten from
        // this response while storesCache and the saved list stay untouched.
        errorResultCallback.run(Store.parseStoresResponse(responseBody));
        response.body().close();
      }
    });
  }

  /**
   * Stores the save time in whole seconds and the current config timestamp as the version; commit
   * writes synchronously so a following restoreList sees the new data.
   */
  public static void saveList(Context context, String storesResponse) {
    if (context == null) return;
    SharedPreferences prefs = context.getSharedPreferences(PREFS_STORES_LIST, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString(PREFS_STORES_LIST, storesResponse);
    editor.putLong(PREFS_STORES_DATE, new DateTime().getMillis() / 1000);
    editor.putLong(PREFS_VERSION, AppConfig.getDefaultConfig().getTimestamp());
    editor.commit();
  }

  /**
   * Parsing through setStores also refreshes storesCache, so the next getStoreEndPoint call hits
   * memory.
   */
  private static ArrayList<Store> restoreList(Context context) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_STORES_LIST, Context.MODE_PRIVATE);
    if (isStoresDataValid(context)) {
      String storesResponse = prefs.getString(PREFS_STORES_LIST, "");
      return setStores(storesResponse);
    }
    return null;
  }

  /**
   * Valid only when the saved version equals the current config timestamp and the saved list is
   * under one day old. Example: saved at 1,000,000 s and read at 1,086,399 s gives 86,399 and
   * passes, while 1,086,400 fails. When nothing was saved the date is 0, which makes the age far
   * beyond a day.
   */
  private static boolean isStoresDataValid(Context context) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_STORES_LIST, Context.MODE_PRIVATE);
    long savedDateSeconds = prefs.getLong(PREFS_STORES_DATE, 0);
    long currentDateSeconds = new DateTime().getMillis() / 1000;
    boolean sameVersion = (prefs.getLong(PREFS_VERSION, 0) == AppConfig.getDefaultConfig().getTimestamp());
    long secondsSinceSave = currentDateSeconds - savedDateSeconds;
    return sameVersion && secondsSinceSave < ONE_DAY_SECONDS;
  }

  /**
   * Every successful list load goes through here, keeping storesCache equal to the last parsed
   * list.
   */
  private static ArrayList<Store> setStores(String storesResponse) {
    storesCache = parseStoresResponse(storesResponse);
    return storesCache;
  }

  /**
   * Goes through getStores, so it obeys the same cache, promotion and network order. The int is
   * compared as its decimal string, so 1234 matches a zip entry "1234" but not "01234". The first
   * store in list order that has ecommerce and lists the zip wins, no match yields run(null), and
   * a null list yields the two-argument run(true, true).
   */
  public static void getStoreByPostalCode(final Context context, final int postalCode, final ErrorResultCallback errorResultCallback) {
    Store.getStores(context, new ErrorResultCallback() {
      @Override
      public void run(Object response) {
        if (response == null) {
          errorResultCallback.run(true, true);
          return;
        }
        String lookingForPostCode = String.valueOf(postalCode);
        ArrayList<Store> localStores = (ArrayList<Store>) response;
        for (int i = 0; i < localStores.size(); i++) {
          Store store = localStores.get(i);
          if (store.hasEcommerce() && store.getZips().contains(lookingForPostCode)) {
            errorResultCallback.run(store);
            return;
          }
        }
        errorResultCallback.run(null);
      }

      @Override
      public void error(Object errorMessage) {
        errorResultCallback.error(null);
      }

      // The two-argument form is not used by getStores, so it is left empty here.
      @Override
      public void run(Object responseCode, Object response) {
      }

    });
  }

  /**
   * Express children are written only for express-enabled parents, matching what restore reads
   * back. Choosing a new store clears the express selection both in memory and in preferences, so
   * getExpressStore falls back to the first child until saveExpressStore runs.
   */
  public static void save(Store store, Context context) {
    JSONObject storeJSON = new JSONObject();
    try {
      addStoreDataToJSONObject(store, storeJSON);

      if (store.isExpressModeEnabled()) {
        JSONArray expressStoresArray = new JSONArray();
        for (Store expressStore : store.getExpressStores()) {
          JSONObject expressStoreJSON = new JSONObject();
          addStoreDataToJSONObject(expressStore, expressStoreJSON);
          expressStoresArray.put(expressStoreJSON);
        }
        storeJSON.put(PREFS_STORE_EXPRESS_STORES, expressStoresArray);
      }

      selectedExpressStoreId = null;
      // Setting the static selection here means later restore calls return this object without
      // reading preferences.
      selectedStore = store;
    } catch (JSONException ignored) {
    }

    SharedPreferences prefs = context.getSharedPreferences(PREFS_STORE, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString(PREFS_STORE, storeJSON.toString());
    editor.putString(PREFS_EXPRESS_STORE_ID, null);
    editor.commit();
  }

  /**
   * Passing null clears the selection; getExpressStore then returns the first express child.
   */
  public static void saveExpressStore(Store store, Context context) {
    selectedExpressStoreId = store != null ? store.getId() : null;

    SharedPreferences prefs = context.getSharedPreferences(PREFS_STORE, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString(PREFS_EXPRESS_STORE_ID, selectedExpressStoreId);
    editor.commit();
  }

  /**
   * Polygons, zips and visible categories are stored as Gson JSON text inside string values, and
   * restoreStoreDataFromJSONObject decodes them with gson.fromJson. Phone and schedule go through
   * getters that replace empty values with "-", so a store saved without a phone restores with
   * phone "-".
   */
  private static void addStoreDataToJSONObject(Store store, JSONObject storeJSON) throws JSONException {
    Gson gson = new Gson();
    storeJSON.put(PREFS_STORE_NAME, store.getName());
    storeJSON.put(PREFS_STORE_ID, store.getId());
    storeJSON.put(PREFS_STORE_SC, store.getSalesChannel());
    storeJSON.put(PREFS_STORE_ZIP, store.getZipCode());
    // JSON has no NaN, so a store read without coordinates saves none; restoring reads 0.
    if (!Double.isNaN(store.getLatitude())) storeJSON.put(PREFS_STORE_LATITUDE, store.getLatitude());
    if (!Double.isNaN(store.getLongitude())) storeJSON.put(PREFS_STORE_LONGITUDE, store.getLongitude());
    storeJSON.put(PREFS_STORE_REGION_ID, store.getRegionId());
    storeJSON.put(PREFS_STORE_COUNTRY, store.getCountry());
    storeJSON.put(PREFS_STORE_EXPRESS, store.isExpressModeEnabled());
    storeJSON.put(PREFS_STORE_POLYGONS, gson.toJson(store.polygons));
    storeJSON.put(PREFS_STORE_PHONE, store.getPhone());
    storeJSON.put(PREFS_STORE_SCHEDULE, store.getSchedule());
    storeJSON.put(PREFS_STORE_ADDRESS, store.getAddress());
    storeJSON.put(PREFS_STORE_STATE, store.getState());
    storeJSON.put(PREFS_STORE_CITY, store.getCity());
    storeJSON.put(PREFS_STORE_PICKUP, store.hasPickup());
    storeJSON.put(PREFS_STORE_E_COMMERCE, store.hasEcommerce());
    storeJSON.put(PREFS_STORE_ZIPS, gson.toJson(store.getZips()));
    storeJSON.put(PREFS_STORE_WHITELABEL, store.getWhitelabel());
    storeJSON.put(PREFS_STORE_HOME_COLLECTIONS, store.getHomeCollectionsUrl());
    // The time fields are read directly, since they have no getters.
    storeJSON.put(PREFS_STORE_START_TIME, store.startTime);
    storeJSON.put(PREFS_STORE_END_TIME, store.endTime);
    storeJSON.put(PREFS_STORE_VISIBLE_CATEGORIES, gson.toJson(store.getVisibleCategories()));
    storeJSON.put(PREFS_STORE_BASE_URL, store.getBaseUrl());
    storeJSON.put(PREFS_STORE_BANNER_PLATFORM, store.getBannersPlatform());
    storeJSON.put(PREFS_STORE_FACEBOOK_URL, store.getFacebookUrl());
    storeJSON.put(PREFS_STORE_CURRENCY, store.getCurrency());
    storeJSON.put(PREFS_STORE_STORENAME, store.getStoreName());
    storeJSON.put(PREFS_STORE_COPYRIGHT_LABEL, store.getCopyrightLabel());
    storeJSON.put(PREFS_STORE_MAP_STORES_URL, store.getMapStoresUrl());
  }

  /**
   * Without an in-memory selection, a saved store is returned only while the saved list is still
   * valid, so the chosen store expires together with the list. A missing saved string makes the
   * JSONObject constructor throw, and that, like any JSON error, returns null. The rebuilt store
   * becomes the in-memory selection.
   */
  public static Store restore(Context context) {
    if (selectedStore != null) {
      return selectedStore;
    }

    if (!isStoresDataValid(context)) {
      return null;
    }

    Store store;
    SharedPreferences prefs = context.getSharedPreferences(PREFS_STORE, Context.MODE_PRIVATE);
    try {
      JSONObject storeJSON = new JSONObject(prefs.getString(PREFS_STORE, ""));
      store = new Store();
      restoreStoreDataFromJSONObject(store, storeJSON);

      // The saved express id is adopted only when it matches one of the restored children, so an
      // id from another parent is ignored.
      String expressStoreId = prefs.getString(PREFS_EXPRESS_STORE_ID, null);
      if (store.isExpressModeEnabled()) {
        JSONArray expressStoresArray = storeJSON.optJSONArray(PREFS_STORE_EXPRESS_STORES);
        for (int i = 0; expressStoresArray != null && i < expressStoresArray.length(); i++) {
          Store expressStore = new Store();
          restoreStoreDataFromJSONObject(expressStore, expressStoresArray.getJSONObject(i));
          store.expressStores.add(expressStore);
          if (expressStore.getId().equals(expressStoreId)) {
            selectedExpressStoreId = expressStoreId;
          }
        }
      }
    } catch (JSONException e) {
      AppUtils.logDebug("Restore: " + e.getMessage());
      return null;
    }
    selectedStore = store;
    return store;
  }

  /**
   * Checks only that a saved string exists, not that it is still valid, so this can be true while
   * restore returns null.
   */
  public static boolean hasStore(Context context) {
    return selectedStore != null || !AppUtils.isNullOrEmpty(context.getSharedPreferences(PREFS_STORE, Context.MODE_PRIVATE).getString(PREFS_STORE, ""));
  }

  /**
   * Name and sales channel use getString, so a saved store without either throws and fails the
   * whole restore. The id defaults to null rather than an empty string. Missing polygon or
   * category text makes gson.fromJson return null, which leaves an empty list.
   */
  private static void restoreStoreDataFromJSONObject(Store store, JSONObject storeJSON) throws JSONException {
    Gson gson = new Gson();
    store.setName(storeJSON.getString(PREFS_STORE_NAME));
    store.setSalesChannel(storeJSON.getString(PREFS_STORE_SC));
    store.setId(storeJSON.optString(PREFS_STORE_ID, null));
    store.setZipCode(storeJSON.optString(PREFS_STORE_ZIP, storeJSON.optString("ZIP")));
    // Falls back to 0.0 because latitude and longitude are left out when they were NaN at save
    // time.
    store.setLatitude(storeJSON.optDouble(PREFS_STORE_LATITUDE, 0.0));
    store.setLongitude(storeJSON.optDouble(PREFS_STORE_LONGITUDE, 0.0));
    store.setRegionId(storeJSON.optString(PREFS_STORE_REGION_ID));
    store.setCountry(storeJSON.optString(PREFS_STORE_COUNTRY));
    store.expressModeEnabled = storeJSON.optBoolean(PREFS_STORE_EXPRESS);
    StorePolygon[] polygons = gson.fromJson(storeJSON.optString(PREFS_STORE_POLYGONS), StorePolygon[].class);
    store.polygons = polygons != null ? Arrays.asList(polygons) : new ArrayList<StorePolygon>();
    store.setPhone(storeJSON.optString(PREFS_STORE_PHONE));
    store.setSchedule(storeJSON.optString(PREFS_STORE_SCHEDULE));
    store.setAddress(storeJSON.optString(PREFS_STORE_ADDRESS));
    store.setState(storeJSON.optString(PREFS_STORE_STATE));
    store.setCity(storeJSON.optString(PREFS_STORE_CITY));
    store.setPickup(storeJSON.optBoolean(PREFS_STORE_PICKUP));
    store.setEcommerce(storeJSON.optBoolean(PREFS_STORE_E_COMMERCE));
    store.setWhiteLabel(storeJSON.optString(PREFS_STORE_WHITELABEL));
    store.setHomeCollectionsUrl(storeJSON.optString(PREFS_STORE_HOME_COLLECTIONS));
    store.setStartTime(storeJSON.optString(PREFS_STORE_START_TIME));
    store.setEndTime(storeJSON.optString(PREFS_STORE_END_TIME));
    store.setBannersPlatform(storeJSON.optString(PREFS_STORE_BANNER_PLATFORM));
    store.setFacebookUrl(storeJSON.optString(PREFS_STORE_FACEBOOK_URL));
    store.setBaseUrl(storeJSON.optString(PREFS_STORE_BASE_URL));
    store.setCurrency(storeJSON.optString(PREFS_STORE_CURRENCY));
    store.setStoreName(storeJSON.optString(PREFS_STORE_STORENAME));
    store.setCopyrightLabel(storeJSON.optString(PREFS_STORE_COPYRIGHT_LABEL));
    store.setMapStoresUrl(storeJSON.optString(PREFS_STORE_MAP_STORES_URL));
    ArrayList<String> list = new ArrayList<>();
    // Accepts zips either as a real JSON array or as the Gson string that addStoreDataToJSONObject
    // writes.
    JSONArray zipsJSONArray = storeJSON.optJSONArray(PREFS_STORE_ZIPS);
    if (zipsJSONArray != null) {
      list.addAll(AppUtils.jsonArrayToList(zipsJSONArray));
    } else {
      String[] zips = gson.fromJson(storeJSON.optString(PREFS_STORE_ZIPS), String[].class);
      if (zips != null) list.addAll(Arrays.asList(zips));
    }
    store.setZips(list);
    Integer[] visibleCategories = gson.fromJson(storeJSON.optString(PREFS_STORE_VISIBLE_CATEGORIES), Integer[].class);
    if (visibleCategories != null) {
      store.setVisibleCategories(Arrays.asList(visibleCategories));
    }
  }

  private void setBaseUrl(String baseUrl) {
    // Drops one trailing slash, so "api/" becomes "api" and "api//" becomes "api/"; the callers
    // pass optString results, which are never null.
    this.baseUrl = baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
  }

  public void setRegionId(String regionId) {
    this.regionId = regionId;
  }

  private void setCountry(String country) {
    this.country = country;
  }

  private void setId(String id) {
    this.id = id;
  }

  private void setName(String name) {
    this.name = name;
  }

  private void setLatitude(double latitude) {
    this.latitude = latitude;
  }

  private void setLongitude(double longitude) {
    this.longitude = longitude;
  }

  public void setSalesChannel(String channel) {
    this.salesChannel = channel;
  }

  public String getCountry() {
    return this.country;
  }

  public String getRegionId() {
    return this.regionId;
  }

  public String getId() {
    return this.id;
  }

  public String getName() {
    return this.name;
  }

  public double getLatitude() {
    return this.latitude;
  }

  public double getLongitude() {
    return this.longitude;
  }

  public String getSalesChannel() {
    return this.salesChannel;
  }

  public boolean hasSalesChannel() {
    return !AppUtils.isNullOrEmpty(salesChannel);
  }

  public String getPhone() {
    // Returns "-" for null or empty, a value that save then stores as the phone itself.
    return AppUtils.isNullOrEmpty(phone) ? "-" : phone;
  }

  public String getSchedule() {
    return AppUtils.isNullOrEmpty(schedule) ? "-" : schedule;
  }

  public String getAddress() {
    return address;
  }

  public String getState() {
    return state;
  }

  public String getCity() {
    return city;
  }

  public String getZipCode() {
    return zipCode;
  }

  public ArrayList<String> getZips() {
    return zips;
  }

  public boolean hasPickup() {
    return pickup;
  }

  public boolean hasEcommerce() {
    return ecommerce;
  }

  public String getWhitelabel() {
    return whitelabel;
  }

  public String getHomeCollectionsUrl() {
    return homeCollectionsUrl;
  }

  public boolean isExpressModeEnabled() {
    return expressModeEnabled;
  }

  public List<Store> getExpressStores() {
    return expressStores;
  }

  /**
   * Returns the chosen express store or, when there is none, the first one; null when the store
   * has no express stores. It throws when any earlier entry has a null id.
   */
  public Store getExpressStore() {
    Store expressStore = null;
    // The loop ends at the first id match, so with duplicate ids the earlier child wins.
    for (int i = 0; i < expressStores.size() && expressStore == null; i++) {
      if (expressStores.get(i).getId().equals(selectedExpressStoreId)) {
        expressStore = expressStores.get(i);
      }
    }
    return expressStore == null && !expressStores.isEmpty() ? expressStores.get(0) : expressStore;
  }

  public List<Integer> getVisibleCategories() {
    return visibleCategories;
  }

  public String getBaseUrl() {
    return baseUrl;
  }

  public String getBannersPlatform() {
    return bannersPlatform;
  }

  public String getFacebookUrl() {
    return facebookUrl;
  }

  public String getCurrency() {
    return currency;
  }

  public String getStoreName() {
    return storeName;
  }

  public String getCopyrightLabel() {
    return copyrightLabel;
  }

  public String getMapStoresUrl() {
    return mapStoresUrl;
  }

  private void setEcommerce(boolean ecommerce) {
    this.ecommerce = ecommerce;
  }

  private void setExpressModeEnabled(boolean expressModeEnabled) {
    this.expressModeEnabled = expressModeEnabled;
  }

  private void setPhone(String phone) {
    this.phone = phone;
  }

  private void setSchedule(String schedule) {
    this.schedule = schedule;
  }

  private void setAddress(String address) {
    this.address = address;
  }

  private void setState(String state) {
    this.state = state;
  }

  private void setCity(String city) {
    this.city = city;
  }

  private void setZipCode(String zipCode) {
    this.zipCode = zipCode;
  }

  private void setZips(ArrayList<String> zips) {
    this.zips = zips;
  }

  private void setPickup(boolean pickup) {
    this.pickup = pickup;
  }

  private void setWhiteLabel(String whitelabel) {
    this.whitelabel = whitelabel;
  }

  private void setHomeCollectionsUrl(String url) {
    this.homeCollectionsUrl = url;
  }

  private void setVisibleCategories(List<Integer> visibleCategories) {
    this.visibleCategories.clear();
    this.visibleCategories.addAll(visibleCategories);
  }

  private void setStartTime(String startTime) {
    this.startTime = startTime;
  }

  private void setEndTime(String endTime) {
    this.endTime = endTime;
  }

  private void setBannersPlatform(String bannersPlatform) {
    this.bannersPlatform = bannersPlatform;
  }

  private void setFacebookUrl(String facebookUrl) {
    this.facebookUrl = facebookUrl;
  }

  private void setCurrency(String currency) {
    this.currency = currency;
  }

  private void setStoreName(String storeName) {
    this.storeName = storeName;
  }

  private void setCopyrightLabel(String copyrightLabel) {
    this.copyrightLabel = copyrightLabel;
  }

  private void setMapStoresUrl(String mapStoresUrl) {
    this.mapStoresUrl = mapStoresUrl;
  }

  /**
   * Needs exactly one colon: "9:30" gives 9 for index 0 and 30 for index 1, while "09:00:00" and
   * "ab:30" give null.
   */
  private Integer getIntegerFromString(String time, int index) {
    String[] split = time.split(":");
    if (split.length == 2) {
      try {
        return Integer.parseInt(split[index]);
      } catch (NumberFormatException e) {
        return null;
      }
    }
    return null;
  }

  private Integer getHourFromTime(String time) {
    return getIntegerFromString(time, 0);
  }

  private Integer getMinutesFromTime(String time) {
    return getIntegerFromString(time, 1);
  }

  /**
   * Builds today's date at the given hour and minute with seconds zeroed. A value that is empty or
   * has no colon is replaced by the default, and if the hour or the minute still fails to parse,
   * both come from the default, so "x:30" becomes 09:00 rather than 09:30.
   */
  private Date getStoreTime(String startTime, String defaultTime) {
    Calendar cal = Calendar.getInstance();
    if (AppUtils.isNullOrEmpty(startTime) || !startTime.contains(":")) {
      startTime = defaultTime;
    }
    Integer hour = getHourFromTime(startTime);
    Integer minutes = getMinutesFromTime(startTime);
    if (hour == null || minutes == null) {
      hour = getHourFromTime(defaultTime);
      minutes = getMinutesFromTime(defaultTime);
    }
    cal.set(Calendar.HOUR_OF_DAY, hour);
    cal.set(Calendar.MINUTE, minutes);
    cal.set(Calendar.SECOND, 0);
    return cal.getTime();
  }

  /**
   * Compares now with today's start and end times, strictly after the start and before the end.
   * With the defaults a store is open at 20:59 and closed at 09:00 exactly. It checks this
   * instance's own flag and times, so it is meant for an express child, whose flag parse forces
   * on.
   */
  public boolean isExpressStoreOpen() {
    return isExpressModeEnabled()
            && new Date().after(getStoreTime(startTime, DEFAULT_EXPRESS_STORE_WORKING_HOURS_START))
            && new Date().before(getStoreTime(endTime, DEFAULT_EXPRESS_STORE_WORKING_HOURS_END));
  }

  /**
   * Uses only the first polygon and returns the smallest latitude and longitude box holding its
   * points, or null when the store has no polygons.
   */
  public RectangularBounds getRectangularBounds() {
    if (polygons.isEmpty()) {
      return null;
    }
    LatLngBounds.Builder builder = new LatLngBounds.Builder();
    for (LatLng point : polygons.get(0).coordinates) {
      builder.include(point);
    }
    return RectangularBounds.newInstance(builder.build());
  }

  /**
   * Identity is latitude, longitude, name and id. Double.compare treats NaN as equal to NaN, but a
   * store parsed without coordinates holds NaN while its restored copy holds 0.0, so the two are
   * not equal.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    Store store = (Store) o;
    if (Double.compare(store.getLatitude(), this.getLatitude()) != 0) return false;
    if (Double.compare(store.getLongitude(), this.getLongitude()) != 0) return false;
    if (this.getName() != null ? !this.getName().equals(store.getName()) : store.getName() != null)
      return false;
    return this.getId() != null ? this.getId().equals(store.getId()) : store.getId() == null;
  }

  @Override
  public int hashCode() {
    int result;
    long temp;
    temp = Double.doubleToLongBits(this.getLatitude());
    result = (int) (temp ^ (temp >>> 32));
    temp = Double.doubleToLongBits(this.getLongitude());
    result = 31 * result + (int) (temp ^ (temp >>> 32));
    result = 31 * result + (this.getName() != null ? this.getName().hashCode() : 0);
    result = 31 * result + (this.getId() != null ? this.getId().hashCode() : 0);
    return result;
  }

  /**
   * In express-only mode, a top-level category is shown only when the express store lists it, and
   * an empty list or a store without express stores allows all.
   */
  public static boolean canShowCategory(Category category) {
    if (AppConfig.getDefaultConfig().isExpressOnly() && !category.isSubCategory()) {
      // Reads the static selection, so save or restore must have set it before categories are
      // filtered.
      Store expressStore = selectedStore.getExpressStore();
      if (expressStore != null && !expressStore.visibleCategories.isEmpty()) {
        return expressStore.visibleCategories.contains(category.getId());
      }
    }
    return true;
  }

  /**
   * Returns false when no valid chosen store can be restored.
   */
  public static boolean isLocationInStoreArea(Location location) {
    Store store = restore(CustomApplication.getInstance().getApplicationContext());
    return store != null && isLocationInStoreArea(location, store);
  }

  public static boolean isLocationInStoreArea(Location location, Store store) {
    return location != null && isLocationInStoreArea(location.getLatitude(), location.getLongitude(), store);
  }

  /**
   * True when any polygon contains the point, stopping at the first hit; with the geodesic flag
   * false, PolyUtil treats polygon edges as rhumb lines. A store whose polygons are null or empty
   * is never considered to cover the point.
   */
  public static boolean isLocationInStoreArea(double latitude, double longitude, Store store) {
    boolean contains = false;
    if (store.polygons != null) {
      for (int i = 0; i < store.polygons.size() && !contains; i++) {
        StorePolygon storePolygon = store.polygons.get(i);
        contains = PolyUtil.containsLocation(latitude, longitude, storePolygon.coordinates, false);
      }
    }
    return contains;
  }

}
