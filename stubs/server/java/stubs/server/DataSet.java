package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the store's remote services: the data set the stub server answers from, read from
 * stubs/server/data. Products are kept in a compact form (products.json) and turned here into the
 * shapes the app reads: the VTEX catalog search product and the custom search view. The files in
 * data/files are served as they are under /files/ of the store hosts, read again on each request.
 */
final class DataSet {

    /** Host of the store's web site, which also serves the images and product links. */
    static final String STORE_HOST = "https://www.shop.example";

    private final File dir;
    private final List<JsonObject> products = new ArrayList<>();
    private final Map<String, JsonObject> productsById = new LinkedHashMap<>();
    private final Map<String, JsonObject> productsByLink = new LinkedHashMap<>();
    private final Map<String, JsonObject> skusById = new LinkedHashMap<>();
    private final Map<String, JsonObject> productsBySkuId = new LinkedHashMap<>();
    private final Map<String, JsonObject> productsByEan = new LinkedHashMap<>();
    private final Map<Integer, Category> categories = new LinkedHashMap<>();
    private final List<Category> rootCategories = new ArrayList<>();
    private final Map<String, String> collectionNames = new LinkedHashMap<>();
    private final Map<String, Integer> specificationIds = new LinkedHashMap<>();
    private final List<String> filterSpecifications = new ArrayList<>();
    private final List<String> salesChannels = new ArrayList<>();
    private final JsonObject settings;

    /** A category of the tree, with the ids and names of its path from the root. */
    static final class Category {
        final int id;
        final String name;
        final String slug;
        final Category parent;
        final List<Category> children = new ArrayList<>();

        Category(int id, String name, String slug, Category parent) {
            this.id = id;
            this.name = name;
            this.slug = slug;
            this.parent = parent;
        }

        List<Category> path() {
            List<Category> path = new ArrayList<>();
            for (Category category = this; category != null; category = category.parent) {
                path.add(0, category);
            }
            return path;
        }

        /** "/1/3/" */
        String idPath() {
            StringBuilder builder = new StringBuilder("/");
            for (Category category : path()) {
                builder.append(category.id).append('/');
            }
            return builder.toString();
        }

        /** "/Almacén/Lácteos/" */
        String namePath() {
            StringBuilder builder = new StringBuilder("/");
            for (Category category : path()) {
                builder.append(category.name).append('/');
            }
            return builder.toString();
        }

        /** "almacen/lacteos" */
        String slugPath() {
            StringBuilder builder = new StringBuilder();
            for (Category category : path()) {
                builder.append(builder.length() > 0 ? "/" : "").append(category.slug);
            }
            return builder.toString();
        }

        boolean isWithin(Category ancestor) {
            for (Category category = this; category != null; category = category.parent) {
                if (category == ancestor) {
                    return true;
                }
            }
            return false;
        }
    }

    private DataSet(File dir) {
        this.dir = dir;
        for (JsonElement category : readArray("categories.json")) {
            rootCategories.add(addCategory(category.getAsJsonObject(), null));
        }
        for (JsonElement collection : readArray("collections.json")) {
            JsonObject object = collection.getAsJsonObject();
            collectionNames.put(object.get("id").getAsString(), object.get("name").getAsString());
        }
        for (JsonElement specification : readArray("specifications.json")) {
            JsonObject object = specification.getAsJsonObject();
            specificationIds.put(object.get("name").getAsString(), object.get("id").getAsInt());
            if (object.get("filter").getAsBoolean()) {
                filterSpecifications.add(object.get("name").getAsString());
            }
        }
        for (JsonElement store : readFile("files/stores.json").getAsJsonObject().getAsJsonArray("stores")) {
            salesChannels.add(store.getAsJsonObject().get("SC").getAsString());
        }
        for (JsonElement element : readArray("products.json")) {
            JsonObject product = element.getAsJsonObject();
            products.add(product);
            productsById.put(product.get("productId").getAsString(), product);
            productsByLink.put(product.get("linkText").getAsString(), product);
            for (JsonElement skuElement : product.getAsJsonArray("skus")) {
                JsonObject sku = skuElement.getAsJsonObject();
                skusById.put(sku.get("itemId").getAsString(), sku);
                productsBySkuId.put(sku.get("itemId").getAsString(), product);
                productsByEan.put(sku.get("ean").getAsString(), product);
            }
        }
        settings = readFile("settings.json").getAsJsonObject();
    }

    static DataSet load(File dir) {
        if (!dir.isDirectory()) {
            throw new IllegalStateException("No stub data set in " + dir);
        }
        return new DataSet(dir);
    }

    private Category addCategory(JsonObject json, Category parent) {
        Category category = new Category(json.get("id").getAsInt(), json.get("name").getAsString(),
                json.get("slug").getAsString(), parent);
        categories.put(category.id, category);
        JsonArray children = json.getAsJsonArray("children");
        for (int i = 0; children != null && i < children.size(); i++) {
            category.children.add(addCategory(children.get(i).getAsJsonObject(), category));
        }
        return category;
    }

    // ---- Files ----

    /** A file of the data set parsed as JSON (a fresh copy on each call). */
    JsonElement readFile(String name) {
        String text = readText(name);
        if (text == null) {
            throw new IllegalStateException("Missing stub data file " + name);
        }
        return JsonParser.parseString(text);
    }

    JsonArray readArray(String name) {
        return readFile(name).getAsJsonArray();
    }

    /** The text of a data file, or null when it does not exist (names may not leave the data set). */
    String readText(String name) {
        if (name.contains("..")) {
            return null;
        }
        File file = new File(dir, name);
        if (!file.isFile()) {
            return null;
        }
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + file, e);
        }
    }

    JsonObject getSettings() {
        return settings;
    }

    // ---- Catalog ----

    List<JsonObject> getProducts() {
        return Collections.unmodifiableList(products);
    }

    JsonObject getProduct(String productId) {
        return productsById.get(productId);
    }

    JsonObject getProductByLink(String linkText) {
        return productsByLink.get(linkText);
    }

    JsonObject getProductBySku(String skuId) {
        return productsBySkuId.get(skuId);
    }

    JsonObject getProductByEan(String ean) {
        return productsByEan.get(ean);
    }

    JsonObject getSku(String skuId) {
        return skusById.get(skuId);
    }

    Category getCategory(int id) {
        return categories.get(id);
    }

    Category getCategoryOf(JsonObject product) {
        return categories.get(product.get("categoryId").getAsInt());
    }

    List<Category> getRootCategories() {
        return rootCategories;
    }

    Iterable<Category> getAllCategories() {
        return categories.values();
    }

    String getCollectionName(String id) {
        return collectionNames.get(id);
    }

    Integer getSpecificationId(String name) {
        return specificationIds.get(name);
    }

    String getSpecificationName(int id) {
        for (Map.Entry<String, Integer> entry : specificationIds.entrySet()) {
            if (entry.getValue() == id) {
                return entry.getKey();
            }
        }
        return null;
    }

    List<String> getFilterSpecifications() {
        return filterSpecifications;
    }

    /** Whether the product is sold in the sales channel (no "salesChannels" means every one). */
    boolean isSoldIn(JsonObject product, String salesChannel) {
        JsonArray channels = product.getAsJsonArray("salesChannels");
        if (channels == null || salesChannel == null || salesChannel.isEmpty()) {
            return true;
        }
        for (JsonElement channel : channels) {
            if (channel.getAsString().equals(salesChannel)) {
                return true;
            }
        }
        return false;
    }

    List<String> getSalesChannelsOf(JsonObject product) {
        List<String> channels = new ArrayList<>();
        for (String channel : salesChannels) {
            if (isSoldIn(product, channel)) {
                channels.add(channel);
            }
        }
        return channels;
    }

    /** The product's specification values: "Rojo, Azul" gives [Rojo, Azul]. */
    static List<String> specValues(JsonObject product, String name) {
        JsonObject specs = product.getAsJsonObject("specs");
        List<String> values = new ArrayList<>();
        if (specs != null && specs.has(name)) {
            for (String value : specs.get(name).getAsString().split(",\\s+")) {
                if (!value.trim().isEmpty()) {
                    values.add(value.trim());
                }
            }
        }
        return values;
    }

    static double listPrice(JsonObject sku) {
        return sku.get("listPrice").getAsDouble();
    }

    static double price(JsonObject sku) {
        return sku.get("price").getAsDouble();
    }

    static int stock(JsonObject sku) {
        return sku.get("stock").getAsInt();
    }

    static double tax(JsonObject sku) {
        return sku.has("tax") ? sku.get("tax").getAsDouble() : 0;
    }

    static String string(JsonObject object, String key, String fallback) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? fallback : value.getAsString();
    }

    /** Amount in cents, as the front APIs send money. */
    static long cents(double amount) {
        return Math.round(amount * 100);
    }

    /** Lower case without accents, for text search. */
    static String normalize(String text) {
        String decomposed = Normalizer.normalize(text == null ? "" : text, Normalizer.Form.NFD);
        return decomposed.replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }

    static List<JsonObject> skus(JsonObject product) {
        List<JsonObject> skus = new ArrayList<>();
        for (JsonElement sku : product.getAsJsonArray("skus")) {
            skus.add(sku.getAsJsonObject());
        }
        return skus;
    }

    /** The first SKU with stock, else the first SKU. */
    static JsonObject mainSku(JsonObject product) {
        for (JsonObject sku : skus(product)) {
            if (stock(sku) > 0) {
                return sku;
            }
        }
        return skus(product).get(0);
    }

    static boolean hasStock(JsonObject product) {
        return stock(mainSku(product)) > 0;
    }

    static String imageUrl(JsonObject product, int imageId) {
        return STORE_HOST + "/arquivos/ids/" + imageId + "/" + product.get("linkText").getAsString() + ".png";
    }

    static String productLink(JsonObject product) {
        return STORE_HOST + "/" + product.get("linkText").getAsString() + "/p";
    }

    // ---- VTEX catalog search product ----

    /**
     * The product as the VTEX catalog search returns it (every key CatalogApi.parseProductsJson
     * reads, plus the usual neighbours), for the given sales channel.
     */
    JsonObject toVtexProduct(JsonObject product, String salesChannel) {
        Category category = getCategoryOf(product);
        JsonObject json = new JsonObject();
        json.addProperty("productId", product.get("productId").getAsString());
        json.addProperty("productName", product.get("name").getAsString());
        json.addProperty("brand", product.get("brand").getAsString());
        json.addProperty("brandId", product.get("brandId").getAsInt());
        json.addProperty("linkText", product.get("linkText").getAsString());
        json.addProperty("productReference", product.get("refId").getAsString());
        json.addProperty("categoryId", String.valueOf(category.id));
        // productTitle and metaTagDescription are always empty in this stub, while the VTEX
        // catalog search returns the product's own title and meta description.
        json.addProperty("productTitle", "");
        json.addProperty("metaTagDescription", "");
        json.addProperty("releaseDate", product.get("releaseDate").getAsString() + "T00:00:00");

        JsonObject clusters = new JsonObject();
        for (JsonElement cluster : product.getAsJsonArray("clusters")) {
            String name = getCollectionName(cluster.getAsString());
            clusters.addProperty(cluster.getAsString(), name == null ? cluster.getAsString() : name);
        }
        // clusterHighlights and searchableClusters are always empty objects here, while VTEX lists
        // the product's highlighted and searchable collections in them.
        json.add("clusterHighlights", new JsonObject());
        json.add("productClusters", clusters);
        json.add("searchableClusters", new JsonObject());

        // Most specific first, as VTEX lists them: "/Almacén/Lácteos/", "/Almacén/".
        JsonArray categoryNames = new JsonArray();
        JsonArray categoryIds = new JsonArray();
        for (Category level = category; level != null; level = level.parent) {
            categoryNames.add(level.namePath());
            categoryIds.add(level.idPath());
        }
        json.add("categories", categoryNames);
        json.add("categoriesIds", categoryIds);
        json.addProperty("link", productLink(product));
        json.addProperty("description", product.get("description").getAsString());

        JsonArray allSpecifications = new JsonArray();
        JsonObject specs = product.getAsJsonObject("specs");
        for (String name : specs.keySet()) {
            allSpecifications.add(name);
            JsonArray values = new JsonArray();
            for (String value : specValues(product, name)) {
                values.add(value);
            }
            json.add(name, values);
        }
        json.add("allSpecifications", allSpecifications);
        JsonArray groups = new JsonArray();
        groups.add("Ficha técnica");
        json.add("allSpecificationsGroups", groups);
        json.add("aceptaCuotas", single(string(product, "aceptaCuotas", "No")));
        json.add("entregaRapida", single(string(product, "entregaRapida", "No")));

        JsonObject productData = new JsonObject();
        productData.addProperty("brandEcomId", product.get("brandId").getAsInt());
        productData.addProperty("cart_limit", product.has("cartLimit") ? product.get("cartLimit").getAsInt() : 0);
        json.add("_ProductData", single(productData.toString()));

        if (product.has("legalPrice")) {
            JsonObject legalPrices = new JsonObject();
            for (JsonObject sku : skus(product)) {
                legalPrices.add(sku.get("refId").getAsString(), product.get("legalPrice"));
                legalPrices.add(sku.get("itemId").getAsString(), product.get("legalPrice"));
            }
            json.add("Precio Legal", single(legalPrices.toString()));
        }
        if (product.has("unitUn")) {
            json.add("measurement_unit_un", single(product.get("unitUn").getAsString()));
            JsonArray multiplier = new JsonArray();
            multiplier.add(product.get("unitMultiplierUn").getAsDouble());
            json.add("unit_multiplier_un", multiplier);
        }

        JsonArray items = new JsonArray();
        boolean sold = isSoldIn(product, salesChannel);
        for (JsonObject sku : skus(product)) {
            items.add(toVtexItem(product, sku, sold, salesChannel));
        }
        json.add("items", items);
        return json;
    }

    private JsonObject toVtexItem(JsonObject product, JsonObject sku, boolean sold, String salesChannel) {
        JsonObject item = new JsonObject();
        String skuId = sku.get("itemId").getAsString();
        item.addProperty("itemId", skuId);
        item.addProperty("name", sku.get("name").getAsString());
        item.addProperty("nameComplete", sku.get("name").getAsString());
        item.addProperty("complementName", "");
        item.addProperty("ean", sku.get("ean").getAsString());
        JsonArray referenceId = new JsonArray();
        JsonObject reference = new JsonObject();
        reference.addProperty("Key", "RefId");
        reference.addProperty("Value", sku.get("refId").getAsString());
        referenceId.add(reference);
        item.add("referenceId", referenceId);
        item.addProperty("measurementUnit", string(sku, "unit", "un"));
        item.addProperty("unitMultiplier", sku.has("multiplier") ? sku.get("multiplier").getAsDouble() : 1.0);
        item.addProperty("isKit", false);

        JsonArray images = new JsonArray();
        for (JsonElement imageId : sku.getAsJsonArray("images")) {
            JsonObject image = new JsonObject();
            image.addProperty("imageId", imageId.getAsString());
            image.addProperty("imageLabel", "");
            image.addProperty("imageTag", "");
            image.addProperty("imageUrl", imageUrl(product, imageId.getAsInt()));
            image.addProperty("imageText", product.get("linkText").getAsString());
            images.add(image);
        }
        item.add("images", images);

        JsonObject variations = sku.getAsJsonObject("variations");
        if (variations != null && variations.size() > 0) {
            JsonArray names = new JsonArray();
            for (String name : variations.keySet()) {
                names.add(name);
                item.add(name, single(variations.get(name).getAsString()));
            }
            item.add("variations", names);
        }

        double price = price(sku);
        int stock = sold ? stock(sku) : 0;
        JsonObject offer = new JsonObject();
        JsonArray installments = new JsonArray();
        int[] counts = "Si".equals(string(product, "aceptaCuotas", "No")) ? new int[]{1, 3, 6} : new int[]{1};
        for (int count : counts) {
            JsonObject installment = new JsonObject();
            installment.addProperty("Value", Math.round(price / count * 100) / 100.0);
            installment.addProperty("InterestRate", 0);
            installment.addProperty("TotalValuePlusInterestRate", price);
            installment.addProperty("NumberOfInstallments", count);
            installment.addProperty("PaymentSystemName", "Visa");
            installment.addProperty("Name", count == 1 ? "Visa à vista" : "Visa " + count + " vezes sem juros");
            installments.add(installment);
        }
        offer.add("Installments", installments);
        offer.addProperty("Price", price);
        offer.addProperty("ListPrice", listPrice(sku));
        offer.addProperty("PriceWithoutDiscount", price);
        offer.addProperty("RewardValue", 0);
        // Every offer has the same fixed validity date and no reward in this stub, whatever the
        // product, while VTEX gives each price its own validity.
        offer.addProperty("PriceValidUntil", "2099-12-31T23:59:59Z");
        offer.addProperty("AvailableQuantity", stock);
        offer.addProperty("Tax", tax(sku));
        offer.addProperty("CacheVersionUsedToCallCheckout", "");

        // Each SKU has exactly one seller, with id "1", in this stub, while the VTEX catalog
        // search lists every seller that offers the SKU.
        JsonObject seller = new JsonObject();
        seller.addProperty("sellerId", "1");
        seller.addProperty("sellerName", "Tienda");
        seller.addProperty("addToCartLink", STORE_HOST + "/checkout/cart/add?sku=" + skuId + "&qty=1&seller=1&sc="
                + (salesChannel == null ? "" : salesChannel));
        seller.addProperty("sellerDefault", true);
        seller.add("commertialOffer", offer);
        JsonArray sellers = new JsonArray();
        sellers.add(seller);
        item.add("sellers", sellers);
        return item;
    }

    private static JsonArray single(String value) {
        JsonArray array = new JsonArray();
        array.add(value);
        return array;
    }

    // ---- Custom search view ----

    /** The product as a view of the custom search (D2), its first SKU with stock standing for it. */
    JsonObject toSearchView(JsonObject product) {
        JsonObject sku = mainSku(product);
        Category category = getCategoryOf(product);
        JsonObject view = new JsonObject();
        view.addProperty("product_id", product.get("productId").getAsString());
        view.addProperty("sku_id", sku.get("itemId").getAsString());
        view.addProperty("title", product.get("name").getAsString());
        view.addProperty("brand", product.get("brand").getAsString());
        view.addProperty("permalink", product.get("linkText").getAsString() + "/p");
        view.addProperty("upc", sku.get("ean").getAsString());
        view.addProperty("image", imageUrl(product, sku.getAsJsonArray("images").get(0).getAsInt()));
        view.addProperty("available", stock(sku) > 0);
        JsonObject taxon = new JsonObject();
        taxon.addProperty("id", String.valueOf(category.id));
        taxon.addProperty("name", category.name);
        view.add("taxon", taxon);
        JsonObject productData = new JsonObject();
        productData.addProperty("unit_multiplier", sku.has("multiplier") ? sku.get("multiplier").getAsDouble() : 1.0);
        productData.addProperty("measurement_unit", string(sku, "unit", "un"));
        view.add("product_data", productData);
        if (product.has("legalPrice")) {
            JsonObject legal = product.getAsJsonObject("legalPrice");
            JsonObject legalPrice = new JsonObject();
            legalPrice.addProperty("unit", legal.get("unit").getAsString());
            legalPrice.addProperty("unit_multiplier", legal.get("multiplier").getAsDouble());
            view.add("legal_price", legalPrice);
        }
        JsonArray channels = new JsonArray();
        for (String channel : getSalesChannelsOf(product)) {
            JsonObject data = new JsonObject();
            data.addProperty("sales_channel_id", channel);
            data.addProperty("best_price", cents(price(sku)));
            data.addProperty("list_price", cents(listPrice(sku)));
            channels.add(data);
        }
        view.add("sales_channel_data", channels);
        return view;
    }
}
