/*
 * Holds one catalog product with its SKUs, specifications, categories and product clusters, and
 * keeps a single product choice in shared preferences. save writes the product id, a SKU id and a
 * quantity under one key. restore reads that SKU id back, looks it up through CatalogApi.search
 * and rebuilds the product with that quantity set on the matching SKU. Stock, promotion and cross
 * delivery checks combine the product's own data with per-SKU checks and AppConfig flags.
 */
package com.dalnetia.vtex.models;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalnetia.vtex.callbacks.ResultCallback2;
import com.dalnetia.vtex.config.AppConfig;
import com.dalnetia.vtex.helpers.AppUtils;
import com.dalnetia.vtex.helpers.CatalogApi;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class Product implements Serializable {

    /**
     * Lets list views hand a tapped Product back to the code that owns them.
     */
    public interface OnProductItemClickListener {
        void onItemClick(Product product);
    }

    /**
     * Used both as the preferences file name and as the single key inside it, so each save
     * replaces the previous stored product.
     */
    private static final String PREFS_NAME = "product";
    public static final String SPECIFICATION_KEY_BEVERAGE = "esBebida";
    public static final String SPECIFICATION_KEY_WEIGHABLE = "esPesable";
    private String name;
    private String id;
    private String description;
    private String url;
    private String image;
    private int quantity;
    private ArrayList<String> categories;
    private String categoriesId;
    private ArrayList<Sku> skus;
    private float bestPrice;
    private float listPrice;
    private String brand;
    private int brandId;
    private Color color;
    private String refId;
    /**
     * Filled through addSpecifications; TreeMap keeps keys sorted, and a repeated key keeps only
     * the last value.
     */
    private TreeMap<String, String> specifications;
    /**
     * Maps product cluster id to cluster name; hasCrossDelivery looks up ids here, and addSku
     * hands this same map to each SKU.
     */
    private TreeMap<String, String> productClusters;

    public Product(String name, String id, String description, String image, String brand, int quantity, int brandId) {
        super();
        this.name = name;
        this.id = id;
        this.description = description;
        this.image = image;
        this.brand = brand;
        this.quantity = quantity;
        this.brandId = brandId;
        this.categories = new ArrayList<String>();
        this.skus = new ArrayList<Sku>();
        this.specifications = new TreeMap<String,String>();
        this.productClusters = new TreeMap<String,String>();
    }

    /**
     * Brand, url, color, refId and categoriesId stay null and prices stay 0 until the setters fill
     * them; the collections start empty so the add methods can be called right away.
     */
    public Product() {
        super();
        this.name = null;
        this.id = null;
        this.description = null;
        this.image = null;
        this.quantity = 0;
        this.categories = new ArrayList<String>();
        this.categoriesId = null;
        this.skus = new ArrayList<Sku>();
        this.specifications = new TreeMap<String,String>();
        this.productClusters = new TreeMap<String,String>();
    }

    /**
     * Rebuilds the single product stored by save: reads the stored SKU id and quantity, searches
     * the catalog for that SKU and returns the first product found with that SKU's selected
     * quantity applied. The callback gets null when nothing is stored, the stored JSON cannot be
     * read, the search fails or it finds no product.
     */
    public static void restore(final Context context, final ResultCallback2<Product> callback) {
        final SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        try {
            // Mode 0 is Context.MODE_PRIVATE; an empty stored object means nothing was saved.
            JSONObject object = new JSONObject(settings.getString(PREFS_NAME, ""));
            if (object.length() == 0) {
                callback.run(null);
            } else {
                final HashMap<String, String> params = new HashMap<String, String>();
                // Holds a single entry, the stored SKU id and its quantity, which is applied once
                // the search returns.
                final HashMap<String, Integer> skus = new HashMap<String, Integer>();
                params.put("fq", "skuId:"+object.getString("sku"));
                skus.put(object.getString("sku"), object.getInt("quantity"));
                CatalogApi.search(context, null, params, 1, 24, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        callback.run(null);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String body = response.body().string();
                        ArrayList<Product> products = CatalogApi.parseProducts(body);
                        if (products.isEmpty()) {
                            callback.run(null);
                            return;
                        }
                        // Only the first search result is used; the skuId filter should leave just
                        // the product that owns the stored SKU.
                        Product product = products.get(0);
                        for (Map.Entry<String, Integer> e : skus.entrySet()) {
                            Sku sku = product.getSkuById(e.getKey());
                            // The quantity is set only if the result really contains that SKU;
                            // otherwise the product is still returned, with no quantity set.
                            if (sku != null)
                                sku.setSelectedQuantity(e.getValue());
                        }
                        callback.run(product);
                    }
                });
            }
        } catch (JSONException e) {
            callback.run(null);
        }
    }

    public void addProductCluster(String productClusterId, String productClusterName) {
        this.productClusters.put(productClusterId, productClusterName);
    }

    public void addSku(Sku sku) {
        // Each SKU added here gets this product's cluster map; SKUs passed in through setSkus do
        // not.
        sku.setProductClusters(this.productClusters);
        this.skus.add(sku);
    }

    public void addSpecifications(String key, String value) {
        // Keys starting with an underscore are dropped, so they never reach isBeverage,
        // isWeighable or getSpecifications.
        if(!key.startsWith("_"))
            this.specifications.put(key, value);
    }

    /**
     * Only the name is compared, and hashCode follows it, so hash based collections treat equal
     * products as one.
     */
    @Override
    public boolean equals(Object value) {
        if (value instanceof Product) {
            return Objects.equals(((Product) value).getName(), this.getName());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(name);
    }

    public float getBestPrice() {
        return bestPrice;
    }

    public String getBrand() {
        return brand;
    }

    public int getBrandId() {
        return brandId;
    }

    public ArrayList<String> getCategories() {
        return categories;
    }

    public String getCategoriesId() {
        return categoriesId;
    }

    public List<String> getCategoriesIdList() {
        List<String> outputList = new ArrayList<String>();
        // Splits the slash separated id path and drops empty parts, e.g. "/12/34/" gives ["12",
        // "34"].
        for (String categoryId: categoriesId.split("/")) {
            if (!AppUtils.isNullOrEmpty(categoryId))
                outputList.add(categoryId);
        }
        return outputList;
    }

    public Color getColor() {
        return color;
    }

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        // Asks CatalogApi for a 500 by 500 version of the stored image URL.
        return getImage(500,500);
    }

    public String getImage(int width, int height) {
        return CatalogApi.resizeImageUrl(image, width , height);
    }

    public float getListPrice() {
        return listPrice;
    }

    public Sku getMainSku() {
        Sku sku = null;
        // Goes through the SKUs in list order and stops at the first one it accepts; returns null
        // when there are no SKUs, or when cache use is on and no SKU has stock.
        for (int i = 0; i < this.getSkuListSize() && sku == null; i++) {
            Sku s = this.skus.get(i);
            // When cache use is off, stock is not checked and the first SKU wins.
            if (!AppConfig.getDefaultConfig().isUseCache() || s.hasStock()) {
                sku = s;
            }
        }
        return sku;
    }

    public String getName() {
        return name;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getRefId() {
        return refId;
    }

    public Sku getSku(int index) {
        // Returns null instead of throwing when the index is past the end of the list.
        return this.skus != null && this.getSkuListSize() > index ? this.skus.get(index) : null;
    }

    public Sku getSkuById(String skuId) {
        Sku sku = null;
        // Ids are compared with equals, and the first matching SKU is returned; null if none
        // matches.
        for (int i = 0; i < getSkuListSize() && sku == null; i++) {
            if (this.skus.get(i).getId().equals(skuId)) {
                sku = this.skus.get(i);
            }
        }
        return sku;
    }

    public int getSkuListSize() {
        return this.skus.size();
    }

    public ArrayList<Sku> getSkus() {
        return skus;
    }

    public TreeMap<String, String> getSpecifications() {
        return specifications;
    }

    public String getUrl() {
        return url;
    }

    /**
     * True only when cross delivery is enabled and the product's clusters contain the configured
     * cross delivery cluster as a key.
     */
    public boolean hasCrossDelivery() {
        return AppConfig.getDefaultConfig().isCrossDeliveryEnabled() && productClusters.containsKey(AppConfig.getDefaultConfig().getCrossDeliveryCluster());
    }

    public boolean hasDescription() {
        return this.description != null && !this.description.isEmpty();
    }

    public boolean hasOutdatedPromotion() {
        for (Sku sku: skus) {
            if (sku.hasOutdatedPromotionsInfo())
                return true;
        }
        return false;
    }

    public boolean hasStock() {
        boolean hasStock = false;
        // Stops at the first SKU with stock; a product with no SKUs has no stock.
        for (int i = 0; i < getSkuListSize() && !hasStock; i++) {
            hasStock = skus.get(i).hasStock();
        }
        return hasStock;
    }

    public boolean isBeverage() {
        // The key must exist and its value must pass AppUtils.isYes; a missing key counts as
        // false.
        return this.specifications.containsKey(SPECIFICATION_KEY_BEVERAGE) && AppUtils.isYes(this.specifications.get(SPECIFICATION_KEY_BEVERAGE));
    }

    public boolean isWeighable() {
        return this.specifications.containsKey(SPECIFICATION_KEY_WEIGHABLE) && AppUtils.isYes(this.specifications.get(SPECIFICATION_KEY_WEIGHABLE));
    }

    public void save(Context context, String skuId, int quantity) {
        try {
            // restore reads only "sku" and "quantity"; "id" is written but not read back there.
            JSONObject object = new JSONObject();
            object.put("id", this.id);
            object.put("sku", skuId);
            object.put("quantity", quantity);
            String data = object.toString();
            final SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(PREFS_NAME, data);
            // commit writes to disk synchronously, before save returns.
            editor.commit();
        } catch (JSONException e) {
        }
    }

    public void setBestPrice(float bestPrice) {
        this.bestPrice = bestPrice;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setBrandId(int brandId) {
        this.brandId = brandId;
    }

    public void setCategories(String categoriesName) {
        // Slashes surrounded by spaces belong to a category name, so they are protected before splitting
        categoriesName = categoriesName.replaceAll(" +/ +", "|||");
        // substring(1) drops the first character, the leading slash, and the split drops spaces
        // around each slash. Example: "/Food/Milk / Dairy/" becomes "Food/Milk|||Dairy/" and
        // splits into ["Food", "Milk|||Dairy"]. The names are appended, so calling this twice adds
        // to the list already there.
        categories.addAll(Arrays.asList(categoriesName.substring(1).split("\\s*/\\s*")));
        int size = categories.size();
        // Goes through every entry, including ones from earlier calls, and turns the placeholder
        // back into " / ", so "Milk|||Dairy" becomes "Milk / Dairy".
        for(int i = 0; i < size; i++) {
            String category = categories.get(i);
            category = category.replace("|||", " / ");
            categories.set(i, category);
        }
    }

    public void setCategoriesId(String categoriesId) {
        this.categoriesId = categoriesId;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setListPrice(float listPrice) {
        this.listPrice = listPrice;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setRefId(String refId) {
        this.refId = refId;
    }

    public void setSkus(ArrayList<Sku> values) {
        // Replaces the list object itself, and the SKUs do not get this product's cluster map,
        // unlike addSku.
        this.skus = values;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
