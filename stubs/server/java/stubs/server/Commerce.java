package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the store's remote services: the cart simulation (sums over the data set's prices,
 * "withoutStock" for what cannot be sold) and the orders of the data set, in the shapes of the
 * front APIs (money in cents).
 */
final class Commerce {

    private final DataSet data;

    Commerce(DataSet data) {
        this.data = data;
    }

    /**
     * POST 2/cart/simulate: {"items": [{"seller", "id", "quantity"}], "sc", "zip"} gives each item
     * with its availability and prices, the Items / Discounts / Tax totalizers and the total
     * "value". Items sum the list prices, Discounts the (negative) difference to the selling price.
     * A SKU with no stock in the sales channel, or unknown, is "withoutStock" and adds nothing; a
     * quantity above the stock is cut to the stock.
     */
    JsonObject simulate(JsonObject request) {
        String salesChannel = request.has("sc") ? request.get("sc").getAsString() : null;
        JsonArray items = new JsonArray();
        long itemsTotal = 0;
        long discounts = 0;
        long taxes = 0;
        JsonArray requested = request.has("items") ? request.getAsJsonArray("items") : new JsonArray();
        for (JsonElement element : requested) {
            JsonObject line = element.getAsJsonObject();
            String skuId = line.get("id").getAsString();
            int quantity = line.has("quantity") ? line.get("quantity").getAsInt() : 0;
            JsonObject sku = data.getSku(skuId);
            JsonObject product = data.getProductBySku(skuId);
            JsonObject item = new JsonObject();
            item.addProperty("id", skuId);
            item.addProperty("seller", line.has("seller") ? line.get("seller").getAsString() : "1");
            if (sku == null || !data.isSoldIn(product, salesChannel) || DataSet.stock(sku) <= 0) {
                item.addProperty("quantity", quantity);
                item.addProperty("availability", "withoutStock");
                item.addProperty("listPrice", sku == null ? 0 : DataSet.cents(DataSet.listPrice(sku)));
                item.addProperty("price", sku == null ? 0 : DataSet.cents(DataSet.price(sku)));
                item.addProperty("sellingPrice", sku == null ? 0 : DataSet.cents(DataSet.price(sku)));
                items.add(item);
                continue;
            }
            int sold = Math.min(quantity, DataSet.stock(sku));
            long listPrice = DataSet.cents(DataSet.listPrice(sku));
            long sellingPrice = DataSet.cents(DataSet.price(sku));
            item.addProperty("name", sku.get("name").getAsString());
            item.addProperty("quantity", sold);
            item.addProperty("availability", "available");
            item.addProperty("listPrice", listPrice);
            item.addProperty("price", sellingPrice);
            item.addProperty("sellingPrice", sellingPrice);
            item.addProperty("measurementUnit", DataSet.string(sku, "unit", "un"));
            item.addProperty("unitMultiplier", sku.has("multiplier") ? sku.get("multiplier").getAsDouble() : 1.0);
            items.add(item);
            itemsTotal += listPrice * sold;
            discounts -= (listPrice - sellingPrice) * sold;
            taxes += DataSet.cents(DataSet.tax(sku)) * sold;
        }
        JsonArray totalizers = new JsonArray();
        totalizers.add(totalizer("Items", "Total de los items", itemsTotal));
        totalizers.add(totalizer("Discounts", "Total de descuentos", discounts));
        totalizers.add(totalizer("Tax", "Impuestos", taxes));
        JsonObject answer = new JsonObject();
        answer.add("items", items);
        answer.add("totalizers", totalizers);
        answer.addProperty("value", itemsTotal + discounts + taxes);
        answer.addProperty("salesChannel", salesChannel);
        if (request.has("zip")) {
            answer.addProperty("postalCode", request.get("zip").getAsString());
        }
        return answer;
    }

    private static JsonObject totalizer(String id, String name, long value) {
        JsonObject totalizer = new JsonObject();
        totalizer.addProperty("id", id);
        totalizer.addProperty("name", name);
        totalizer.addProperty("value", value);
        return totalizer;
    }

    // ---- Orders ----

    /**
     * GET 1/order/vtex?page=N: {"orders": [summary], "paging": {"total", "pages", "currentPage",
     * "perPage"}}, newest first. A summary has the detail's keys orderId, sequence, creationDate,
     * status and value (cents), plus totalItems and clientName.
     */
    JsonObject orderList(int page) {
        List<JsonObject> orders = new ArrayList<>();
        for (JsonElement order : data.readArray("orders.json")) {
            orders.add(order.getAsJsonObject());
        }
        orders.sort((a, b) -> b.get("creationDate").getAsString().compareTo(a.get("creationDate").getAsString()));
        int perPage = data.getSettings().get("ordersPerPage").getAsInt();
        int current = Math.max(1, page);
        JsonArray list = new JsonArray();
        for (int i = (current - 1) * perPage; i < current * perPage && i < orders.size(); i++) {
            JsonObject detail = orderDetail(orders.get(i));
            JsonObject summary = new JsonObject();
            for (String key : new String[]{"orderId", "sequence", "creationDate", "status", "value"}) {
                summary.add(key, detail.get(key));
            }
            int totalItems = 0;
            for (JsonElement item : detail.getAsJsonArray("items")) {
                totalItems += item.getAsJsonObject().get("quantity").getAsInt();
            }
            summary.addProperty("totalItems", totalItems);
            JsonObject client = detail.getAsJsonObject("clientProfileData");
            summary.addProperty("clientName", client.get("firstName").getAsString() + " " + client.get("lastName").getAsString());
            list.add(summary);
        }
        JsonObject paging = new JsonObject();
        paging.addProperty("total", orders.size());
        paging.addProperty("pages", (orders.size() + perPage - 1) / perPage);
        paging.addProperty("currentPage", current);
        paging.addProperty("perPage", perPage);
        JsonObject answer = new JsonObject();
        answer.add("orders", list);
        answer.add("paging", paging);
        return answer;
    }

    /** GET 1/order/vtex/{id}: {"order": {...}}, or null when the data set has no such order. */
    JsonObject order(String orderId) {
        for (JsonElement order : data.readArray("orders.json")) {
            if (order.getAsJsonObject().get("orderId").getAsString().equals(orderId)) {
                JsonObject answer = new JsonObject();
                answer.add("order", orderDetail(order.getAsJsonObject()));
                return answer;
            }
        }
        return null;
    }

    /** An order of orders.json in the VTEX order shape that OrderPageFragment reads. */
    private JsonObject orderDetail(JsonObject source) {
        JsonObject order = new JsonObject();
        order.addProperty("orderId", source.get("orderId").getAsString());
        order.addProperty("sequence", source.get("sequence").getAsString());
        order.addProperty("creationDate", source.get("creationDate").getAsString());
        order.addProperty("status", source.get("status").getAsString());

        JsonArray items = new JsonArray();
        long itemsTotal = 0;
        long discounts = 0;
        for (JsonElement element : source.getAsJsonArray("items")) {
            JsonObject line = element.getAsJsonObject();
            String skuId = line.get("skuId").getAsString();
            int quantity = line.get("quantity").getAsInt();
            JsonObject sku = data.getSku(skuId);
            JsonObject product = data.getProductBySku(skuId);
            long listPrice = DataSet.cents(DataSet.listPrice(sku));
            long sellingPrice = DataSet.cents(DataSet.price(sku));
            JsonObject item = new JsonObject();
            item.addProperty("id", skuId);
            item.addProperty("productId", product.get("productId").getAsString());
            item.addProperty("name", sku.get("name").getAsString());
            item.addProperty("refId", sku.get("refId").getAsString());
            item.addProperty("ean", sku.get("ean").getAsString());
            item.addProperty("imageUrl", DataSet.imageUrl(product, sku.getAsJsonArray("images").get(0).getAsInt()));
            item.addProperty("detailUrl", "/" + product.get("linkText").getAsString() + "/p");
            item.addProperty("brandId", product.get("brandId").getAsInt());
            item.addProperty("quantity", quantity);
            // Every order item gets seller "1" in this stub, whatever the stored order says, while
            // a real VTEX order carries each item's own seller.
            item.addProperty("seller", "1");
            item.addProperty("listPrice", listPrice);
            item.addProperty("price", sellingPrice);
            item.addProperty("sellingPrice", sellingPrice);
            item.addProperty("measurementUnit", DataSet.string(sku, "unit", "un"));
            item.addProperty("unitMultiplier", sku.has("multiplier") ? sku.get("multiplier").getAsDouble() : 1.0);
            JsonObject additionalInfo = new JsonObject();
            additionalInfo.addProperty("brandName", product.get("brand").getAsString());
            additionalInfo.addProperty("brandId", product.get("brandId").getAsString());
            JsonObject productData = new JsonObject();
            productData.addProperty("brandEcomId", product.get("brandId").getAsInt());
            productData.addProperty("cart_limit", product.has("cartLimit") ? product.get("cartLimit").getAsInt() : 0);
            additionalInfo.addProperty("_ProductData", productData.toString());
            item.add("additionalInfo", additionalInfo);
            items.add(item);
            itemsTotal += listPrice * quantity;
            discounts -= (listPrice - sellingPrice) * quantity;
        }
        long shipping = source.get("shipping").getAsLong();
        JsonArray totals = new JsonArray();
        totals.add(totalizer("Items", "Total de los items", itemsTotal));
        totals.add(totalizer("Discounts", "Total de descuentos", discounts));
        totals.add(totalizer("Shipping", "Costo de envío", shipping));
        totals.add(totalizer("Tax", "Impuestos", 0));
        totals.add(totalizer("Change", "Vuelto", 0));
        long value = itemsTotal + discounts + shipping;
        order.addProperty("value", value);
        order.add("totals", totals);

        JsonObject client = source.getAsJsonObject("client").deepCopy();
        client.addProperty("email", source.get("email").getAsString());
        order.add("clientProfileData", client);

        JsonObject logistics = new JsonObject();
        logistics.addProperty("itemIndex", 0);
        logistics.addProperty("selectedSla", source.get("selectedSla").getAsString());
        if (source.has("deliveryWindow")) {
            JsonObject window = source.getAsJsonObject("deliveryWindow").deepCopy();
            window.addProperty("price", shipping);
            logistics.add("deliveryWindow", window);
            logistics.addProperty("shippingEstimateDate", window.get("startDateUtc").getAsString());
        } else {
            logistics.addProperty("shippingEstimateDate", source.get("shippingEstimateDate").getAsString());
        }
        JsonArray logisticsInfo = new JsonArray();
        logisticsInfo.add(logistics);
        JsonObject address = source.getAsJsonObject("address").deepCopy();
        address.addProperty("addressType", "residential");
        // Every address gets type residential and country URY, whatever the stored order holds,
        // while a real VTEX order keeps the address's own type and country.
        address.addProperty("country", "URY");
        JsonObject shippingData = new JsonObject();
        shippingData.add("address", address);
        shippingData.add("logisticsInfo", logisticsInfo);
        order.add("shippingData", shippingData);

        JsonObject payment = new JsonObject();
        payment.addProperty("paymentSystemName", source.get("paymentSystemName").getAsString());
        payment.addProperty("value", value);
        // Each payment here is a single installment of the whole value, while a real VTEX order's
        // payment carries the number of installments chosen at checkout.
        payment.addProperty("installments", 1);
        JsonArray payments = new JsonArray();
        payments.add(payment);
        JsonObject transaction = new JsonObject();
        transaction.addProperty("isActive", true);
        transaction.add("payments", payments);
        JsonArray transactions = new JsonArray();
        transactions.add(transaction);
        JsonObject paymentData = new JsonObject();
        paymentData.add("transactions", transactions);
        order.add("paymentData", paymentData);

        String note = source.get("note").getAsString();
        if (!note.isEmpty()) {
            JsonObject openTextField = new JsonObject();
            openTextField.addProperty("value", note);
            order.add("openTextField", openTextField);
        }
        order.add("items", items);
        return order;
    }
}
