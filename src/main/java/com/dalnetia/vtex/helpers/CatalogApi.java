/*
 * Builds and sends HTTP requests for catalog search, banners, categories, stores, orders and
 * device registration through HttpClient, and parses search responses into Product, Sku and Filter
 * models. Most searches go through performSearch. It copies the caller's parameters, adds the
 * current Cart store's parameters and a page range, and builds a Uri. The request is sent only
 * after runAfterPromotionsLoaded has waited for promotions and then colors, so that
 * parseProductsJson and parseProductViews can apply PromotionCache and ColorManager to each
 * product. Two static URLs carry state: storeUrl is fixed when the class loads, while baseUrl is
 * rewritten by resolveBaseUrl and setBaseUrl and read by fetchCategories.
 */
package com.dalnetia.vtex.helpers;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;

import com.dalnetia.vtex.CustomApplication;
import com.dalnetia.vtex.BuildFlags;
import com.dalnetia.vtex.callbacks.ResponseCallback;
import com.dalnetia.vtex.config.AppConfig;
import com.dalnetia.vtex.models.Cart;
import com.dalnetia.vtex.models.Color;
import com.dalnetia.vtex.models.Filter;
import com.dalnetia.vtex.models.LegalPrice;
import com.dalnetia.vtex.models.Product;
import com.dalnetia.vtex.models.Promotion;
import com.dalnetia.vtex.models.Sku;
import com.dalnetia.vtex.models.Store;
import com.dalnetia.vtex.models.User;
import com.dalnetia.vtex.data.ColorsCache;
import com.dalnetia.vtex.data.PromotionRepository;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Response;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A static-only helper with no instances. Request methods hand their results to the supplied
 * callback rather than returning them, while the parse methods work synchronously on a response
 * string.
 */
@SuppressWarnings("BooleanMethodIsAlwaysInverted")
public class CatalogApi {

    /**
     * Computed once when the class loads, so a store saved later does not change it. fetchStores
     * builds its URL from it.
     */
    public static final String storeUrl;
    /**
     * Path appended to storeUrl by fetchStores to form the stores file URL.
     */
    private static final String storesFilePath;
    /**
     * Fixed endpoint that fetchBanners queries with section and platform parameters.
     */
    private static final String bannersUrl;
    /**
     * Endpoint used by fetchCategories when the search bar is shown; otherwise the tree is read
     * from baseUrl.
     */
    private static final String categoryTreeUrl;

    /**
     * Mutable and unsynchronized. resolveBaseUrl (at class load and on each fetchCategoryTree
     * call) and setBaseUrl overwrite it, and fetchCategories reads whichever value was written
     * last.
     */
    private static String baseUrl;

    static {
        // resolveBaseUrl also assigns baseUrl as a side effect, and it reads the saved Store
        // through CustomApplication. The application instance must therefore exist before this
        // class is first touched.
        storeUrl = resolveBaseUrl();
        storesFilePath = AppUtils.isNullOrEmpty("") ? "/files/stores.json" : "";
        bannersUrl = "https://front.platform.example/api/" + "1/banner";
        categoryTreeUrl = "https://front.platform.example/api/" + "category/ecommerce";
    }

    /**
     * Reads the first string of the "Precio Legal" specification array, which itself holds JSON
     * text mapping keys to objects with a unit and a multiplier. For example,
     * ["{\"77\":{\"unit\":\"KG\"}}"] gives {"77": LegalPrice("KG", 1.0)}. Any JSONException, such
     * as a missing specification, bad text or a non-object entry, stops the loop and returns what
     * was collected so far, possibly an empty map.
     */
    public static HashMap<String, LegalPrice> parseLegalPrices(JSONObject specification) {
        HashMap<String, LegalPrice> legalPrices = new HashMap<>();
        try {
            JSONArray legalPriceSpec = specification.getJSONArray("Precio Legal");
            String legalPriceStr = legalPriceSpec.getString(0);
            JSONObject json = new JSONObject(legalPriceStr);
            Iterator<String> keys = json.keys();

            String key;
            JSONObject legalPriceJson;

            while(keys.hasNext()) {
                key = keys.next();
                legalPriceJson = json.getJSONObject(key);
                if (legalPriceJson instanceof JSONObject) {
                    // A missing unit falls back to "UN" and a missing multiplier to 1.0.
                    legalPrices.put(key, new LegalPrice(
                            legalPriceJson.optString("unit", "UN"),
                            legalPriceJson.optDouble("multiplier", 1.0)
                    ));
                }
            }

        } catch (JSONException ignored) {

        }
        return legalPrices;
    }

    /**
     * PUTs the user's email as JSON to the device endpoint, identifying the device by its UUID in
     * the path. The signed-in login type and token go in the X-Auth and X-Token headers.
     */
    public static okhttp3.Call registerDevice(Context context, okhttp3.Callback callback) {
        String url = "https://front.platform.example/api/2/customer/device/";
        User user = User.getInstance(context);
        HashMap<String, String> params = new HashMap<>();
        params.put("email", user.getEmail());
        HashMap<String, String> headers = AppConfig.getDefaultConfig().getRequestHeaders();
        headers.put("Content-type","application/json");
        headers.put("Janis-Client", "exampleclient");
        headers.put("X-Auth", user.getSignInLoginType());
        headers.put("X-Token", user.getSignInToken());
        headers.put("X-APP-Package", "com.example.storeapp");
        // If DeviceId throws, the request still goes out, to the bare endpoint ending in "/".
        try {
            url += new DeviceId(context).getUuid();
        } catch (Exception ignored) { }
        return HttpClient.putJson(url, params, headers, callback);
    }

    public static String resizeImageUrl(String imageUrl, int width, int height) {
        // NFKD splits accented letters into a base letter plus a combining mark, and the regex
        // then drops every non-ASCII character. So "/ids/9/café.jpg" becomes "/ids/9/cafe.jpg".
        String imageUrlResized = Normalizer.normalize(imageUrl, Normalizer.Form.NFKD).replaceAll("[^\\p{ASCII}]", "");
        // Matches an image id with an optional size suffix. "/ids/123-200-200" and "/ids/123" both
        // become "/ids/123-W-H". Every match in the URL is rewritten with its own id, and a URL
        // without "/ids/<digits>" is returned with only its accents removed.
        Pattern pattern = Pattern.compile("(/ids/[0-9]+)(-[0-9]+-[0-9]+)?");
        Matcher matcher = pattern.matcher(imageUrlResized);
        // find() only checks that a match exists. replaceAll resets the matcher and rewrites every
        // match from the start. For example, ".../ids/555-100-100/x.jpg" with 300 and 400 gives
        // ".../ids/555-300-400/x.jpg".
        if (matcher.find()) {
            String replacement = "$1-" + width + "-" + height;
            imageUrlResized = matcher.replaceAll(replacement);
        }
        return imageUrlResized;
    }

    /**
     * Passes a null URL, so buildUrlWithQuery starts from an empty Uri.Builder and the result
     * depends only on what appendParams adds.
     */
    public static String buildUrl(ArrayList<String> filters) {
        return buildUrlWithQuery(null, filters);
    }

    /**
     * Shortcut for a catalog search without the custom search API and without extra filters.
     */
    public static void search(Context context, String url, HashMap<String, String> params, Integer page, int resourcesPerPage, okhttp3.Callback callback) {
        searchPage(context, url, params, page, resourcesPerPage, false, callback);
    }

    /**
     * Same as search but lets the caller choose the custom search path; the filter list is always
     * empty here.
     */
    public static void searchPage(Context context, String url, HashMap<String, String> params, Integer page, int resourcesPerPage, boolean useCustomSearch, okhttp3.Callback callback) {
        performSearch(context, url, params, new ArrayList<>(), page, resourcesPerPage, useCustomSearch, callback);
    }

    /**
     * Builds one catalog search URL from the path, the parameters, the store settings and the
     * paging, then sends it after promotions and colors have loaded. Custom stores asked for
     * custom search are routed to searchCustomApi instead, which skips everything below.
     */
    public static void performSearch(Context context, String path, HashMap<String, String> params, ArrayList<String> filters, Integer page, int resourcesPerPage, boolean useCustomSearch, okhttp3.Callback callback) {
        // The copy keeps the puts and removes below away from the caller's map.
        // fetchProductsBySkus relies on this, since it clears its own map right after calling. A
        // null map is treated as empty.
        if (params != null) {
            params = new HashMap<>(params);
        } else {
            params = new HashMap<>();
        }

        if (useCustomSearch && AppUtils.isCustomStore()) {
            searchCustomApi(path, params, page, resourcesPerPage, callback);
            return;
        }

        String fq = params.get("fq");
        // When search is enabled, an fq value that carries a "map=" query is sent under "link"
        // instead of "fq".
        if (!AppUtils.isNullOrEmpty(fq) && fq.contains("map=") && isSearchEnabled()) {
            params.put("link", fq);
            params.remove("fq");
        }

        // Store parameters replace any caller values under the same keys, such as sc or
        // postalCode.
        putStoreParams(params, useCustomSearch);
        // Pages are 1-based and the range is inclusive. Page 2 with 24 per page gives _from=24 and
        // _to=47. A null page sends no range.
        if(page != null) {
            int to = (page * resourcesPerPage) - 1;
            int from = (page - 1) * resourcesPerPage;
            params.put("_from", ""+from);
            params.put("_to", ""+to);
        }

        String url = getSearchUrl();
        if(path != null) {
            // && binds tighter than ||. Without custom search, the path is always appended to the
            // URL with one leading '/' removed. With custom search, it is appended only when it
            // starts with '?' and search is disabled; otherwise it is trimmed and sent as the
            // full-text "ft" parameter.
            if (path.startsWith("?") && !isSearchEnabled() || !useCustomSearch) {
                url += path.startsWith("/") ? path.substring(1) : path;
            } else {
                params.put("ft", path.trim());
            }
        }

        Uri.Builder uriBuilder = Uri.parse(url).buildUpon();

        // addDefaultParams is true only for custom search whose path carries no "map=" query; it
        // is used solely by appendParams.
        boolean filtersFromUrl = path != null && (path.contains("?map=") || path.contains("&map="));
        boolean addDefaultParams = useCustomSearch && !filtersFromUrl;

        if (!useCustomSearch || !isSearchEnabled()) {
            appendParams(path, uriBuilder, filters, addDefaultParams);
        }

        // Express-only mode drops the sales channel parameter. It adds filters for the express
        // specification and for availability in the express store's sales channel instead; a
        // store without an express store keeps its own sales channel.
        if (AppConfig.getDefaultConfig().isExpressOnly() && Cart.getInstance().getStore().getExpressStore() != null) {
            // The sales channel must be removed before the loop below, which copies every
            // remaining parameter into the URI.
            params.remove("sc");
            uriBuilder.appendQueryParameter("fq", "specificationFilter_3344:Si");
            uriBuilder.appendQueryParameter("fq", "isAvailablePerSalesChannel_" + Cart.getInstance().getStore().getExpressStore().getSalesChannel() + ":1");
        }

        // HashMap iteration order is unspecified, so query parameter order can differ between
        // calls with the same parameters.
        Set<Map.Entry<String, String>> entrySet = params.entrySet();
        for (Map.Entry<String, String> paramEntry: entrySet) {
            if (paramEntry.getKey().equalsIgnoreCase("fq-category")) {
                String catId = paramEntry.getValue();
                // Adds the "C:" prefix only when missing: "12/34" becomes fq=C:12/34, and
                // "C:12/34" is kept as is.
                uriBuilder.appendQueryParameter("fq", (catId.startsWith("C:") ? "" : "C:") + catId);
            } else {
                // Strips markers like "{{1}}" from keys, so several entries such as "fq{{1}}" and
                // "fq{{2}}" can share one HashMap and all go out as repeated "fq" parameters.
                uriBuilder.appendQueryParameter(paramEntry.getKey().replaceAll("\\{\\{[0-9]+\\}\\}", ""), paramEntry.getValue());
            }
        }
        // System.nanoTime gives each request a different value here, so two otherwise identical
        // searches produce different URLs.
        uriBuilder.appendQueryParameter("no-cache", String.valueOf(System.nanoTime()));

        final HashMap<String, String> headers = new HashMap<>();
        headers.put("API-Search-Version", "1.0.3");
        headers.put("X-APP-Package", "com.example.storeapp");
        headers.put("Janis-Client", "exampleclient");

        // The URI is built inside the runnable, which runs once promotions and colors have
        // finished loading or failed. Either way the request is still sent.
        runAfterPromotionsLoaded(context, new Runnable() {
            @Override
            public void run() {
                String uriStr = uriBuilder.build().toString();
                HttpClient.get(uriStr, null, headers, callback);
            }
        });
    }

    /**
     * Chooses between search flows in performSearch and getSearchUrl. It takes no arguments and
     * reads no instance state.
     */
    private static boolean isSearchEnabled() {
        return !AppUtils.isNullOrEmpty("");
    }

    /**
     * Queries the custom search endpoint, using the Cart store's sales channel and region id, with
     * the page size as "window". Sort, attribute filters, page and category are added from the
     * parameters. Unlike performSearch, it sends no headers and does not wait for promotions or
     * colors.
     */
    private static void searchCustomApi(String match, HashMap<String, String> params, Integer page, int resourcesPerPage, okhttp3.Callback callback) {
        Uri.Builder builder = Uri.parse("https://ucustom.shop.example/docs/search.json").buildUpon()
                .appendQueryParameter("bucket", "shop_search_stage")
                .appendQueryParameter("family", "product")
                .appendQueryParameter("view", "default")
                .appendQueryParameter("window", String.valueOf(resourcesPerPage))
                .appendQueryParameter("attributes[sales_channel][]", Cart.getInstance().getStore().getSalesChannel())
                .appendQueryParameter("text", match)
                .appendQueryParameter("utm_source", "Android")
                .appendQueryParameter("whitelabel", Cart.getInstance().getStore().getRegionId());

        // "O" holds the catalog sort code that appendSortParam translates.
        appendSortParam(builder, params.get("O"));
        appendAttributeParams(builder, params);

        if (page != null) {
            builder.appendQueryParameter("page", page.toString());
        }

        // The raw category id from "fq-category" becomes a taxonomy filter, without the "C:"
        // prefix performSearch adds.
        if (params.containsKey("fq-category")) {
            builder.appendQueryParameter("taxonomies[]", params.get("fq-category"));
        }

        HttpClient.get(builder.toString(), null, null, callback);
    }

    /**
     * Only values in the "attr_::_value" form built by parseAttributeFilters become attribute
     * filters. For example, "brand_::_Acme" becomes attributes[brand][]=Acme. The key is ignored,
     * and a value needs text on both sides of the separator for attr[1] to exist.
     */
    private static void appendAttributeParams(Uri.Builder builder, HashMap<String, String> params) {
        for (Map.Entry<String, String> entry: params.entrySet()) {
            if (entry.getValue().contains("_::_")) {
                final String[] attr = entry.getValue().split("_::_");
                builder.appendQueryParameter("attributes[" + attr[0] + "][]", attr[1]);
            }
        }
    }

    /**
     * Maps catalog sort codes to custom search sort fields. An empty code, or a code not listed,
     * adds no sort parameter. The codes in the shared case also add direction=1.
     */
    private static void appendSortParam(Uri.Builder searchUrl, String sortParam) {
        if (AppUtils.isNullOrEmpty(sortParam)) {
            return;
        }

        String sort = null;

        switch (sortParam) {
            case  "OrderByTopSaleDESC":
                sort = "buys_sv";
                break;
            case  "OrderByReviewRateDESC":
                sort = "rating_sv";
                break;
            case  "OrderByPriceDESC":
                sort = "price_sv";
                break;
            case  "OrderByPriceASC":
            case  "OrderByNameASC":
            case "OrderByNameDESC":
                searchUrl.appendQueryParameter("direction", "1");
                sort = "price_sv";
                break;

            case  "OrderByBestDiscountDESC":
                sort =  "discount_sv";
                break;

            case  "OrderByReleaseDateDESC":
                sort =  "release_date_sv";
                break;
        }

        if (sort != null) {
            searchUrl.appendQueryParameter("sort", sort);
        }
    }

    /**
     * Overrides the URL that fetchCategories uses when the search bar is hidden, until
     * resolveBaseUrl next runs.
     */
    public static void setBaseUrl(String baseUrl) {
        CatalogApi.baseUrl = baseUrl;
    }

    // No extra parameters are appended to the query.
    private static void appendParams(String url, Uri.Builder query, ArrayList<String> filters, boolean addDefaultParams) {
    }

    /**
     * Custom-store responses that start with '{' are the object form with data.views. Anything
     * else is parsed as a JSON array. The response must be non-null.
     */
    public static ArrayList<Product> parseProducts(String response) {
        if (AppUtils.isCustomStore() && response.startsWith("{")) {
            return parseProductViews(response);
        } else {
            return parseProductList(response, null);
        }
    }

    /**
     * Because parseProductsJson is called with throwError false, failures come back as a partial
     * or empty list; the catch here also turns a JSONException into an empty list.
     */
    public static ArrayList<Product> parseProductList(String response, String productVariationId) {
        try{
            return parseProductsJson(response, productVariationId, false);
        } catch(JSONException e) {
            return new ArrayList<>();
        }
    }

    /**
     * Turns a search result array into products, one Sku per item. Each product gets its base
     * fields, brand, legal prices, categories, specifications, clusters and SKUs, and then
     * promotions and colors are applied. On an error, products already parsed are kept, unless
     * throwError is set; then the exception propagates and the partial list is lost.
     */
    public static ArrayList<Product> parseProductsJson(String response, String productVariationId, boolean throwError) throws JSONException {
        ArrayList<Product> productsList = new ArrayList<>();

        try {
            JSONArray products = new JSONArray(response);
            ArrayList<String> processedProducts = new ArrayList<>();

            // A given productVariationId counts as already seen, so a caller can leave that
            // product out of the result.
            if (productVariationId != null) {
                processedProducts.add(productVariationId);
            }

            for(int i = 0 ; i < products.length() ; i++) {
                JSONObject productJson = products.getJSONObject(i);

                String productId = productJson.getString("productId");
                // When productId repeats, only its first occurrence is kept.
                if (processedProducts.contains(productId)) {
                    continue;
                }

                processedProducts.add(productId);

                Product product = new Product();
                product.setId(productId);
                product.setName(productJson.getString("productName"));
                product.setDescription(productJson.getString("description"));
                product.setBrand(productJson.getString("brand"));
                product.setUrl(productJson.getString("link"));
                product.setRefId(productJson.getString("productReference"));

                // -1 marks a missing brandId; the brand is then derived from the "_ProductData"
                // text by AppUtils.getBrandEcomId.
                int brandId = productJson.optInt("brandId", -1);
                String productData = productJson.optString("_ProductData");

                if (brandId > -1 || productData != null) {
                    product.setBrandId(brandId > -1 ? brandId : AppUtils.getBrandEcomId(productData));
                }

                HashMap<String, LegalPrice> legalPrices = parseLegalPrices(productJson);

                try {
                    // Only the first category path and first category id are kept. A missing array
                    // is logged and leaves both unset without failing the product.
                    product.setCategories(productJson.getJSONArray("categories").getString(0));
                    product.setCategoriesId(productJson.getJSONArray("categoriesIds").getString(0));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                JSONArray allSpecifications = productJson.optJSONArray("allSpecifications");
                if(allSpecifications != null) {
                    // Each name in allSpecifications names another array field on the product
                    // whose values are joined. If that field is missing, getJSONArray throws and
                    // ends the whole parse.
                    for(int j = 0; j < allSpecifications.length(); j++) {
                        String key = allSpecifications.getString(j);
                        JSONArray value = productJson.getJSONArray(key);
                        product.addSpecifications(key, AppUtils.joinJsonArray(value));
                    }
                }

                JSONObject productClusters = productJson.optJSONObject("productClusters");
                if (productClusters != null) {
                    Iterator<String> keys = productClusters.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        product.addProductCluster(key, productClusters.getString(key));
                    }
                }

                JSONArray items = productJson.getJSONArray("items");
                for(int j = 0; j < items.length(); j++) {
                    JSONObject item = items.getJSONObject(j);
                    JSONArray images = item.getJSONArray("images");
                    // Only the first seller's commercial offer supplies price, list price, stock,
                    // tax and installments.
                    JSONObject seller = (JSONObject) item.getJSONArray("sellers").get(0);
                    JSONObject commertialOffer = seller.getJSONObject("commertialOffer");
                    JSONArray installments = commertialOffer.optJSONArray("Installments");

                    JSONArray itemVariations = item.optJSONArray("variations");
                    ArrayList<String> variations = new ArrayList<>();
                    if (itemVariations != null) {
                        // Only variation names whose first value passes Sku.isValidVariationValue
                        // are kept, and these later become the SKU's variations.
                        JSONArray variationNames = item.getJSONArray("variations");
                        for(int k = 0; k < variationNames.length(); k++) {
                            String variationName = variationNames.getString(k);
                            String variationValue = item.getJSONArray(variationName).getString(0);
                            if (Sku.isValidVariationValue(variationValue)) {
                                variations.add(variationName);
                            }
                        }
                    }

                    if(j == 0) {
                        // The product image is the first image of the first item; an item with an
                        // empty images array throws here.
                        product.setImage(((JSONObject) images.get(0)).getString("imageUrl"));
                    }

                    Sku sku = new Sku();
                    sku.setId(item.getString("itemId"));
                    sku.setName(item.getString("name"));
                    sku.setListPrice(commertialOffer.getDouble("ListPrice"));
                    sku.setStock(commertialOffer.getInt("AvailableQuantity"));
                    sku.setBestPrice(commertialOffer.getDouble("Price"));
                    sku.setUnitMultiplier(item.getDouble("unitMultiplier"));
                    sku.setMeasurementUnit(item.getString("measurementUnit"));
                    sku.setUsesOtherCurrency(AppConfig.getDefaultConfig().usesOtherCurrency(productJson));
                    sku.setCanPayInFees(AppUtils.isYesOption(productJson, "aceptaCuotas"));
                    sku.setExpressDelivery(AppUtils.isYesOption(productJson, "entregaRapida"));
                    sku.setTax(commertialOffer.getDouble("Tax"));
                    sku.setIncludeTaxInPrice(AppConfig.getDefaultConfig().isTaxIncludedInPrice());

                    try {
                        sku.setRefId(item.getJSONArray("referenceId").getJSONObject(0).getString("Value"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    String legalPriceKey = null;
                    // The legal price key type chooses the key used to look up the legal price: 0
                    // uses the SKU reference id and 1 uses the SKU id. Any other value leaves the
                    // key null, so no legal price is set.
                    if (AppConfig.getDefaultConfig().getLegalPriceKeyType() == 0) {
                        legalPriceKey = sku.getRefId();
                    } else if (AppConfig.getDefaultConfig().getLegalPriceKeyType() == 1) {
                        legalPriceKey = sku.getId();
                    }

                    sku.setLegalPrice(legalPrices.get(legalPriceKey));

                    sku.setProductId(productId);
                    sku.setProductName(productJson.getString("productName"));
                    sku.setBrand(productJson.getString("brand"));

                    if (brandId > -1 || productData != null) {
                        sku.setBrandId(brandId > -1 ? brandId : AppUtils.getBrandEcomId(productData));
                    }

                    // With no product data the cart limit stays 0.
                    int cartLimit = 0;
                    if(productData != null) {
                        cartLimit = AppUtils.getCartLimit(productData);
                    }
                    sku.setCartLimit(cartLimit);

                    if(variations.size()>0) {
                        sku.setVariations(variations.toArray(new String[variations.size()]));
                        for(int k=0;k<variations.size();k++) {
                            String key = variations.get(k);
                            sku.addVariationsValue(key, item.getJSONArray(key).getString(0));
                        }
                    }

                    String[] imagesUrls = new String[images.length()];
                    for(int k=0;k<images.length();k++)
                        imagesUrls[k] = ((JSONObject) images.get(k)).getString("imageUrl");

                    sku.setImages(imagesUrls);

                    // Keeps the largest installment count that has zero interest, and its Value as
                    // the installment price, defaulting to the best price. For example,
                    // {1,0%,100}, {3,0%,33.3} and {6,1.5%,18} give 3 and 33.3. With no qualifying
                    // entry the result is 1 and 0.
                    int numberOfInstallments = 1;
                    double installmentPrice = 0;
                    if(installments != null) {
                        for (int k = 0; k < installments.length(); k++) {
                            JSONObject installment = installments.getJSONObject(k);
                            int installmentNumber = installment.optInt("NumberOfInstallments", 1);
                            double installmentInterestRate = installment.optDouble("InterestRate", 0);
                            if (installmentNumber > numberOfInstallments && installmentInterestRate == 0) {
                                numberOfInstallments = installmentNumber;
                                installmentPrice = installment.optDouble("Value", sku.getBestPrice());
                            }
                        }
                    }
                    sku.setInstallments(numberOfInstallments);
                    sku.setInstallmentPrice(installmentPrice);

                    JSONArray categoryIds = productJson.optJSONArray("categoriesIds");
                    if (categoryIds != null && categoryIds.length() > 0) {
                        sku.setCategoryIds(categoryIds.getString(0));
                    }

                    // The alternate unit's ratio is the inverse of unit_multiplier_un, so 0.5
                    // gives 2.0. Both unit and ratio are set only when the unit is non-empty and
                    // the ratio is positive.
                    if (AppConfig.getDefaultConfig().isAlternateUnitEnabled()) {
                        String unitUn = "";
                        double conversionRatio = 0D;
                        JSONArray measureUnitUn = productJson.optJSONArray("measurement_unit_un");
                        if (measureUnitUn != null && measureUnitUn.length() > 0) {
                            unitUn = measureUnitUn.getString(0);
                        }
                        JSONArray unitMultiplierUn = productJson.optJSONArray("unit_multiplier_un");
                        if (unitMultiplierUn != null && unitMultiplierUn.length() > 0) {
                            conversionRatio = 1 / unitMultiplierUn.getDouble(0);
                        }
                        if (!AppUtils.isNullOrEmpty(unitUn) && conversionRatio > 0) {
                            sku.setMeasurementUnitUn(unitUn);
                            sku.setUnitMultiplierUn(conversionRatio);
                        }
                    }

                    product.addSku(sku);
                }
                // Applied after every SKU is added, because promotions and colors work on the
                // whole product. This relies on runAfterPromotionsLoaded having loaded them before
                // the search was sent.
                PromotionCache.getInstance().applyToProduct(product);
                ColorManager.getInstance().applyColor(product);

                // When the cache is in use, products without stock are left out of the result.
                if (!AppConfig.getDefaultConfig().isUseCache() || product.hasStock()) {
                    productsList.add(product);
                }
            }
        } catch(JSONException e) {
            e.printStackTrace();
            if (throwError) {
                throw e;
            } else {
                AppUtils.logDebug(e.getMessage());
            }
        } catch(Exception e) {
            e.printStackTrace();
            if (throwError) {
                throw e;
            } else {
                AppUtils.logDebug(e.getMessage());
            }
        }
        return productsList;
    }

    /**
     * Turns custom search views into products with a single Sku each. Views with no entry for the
     * current store's sales channel are skipped. A JSONException in one view is logged and stops
     * the loop, keeping the products already built.
     */
    private static ArrayList<Product> parseProductViews(String response) {
        ArrayList<Product> products = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(response);
            JSONArray views = json.getJSONObject("data").getJSONArray("views");
            for (int i = 0; i < views.length(); i++) {
                JSONObject productJson = views.getJSONObject(i);
                JSONObject salesChannelData = findSalesChannelData(productJson.getJSONArray("sales_channel_data"));
                if (salesChannelData != null) {
                    Product product = new Product();
                    product.setId(productJson.getString("product_id"));
                    product.setName(productJson.getString("title"));
                    product.setDescription(product.getName());
                    product.setBrand(productJson.getString("brand"));
                    // The permalink is joined to a fixed host without a scheme.
                    product.setUrl("www.shop.example/" + productJson.getString("permalink"));
                    product.setRefId(productJson.getString("upc"));
                    product.setImage(productJson.getString("image"));

                    JSONObject taxon = productJson.getJSONObject("taxon");
                    product.setCategories(taxon.getString("name"));
                    product.setCategoriesId(taxon.getString("id"));

                    Sku sku = new Sku();
                    sku.setId(productJson.getString("sku_id"));
                    sku.setName(product.getName());
                    sku.setAvailable(productJson.getBoolean("available"));
                    sku.setImages(new String[]{ product.getImage() });

                    JSONObject productData = productJson.getJSONObject("product_data");
                    sku.setUnitMultiplier(productData.getDouble("unit_multiplier"));
                    sku.setMeasurementUnit(productData.getString("measurement_unit"));

                    JSONObject legalPriceJson = productJson.optJSONObject("legal_price");
                    if (legalPriceJson != null) {
                        sku.setLegalPrice(new LegalPrice(
                                legalPriceJson.optString("unit", "UN"),
                                legalPriceJson.optDouble("unit_multiplier", 1.0)
                        ));
                    }

                    // Prices come in cents: 12345 gives 123.45.
                    double bestPrice = salesChannelData.getDouble("best_price") / 100;
                    sku.setBestPrice(bestPrice);

                    double listPrice = salesChannelData.getDouble("list_price") / 100;
                    // A zero list price is replaced by the best price, so the SKU shows no
                    // discount.
                    if (listPrice == 0) listPrice = bestPrice;
                    sku.setListPrice(listPrice);

                    sku.setRefId(product.getRefId());
                    sku.setProductId(product.getId());
                    sku.setProductName(product.getName());
                    sku.setBrand(product.getBrand());
                    sku.setBrandId(product.getBrandId());
                    sku.setCategoryIds(taxon.getString("id"));

                    product.addSku(sku);

                    // Applied per view, after the single SKU is added, just as the array parser
                    // does.
                    PromotionCache.getInstance().applyToProduct(product);
                    ColorManager.getInstance().applyColor(product);

                    products.add(product);
                }
            }
        } catch (JSONException e) {
            AppLogger.warn("Search", "Error when parsing products list from Search API", e);
        }
        return products;
    }

    /**
     * Responses with "specifications" become specification filters. Otherwise attribute filters
     * are built only for custom stores, and any other case or a parse error gives an empty list.
     */
    public static ArrayList<Filter> parseFilters(String data) {
        AppUtils.noOp("Setting specification list: " + data);
        try {
            JSONObject json = new JSONObject(data);
            if (json.has("specifications")) {
                return parseSpecificationFilters(json);
            } else if (AppUtils.isCustomStore()) {
                return parseAttributeFilters(json);
            }
        } catch(JSONException e) {
            AppLogger.warn("API - Filters", "Error when parsing specifications (filters) list.", e);
        }
        return new ArrayList<>();
    }

    /**
     * Builds filters from custom search attributes, skipping attributes with no id or name as well
     * as the vendor and sales channel attributes. Values and their display texts are kept as
     * parallel lists. A value lacking either part is dropped, so an attribute can be added with
     * empty lists. The key "id_::_" is the prefix that appendAttributeParams splits on.
     */
    private static ArrayList<Filter> parseAttributeFilters(JSONObject json) throws JSONException {
        ArrayList<Filter> filters = new ArrayList<>();
        JSONArray attributeJsons = json.getJSONObject("data").getJSONArray("attributes");
        for (int i = 0; i < attributeJsons.length(); i++) {
            JSONObject specification = attributeJsons.getJSONObject(i);

            final String id = specification.optString("_id");
            final String name = specification.getString("name_presentation");

            if (name.isEmpty() || id.isEmpty()
                    || id.equalsIgnoreCase("_Vendor")
                    || id.equalsIgnoreCase("sales_channel")) {
                continue;
            }

            ArrayList<String> values = new ArrayList<>();
            ArrayList<String> texts = new ArrayList<>();

            JSONArray valueJsons = specification.getJSONArray("values");
            for(int j = 0; j < valueJsons.length(); j++) {
                JSONObject valueJson = valueJsons.getJSONObject(j);

                String value = valueJson.optString("value");
                String presentation = valueJson.optString("value_presentation");

                if (value.isEmpty() || presentation.isEmpty()) {
                    continue;
                }

                values.add(value);
                texts.add(presentation);
            }
            filters.add(new Filter(name, id + "_::_", values, texts));
        }
        return filters;
    }

    /**
     * Each entry gives name, rel and parallel value and text lists; a missing field throws and
     * discards all filters.
     */
    private static ArrayList<Filter> parseSpecificationFilters(JSONObject json) throws JSONException {
        ArrayList<Filter> specifications = new ArrayList<>();
        JSONArray specificationArray = json.getJSONArray("specifications");
        for(int i = 0;i < specificationArray.length(); i++) {
            JSONObject current = specificationArray.getJSONObject(i);
            specifications.add(new Filter(
                    current.getString("name"),
                    current.getString("rel"),
                    AppUtils.jsonArrayToList(current.getJSONArray("values")),
                    AppUtils.jsonArrayToList(current.getJSONArray("text"))));
        }
        return specifications;
    }

    /**
     * With a range header like "0-23/150", the total is 150. Without a header, custom stores read
     * data.count from the body. In every other case, including a parse error, the total is 0. A
     * total beyond int range makes Integer.valueOf throw NumberFormatException, which is not
     * caught.
     */
    public static int parseTotalResources(String responseRange, String response) {
        int totalResources = 0;

        if (responseRange != null) {
            Pattern pattern = Pattern.compile("[0-9]+\\-[0-9]+/([0-9]+)");
            Matcher matcher = pattern.matcher(responseRange);
            if(matcher.find()) {
                String total = matcher.group(1);
                totalResources =  Integer.valueOf(total);
            }
        } else if (AppUtils.isCustomStore() && response != null) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                totalResources = jsonObject.getJSONObject("data").getInt("count");
            } catch (Exception e) {
                AppLogger.warn("Search", "Error when parsing Search API response for total resources.", e);
            }
        }

        return totalResources;
    }

    /**
     * Always sets the sales channel. For white-label store setups it also adds either geo
     * coordinates or the postal code, plus country and provider when present, and the store's
     * whitelabel only when useWhitelabel is true.
     */
    private static void putStoreParams(HashMap<String, String> params, boolean useWhitelabel) {
        final Store store = Cart.getInstance().getStore();
        params.put("sc", store.getSalesChannel());

        if (AppConfig.getDefaultConfig().isWhiteLabelStores()) {
            if (!AppUtils.isNullOrEmpty(AppConfig.getDefaultConfig().getLocationSource())
                    && AppConfig.getDefaultConfig().getLocationSource().equals("geo")) {
                // Coordinates are formatted with five decimals and a '.' separator, whatever the
                // device's locale.
                params.put("geo", String.format(Locale.US, "%.5f,%.5f", store.getLatitude(), store.getLongitude()));
            } else {
                params.put("postalCode", store.getZipCode());
            }

            final String country = store.getCountry();
            if (!AppUtils.isNullOrEmpty(country)) {
                params.put("country", country);
            }

            if (!AppUtils.isNullOrEmpty(AppConfig.getDefaultConfig().getSearchProvider())) {
                params.put("provider", AppConfig.getDefaultConfig().getSearchProvider());
            }

            if (useWhitelabel && !AppUtils.isNullOrEmpty(store.getWhitelabel())) {
                params.put("whitelabel", store.getWhitelabel());
            }
        }
    }

    /**
     * Sends the app key and token as the authToken query parameter, with every space turned into
     * '+', so "a b" becomes "a+b". No headers are added.
     */
    public static okhttp3.Call fetchAuthenticatedUser(String vtexAppKeyAndToken, okhttp3.Callback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("authToken", vtexAppKeyAndToken.replaceAll(" ", "+"));
        return HttpClient.get(
                "https://vtexid.vtex.com.br/api/vtexid/pub/authenticated/user",
                params,
                null,
                callback);
    }

    public static String getQueryString(URL url) {
        // A URL with no query gives "?null", since string concatenation renders null that way.
        return "?" + url.getQuery();
    }

    /**
     * Asks for only currently active banners of one section. The platform comes from the saved
     * store when it names one, else from the config default.
     */
    public static okhttp3.Call fetchBanners(String section, okhttp3.Callback callback) {
        HashMap<String, String> headers = AppConfig.getDefaultConfig().getRequestHeaders();
        headers.put("Content-type","application/json");
        headers.put("Janis-Client", "exampleclient");
        headers.put("X-APP-Package", "com.example.storeapp");
        HashMap<String, String> params = new HashMap<>();
        params.put("onlyCurrentActive", "true");
        params.put("section", section);
        final Store store = Store.restore(CustomApplication.getInstance().getApplicationContext());
        final String defaultPlatform = AppConfig.getDefaultConfig().getDefaultBannersPlatform();
        params.put("platform", store != null && !AppUtils.isNullOrEmpty(store.getBannersPlatform()) ?
                store.getBannersPlatform() : defaultPlatform);
        return HttpClient.get(bannersUrl, params, headers, callback);
    }

    /**
     * With the search bar shown, the category tree endpoint is used with the generated request
     * headers; otherwise the catalog tree comes from baseUrl. Config headers are copied last, so
     * they override any headers of the same name set above.
     */
    public static okhttp3.Call fetchCategories(okhttp3.Callback callback) {
        String url = AppConfig.getDefaultConfig().isShowSearchBar() ?
                categoryTreeUrl :
                baseUrl + "/api/catalog_system/pub/category/tree/5?json";
        HashMap<String, String> headers = AppConfig.getDefaultConfig().isShowSearchBar() ?
                buildRequestHeaders() :
                new HashMap<>();
        headers.put("Content-type","application/json");
        headers.put("X-APP-Package", "com.example.storeapp");
        for (Map.Entry<String, String> headerEntry : AppConfig.getDefaultConfig().getRequestHeaders().entrySet()) {
            headers.put(headerEntry.getKey(), headerEntry.getValue());
        }
        return HttpClient.get(url, null, headers, callback);
    }

    /**
     * Runs the runnable once the color fetch ends, whether it succeeded, failed or was
     * unauthorized, or at once when colors are disabled. It then runs on whichever thread
     * fetchColors calls back on.
     */
    private static void runAfterColorsLoaded(Context context, Runnable runnable) {
        if (!BuildFlags.COLORS_ENABLED) {
            runnable.run();
            return;
        }
        ColorsCache.getInstance(context).fetchColors(new ResponseCallback<List<Color>>() {
            @Override
            public void onResponse(List<Color> response) {
                runnable.run();
            }

            @Override
            public void onError(String errorMessage) {
                runnable.run();

            }

            @Override
            public void onUnauthorized() {
                runnable.run();

            }
        });
    }

    public static String buildFilterQuery(String map) {
        // For example, "123" gives "?fq=H:123".
        return "?fq=H:" + map;
    }

    /**
     * Identifies the app and device, and signs the request with a time in seconds and an id built
     * from it. The id is 5 random characters, then Base64 of the time string, then 16 random
     * characters; a time of "12345" contributes "MTIzNDU=". If encoding fails, neither Request-Id
     * nor Request-Time is set.
     */
    public static HashMap<String, String> buildRequestHeaders() {
        final HashMap<String, String> headers = new HashMap<>();
        headers.put("Janis-Client", "exampleclient");
        headers.put("App-OS", "Android");
        headers.put("App-OS-Version", Build.VERSION.RELEASE);
        headers.put("App-Device", Build.MODEL);
        headers.put("App-Version", "2.18.13");
        try {
            String requestTime = String.valueOf(new DateTime().getMillis() / 1000);
            byte[] buf = requestTime.getBytes("UTF-8");
            String requestId = AppUtils.randomAlphanumeric(5) + Base64.encodeToString(buf, Base64.NO_WRAP) + AppUtils.randomAlphanumeric(16);
            headers.put("Request-Id", requestId);
            headers.put("Request-Time", requestTime);
        } catch (UnsupportedEncodingException | IllegalArgumentException ignored) { }
        return headers;
    }

    /**
     * Returns the fixed shop URL unless AppUtils.isNullOrEmpty rejects it. In that case it builds
     * a host from the saved store's name, or a default name when no usable store is saved. Every
     * call also overwrites baseUrl.
     */
    public static String resolveBaseUrl() {
        final Store store = Store.restore(CustomApplication.getInstance().getApplicationContext());
        final String storeName = store != null && !AppUtils.isNullOrEmpty(store.getStoreName()) ?
            store.getStoreName() : "exampleclient";
        final String defaultStoreUrl = "http://" + storeName + ".vtexcommercestable.com.br";
        final String url = AppUtils.isNullOrEmpty("https://www.shop.example") ? defaultStoreUrl : "https://www.shop.example";
        baseUrl = url;
        return url;
    }

    /**
     * The URL comes from the given store itself, and the request carries the generated request
     * headers.
     */
    public static okhttp3.Call fetchMapStores(Store store, okhttp3.Callback callback) {
        HashMap<String, String> headers = buildRequestHeaders();
        return HttpClient.get(store.getMapStoresUrl(), null, headers, callback);
    }

    /**
     * Fetches one order by id appended to the path, authenticated by the user's login type and
     * token rather than the sign-in values used by registerDevice.
     */
    public static okhttp3.Call fetchOrder(User user, String orderId, okhttp3.Callback callback) {
        HashMap<String, String> headers = AppConfig.getDefaultConfig().getRequestHeaders();
        headers.put("Content-type","application/json");
        headers.put("Janis-Client", "exampleclient");
        headers.put("X-Auth", user.getLoginType());
        headers.put("X-Token", user.getToken());
        headers.put("X-APP-Package", "com.example.storeapp");
        return HttpClient.get("https://front.platform.example/api/1/order/vtex/"+orderId, null, headers, callback);
    }

    /**
     * Fetches one page of the user's orders, sending the page number as a query parameter with the
     * same auth headers as fetchOrder.
     */
    public static okhttp3.Call fetchOrders(User user, int page, okhttp3.Callback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        HashMap<String, String> headers = AppConfig.getDefaultConfig().getRequestHeaders();
        headers.put("Content-type","application/json");
        headers.put("Janis-Client", "exampleclient");
        headers.put("X-Auth", user.getLoginType());
        headers.put("X-Token", user.getToken());
        headers.put("X-APP-Package", "com.example.storeapp");
        AppUtils.logDebug("Getting order from https://front.platform.example/api/1/order/vtex using: " + params.get("auth"));
        AppUtils.logDebug("Token: " + params.get("token"));
        return HttpClient.get("https://front.platform.example/api/1/order/vtex", params, headers, callback);
    }

    /**
     * Bypasses performSearch, so no paging, no no-cache value and no express filters are added.
     * The store parameters are added without whitelabel.
     */
    public static void searchByProductId(Context context, String productId, okhttp3.Callback callback) {
        final HashMap<String, String> params = new HashMap<>();
        params.put("fq", "productId:" + productId);
        putStoreParams(params, false);
        final HashMap<String, String> headers = new HashMap<>();
        headers.put("Janis-Client", "exampleclient");
        runAfterPromotionsLoaded(context, new Runnable() {
            @Override
            public void run() {
                HttpClient.get(getSearchUrl(), params, headers, callback);
            }
        });
    }

    /**
     * Same flow as searchByProductId, filtering on the EAN alternate id instead.
     */
    public static void searchByEan(Context context, String ean, okhttp3.Callback callback) {
        final HashMap<String, String> params = new HashMap<>();
        params.put("fq", "alternateIds_Ean:" + ean);
        putStoreParams(params, false);
        final HashMap<String, String> headers = new HashMap<>();
        headers.put("Janis-Client", "exampleclient");
        runAfterPromotionsLoaded(context, new Runnable() {
            @Override
            public void run() {
                HttpClient.get(getSearchUrl(), params, headers, callback);
            }
        });
    }

    /**
     * Normalizes the link into a product page path: "/shoe-x" becomes "shoe-x/p", and "shoe-x/p"
     * stays unchanged. It is appended to the search URL, which ends in '/'.
     */
    public static void fetchProductPage(Context context, String linkText, okhttp3.Callback callback) {
        final HashMap<String, String> params = new HashMap<>();
        putStoreParams(params, false);

        StringBuilder path = new StringBuilder(linkText);
        if (linkText.startsWith("/")) {
            path.deleteCharAt(0);
        }
        if (!linkText.endsWith("/p")) {
            path.append("/p");
        }

        final HashMap<String, String> headers = new HashMap<>();
        headers.put("Janis-Client", "exampleclient");
        runAfterPromotionsLoaded(context, () -> {
            StringBuilder uriBuilder = new StringBuilder(getSearchUrl());
            uriBuilder.append(path.toString());
            HttpClient.get(uriBuilder.toString(), params, headers, callback);
        });
    }

    /**
     * Searches in batches of 10 SKU ids, so 23 ids give 3 searches of 10, 10 and 3, and a latch
     * count of 3. A background thread waits for every batch, then calls back with all products or
     * with the first error. An empty list gives a zero count and an immediate empty response.
     */
    public static void fetchProductsBySkus(Context context, List<String> skuIds, ResponseCallback<List<Product>> callback) {
        final HashMap<String, String> params = new HashMap<>();
        CountDownLatch countDownLatch = new CountDownLatch((int) Math.ceil(skuIds.size() / 10.0f));
        List<String> errors = Collections.synchronizedList(new ArrayList<>());

        StringBuilder skuIdsBuilder = new StringBuilder();
        ArrayList<Product> products = new ArrayList<>();

        int i;

        okhttp3.Callback searchCallback = new okhttp3.Callback() {
            // Products are added under a lock, since callbacks for different batches can run at
            // the same time. Their order follows completion, not the order of skuIds.
            private void handleResult(ArrayList<Product> result, String error) {
                if (error != null) {
                    errors.add(error);
                }
                synchronized (products) {
                    if (result != null) {
                        products.addAll(result);
                    }
                }
                countDownLatch.countDown();
            }

            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                handleResult(null, e.getMessage());
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                // Unparseable bodies become empty lists in parseProducts, so a bad batch adds
                // nothing without recording an error.
                handleResult(parseProducts(response.body().string()), null);
            }
        };

        for (i = 0; i < skuIds.size(); i++) {
            if (skuIdsBuilder.length() > 0) {
                skuIdsBuilder.append(",");
            }
            skuIdsBuilder.append("skuId:").append(skuIds.get(i));
            if ((i + 1) % 10 == 0 || i == skuIds.size() - 1) {
                params.put("fq", skuIdsBuilder.toString());
                search(context, null, params, null, 10, searchCallback);
                skuIdsBuilder.delete(0, skuIdsBuilder.length());
                // Clearing right away is possible because performSearch copies the parameters
                // before it returns.
                params.clear();
            }
        }

        // The callback runs on this new thread. If the wait is interrupted, the callback is never
        // called.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    countDownLatch.await();
                    for (String error : errors) {
                        AppLogger.debug("Cart", "An error occurred when retrieving products: " + error);
                    }
                    if (errors.isEmpty()) {
                        callback.onResponse(products);
                    } else {
                        callback.onError(errors.get(0));
                    }
                } catch (InterruptedException e) {
                    AppLogger.error("Cart", "An exception was thrown in method 'restore'.", e);
                }
            }
        }).start();
    }

    /**
     * Loads promotions, then colors, then runs the runnable. Every outcome of each load moves on
     * to the next step, so the request is never blocked by a failed load.
     */
    private static void runAfterPromotionsLoaded(Context context, Runnable runnable) {
        if (!BuildFlags.PROMOTIONS_ENABLED) {
            runAfterColorsLoaded(context, runnable);
            return;
        }
        PromotionRepository.getInstance(context).loadPromotions(new ResponseCallback<List<Promotion>>() {
            @Override
            public void onResponse(List<Promotion> response) {
                runAfterColorsLoaded(context, runnable);
            }

            @Override
            public void onError(String errorMessage) {
                runAfterColorsLoaded(context, runnable);
            }

            @Override
            public void onUnauthorized() {
                runAfterColorsLoaded(context, runnable);
            }
        });
    }

    /**
     * Returns the first entry whose sales_channel_id matches the Cart store's sales channel. If
     * there is no match, or an entry is malformed, it returns null and parseProductViews skips the
     * view.
     */
    private static JSONObject findSalesChannelData(JSONArray salesChannelData) {
        final String salesChannel = Cart.getInstance().getStore().getSalesChannel();
        try {
            for (int i = 0; i < salesChannelData.length(); i++) {
                JSONObject data = (JSONObject) salesChannelData.get(i);
                if (salesChannel.equals(data.getString("sales_channel_id"))) {
                    return data;
                }
            }
        } catch (Exception e) {
            AppLogger.warn("Search", "Error when parsing sales channel from Search response", e);
        }
        return null;
    }

    /**
     * For white-label stores with search enabled the base is empty. Otherwise it is the store's
     * base URL plus the catalog search path, ending in '/' so paths can be appended directly.
     */
    private static String getSearchUrl() {
        return AppConfig.getDefaultConfig().isWhiteLabelStores() && isSearchEnabled() ?
                "" :
                getStoreBaseUrl() + "/api/catalog_system/pub/products/search/";
    }

    /**
     * Requests the specifications of one category for the current store's sales channel.
     */
    @Deprecated
    public static okhttp3.Call fetchSpecifications(String category, okhttp3.Callback callback) {
        HashMap<String, String> headers = AppConfig.getDefaultConfig().getRequestHeaders();
        headers.put("Content-type","application/json");
        headers.put("Janis-Client", "exampleclient");
        headers.put("X-APP-Package", "com.example.storeapp");
        HashMap<String, String> params = new HashMap<>();
        params.put("category", category);
        params.put("sc", Cart.getInstance().getStore().getSalesChannel());
        return HttpClient.get("https://front.platform.example/api/1/specifications", params, headers, callback);
    }

    public static okhttp3.Call fetchStores(okhttp3.Callback callback) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-type","application/json");
        headers.put("X-APP-Package", "com.example.storeapp");
        // Uses storeUrl as fixed when the class loaded, not the URL of the store saved now.
        return HttpClient.get(storeUrl+ storesFilePath, null, headers, callback);
    }

    public static okhttp3.Call fetchCategoryTree(okhttp3.Callback callback) {
        // Each call runs resolveBaseUrl again, so it reads the saved store anew and also resets
        // baseUrl.
        String url = resolveBaseUrl() + "/api/catalog_system/pub/category/tree/5?json";
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-type","application/json");
        headers.put("X-APP-Package", "com.example.storeapp");
        return HttpClient.get(url, null, headers, callback);
    }

    /**
     * An empty URL starts from a blank builder. A URL starting with '?' is taken as an already
     * encoded query. Anything else is parsed. The result is the path plus '?' and the decoded
     * query, with one leading '/' removed, so "?fq=C:1" stays "?fq=C:1".
     */
    public static String buildUrlWithQuery(String url, ArrayList<String> filtersUrl) {
        final Uri.Builder builder;
        if (AppUtils.isNullOrEmpty(url)) {
            builder = new Uri.Builder();
        } else if (url.startsWith("?")) {
            builder = new Uri.Builder().encodedQuery(url.substring(1));
        } else {
            builder = Uri.parse(url).buildUpon();
        }
        appendParams(url, builder, filtersUrl, false);
        String query = builder.build().getQuery();
        String uri = builder.clearQuery().build().toString();
        if (!AppUtils.isNullOrEmpty(query)) {
            uri += "?" + query;
        }
        return uri.startsWith("/") ? uri.substring(1) : uri;
    }

    /**
     * Reads the saved store on every call, falling back to the fixed shop URL when none is saved
     * or its base URL is empty.
     */
    public static String getStoreBaseUrl() {
        final Store store = Store.restore(CustomApplication.getInstance().getApplicationContext());
        final String defaultUrl = "https://www.shop.example";
        return store != null && !AppUtils.isNullOrEmpty(store.getBaseUrl()) ?
                store.getBaseUrl() : defaultUrl;
    }
}
