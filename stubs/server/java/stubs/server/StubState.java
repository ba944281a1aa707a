package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the store's remote services: what the stub server keeps in memory while it runs.
 * The kill switch and the latest published version (only a test's own call changes them), and per
 * user the shopping lists and the cart snapshot, per card the coupon switches and the physical
 * print, per device the e-mail it was registered with. reset() goes back to the data set.
 */
final class StubState {

    /** Key of the sign-in stand-in's jwt signature (HS256); only this server checks it. */
    private static final byte[] JWT_KEY = "stub-server-jwt-key".getBytes(StandardCharsets.UTF_8);

    private final DataSet data;

    private boolean blocked;
    private String latestVersion;
    private int nextListId;
    private final Map<String, Map<Integer, ShoppingList>> listsByUser = new LinkedHashMap<>();
    private final Map<String, JsonObject> snapshotsByUser = new LinkedHashMap<>();
    private final Map<String, Map<Long, Boolean>> couponSwitchesByCard = new LinkedHashMap<>();
    private final Map<String, Boolean> physicalPrintByCard = new LinkedHashMap<>();
    private final Map<String, JsonObject> devices = new LinkedHashMap<>();

    /** A shopping list: its id, name and SKU quantities in the order added. */
    static final class ShoppingList {
        final int id;
        final String name;
        final String customerEmail;
        final Map<String, Integer> skus = new LinkedHashMap<>();

        ShoppingList(int id, String name, String customerEmail) {
            this.id = id;
            this.name = name;
            this.customerEmail = customerEmail;
        }

        JsonObject toJson(boolean withSkus) {
            JsonObject json = new JsonObject();
            json.addProperty("id", id);
            json.addProperty("name", name);
            if (withSkus) {
                JsonArray items = new JsonArray();
                for (Map.Entry<String, Integer> entry : skus.entrySet()) {
                    JsonObject item = new JsonObject();
                    item.addProperty("sku", entry.getKey());
                    item.addProperty("quantity", entry.getValue());
                    items.add(item);
                }
                json.add("skus", items);
            }
            return json;
        }
    }

    StubState(DataSet data) {
        this.data = data;
        reset();
    }

    synchronized void reset() {
        JsonArray blocker = data.readArray("files/mobile_app_blocker.json");
        blocked = blocker.size() > 0 && blocker.get(0).getAsJsonObject().get("blocked").getAsBoolean();
        latestVersion = data.getSettings().get("latestVersion").getAsString();
        nextListId = 1;
        listsByUser.clear();
        snapshotsByUser.clear();
        couponSwitchesByCard.clear();
        physicalPrintByCard.clear();
        devices.clear();
    }

    // ---- Kill switch and update check ----

    synchronized boolean isBlocked() {
        return blocked;
    }

    synchronized void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    synchronized String getLatestVersion() {
        return latestVersion;
    }

    synchronized void setLatestVersion(String version) {
        this.latestVersion = version;
    }

    // ---- Sign-in stand-ins ----

    /**
     * The jwt the token exchange answers for a sign-in token: HS256 over {"sub", "loginType"}, the
     * same for the same sign-in, so a refreshed token reaches the same lists.
     */
    String issueJwt(String loginType, String signInToken) {
        Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
        JsonObject header = new JsonObject();
        header.addProperty("alg", "HS256");
        header.addProperty("typ", "JWT");
        JsonObject payload = new JsonObject();
        payload.addProperty("sub", subject(loginType, signInToken));
        payload.addProperty("loginType", loginType);
        payload.addProperty("iss", "front.janis.in");
        String unsigned = encoder.encodeToString(header.toString().getBytes(StandardCharsets.UTF_8)) + "."
                + encoder.encodeToString(payload.toString().getBytes(StandardCharsets.UTF_8));
        return unsigned + "." + encoder.encodeToString(hmac(unsigned));
    }

    /**
     * The user a request comes from: the subject of a jwt this server issued, otherwise the
     * sign-in token itself (as the app sends it until the exchange answers). Null without a token.
     */
    String userOf(String loginType, String token) {
        if (token == null || token.trim().isEmpty() || "null".equals(token)) {
            return null;
        }
        String[] parts = token.split("\\.");
        if (parts.length == 3) {
            String unsigned = parts[0] + "." + parts[1];
            if (Base64.getUrlEncoder().withoutPadding().encodeToString(hmac(unsigned)).equals(parts[2])) {
                String payload = new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8);
                JsonElement subject = com.google.gson.JsonParser.parseString(payload).getAsJsonObject().get("sub");
                if (subject != null) {
                    return subject.getAsString();
                }
            }
        }
        return subject(loginType == null || "jwt".equals(loginType) ? "google" : loginType, token);
    }

    private static String subject(String loginType, String token) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((loginType + "/" + token).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (int i = 0; i < 12; i++) {
                hex.append(String.format("%02x", digest[i]));
            }
            return "user-" + hex;
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] hmac(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(JWT_KEY, "HmacSHA256"));
            return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- Shopping lists ----

    synchronized List<ShoppingList> getLists(String user) {
        return new ArrayList<>(lists(user).values());
    }

    synchronized ShoppingList getList(String user, int id) {
        return lists(user).get(id);
    }

    synchronized ShoppingList createList(String user, String name, String customerEmail) {
        ShoppingList list = new ShoppingList(nextListId++, name, customerEmail);
        lists(user).put(list.id, list);
        return list;
    }

    synchronized boolean deleteList(String user, int id) {
        return lists(user).remove(id) != null;
    }

    /** Sets a SKU's quantity in a list; 0 or less takes it out. False when there is no such list. */
    synchronized boolean setSku(String user, int id, String sku, int quantity) {
        ShoppingList list = lists(user).get(id);
        if (list == null) {
            return false;
        }
        if (quantity > 0) {
            list.skus.put(sku, quantity);
        } else {
            list.skus.remove(sku);
        }
        return true;
    }

    synchronized boolean removeSkus(String user, int id, List<String> skus) {
        ShoppingList list = lists(user).get(id);
        if (list == null) {
            return false;
        }
        for (String sku : skus) {
            list.skus.remove(sku);
        }
        return true;
    }

    private Map<Integer, ShoppingList> lists(String user) {
        return listsByUser.computeIfAbsent(user, key -> new LinkedHashMap<>());
    }

    // ---- Cart snapshots ----

    /** The stored snapshot, or an empty one ({"skus": {}}) when the user has none. */
    synchronized JsonObject getSnapshot(String user) {
        JsonObject snapshot = snapshotsByUser.get(user);
        if (snapshot == null) {
            snapshot = new JsonObject();
            snapshot.add("skus", new JsonObject());
        }
        return snapshot.deepCopy();
    }

    /** Stores the SKU quantities sent, dated now (UTC, as "yyyy-MM-dd'T'HH:mm:ss'Z'"). */
    synchronized void saveSnapshot(String user, JsonObject skus) {
        JsonObject snapshot = new JsonObject();
        JsonObject kept = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : skus.entrySet()) {
            if (entry.getValue().isJsonPrimitive() && entry.getValue().getAsInt() > 0) {
                kept.addProperty(entry.getKey(), entry.getValue().getAsInt());
            }
        }
        snapshot.add("skus", kept);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        snapshot.addProperty("dateCreated", format.format(new Date()));
        snapshotsByUser.put(user, snapshot);
    }

    synchronized void clearSnapshot(String user) {
        snapshotsByUser.remove(user);
    }

    // ---- Coupons ----

    /** The card's coupons with the switches made since the start applied. */
    synchronized JsonArray getCoupons(String card) {
        JsonElement coupons = data.readFile("coupons.json").getAsJsonObject().getAsJsonObject("coupons").get(card);
        JsonArray result = coupons == null ? new JsonArray() : coupons.getAsJsonArray();
        Map<Long, Boolean> switches = couponSwitchesByCard.getOrDefault(card, new LinkedHashMap<>());
        for (JsonElement coupon : result) {
            JsonObject object = coupon.getAsJsonObject();
            Boolean enabled = switches.get(object.get("couponCode").getAsLong());
            if (enabled != null) {
                object.addProperty("enabled", enabled);
            }
        }
        return result;
    }

    /**
     * Switches the coupon whose coupon code or offer code is given; answers its coupon code, or
     * null when the card has no such coupon.
     */
    synchronized Long switchCoupon(String card, long code, boolean enabled) {
        for (JsonElement coupon : getCoupons(card)) {
            JsonObject object = coupon.getAsJsonObject();
            long couponCode = object.get("couponCode").getAsLong();
            if (couponCode == code || object.get("offerCode").getAsLong() == code) {
                couponSwitchesByCard.computeIfAbsent(card, key -> new LinkedHashMap<>()).put(couponCode, enabled);
                return couponCode;
            }
        }
        return null;
    }

    /** The card of an identity document, or null. */
    JsonObject findCard(String document) {
        for (JsonElement card : data.readFile("coupons.json").getAsJsonObject().getAsJsonArray("cards")) {
            if (card.getAsJsonObject().get("document").getAsString().equals(document)) {
                return card.getAsJsonObject();
            }
        }
        return null;
    }

    /** The card with the client number (or document), with its physical print setting; null if none. */
    synchronized JsonObject getClient(String clientNumber) {
        for (JsonElement card : data.readFile("coupons.json").getAsJsonObject().getAsJsonArray("cards")) {
            JsonObject object = card.getAsJsonObject();
            if (object.get("clientNumber").getAsString().equals(clientNumber)
                    || object.get("document").getAsString().equals(clientNumber)) {
                JsonObject client = new JsonObject();
                client.addProperty("clientNumber", object.get("clientNumber").getAsString());
                Boolean print = physicalPrintByCard.get(object.get("clientNumber").getAsString());
                client.addProperty("physicalPrint", print != null ? print : object.get("physicalPrint").getAsBoolean());
                return client;
            }
        }
        return null;
    }

    synchronized void setPhysicalPrint(String clientNumber, boolean physicalPrint) {
        physicalPrintByCard.put(clientNumber, physicalPrint);
    }

    // ---- Devices ----

    synchronized void registerDevice(String deviceId, JsonObject device) {
        devices.put(deviceId, device);
    }

    synchronized JsonObject getDevice(String deviceId) {
        JsonObject device = devices.get(deviceId);
        return device == null ? null : device.deepCopy();
    }
}
