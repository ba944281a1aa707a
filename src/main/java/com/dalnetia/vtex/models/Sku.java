/*
 * Models one catalog item: its prices, tax, unit and weight conversions, stock, variations,
 * images, promotions and the quantity the user has picked. Raw prices are held per base unit and,
 * when read through the price getters, are scaled by unitMultiplier with tax optionally added. The
 * Formatted variants pass those figures to the app config's currency formatter and hand back the
 * text through a callback. Promotions are kept sorted and read as absent once their outdated time
 * has passed. Weight helpers convert between selected quantity, kilograms and grams, and a copy
 * constructor clones an item.
 */
package com.dalnetia.vtex.models;

import android.content.Context;

import com.bighouseapps.vtex.walmart.R;
import com.dalnetia.vtex.BuildFlags;
import com.dalnetia.vtex.callbacks.ValueCallback;
import com.dalnetia.vtex.config.AppConfig;
import com.dalnetia.vtex.helpers.AppUtils;
import com.dalnetia.vtex.helpers.CatalogApi;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

public class Sku {

    /**
     * Variation name to value for this item; a value equal to NA marks a variation this item
     * lacks.
     */
    private final HashMap<String, String> variationsValue = new HashMap<>();
    /**
     * Re-sorted in Promotion's natural order after each add, and getLabelName starts its search
     * from the first entry.
     */
    private final List<Promotion> promotionList = new ArrayList<>();
    private boolean expressDelivery = false;
    private boolean available = false;
    private boolean usesOtherCurrency = false;
    private boolean canPayInFees = false;
    /**
     * Cluster keys checked by hasCrossDelivery; null until setProductClusters is called.
     */
    private TreeMap<String, String> productClusters;
    private final List<String> categoryIds = new ArrayList<>();

    private CartCompatibility cartCompatibility = null;
    private boolean includeTaxInPrice = false;

    /**
     * Marks a missing variation value; getVariationValue and isValidVariationValue both compare
     * against it ignoring case.
     */
    public static final String NA = "N/A";

    /**
     * Quantity picked by the user; increaseSelectedQuantity and decreaseSelectedQuantity keep it
     * within 0..1000, while addSelectedQuantity and setSelectedQuantity apply no bounds.
     */
    private int selectedQuantity = 0;

    private String id = null;
    private String productId;
    private int stock = 0;
    private double bestPrice = 0;
    private double listPrice = 0;
    /**
     * Flat amount added once by each price getter when includeTaxInPrice is true; it is not scaled
     * by unitMultiplier.
     */
    private double tax;
    /**
     * Null means the item has no selling price; hasSellingPrice and getSellingPriceFormatted test
     * for it.
     */
    private Double sellingPrice = null;
    private double installmentPrice;
    private int installments;
    /**
     * Size of one selectable unit in the item's measurement unit; each selected unit costs
     * bestPrice times this, e.g. 0.25 with bestPrice 8 gives 2.
     */
    private double unitMultiplier = 1;
    private String name = null;
    private String productName = null;
    private String brand;
    private Integer brandId;
    private String refId;
    private String EAN;
    private String measurementUnit;
    private String[] variations;
    private String[] images;
    private LegalPrice legalPrice = null;
    /**
     * Epoch milliseconds after which promotion data counts as stale; null means it never goes
     * stale.
     */
    private Long promotionsOutdatedTime;
    private Integer cartLimit;
    /**
     * Alternate unit and its multiplier, used by the price-per-unit text and by
     * showUnitMultiplier.
     */
    private String measurementUnitUn;
    private Double unitMultiplierUn;

    /**
     * The outdated time is overwritten on each call, so the last promotion added sets it for the
     * whole list. Sorting relies on Promotion being Comparable, and a single entry needs no sort.
     */
    public void addPromotion(Promotion promotion, Long outdatedTime) {
        promotionsOutdatedTime = outdatedTime;
        promotionList.add(promotion);
        if (promotionList.size() > 1)
            Collections.sort(promotionList);
    }

    public void addSelectedQuantity(int add) {
        this.selectedQuantity += add;
    }

    public void addVariationsValue(String key, String val) {
        this.variationsValue.put(key, val);
    }

    public boolean canPayInFees() {
        return canPayInFees;
    }

    public void clearPromotions() {
        promotionList.clear();
    }

    public void decreaseSelectedQuantity() {
        if (selectedQuantity > 0)
            selectedQuantity--;
    }

    /**
     * Example: bestPrice 8, unitMultiplier 0.25 and tax 0.5 with tax included give 8 × 0.25 + 0.5
     * = 2.5.
     */
    public double getBestPrice() {
        double price = bestPrice * unitMultiplier;
        return includeTaxInPrice ? price + tax : price;
    }

    public void getBestPriceFormatted(ValueCallback<String> callback) {
        formatPrice(getBestPrice(), callback);
    }

    public String getBrand() {
        return brand;
    }

    public Integer getBrandId() {
        return brandId;
    }

    public CartCompatibility getCartCompatibility() {
        return cartCompatibility;
    }

    /**
     * An unset limit reads as 0.
     */
    public Integer getCartLimit() {
        return cartLimit != null ? cartLimit : 0;
    }

    public List<String> getCategoryIds() {
        return categoryIds;
    }

    public double getDiscountedPrice() {
        double price;
        // A null or NaN sellingPrice falls back to the best price alone; otherwise the lower of
        // the two wins. Both are compared before tax.
        if (sellingPrice != null && !Double.isNaN(sellingPrice)) {
            // Example: bestPrice 10, unitMultiplier 0.5 and sellingPrice 4 give min(5, 4) = 4;
            // sellingPrice itself is not scaled by unitMultiplier.
            price = Math.min(bestPrice * unitMultiplier, sellingPrice);
        } else {
            price = bestPrice * unitMultiplier;
        }
        // The tax is added once, as in getBestPrice.
        return includeTaxInPrice ? price + tax : price;
    }

    public void getDiscountedPriceFormatted(ValueCallback<String> callback) {
        formatPrice(getDiscountedPrice(), callback);
    }

    public String getEAN() {
        return EAN;
    }

    public String getId() {
        return id;
    }

    public String[] getImages() {
        return images;
    }

    public double getInstallmentPrice() {
        return installmentPrice;
    }

    public void getInstallmentPriceFormatted(ValueCallback<String> callback) {
        // When installmentPrice is 0 the raw bestPrice is formatted instead, with neither
        // unitMultiplier nor tax applied.
        formatPrice(installmentPrice != 0 ? installmentPrice : bestPrice, callback);
    }

    public int getInstallments() {
        return installments;
    }

    /**
     * Returns the label of the current promotion with the lowest label priority value, or an empty
     * string if none is current. Example: [A not current, B current with priority 3, C current
     * with priority 1] starts at A, B replaces it because A is not current, then C replaces B
     * because 1 < 3, so C's label is returned.
     */
    public String getLabelName() {
        if (promotionList.isEmpty())
            return "";
        // The search starts from the first entry; a current promotion replaces it when that one is
        // not current or has a higher label priority value.
        Promotion highPriority = promotionList.get(0);
        for (Promotion p : promotionList) {
            if (p.isCurrent() && (!highPriority.isCurrent() || p.getLabelPriority() < highPriority.getLabelPriority()))
                highPriority = p;
        }
        return highPriority.isCurrent() ? highPriority.getLabelName() : "";
    }

    public LegalPrice getLegalPrice() {
        return legalPrice;
    }

    public void getLegalPriceFormatted(ValueCallback<String> callback) {
        // With no legal price the callback receives null, which getPriceByUnitFormatted passes on
        // as is.
        if (legalPrice == null) {
            callback.run(null);
        } else {
            // The raw bestPrice is divided by the legal multiplier without unitMultiplier:
            // bestPrice 30 with multiplier 3 gives 10, shown as the formatted 10 followed by " x "
            // and the legal unit.
            double price = bestPrice / legalPrice.multiplier;
            if (includeTaxInPrice)
                price += tax;
            formatPrice(price, s -> runWithLegalUnit(callback, s));
        }
    }

    public double getListPrice() {
        double price = listPrice * unitMultiplier;
        return includeTaxInPrice ? price + tax : price;
    }

    public void getListPriceFormatted(ValueCallback<String> callback) {
        formatPrice(getListPrice(), callback);
    }

    public String getMainImage() {
        // Reads images[0], so images must be set and non-empty; this overload asks for 500 × 500.
        return CatalogApi.resizeImageUrl(images[0], 500, 500);
    }

    public String getMeasurementUnit() {
        return measurementUnit;
    }

    public String getMeasurementUnitUn() {
        return measurementUnitUn;
    }

    public String getName() {
        return name;
    }

    public void getPriceByUnitFormatted(ValueCallback<String> callback) {
        // Example: bestPrice 20, unitMultiplierUn 0.5 and measurementUnitUn "kg" give the
        // formatted 10 plus " x kg". A null or empty alternate unit falls back to measurementUnit,
        // and a null multiplier falls back to 1.
        if (showUnitMultiplier()) {
            double multiplier = unitMultiplierUn != null ? unitMultiplierUn : 1D;
            String measurementUnit = AppUtils.isNullOrEmpty(measurementUnitUn) ? this.measurementUnit : measurementUnitUn;
            double price = bestPrice * multiplier;
            if (includeTaxInPrice)
                price += tax;

            formatPrice(price, s -> callback.run(s + " x " + measurementUnit));
        } else {
            // When no unit multiplier is shown, the legal price text is used instead, which may be
            // null.
            getLegalPriceFormatted(callback);
        }
    }

    public String getPriceDiffPercentageFormatted(Context context) {
        // The build flag picks which string resource receives the integer percentage as its format
        // argument.
        return context.getString(
            BuildFlags.PRICE_HIGHLIGHT_ENABLED ? R.string.priceHighlight : R.string.simplePriceHighlight,
            getPriceDiffPercentage()
        );
    }

    public TreeMap<String, String> getProductClusters() {
        return productClusters;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public List<Promotion> getPromotionList() {
        // Stale promotions read as a new empty list; otherwise the live list is returned, so
        // changes made to it alter this item.
        return hasOutdatedPromotionsInfo() ? new ArrayList<>() : promotionList;
    }

    public int getQuantityFromExpressModeUnits(int units) {
        // Units and unit weight are both ints, so the division by 1000 truncates: 3 units with a
        // unit weight of 500 give 1500 / 1000 = 1 before division by unitMultiplier.
        double gramsQuantity = units * AppConfig.getDefaultConfig().getExpressUnitWeight() / 1000;
        // The cast truncates toward zero: 1 / 0.25 gives 4 units, while 1 / 0.3 ≈ 3.33 gives 3.
        return (int) (gramsQuantity / unitMultiplier);
    }

    /**
     * Expects a number and a unit separated by one space; "g" converts grams to kilograms and any
     * other unit is taken as kilograms. Example: "250 g" with unitMultiplier 0.25 gives 0.25 /
     * 0.25 = 1 unit, and "1.5 kg" with 0.5 gives 3.
     */
    public int getQuantityFromWeight(String weight) {
        String[] parts = weight.split(" ");
        double qty = Double.parseDouble(parts[0]);
        if (parts[1].equalsIgnoreCase("g"))
            qty /= 1000;
        return (int) Math.round(qty / unitMultiplier);
    }

    public String getRefId() {
        return refId;
    }

    public int getSelectedQuantity() {
        return selectedQuantity;
    }

    public Double getSelectedWeight() {
        double weight = 0;
        if (hasWeight()) {
            // Result is in grams: 3 units × 0.25 × 1000 = 750. Items without a weight unit report
            // 0.
            weight = selectedQuantity * unitMultiplier * 1000D;
        }
        return weight;
    }

    public double getSellingPrice() {
        return sellingPrice;
    }

    public void getSellingPriceFormatted(ValueCallback<String> callback) {
        double price = 0;
        // Without a selling price, 0 is formatted and no tax is added.
        if (sellingPrice != null) {
            price = sellingPrice;
            if (includeTaxInPrice)
                price += tax;
        }
        formatPrice(price, callback);
    }

    public int getStock() {
        return stock;
    }

    public double getUnitMultiplier() {
        return unitMultiplier;
    }

    public double getUnitMultiplierUn() {
        return unitMultiplierUn;
    }

    public String getVariationValue(String name) {

        String val = variationsValue.get(name);

        // When the value is NA and it is the only variation, the item's own name is returned
        // instead; a missing key yields null.
        if (val instanceof String && val.equalsIgnoreCase(NA)
                && variationsValue.size() == 1)
            val = getName();
        return val;
    }

    public String[] getVariations() {
        return variations;
    }

    /**
     * Example: quantity 3 with unitMultiplier 0.5 gives 1.5, shown as "1.5 Kg"; quantity 1 with
     * 0.25 gives 0.25, shown as "250 g".
     */
    public String getWeightFormatted(int selectedQuantity) {
        double weight = selectedQuantity * unitMultiplier;
        NumberFormat formatter;
        if (weight >= 1) {
            DecimalFormatSymbols symbols = new DecimalFormatSymbols();
            // A fixed '.' separator keeps the formatted text readable by Double.parseDouble in any
            // locale; the round trip trims the value to at most three decimals before it is
            // formatted again.
            symbols.setDecimalSeparator('.');
            formatter = new DecimalFormat("#.###", symbols);
            weight = Double.parseDouble(formatter.format(weight));
            return formatter.format(weight) + " Kg";
        } else {
            // Below one kilogram the weight is shown as whole grams.
            formatter = new DecimalFormat("#");
            weight = weight * 1000D;
            return formatter.format(weight) + " g";
        }
    }

    public boolean hasCrossDelivery() {
        if (AppConfig.getDefaultConfig().isCrossDeliveryEnabled()) {
            String marker = AppConfig.getDefaultConfig().getCrossDeliveryCluster();
            // Relies on productClusters having been set; the marker key comes from the app config.
            return productClusters.containsKey(marker);
        }
        return false;
    }

    public boolean hasCurrentPromotions() {
        // Stale promotion data counts as having no current promotions.
        if (!hasOutdatedPromotionsInfo() && !getPromotionList().isEmpty())
            for (Promotion promotion : getPromotionList())
                if (promotion.isCurrent())
                    return true;
        return false;
    }

    public boolean hasInstallments() {
        // A single installment does not count.
        return installments > 1;
    }

    public boolean hasLabelPromotion() {
        if (hasOutdatedPromotionsInfo())
            return false;
        for (Promotion promo : promotionList) {
            if (promo.hasLabel() && promo.isCurrent())
                return true;
        }
        return false;
    }

    public boolean hasOutdatedPromotionsInfo() {
        // Compares against the current epoch milliseconds; an unset time never goes stale.
        return promotionsOutdatedTime != null && new Date().getTime() >= promotionsOutdatedTime;
    }

    public boolean hasPrefix(List<String> prefixes) {
        if (prefixes == null)
            return false;
        // Matches on refId, which must be set whenever a non-empty prefix list is given.
        for (String prefix : prefixes)
            if (refId.startsWith(prefix)) {
                return true;
            }
        return false;
    }

    public boolean hasSellingPrice() {
        return sellingPrice != null;
    }

    public boolean hasStock() {
        // Any nonzero stock counts, as does the available flag, which setStock and setAvailable
        // both write.
        return stock != 0 || available;
    }

    public boolean hasWeight() {
        // Requires measurementUnit to be set; the match ignores case.
        return measurementUnit.equalsIgnoreCase("kg")
                || measurementUnit.equalsIgnoreCase("gr");
    }

    public void increaseSelectedQuantity() {
        // Caps the count at 1000.
        if (selectedQuantity < 1000)
            selectedQuantity++;
    }

    public boolean isExpressDeliverySupported() {
        return expressDelivery;
    }

    public static boolean isValidVariationValue(String value) {
        return value instanceof String && !value.equalsIgnoreCase(NA);
    }

    public Sku() {

    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public void setBestPrice(double bestPrice) {
        this.bestPrice = bestPrice;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setBrandId(Integer brandId) {
        this.brandId = brandId;
    }

    public void setCanPayInFees(boolean canPayInFees) {
        this.canPayInFees = canPayInFees;
    }

    public void setCartCompatibility(CartCompatibility cartCompatibility) {
        this.cartCompatibility = cartCompatibility;
    }

    public void setCartLimit(Integer cartLimit) {
        this.cartLimit = cartLimit;
    }

    /**
     * Splits a path of ids on '/' and drops empty pieces, so "/12/34/" becomes [12, 34], replacing
     * any earlier ids.
     */
    public void setCategoryIds(String categoryIds) {
        this.categoryIds.clear();
        for (String id : categoryIds.split("/"))
            if (!AppUtils.isNullOrEmpty(id))
                this.categoryIds.add(id);
    }

    public void setEAN(String EAN) {
        this.EAN = EAN;
    }

    public void setExpressDelivery(boolean expressDelivery) {
        this.expressDelivery = expressDelivery;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImages(String[] images) {
        this.images = images;
    }

    public void setIncludeTaxInPrice(boolean includeTaxInPrice) {
        this.includeTaxInPrice = includeTaxInPrice;
    }

    public void setInstallmentPrice(double installmentPrice) {
        this.installmentPrice = installmentPrice;
    }

    public void setInstallments(int installments) {
        this.installments = installments;
    }

    public void setLegalPrice(LegalPrice legalPrice) {
        this.legalPrice = legalPrice;
    }

    public void setListPrice(double listPrice) {
        this.listPrice = listPrice;
    }

    public void setMeasurementUnit(String measurementUnit) {
        this.measurementUnit = measurementUnit;
    }

    public void setMeasurementUnitUn(String measurementUnitUn) {
        this.measurementUnitUn = measurementUnitUn;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProductClusters(TreeMap<String, String> productClusters) {
        this.productClusters = productClusters;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setRefId(String refId) {
        this.refId = refId;
    }

    public void setSelectedQuantity(int selectedQuantity) {
        this.selectedQuantity = selectedQuantity;
    }

    public void setSellingPrice(double price) {
        sellingPrice = price;
    }

    public void setStock(int stock) {
        this.stock = stock;
        // Writing stock also resets available, so setAvailable must be called afterwards to mark a
        // zero-stock item as available.
        this.available = stock > 0;
    }

    public void setTax(double tax) {
        this.tax = tax;
    }

    public void setUnitMultiplier(double unitMultiplier) {
        this.unitMultiplier = unitMultiplier;
    }

    public void setUnitMultiplierUn(double unitMultiplierUn) {
        this.unitMultiplierUn = unitMultiplierUn;
    }

    public void setUsesOtherCurrency(boolean usesOtherCurrency) {
        this.usesOtherCurrency = usesOtherCurrency;
    }

    public void setVariations(String[] variations) {
        this.variations = variations;
    }

    public boolean showListPrice() {
        // Shown when the discount reaches the configured minimum and the discounted price is below
        // the raw listPrice field, which is neither scaled nor taxed.
        return getPriceDiffPercentage() >= AppConfig.getDefaultConfig().getMinDiscountForListPrice()
                && getDiscountedPrice() < listPrice;
    }

    public boolean showPriceByUnit() {
        return legalPrice != null || showUnitMultiplier();
    }

    public boolean showPriceDiffPercentage() {
        // When price highlighting is built in, a current label promotion hides the percentage.
        return getPriceDiffPercentage() >= AppConfig.getDefaultConfig().getMinDiscountForPercentage()
                && !(BuildFlags.PRICE_HIGHLIGHT_ENABLED && hasLabelPromotion());
    }

    public boolean showUnitMultiplier() {
        // && binds before ||, so this is true either when the unit is set, is not "un", and is a
        // weight unit or alternate units are disabled; or when an alternate unit exists with a
        // multiplier other than 1. Example: unit "un", alternate "kg" and multiplier 0.5 pass
        // through the second branch.
        return (hasWeight() || !AppConfig.getDefaultConfig().isAlternateUnitEnabled())
                && measurementUnit != null
                && !measurementUnit.equalsIgnoreCase("un")
                || measurementUnitUn != null && unitMultiplierUn != null && unitMultiplierUn != 1;
    }

    private void runWithLegalUnit(ValueCallback<String> callback, String price) {
        callback.run(price + " x " + legalPrice.unit);
    }

    private void formatPrice(double price, ValueCallback<String> callback) {
        // The config converts to another currency when usesOtherCurrency is set; the result
        // reaches the caller only through the callback.
        AppConfig.getDefaultConfig()
                .formatPriceConverted(price, usesOtherCurrency, callback);
    }

    private int getPriceDiffPercentage() {
        // With both prices zero or missing there is no discount to show.
        if (bestPrice == 0 && (sellingPrice == null || sellingPrice == 0))
            return 0;
        if (getListPrice() != 0) {
            // The local bestPrice holds the discounted price and shadows the field. Both prices
            // are rounded to cents, and divide keeps the dividend's scale of 2 with half-up
            // rounding, so the ratio has two decimals before ×100 and intValue drops any fraction.
            // Example: list 7.00 and discounted 6.00 give 1.00 / 7.00 = 0.14, so 14; list 10.00
            // and discounted 7.50 give 25.
            BigDecimal bestPrice = BigDecimal.valueOf(getDiscountedPrice()).setScale(2, BigDecimal.ROUND_HALF_UP);
            BigDecimal listPrice = BigDecimal.valueOf(getListPrice()).setScale(2, BigDecimal.ROUND_HALF_UP);
            BigDecimal value = listPrice
                    .subtract(bestPrice)
                    .divide(listPrice, BigDecimal.ROUND_HALF_UP)
                    .multiply(new BigDecimal(100));
            return value.intValue();
        }
        return 0;
    }

    public String[] getImages(int width, int height) {
        // Returns a new array of resized URLs in the same order; images must be set.
        String[] resized = new String[images.length];
        for (int i = 0; i < images.length; i++) {
            resized[i] = CatalogApi.resizeImageUrl(images[i], width, height);
        }
        return resized;
    }

    public String getMainImage(int width, int height) {
        return CatalogApi.resizeImageUrl(images[0], width, height);
    }

    /**
     * Copies the raw field, so the target keeps its own unitMultiplier and tax.
     */
    public void setBestPrice(Sku fromSku) {
        this.bestPrice = fromSku.bestPrice;
    }

    /**
     * Copies the raw field, like setBestPrice(Sku).
     */
    public void setListPrice(Sku fromSku) {
        this.listPrice = fromSku.listPrice;
    }

    /**
     * Arrays, legalPrice and promotion entries are shared with the source; the maps and the list
     * get new containers. productClusters is not copied; categoryIds are, as the cart resolves a
     * copy's compatibility from them.
     */
    public Sku(Sku sku) {
        id = sku.id;
        productId = sku.productId;
        stock = sku.stock;
        // The selected quantity is copied as well, so the copy starts with the same picked amount.
        selectedQuantity = sku.selectedQuantity;
        installments = sku.installments;
        bestPrice = sku.bestPrice;
        listPrice = sku.listPrice;
        tax = sku.tax;
        sellingPrice = sku.sellingPrice;
        installmentPrice = sku.installmentPrice;
        unitMultiplier = sku.unitMultiplier;
        name = sku.name;
        productName = sku.productName;
        brand = sku.brand;
        brandId = sku.brandId;
        refId = sku.refId;
        EAN = sku.EAN;
        measurementUnit = sku.measurementUnit;
        variations = sku.variations;
        images = sku.images;
        variationsValue.putAll(sku.variationsValue);
        legalPrice = sku.legalPrice;
        promotionList.addAll(sku.promotionList);
        categoryIds.addAll(sku.categoryIds);
        available = sku.available;
        promotionsOutdatedTime = sku.promotionsOutdatedTime;
        usesOtherCurrency = sku.usesOtherCurrency;
        canPayInFees = sku.canPayInFees;
        cartCompatibility = sku.cartCompatibility;
        expressDelivery = sku.expressDelivery;
        cartLimit = sku.cartLimit;
        measurementUnitUn = sku.measurementUnitUn;
        unitMultiplierUn = sku.unitMultiplierUn;
        includeTaxInPrice = sku.includeTaxInPrice;
    }
}
