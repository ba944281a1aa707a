/*
 * Answers HTTP requests for the hosts the app calls. handle first serves any GET for an image-like
 * path, then picks a per-host method by the Host header. Each per-host method tests the path
 * against the patterns below in order and answers JSON or HTML. Fixed data comes from the DataSet,
 * directly or through Catalog and Commerce. StubState holds what requests change (shopping lists,
 * cart snapshots, devices, coupons, the blocker flag) and turns X-Auth and X-Token into a user;
 * where requireUser gives null, the 401 has already been sent and the caller just returns.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in for the store's remote services: the endpoints of every host the app names, chosen by
 * the request's Host header and path.
 */
final class Routes {

    private static final String SEARCH_PATH = "/api/catalog_system/pub/products/search";
    private static final Pattern TREE_PATH = Pattern.compile("/api/catalog_system/pub/category/tree/(\\d+)/?");
    private static final Pattern MASTER_DATA_PATH = Pattern.compile("/([^/]+)/dataentities/([A-Za-z]+)/search/?");
    private static final Pattern ORDER_PATH = Pattern.compile("/api/1/order/vtex/([^/]+)/?");
    private static final Pattern DEVICE_PATH = Pattern.compile("/api/2/customer/device/+([^/]+)/?");
    private static final Pattern LIST_PATH = Pattern.compile("/api/1/list/(\\d+)/?");
    private static final Pattern LIST_SKU_PATH = Pattern.compile("/api/2/list/sku/(\\d+)/?");
    private static final Pattern TOKEN_PATH = Pattern.compile("/api/2/user/token/([^/]*)/?(.*)");
    private static final Pattern COUPONS_PATH = Pattern.compile("/clients/([^/]+)/coupons-offers/?");
    private static final Pattern COUPON_PATH = Pattern.compile("/clients/([^/]+)/coupons-offers/([^/]+)/?");
    private static final Pattern CLIENT_PATH = Pattern.compile("/clients/([^/]+)/?");
    private static final Pattern IMAGE_PATH = Pattern.compile("(?i).*\\.(png|jpe?g|gif|webp)$|^/arquivos/.*");

    private final DataSet data;
    private final StubState state;
    private final Catalog catalog;
    private final Commerce commerce;
    private final Map<String, byte[]> images = Collections.synchronizedMap(new LinkedHashMap<>());

    Routes(DataSet data, StubState state) {
        this.data = data;
        this.state = state;
        this.catalog = new Catalog(data);
        this.commerce = new Commerce(data);
    }

    StubState getState() {
        return state;
    }

    void handle(StubRequest request) throws IOException {
        String host = request.getHost();
        String path = request.getPath();
        // Every GET that matches, whatever its host or extension (.jpg, .gif, .webp or under
        // /arquivos/), gets a 32x32 single-color PNG sent as image/png, where a real server would
        // send the stored file in its own format. The hue comes from the low byte of the path's
        // hashCode, so one path always gets the same color, and the bytes are cached per path.
        if (IMAGE_PATH.matcher(path).matches() && "GET".equals(request.getMethod())) {
            request.send(200, "image/png", image(path), null);
            return;
        }
        switch (host) {
            case "front.platform.example":
                platform(request);
                return;
            case "front.commerce.example":
                commerce(request);
                return;
            case "front.api.example":
                lists(request);
                return;
            case "front.janis.in":
                token(request);
                return;
            case "ucustom.shop.example":
                customSearch(request);
                return;
            case "ecommerce.market.example":
                coupons(request);
                return;
            case "s3.amazonaws.com":
                assets(request);
                return;
            case "vtexid.vtex.com.br":
                vtexId(request);
                return;
            case "play.google.com":
                playStore(request);
                return;
            case "www.facebook.com":
            case "www.youtube.com":
            case "www.instagram.com":
                request.sendHtml(200, page(host, "Página de " + host + path));
                return;
            default:
                if (isStoreHost(host)) {
                    store(request);
                } else {
                    request.sendError(404, "Unknown host " + host);
                }
        }
    }

    private static boolean isStoreHost(String host) {
        return host.equals("www.shop.example") || host.equals("shopqa.example") || host.equals("www.store.example")
                || host.equals("custom.store.example") || host.endsWith(".vtexcommercestable.com.br")
                || host.equals("localhost") || host.equals("127.0.0.1");
    }

    // ---- Store web site and VTEX APIs (www.shop.example, www.store.example, ...) ----

    private void store(StubRequest request) throws IOException {
        String path = request.getPath();
        if (path.equals(SEARCH_PATH) || path.startsWith(SEARCH_PATH + "/")) {
            legacySearch(request, path.substring(SEARCH_PATH.length()));
            return;
        }
        Matcher tree = TREE_PATH.matcher(path);
        if (tree.matches()) {
            request.sendJson(200, catalog.vtexTree(Integer.parseInt(tree.group(1))));
            return;
        }
        Matcher masterData = MASTER_DATA_PATH.matcher(path);
        if (masterData.matches()) {
            masterData(request, masterData.group(2));
            return;
        }
        if (path.startsWith("/files/")) {
            storeFile(request, path.substring("/files/".length()));
            return;
        }
        request.sendHtml(200, storePage(request));
    }

    /**
     * A3: the legacy catalog search. "{linkText}/p" is a product page; other paths are searched
     * (with "map"). The "resources" header carries "from-to/total".
     */
    private void legacySearch(StubRequest request, String rest) throws IOException {
        String salesChannel = request.param("sc");
        JsonArray products = new JsonArray();
        String path = rest.startsWith("/") ? rest.substring(1) : rest;
        JsonObject productPage = catalog.productPage(path);
        if (productPage != null || path.endsWith("/p") || path.endsWith("/p/")) {
            if (productPage != null && data.isSoldIn(productPage, salesChannel)) {
                products.add(data.toVtexProduct(productPage, salesChannel));
            }
            Map<String, String> headers = new LinkedHashMap<>();
            headers.put("resources", "0-" + Math.max(0, products.size() - 1) + "/" + products.size());
            request.sendJson(200, products.toString(), headers);
            return;
        }
        List<JsonObject> found = catalog.search(path, request.allParams());
        Catalog.Page page = Catalog.page(found, request.param("_from"), request.param("_to"), 10);
        for (JsonObject product : page.products) {
            products.add(data.toVtexProduct(product, salesChannel));
        }
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("resources", Catalog.resourcesHeader(page));
        request.sendJson(200, products.toString(), headers);
    }

    /** B2 (IC: cart compatibility) and E6 (DO: currency) of the master data. */
    private void masterData(StubRequest request, String entity) throws IOException {
        JsonArray rows;
        if (entity.equals("IC")) {
            rows = data.readArray("cart-compatibility.json");
        } else if (entity.equals("DO")) {
            rows = data.getSettings().getAsJsonArray("currency").deepCopy();
        } else {
            request.sendError(404, "Unknown data entity " + entity);
            return;
        }
        rows = where(rows, request.param("_where"));
        rows = sortRows(rows, request.param("_sort"));
        rows = fields(rows, request.param("_fields"));
        request.sendJson(200, rows);
    }

    /** Keeps the rows matching every "field=value" of a master data _where (joined by AND). */
    private static JsonArray where(JsonArray rows, String where) {
        if (where == null || where.trim().isEmpty()) {
            return rows;
        }
        JsonArray kept = new JsonArray();
        for (JsonElement row : rows) {
            boolean matches = true;
            for (String condition : where.split("(?i)\\s+AND\\s+")) {
                int equals = condition.indexOf('=');
                if (equals > 0) {
                    String field = condition.substring(0, equals).trim().replaceAll("^\\(|\\)$", "");
                    String value = condition.substring(equals + 1).trim().replaceAll("^\\(|\\)$", "").replace("\"", "").replace("'", "");
                    JsonElement actual = row.getAsJsonObject().get(field);
                    matches &= actual != null && actual.getAsString().equalsIgnoreCase(value);
                }
            }
            if (matches) {
                kept.add(row);
            }
        }
        return kept;
    }

    private static JsonArray sortRows(JsonArray rows, String sort) {
        if (sort == null || sort.trim().isEmpty()) {
            return rows;
        }
        String[] parts = sort.trim().split("\\s+");
        String field = parts[0];
        boolean descending = parts.length > 1 && parts[1].equalsIgnoreCase("DESC");
        List<JsonElement> list = new ArrayList<>();
        rows.forEach(list::add);
        list.sort((a, b) -> {
            JsonElement x = a.getAsJsonObject().get(field);
            JsonElement y = b.getAsJsonObject().get(field);
            int compared = (x == null ? "" : x.getAsString()).compareTo(y == null ? "" : y.getAsString());
            return descending ? -compared : compared;
        });
        JsonArray sorted = new JsonArray();
        list.forEach(sorted::add);
        return sorted;
    }

    private static JsonArray fields(JsonArray rows, String fields) {
        if (fields == null || fields.trim().isEmpty() || fields.trim().equals("_all")) {
            return rows;
        }
        JsonArray projected = new JsonArray();
        for (JsonElement row : rows) {
            JsonObject object = new JsonObject();
            for (String field : fields.split(",")) {
                JsonElement value = row.getAsJsonObject().get(field.trim());
                if (value != null) {
                    object.add(field.trim(), value);
                }
            }
            projected.add(object);
        }
        return projected;
    }

    /**
     * The files of data/files (stores.json, product_colors.json, department-banners2.json, the
     * collections files ...). The app blocker file answers the kill switch's current state.
     */
    private void storeFile(StubRequest request, String name) throws IOException {
        if (name.equals("mobile_app_blocker.json")) {
            JsonArray statuses = data.readArray("files/mobile_app_blocker.json");
            if (statuses.size() > 0) {
                statuses.get(0).getAsJsonObject().addProperty("blocked", state.isBlocked());
            }
            request.sendJson(200, statuses);
            return;
        }
        String text = name.contains("/") ? null : data.readText("files/" + name);
        if (text == null) {
            request.sendError(404, "No file " + name);
            return;
        }
        request.sendJson(200, text, null);
    }

    /** A8 and the checkout: plain stand-in pages of the store's web site. */
    private String storePage(StubRequest request) {
        String path = request.getPath();
        StringBuilder body = new StringBuilder();
        if (path.startsWith("/checkout")) {
            body.append("<h1>Checkout</h1><ul>");
            List<String> skus = request.params("sku");
            List<String> quantities = request.params("qty");
            for (int i = 0; i < skus.size(); i++) {
                JsonObject sku = data.getSku(skus.get(i));
                String quantity = i < quantities.size() ? quantities.get(i) : "1";
                body.append("<li>").append(quantity).append(" x ")
                        .append(escape(sku == null ? skus.get(i) : sku.get("name").getAsString())).append("</li>");
            }
            body.append("</ul>");
        } else {
            body.append("<h1>").append(escape(path)).append("</h1>");
        }
        return page(request.getHost(), body.toString());
    }

    // ---- front.platform.example/api ----

    private void platform(StubRequest request) throws IOException {
        String path = request.getPath();
        String method = request.getMethod();
        if (path.equals("/api/1/banner") && method.equals("GET")) {
            banners(request);
            return;
        }
        if (path.equals("/api/category/ecommerce") && method.equals("GET")) {
            request.sendJson(200, catalog.vtexTree(3));
            return;
        }
        if (path.equals("/api/1/specifications") && method.equals("GET")) {
            request.sendJson(200, catalog.specifications(request.param("category"), request.param("sc")));
            return;
        }
        if (path.equals("/api/1/order/vtex") || path.equals("/api/1/order/vtex/")) {
            if (requireUser(request) != null) {
                request.sendJson(200, commerce.orderList(Catalog.parseInt(request.param("page"), 1)));
            }
            return;
        }
        Matcher order = ORDER_PATH.matcher(path);
        if (order.matches()) {
            if (requireUser(request) != null) {
                JsonObject answer = commerce.order(order.group(1));
                if (answer == null) {
                    request.sendError(404, "No order " + order.group(1));
                } else {
                    request.sendJson(200, answer);
                }
            }
            return;
        }
        Matcher device = DEVICE_PATH.matcher(path);
        if (device.matches()) {
            device(request, device.group(1));
            return;
        }
        request.sendError(404, "No endpoint " + method + " " + path);
    }

    /** C1: the active banners of a section and platform. */
    private void banners(StubRequest request) throws IOException {
        String section = request.param("section");
        String platform = request.param("platform");
        JsonArray banners = new JsonArray();
        for (JsonElement element : data.readArray("banners.json")) {
            JsonObject banner = element.getAsJsonObject();
            boolean sectionMatches = section == null || banner.get("section").getAsString().equals(section);
            boolean platformMatches = platform == null || platform.isEmpty() || banner.get("platform").getAsString().equals(platform);
            if (sectionMatches && platformMatches) {
                JsonObject answer = new JsonObject();
                answer.add("src", banner.get("src"));
                answer.add("link", banner.get("link"));
                answer.add("trackingId", banner.get("trackingId"));
                banners.add(answer);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("banners", banners);
        request.sendJson(200, answer);
    }

    /** C6: PUT registers the device with the e-mail sent; GET reads the registration back. */
    private void device(StubRequest request, String deviceId) throws IOException {
        if (request.getMethod().equals("GET")) {
            JsonObject device = state.getDevice(deviceId);
            if (device == null) {
                request.sendError(404, "No device " + deviceId);
            } else {
                request.sendJson(200, device);
            }
            return;
        }
        if (!request.getMethod().equals("PUT")) {
            request.sendError(405, "Method not allowed");
            return;
        }
        if (requireUser(request) == null) {
            return;
        }
        JsonElement body = request.jsonBody();
        JsonObject device = new JsonObject();
        device.addProperty("device", deviceId);
        device.addProperty("email", body != null && body.isJsonObject() && body.getAsJsonObject().has("email")
                ? body.getAsJsonObject().get("email").getAsString() : "");
        device.addProperty("loginType", request.header("X-Auth"));
        device.addProperty("platform", "android");
        state.registerDevice(deviceId, device);
        JsonObject answer = device.deepCopy();
        answer.addProperty("code", 1);
        answer.addProperty("message", "Device registered");
        request.sendJson(200, answer);
    }

    // ---- front.commerce.example/api/2/cart ----

    private void commerce(StubRequest request) throws IOException {
        String path = request.getPath();
        if (path.equals("/api/2/cart/minvalue") && request.getMethod().equals("GET")) {
            request.sendJson(200, data.getSettings().get("minimumCartValue"));
            return;
        }
        if (path.equals("/api/2/cart/simulate") && request.getMethod().equals("POST")) {
            JsonElement body = request.jsonBody();
            if (body == null || !body.isJsonObject()) {
                request.sendError(400, "The simulation needs a JSON body with items");
                return;
            }
            request.sendJson(200, commerce.simulate(body.getAsJsonObject()));
            return;
        }
        request.sendError(404, "No endpoint " + request.getMethod() + " " + path);
    }

    // ---- front.api.example/api: shopping lists and cart snapshots (C10) ----

    private void lists(StubRequest request) throws IOException {
        String user = requireUser(request);
        if (user == null) {
            return;
        }
        String path = request.getPath();
        String method = request.getMethod();
        if (path.equals("/api/1/list") || path.equals("/api/1/list/")) {
            if (method.equals("GET")) {
                JsonArray lists = new JsonArray();
                for (StubState.ShoppingList list : state.getLists(user)) {
                    lists.add(list.toJson(false));
                }
                JsonObject answer = new JsonObject();
                answer.add("lists", lists);
                request.sendJson(200, answer);
            } else if (method.equals("PUT") || method.equals("POST")) {
                JsonObject body = objectBody(request);
                String name = body == null || !body.has("name") ? "" : body.get("name").getAsString().trim();
                if (name.isEmpty()) {
                    request.sendError(400, "A list needs a name");
                    return;
                }
                String email = body.has("customerEmail") ? body.get("customerEmail").getAsString() : null;
                StubState.ShoppingList list = state.createList(user, name, email);
                JsonObject answer = new JsonObject();
                answer.addProperty("id", list.id);
                request.sendJson(200, answer);
            } else {
                request.sendError(405, "Method not allowed");
            }
            return;
        }
        Matcher list = LIST_PATH.matcher(path);
        if (list.matches() && method.equals("DELETE")) {
            if (state.deleteList(user, Integer.parseInt(list.group(1)))) {
                request.sendJson(200, new JsonObject());
            } else {
                request.sendError(404, "No list " + list.group(1));
            }
            return;
        }
        Matcher listSku = LIST_SKU_PATH.matcher(path);
        if (listSku.matches()) {
            listSkus(request, user, Integer.parseInt(listSku.group(1)));
            return;
        }
        if (path.equals("/api/2/cart/snapshot") || path.equals("/api/2/cart/snapshot/")) {
            snapshot(request, user);
            return;
        }
        request.sendError(404, "No endpoint " + method + " " + path);
    }

    private void listSkus(StubRequest request, String user, int id) throws IOException {
        String method = request.getMethod();
        if (method.equals("GET")) {
            StubState.ShoppingList list = state.getList(user, id);
            if (list == null) {
                request.sendError(404, "No list " + id);
            } else {
                request.sendJson(200, list.toJson(true));
            }
        } else if (method.equals("POST")) {
            JsonObject body = objectBody(request);
            if (body == null || !body.has("sku")) {
                request.sendError(400, "A SKU and its quantity are needed");
                return;
            }
            int quantity = body.has("quantity") && !body.get("quantity").isJsonNull() ? body.get("quantity").getAsInt() : 1;
            if (state.setSku(user, id, body.get("sku").getAsString(), quantity)) {
                request.sendJson(200, new JsonObject());
            } else {
                request.sendError(404, "No list " + id);
            }
        } else if (method.equals("DELETE")) {
            List<String> skus = new ArrayList<>(request.formBody().getOrDefault("skuIds", new ArrayList<>()));
            skus.addAll(request.params("skuIds"));
            if (state.removeSkus(user, id, skus)) {
                request.sendJson(200, new JsonObject());
            } else {
                request.sendError(404, "No list " + id);
            }
        } else {
            request.sendError(405, "Method not allowed");
        }
    }

    private void snapshot(StubRequest request, String user) throws IOException {
        String method = request.getMethod();
        if (method.equals("GET")) {
            JsonObject answer = new JsonObject();
            answer.add("snapshot", state.getSnapshot(user));
            request.sendJson(200, answer);
        } else if (method.equals("POST") || method.equals("PUT")) {
            JsonObject body = objectBody(request);
            if (body == null || !body.has("skus") || !body.get("skus").isJsonObject()) {
                request.sendError(400, "A snapshot needs its skus");
                return;
            }
            state.saveSnapshot(user, body.getAsJsonObject("skus"));
            request.sendJson(200, new JsonObject());
        } else if (method.equals("DELETE")) {
            state.clearSnapshot(user);
            request.sendJson(200, new JsonObject());
        } else {
            request.sendError(405, "Method not allowed");
        }
    }

    private static JsonObject objectBody(StubRequest request) {
        JsonElement body = request.jsonBody();
        return body != null && body.isJsonObject() ? body.getAsJsonObject() : null;
    }

    /**
     * The user of a request that needs a sign-in (X-Token, with X-Auth), or null after answering
     * 401 when there is no token.
     */
    private String requireUser(StubRequest request) throws IOException {
        String user = state.userOf(request.header("X-Auth"), request.header("X-Token"));
        if (user == null) {
            request.sendError(401, "Unauthorized");
        }
        return user;
    }

    // ---- front.janis.in: the token exchange (C9) ----

    private void token(StubRequest request) throws IOException {
        Matcher token = TOKEN_PATH.matcher(request.getPath());
        if (!token.matches() || !request.getMethod().equals("GET")) {
            request.sendError(404, "No endpoint " + request.getMethod() + " " + request.getPath());
            return;
        }
        String loginType = token.group(1);
        String signInToken = token.group(2);
        if (loginType.isEmpty() || signInToken.isEmpty() || signInToken.equals("null")) {
            request.sendError(400, "A login type and a token are needed");
            return;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("jwt", state.issueJwt(loginType, signInToken));
        request.sendJson(200, answer);
    }

    // ---- ucustom.shop.example: the custom search (D2) ----

    private void customSearch(StubRequest request) throws IOException {
        if (!request.getPath().equals("/docs/search.json")) {
            request.sendError(404, "No endpoint " + request.getPath());
            return;
        }
        request.sendJson(200, catalog.customSearch(request.allParams()));
    }

    // ---- ecommerce.market.example: cards and coupons (D3, E3-E5) ----

    private void coupons(StubRequest request) throws IOException {
        String path = request.getPath();
        String method = request.getMethod();
        if (path.equals("/food/getTarjetas.php")) {
            JsonArray cards = new JsonArray();
            JsonObject card = state.findCard(request.param("documento"));
            if (card != null) {
                JsonObject answer = new JsonObject();
                answer.addProperty("clientNumber", card.get("clientNumber").getAsString());
                cards.add(answer);
            }
            request.sendJson(200, cards);
            return;
        }
        Matcher coupons = COUPONS_PATH.matcher(path);
        if (coupons.matches() && method.equals("GET")) {
            if (state.getClient(coupons.group(1)) == null) {
                request.sendError(404, "No client " + coupons.group(1));
            } else {
                request.sendJson(200, state.getCoupons(coupons.group(1)));
            }
            return;
        }
        Matcher coupon = COUPON_PATH.matcher(path);
        if (coupon.matches() && method.equals("PUT")) {
            JsonObject body = objectBody(request);
            long code = parseLong(coupon.group(2));
            if (body == null || !body.has("enabled")) {
                request.sendError(400, "The switch needs \"enabled\"");
                return;
            }
            Long couponCode = state.switchCoupon(coupon.group(1), code, body.get("enabled").getAsBoolean());
            if (couponCode == null) {
                request.sendError(404, "No coupon " + coupon.group(2));
                return;
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("couponCode", couponCode);
            answer.addProperty("enabled", body.get("enabled").getAsBoolean());
            request.sendJson(200, answer);
            return;
        }
        Matcher client = CLIENT_PATH.matcher(path);
        if (client.matches()) {
            JsonObject found = state.getClient(client.group(1));
            if (found == null) {
                request.sendError(404, "No client " + client.group(1));
            } else if (method.equals("GET")) {
                request.sendJson(200, found);
            } else if (method.equals("PUT")) {
                JsonObject body = objectBody(request);
                if (body == null || !body.has("physicalPrint")) {
                    request.sendError(400, "The setting needs \"physicalPrint\"");
                    return;
                }
                state.setPhysicalPrint(found.get("clientNumber").getAsString(), body.get("physicalPrint").getAsBoolean());
                JsonObject answer = state.getClient(client.group(1));
                answer.addProperty("couponCode", 0);
                request.sendJson(200, answer);
            } else {
                request.sendError(405, "Method not allowed");
            }
            return;
        }
        request.sendError(404, "No endpoint " + method + " " + path);
    }

    private static long parseLong(String text) {
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    // ---- s3.amazonaws.com/store-assets (D1) ----

    private void assets(StubRequest request) throws IOException {
        if (request.getPath().equals("/store-assets/promotion-file/promotions.json")) {
            request.sendJson(200, data.readArray("promotions.json"));
        } else {
            request.sendError(404, "No asset " + request.getPath());
        }
    }

    // ---- vtexid.vtex.com.br: the VTEX ID sign-in stand-in (D4) ----

    private void vtexId(StubRequest request) throws IOException {
        if (!request.getPath().equals("/api/vtexid/pub/authenticated/user")) {
            request.sendError(404, "No endpoint " + request.getPath());
            return;
        }
        String authToken = request.param("authToken");
        if (authToken == null || authToken.trim().isEmpty()) {
            // As VTEX ID answers for a token it does not know.
            request.sendJson(200, "null", null);
            return;
        }
        // Any non-blank authToken gets the one user from the settings; unlike VTEX ID, which
        // answers only for a token it issued, this stub never checks the token.
        request.sendJson(200, data.getSettings().get("vtexUser"));
    }

    // ---- play.google.com: the store page the update check reads (D5) ----

    private void playStore(StubRequest request) throws IOException {
        String appId = request.param("id");
        if (!request.getPath().equals("/store/apps/details") || appId == null) {
            request.sendHtml(404, page("play.google.com", "<h1>Not found</h1>"));
            return;
        }
        String version = state.getLatestVersion();
        String body = "<h1>" + escape(appId) + "</h1>\n"
                + "<div class=\"hAyfc\"><div class=\"BgcNfc\">Updated</div><span class=\"htlgb\"><div class=\"IQ1z0d\">"
                + "<span class=\"htlgb\">June 1, 2024</span></div></span></div>\n"
                + "<div class=\"hAyfc\"><div class=\"BgcNfc\">Current Version</div><span class=\"htlgb\"><div class=\"IQ1z0d\">"
                + "<span class=\"htlgb\">" + escape(version) + "</span></div></span></div>\n";
        request.sendHtml(200, page("play.google.com", body));
    }

    // ---- Images and pages ----

    /** A small PNG of one color, chosen from the path, for any image the app loads. */
    private byte[] image(String path) throws IOException {
        byte[] cached = images.get(path);
        if (cached != null) {
            return cached;
        }
        int hash = path.hashCode();
        Color color = Color.getHSBColor((hash & 0xff) / 255f, 0.45f, 0.9f);
        BufferedImage picture = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 32; x++) {
            for (int y = 0; y < 32; y++) {
                picture.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", out);
        byte[] png = out.toByteArray();
        images.put(path, png);
        return png;
    }

    private static String page(String host, String body) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + escape(host) + "</title></head>\n<body>\n"
                + body + "\n</body></html>\n";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
