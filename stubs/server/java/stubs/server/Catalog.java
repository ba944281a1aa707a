package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the store's remote services: the catalog searches over the data set. The legacy
 * VTEX search (fq terms, ft, map paths, O sort orders, _from/_to pages), the custom search of
 * ucustom.shop.example (text, attributes, taxonomies, sort, direction, page, window) and the
 * specification filters of a category or query.
 */
final class Catalog {

    /** A comma starts a new fq term only when a "key:" follows, so "Tamaño:1,5 L" stays whole. */
    private static final Pattern TERM_SEPARATOR = Pattern.compile(",(?=\\s*[A-Za-z_][A-Za-z0-9_]*:)");
    private static final Pattern PRICE_RANGE = Pattern.compile("\\[\\s*([0-9.]+)\\s+TO\\s+([0-9.]+)\\s*]");

    private final DataSet data;

    Catalog(DataSet data) {
        this.data = data;
    }

    /** One page of results plus the total count before paging. */
    static final class Page {
        final List<JsonObject> products;
        final int from;
        final int total;

        Page(List<JsonObject> products, int from, int total) {
            this.products = products;
            this.from = from;
            this.total = total;
        }
    }

    // ---- Legacy VTEX search ----

    /**
     * The products matching a legacy search: path terms (with "map"), every fq, ft and the sales
     * channel, sorted by O.
     */
    List<JsonObject> search(String path, Map<String, List<String>> query) {
        String salesChannel = first(query, "sc");
        List<JsonObject> found = new ArrayList<>();
        List<String> pathTerms = new ArrayList<>();
        for (String segment : path.split("/")) {
            if (!segment.trim().isEmpty()) {
                pathTerms.add(segment.trim());
            }
        }
        List<String> map = new ArrayList<>();
        String mapParam = first(query, "map");
        if (mapParam != null) {
            for (String entry : mapParam.split(",")) {
                map.add(entry.trim());
            }
        }
        for (JsonObject product : data.getProducts()) {
            if (!data.isSoldIn(product, salesChannel)) {
                continue;
            }
            if (!matchesPath(product, pathTerms, map)) {
                continue;
            }
            boolean matches = true;
            for (String fq : query.getOrDefault("fq", new ArrayList<>())) {
                matches &= matchesFq(product, fq);
            }
            for (String ft : query.getOrDefault("ft", new ArrayList<>())) {
                matches &= matchesText(product, ft);
            }
            if (matches) {
                found.add(product);
            }
        }
        return sortLegacy(found, first(query, "O"));
    }

    /**
     * The product of a "{linkText}/p" path, or null when the path is no product page.
     */
    JsonObject productPage(String path) {
        String trimmed = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        if (!trimmed.endsWith("/p")) {
            return null;
        }
        String withoutP = trimmed.substring(0, trimmed.length() - 2);
        String linkText = withoutP.substring(withoutP.lastIndexOf('/') + 1);
        return data.getProductByLink(linkText);
    }

    static Page page(List<JsonObject> products, String fromParam, String toParam, int defaultSize) {
        int from = parseInt(fromParam, 0);
        // Spans of any length are served here, while the VTEX search caps a request at 50 items.
        int to = parseInt(toParam, from + defaultSize - 1);
        from = Math.max(0, from);
        to = Math.max(from - 1, to);
        List<JsonObject> slice = new ArrayList<>();
        for (int i = from; i <= to && i < products.size(); i++) {
            slice.add(products.get(i));
        }
        return new Page(slice, from, products.size());
    }

    /** The legacy search header: "0-23/57" (an empty page gives "0-0/0"). */
    static String resourcesHeader(Page page) {
        int last = page.products.isEmpty() ? page.from : page.from + page.products.size() - 1;
        return page.from + "-" + last + "/" + page.total;
    }

    private boolean matchesPath(JsonObject product, List<String> terms, List<String> map) {
        for (int i = 0; i < terms.size(); i++) {
            String kind = i < map.size() ? map.get(i) : "ft";
            String term = terms.get(i);
            boolean matches;
            switch (kind) {
                case "c":
                    matches = matchesCategorySlugs(product, terms, map, i);
                    break;
                case "b":
                    matches = DataSet.normalize(product.get("brand").getAsString()).replace(' ', '-')
                            .equals(DataSet.normalize(term));
                    break;
                case "productClusterIds":
                    matches = hasCluster(product, term);
                    break;
                default:
                    matches = matchesText(product, term.replace('-', ' '));
                    break;
            }
            if (!matches) {
                return false;
            }
        }
        return true;
    }

    private boolean matchesCategorySlugs(JsonObject product, List<String> terms, List<String> map, int index) {
        // The c segments up to this one form a path from the root: almacen/lacteos.
        List<String> slugs = new ArrayList<>();
        for (int i = 0; i <= index; i++) {
            if ("c".equals(i < map.size() ? map.get(i) : "")) {
                slugs.add(DataSet.normalize(terms.get(i)));
            }
        }
        List<DataSet.Category> path = data.getCategoryOf(product).path();
        if (path.size() < slugs.size()) {
            return false;
        }
        for (int i = 0; i < slugs.size(); i++) {
            if (!path.get(i).slug.equals(slugs.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * One fq parameter: terms with the same key are alternatives, terms of different keys must all
     * hold. "productId:1,productId:2" is either product; "specificationFilter_20:Rojo,B:5" both.
     */
    boolean matchesFq(JsonObject product, String fq) {
        Map<String, List<String>> termsByKey = new LinkedHashMap<>();
        for (String term : TERM_SEPARATOR.split(fq)) {
            String trimmed = term.trim();
            if (trimmed.isEmpty()) {
                continue;
            }
            int colon = trimmed.indexOf(':');
            String key = colon > 0 ? trimmed.substring(0, colon) : "";
            String value = colon > 0 ? trimmed.substring(colon + 1) : trimmed;
            termsByKey.computeIfAbsent(key, k -> new ArrayList<>()).add(value.trim());
        }
        for (Map.Entry<String, List<String>> entry : termsByKey.entrySet()) {
            boolean any = false;
            for (String value : entry.getValue()) {
                any |= matchesTerm(product, entry.getKey(), value);
            }
            if (!any) {
                return false;
            }
        }
        return true;
    }

    private boolean matchesTerm(JsonObject product, String key, String value) {
        if (key.equals("productId")) {
            return product.get("productId").getAsString().equals(value);
        }
        if (key.equals("skuId")) {
            return product == data.getProductBySku(value);
        }
        if (key.equals("alternateIds_Ean")) {
            return product == data.getProductByEan(value);
        }
        if (key.equals("alternateIds_RefId")) {
            for (JsonObject sku : DataSet.skus(product)) {
                if (sku.get("refId").getAsString().equals(value)) {
                    return true;
                }
            }
            return false;
        }
        if (key.equals("C")) {
            return matchesCategoryIds(product, value);
        }
        if (key.equals("H") || key.equals("productClusterIds")) {
            return hasCluster(product, value);
        }
        if (key.equals("B")) {
            return product.get("brandId").getAsString().equals(value);
        }
        if (key.equals("P")) {
            Matcher range = PRICE_RANGE.matcher(value);
            if (!range.find()) {
                return false;
            }
            double price = DataSet.price(DataSet.mainSku(product));
            return price >= Double.parseDouble(range.group(1)) && price <= Double.parseDouble(range.group(2));
        }
        if (key.startsWith("specificationFilter_")) {
            String name = data.getSpecificationName(parseInt(key.substring("specificationFilter_".length()), -1));
            return name != null && hasSpecValue(product, name, value);
        }
        if (key.startsWith("isAvailablePerSalesChannel_")) {
            String channel = key.substring("isAvailablePerSalesChannel_".length());
            boolean available = data.isSoldIn(product, channel) && DataSet.hasStock(product);
            return available == "1".equals(value);
        }
        if (key.isEmpty()) {
            // A bare value, as a filter without its prefix: any specification or variation value.
            for (String name : product.getAsJsonObject("specs").keySet()) {
                if (hasSpecValue(product, name, value)) {
                    return true;
                }
            }
            return matchesText(product, value);
        }
        // An fq key the catalog does not know selects nothing.
        return false;
    }

    /**
     * "C:/1/3/" or "C:1/3" selects the category 1 > 3 and what is below it; "C:3" alone also
     * matches category 3 wherever it sits in the tree.
     */
    private boolean matchesCategoryIds(JsonObject product, String value) {
        List<Integer> ids = new ArrayList<>();
        for (String part : value.split("/")) {
            if (!part.trim().isEmpty()) {
                int id = parseInt(part.trim(), Integer.MIN_VALUE);
                if (id == Integer.MIN_VALUE) {
                    return false;
                }
                ids.add(id);
            }
        }
        if (ids.isEmpty()) {
            return false;
        }
        List<DataSet.Category> path = data.getCategoryOf(product).path();
        if (ids.size() == 1) {
            for (DataSet.Category category : path) {
                if (category.id == ids.get(0)) {
                    return true;
                }
            }
            return false;
        }
        if (path.size() < ids.size()) {
            return false;
        }
        for (int i = 0; i < ids.size(); i++) {
            if (path.get(i).id != ids.get(i)) {
                return false;
            }
        }
        return true;
    }

    private static boolean hasCluster(JsonObject product, String id) {
        for (JsonElement cluster : product.getAsJsonArray("clusters")) {
            if (cluster.getAsString().equals(id.trim())) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasSpecValue(JsonObject product, String name, String value) {
        String wanted = DataSet.normalize(value.trim());
        for (String spec : DataSet.specValues(product, name)) {
            if (DataSet.normalize(spec).equals(wanted)) {
                return true;
            }
        }
        for (JsonObject sku : DataSet.skus(product)) {
            JsonObject variations = sku.getAsJsonObject("variations");
            if (variations != null && variations.has(name)
                    && DataSet.normalize(variations.get(name).getAsString()).equals(wanted)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Every word of the text appears in the product's name, brand, description, category names or
     * EANs, accents and case aside.
     */
    boolean matchesText(JsonObject product, String text) {
        StringBuilder haystack = new StringBuilder();
        haystack.append(product.get("name").getAsString()).append(' ')
                .append(product.get("brand").getAsString()).append(' ')
                .append(product.get("description").getAsString()).append(' ');
        for (DataSet.Category category : data.getCategoryOf(product).path()) {
            haystack.append(category.name).append(' ');
        }
        for (JsonObject sku : DataSet.skus(product)) {
            haystack.append(sku.get("name").getAsString()).append(' ').append(sku.get("ean").getAsString()).append(' ');
        }
        String normalized = DataSet.normalize(haystack.toString());
        for (String word : DataSet.normalize(text).split("[\\s+]+")) {
            if (!word.isEmpty() && !normalized.contains(word)) {
                return false;
            }
        }
        return true;
    }

    private static List<JsonObject> sortLegacy(List<JsonObject> products, String order) {
        Comparator<JsonObject> comparator = null;
        if (order != null) {
            switch (order) {
                case "OrderByNameASC":
                    comparator = Comparator.comparing(p -> DataSet.normalize(p.get("name").getAsString()));
                    break;
                case "OrderByNameDESC":
                    comparator = Comparator.comparing((JsonObject p) -> DataSet.normalize(p.get("name").getAsString())).reversed();
                    break;
                case "OrderByPriceASC":
                    comparator = Comparator.comparingDouble(p -> DataSet.price(DataSet.mainSku(p)));
                    break;
                case "OrderByPriceDESC":
                    comparator = Comparator.comparingDouble((JsonObject p) -> DataSet.price(DataSet.mainSku(p))).reversed();
                    break;
                case "OrderByTopSaleDESC":
                    comparator = Comparator.comparingInt((JsonObject p) -> p.get("sales").getAsInt()).reversed();
                    break;
                case "OrderByReviewRateDESC":
                    comparator = Comparator.comparingDouble((JsonObject p) -> p.get("rating").getAsDouble()).reversed();
                    break;
                case "OrderByBestDiscountDESC":
                    comparator = Comparator.comparingDouble(Catalog::discount).reversed();
                    break;
                case "OrderByReleaseDateDESC":
                    comparator = Comparator.comparing((JsonObject p) -> p.get("releaseDate").getAsString()).reversed();
                    break;
                default:
                    break;
            }
        }
        List<JsonObject> sorted = new ArrayList<>(products);
        if (comparator != null) {
            sorted.sort(comparator);
        }
        // As the VTEX search does, products without stock go last (the sort is stable).
        sorted.sort(Comparator.comparingInt(p -> DataSet.hasStock(p) ? 0 : 1));
        return sorted;
    }

    private static double discount(JsonObject product) {
        JsonObject sku = DataSet.mainSku(product);
        double list = DataSet.listPrice(sku);
        return list <= 0 ? 0 : (list - DataSet.price(sku)) / list;
    }

    // ---- Custom search (ucustom.shop.example/docs/search.json) ----

    /**
     * The custom search answer: {"data": {"count", "views", "attributes"}}, the attributes counted
     * over every match (before paging).
     */
    JsonObject customSearch(Map<String, List<String>> query) {
        String text = first(query, "text");
        List<String> channels = query.getOrDefault("attributes[sales_channel][]", new ArrayList<>());
        List<String> taxonomies = query.getOrDefault("taxonomies[]", new ArrayList<>());
        List<JsonObject> matches = new ArrayList<>();
        for (JsonObject product : data.getProducts()) {
            boolean found = text == null || text.trim().isEmpty() || matchesText(product, text);
            for (String channel : channels) {
                found &= data.isSoldIn(product, channel);
            }
            if (!taxonomies.isEmpty()) {
                boolean inTaxonomy = false;
                for (String taxonomy : taxonomies) {
                    DataSet.Category category = data.getCategory(parseInt(taxonomy, -1));
                    inTaxonomy |= category != null && data.getCategoryOf(product).isWithin(category);
                }
                found &= inTaxonomy;
            }
            for (Map.Entry<String, List<String>> param : query.entrySet()) {
                String name = param.getKey();
                if (!name.startsWith("attributes[") || !name.endsWith("][]") || name.equals("attributes[sales_channel][]")) {
                    continue;
                }
                String attribute = name.substring("attributes[".length(), name.length() - 3);
                boolean any = false;
                for (String value : param.getValue()) {
                    any |= attributeValues(product, attribute).contains(value);
                }
                found &= any;
            }
            if (found) {
                matches.add(product);
            }
        }
        matches = sortCustom(matches, first(query, "sort"), "1".equals(first(query, "direction")));

        int window = Math.max(1, parseInt(first(query, "window"), 24));
        int page = Math.max(1, parseInt(first(query, "page"), 1));
        JsonArray views = new JsonArray();
        for (int i = (page - 1) * window; i < page * window && i < matches.size(); i++) {
            views.add(data.toSearchView(matches.get(i)));
        }
        JsonObject result = new JsonObject();
        result.addProperty("count", matches.size());
        result.add("views", views);
        result.add("attributes", attributes(matches));
        JsonObject answer = new JsonObject();
        answer.add("data", result);
        return answer;
    }

    /** The values a product has for a custom search attribute id. */
    private List<String> attributeValues(JsonObject product, String attribute) {
        List<String> values = new ArrayList<>();
        switch (attribute) {
            case "brand":
                values.add(product.get("brand").getAsString());
                break;
            case "_Vendor":
                values.add("1");
                break;
            case "sales_channel":
                values.addAll(data.getSalesChannelsOf(product));
                break;
            default:
                values.addAll(DataSet.specValues(product, attribute));
                for (JsonObject sku : DataSet.skus(product)) {
                    JsonObject variations = sku.getAsJsonObject("variations");
                    if (variations != null && variations.has(attribute)
                            && !values.contains(variations.get(attribute).getAsString())) {
                        values.add(variations.get(attribute).getAsString());
                    }
                }
                break;
        }
        return values;
    }

    private JsonArray attributes(List<JsonObject> products) {
        Map<String, String> attributeNames = new LinkedHashMap<>();
        attributeNames.put("_Vendor", "Vendedor");
        attributeNames.put("sales_channel", "Canal de venta");
        attributeNames.put("brand", "Marca");
        for (String specification : data.getFilterSpecifications()) {
            attributeNames.put(specification, specification);
        }
        JsonArray attributes = new JsonArray();
        for (Map.Entry<String, String> attribute : attributeNames.entrySet()) {
            Set<String> values = new LinkedHashSet<>();
            for (JsonObject product : products) {
                values.addAll(attributeValues(product, attribute.getKey()));
            }
            if (values.isEmpty()) {
                continue;
            }
            JsonArray valueArray = new JsonArray();
            for (String value : values) {
                JsonObject valueJson = new JsonObject();
                valueJson.addProperty("value", value);
                valueJson.addProperty("value_presentation", value);
                valueArray.add(valueJson);
            }
            JsonObject json = new JsonObject();
            json.addProperty("_id", attribute.getKey());
            json.addProperty("name_presentation", attribute.getValue());
            json.add("values", valueArray);
            attributes.add(json);
        }
        return attributes;
    }

    private static List<JsonObject> sortCustom(List<JsonObject> products, String sort, boolean ascending) {
        Comparator<JsonObject> comparator = null;
        if (sort != null) {
            switch (sort) {
                case "buys_sv":
                    comparator = Comparator.comparingInt(p -> p.get("sales").getAsInt());
                    break;
                case "rating_sv":
                    comparator = Comparator.comparingDouble(p -> p.get("rating").getAsDouble());
                    break;
                case "price_sv":
                    comparator = Comparator.comparingDouble(p -> DataSet.price(DataSet.mainSku(p)));
                    break;
                case "discount_sv":
                    comparator = Comparator.comparingDouble(Catalog::discount);
                    break;
                case "release_date_sv":
                    comparator = Comparator.comparing(p -> p.get("releaseDate").getAsString());
                    break;
                default:
                    break;
            }
        }
        List<JsonObject> sorted = new ArrayList<>(products);
        if (comparator != null) {
            // Highest first unless direction=1 asks for the lowest first.
            sorted.sort(ascending ? comparator : comparator.reversed());
        }
        return sorted;
    }

    // ---- Specification filters (front.platform.example/api/1/specifications) ----

    /**
     * The filters of the products of a category or query: {"specifications": [{name, rel, values,
     * text}]}. The category may be an id path ("/1/3/", "C:/1/3/"), a slug path
     * ("almacen/lacteos"), a search query ("?fq=H:1347") or plain text.
     */
    JsonObject specifications(String category, String salesChannel) {
        List<JsonObject> products = new ArrayList<>();
        for (JsonObject product : data.getProducts()) {
            if (data.isSoldIn(product, salesChannel) && inScope(product, category == null ? "" : category.trim())) {
                products.add(product);
            }
        }
        JsonArray specifications = new JsonArray();
        Map<String, String> brands = new LinkedHashMap<>();
        for (JsonObject product : products) {
            brands.put(product.get("brandId").getAsString(), product.get("brand").getAsString());
        }
        if (!brands.isEmpty()) {
            specifications.add(filter("Marca", "B:", new ArrayList<>(brands.keySet()), new ArrayList<>(brands.values())));
        }
        for (String name : data.getFilterSpecifications()) {
            Set<String> values = new LinkedHashSet<>();
            for (JsonObject product : products) {
                values.addAll(attributeValues(product, name));
            }
            if (!values.isEmpty()) {
                List<String> list = new ArrayList<>(values);
                specifications.add(filter(name, "specificationFilter_" + data.getSpecificationId(name) + ":", list, list));
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("specifications", specifications);
        return answer;
    }

    private boolean inScope(JsonObject product, String category) {
        if (category.isEmpty()) {
            return true;
        }
        if (category.startsWith("?") || category.contains("fq=")) {
            Map<String, List<String>> query = new LinkedHashMap<>();
            for (String pair : category.replaceFirst("^\\?", "").split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    query.computeIfAbsent(pair.substring(0, equals), k -> new ArrayList<>())
                            .add(java.net.URLDecoder.decode(pair.substring(equals + 1), java.nio.charset.StandardCharsets.UTF_8));
                }
            }
            for (String fq : query.getOrDefault("fq", new ArrayList<>())) {
                if (!matchesFq(product, fq)) {
                    return false;
                }
            }
            return true;
        }
        String withoutPrefix = category.startsWith("C:") ? category.substring(2) : category;
        if (withoutPrefix.matches("[/0-9]+")) {
            return matchesCategoryIds(product, withoutPrefix);
        }
        String slugs = DataSet.normalize(withoutPrefix).replaceAll("^/+|/+$", "");
        String productSlugs = data.getCategoryOf(product).slugPath();
        if (productSlugs.equals(slugs) || productSlugs.startsWith(slugs + "/")) {
            return true;
        }
        for (DataSet.Category level : data.getCategoryOf(product).path()) {
            if (DataSet.normalize(level.name).equals(DataSet.normalize(withoutPrefix))) {
                return true;
            }
        }
        return !isCategoryLike(withoutPrefix) && matchesText(product, withoutPrefix);
    }

    private boolean isCategoryLike(String text) {
        String normalized = DataSet.normalize(text).replaceAll("^/+|/+$", "");
        for (DataSet.Category category : data.getAllCategories()) {
            if (category.slugPath().equals(normalized) || DataSet.normalize(category.name).equals(normalized)) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject filter(String name, String rel, List<String> values, List<String> texts) {
        JsonObject filter = new JsonObject();
        filter.addProperty("name", name);
        filter.addProperty("rel", rel);
        JsonArray valueArray = new JsonArray();
        values.forEach(valueArray::add);
        JsonArray textArray = new JsonArray();
        texts.forEach(textArray::add);
        filter.add("values", valueArray);
        filter.add("text", textArray);
        return filter;
    }

    // ---- Category trees ----

    /** The VTEX tree (category/tree/{levels}): [{id, name, hasChildren, url, children, ...}]. */
    JsonArray vtexTree(int levels) {
        return vtexLevel(data.getRootCategories(), Math.max(1, levels));
    }

    private JsonArray vtexLevel(List<DataSet.Category> categories, int levels) {
        JsonArray array = new JsonArray();
        for (DataSet.Category category : categories) {
            JsonObject json = new JsonObject();
            json.addProperty("id", category.id);
            json.addProperty("name", category.name);
            json.addProperty("hasChildren", !category.children.isEmpty());
            json.addProperty("url", DataSet.STORE_HOST + "/" + category.slugPath());
            json.add("children", levels > 1 ? vtexLevel(category.children, levels - 1) : new JsonArray());
            json.addProperty("Title", category.name);
            json.addProperty("MetaTagDescription", category.name);
            array.add(json);
        }
        return array;
    }

    // ---- Helpers ----

    static String first(Map<String, List<String>> query, String name) {
        List<String> values = query.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    static int parseInt(String text, int fallback) {
        if (text == null) {
            return fallback;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
