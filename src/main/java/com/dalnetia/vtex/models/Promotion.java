/*
 * Describes a promotion rule read through Gson, with snake_case JSON keys mapped onto the list
 * fields. Predicates answer whether a brand, category path, SKU, product ref id or sales channel
 * falls inside the rule, and whether the current time is within its dates. parseLabel splits the
 * name into a label and a numeric label priority. compareTo orders promotions by the parsed
 * priority field. getPromotionImageResource maps the name to a badge icon resource taken from
 * AppConfig.
 */
package com.dalnetia.vtex.models;

import com.dalnetia.vtex.config.AppConfig;
import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class Promotion implements Comparable<Promotion> {
    /**
     * Splits a promotion name into its priority digits and its label text, in parseLabel and
     * searchPriorityLabel.
     */
    private static final char LABEL_SEPARATOR = '-';
    private static final String PROMOTION_SEPARATOR = ":";
    public static final String LOG_ERROR = "PROMOTION ERROR";
    private String code;
    private String name;
    private String labelName;
    /**
     * Starts at 99 and falls back to 99 whenever parseLabel finds no usable priority.
     */
    private Integer labelPriority;
    private Date start;
    private Date end;
    private String type;
    private Float value;
    private List<String> brands;
    private List<String> categories;
    @SerializedName("exclude_sku_prefixes")
    private List<String> excludedSkuPrefixes;
    @SerializedName("exclude_categories")
    private List<String> excludedCategories;
    @SerializedName("sku_prefixes")
    private List<String> skuPrefixes;
    private List<String> products;
    private List<String> skus;
    @SerializedName("skus_group_2")
    private List<String> skusGroup2;
    @SerializedName("sales_channels")
    private List<String> salesChannels;
    @SerializedName("exclude_skus")
    private List<String> excludedSkus;
    /**
     * Kept as text and parsed on every getPriority call, so it must hold a decimal integer for
     * compareTo to work.
     */
    private String priority;
    private Boolean cumulative;
    private String discountType;
    /**
     * Loaded once from AppConfig, when the class is first initialized, and shared by all
     * instances.
     */
    private static final Map<String, Integer> badgeIcons = AppConfig.getDefaultConfig().getBadgeIcons();
    public Promotion(){
        labelPriority = 99;
    }
    public List<String> getBrands() {
        return brands;
    }

    public List<String> getCategories() {
        return categories;
    }

    public String getCode() {
        return code;
    }

    public String getDiscountType() {
        return discountType;
    }

    public Date getEnd() {
        return end;
    }

    public List<String> getExcludedCategories() {
        return excludedCategories;
    }

    public List<String> getExcludedSkuPrefixes() {
        return excludedSkuPrefixes;
    }

    public List<String> getExcludedSkus() {
        return excludedSkus;
    }

    public String getLabelName() {
        return labelName;
    }
    public Integer getLabelPriority(){
        return labelPriority;
    }

    public String getName() {
        return name;
    }

    public Integer getPriority() {
        return Integer.valueOf(priority);
    }

    public List<String> getProducts() {
        return products;
    }

    public int getPromotionImageResource(){

        // Looks up the whole lower-cased, trimmed name first. If that fails and the name splits on
        // ":" into exactly two parts, it looks up the second part, e.g. "Spring:badge" uses
        // "badge". With no match it throws NullPointerException.
        String cleanCode = name.toLowerCase().trim();
        if (badgeIcons.containsKey(cleanCode))
            return badgeIcons.get(cleanCode);
           else if(cleanCode.contains(PROMOTION_SEPARATOR)){
                String[] codeParts = cleanCode.split(PROMOTION_SEPARATOR);
                if(codeParts.length == 2 && badgeIcons.containsKey(codeParts[1]))
                    return badgeIcons.get(codeParts[1]);

            }
        throw new NullPointerException("hash key doesn't exist");

        }
    public List<String> getSalesChannels() {
        return salesChannels;
    }

    public List<String> getSkuPrefixes() {
        return skuPrefixes;
    }

    public List<String> getSkus() {
        return skus;
    }

    public List<String> getSkusGroup2() {
        return skusGroup2;
    }

    public Date getStart() {
        return start;
    }

    public String getType() {
        return type;
    }

    public Float getValue() {
        return value;
    }

    public boolean hasBrand(Integer brandId) {
        // Brand ids are kept as strings, so the number is turned into text before the lookup.
        String brandIdString = "";
        if(brandId!=null)
            brandIdString = brandId.toString();
        return brands != null && brands.contains(brandIdString);
    }

    public boolean hasCategory(String categoriesIds) {
        // categoriesIds is a slash separated path such as "/10/20/"; the rule matches if any of
        // its category ids is one of the path's parts, here "10" or "20". An empty path always
        // gives false.
        if (categories != null && !categoriesIds.isEmpty()) {
            List<String> categoriesIdList = Arrays.asList(categoriesIds.split("/"));
            for (String id: categories) {
                if (categoriesIdList.contains(id))
                    return true;
            }
        }
        return false;
    }

    public boolean hasExcludedCategory(String categoriesIds) {
        if (excludedCategories != null && !categoriesIds.isEmpty()) {
            List<String> categoriesIdList = Arrays.asList(categoriesIds.split("/"));
            for (String id: excludedCategories) {
                if (categoriesIdList.contains(id))
                    return true;
            }
        }
        return false;
    }

    public boolean hasExcludedSku(String skuId) {
        return excludedSkus != null && excludedSkus.contains(skuId);
    }
    public boolean hasBrand(String brandId){
        return brands != null && brands.contains(brandId);
    }
    public boolean hasLabel(){
        // Case-sensitive check for the literal text "label" in the name.
        return name.contains("label");
    }

    public boolean hasProductRefId(String refId) {
        return products != null && products.contains(refId);
    }

    public boolean hasSalesChannel(String channel) {
        // A rule with no sales channel list, or an empty one, applies to every channel.
        return salesChannels == null || salesChannels.isEmpty() || salesChannels.contains(channel);
    }

    public boolean hasSku(String skuId) {
        return skus != null && skus.contains(skuId);
    }

    public boolean hasSkuGroup2(String skuId) {
        return skusGroup2 != null && skusGroup2.contains(skuId);
    }

    public Boolean isCumulative() {
        return cumulative;
    }

    public boolean isCurrent() {
        Date current = new Date();
        // The start date counts as inside the rule and the end date does not.
        return (current.compareTo(getStart()) >= 0 && current.compareTo(getEnd()) < 0);
    }

    public boolean filtersByCategory() {
        return categories != null && !categories.isEmpty();
    }

    public boolean filtersBySalesChannel() {
        return salesChannels != null && !salesChannels.isEmpty();
    }

    public boolean filtersBySku() {
        return skus != null && !skus.isEmpty();
    }
    private String searchPriorityLabel(){
        String promotionName = this.name;
        // Spaces are removed before counting, so "Promo 10 - Sale" becomes "Promo10-Sale". Its
        // only '-' is at index 7, and the two characters before it give "10". Names with two or
        // more separators give an empty result.
        promotionName = promotionName.replace(" ", "");
        if(StringUtils.countMatches(promotionName, Character.toString(LABEL_SEPARATOR)) < 2){
            int separatorPosition = promotionName.indexOf(LABEL_SEPARATOR);
            if(separatorPosition != -1){
                return promotionName.substring(separatorPosition - 2, separatorPosition);
            } else return "";
        }
        return "";
    }

    public void parseLabel(){
        // Runs once: after labelName is set, later calls change nothing.
        if (labelName != null) {
            return;
        }
        // Takes the text after the last separator, spaces included, so "Promo 10 - Sale" gives "
        // Sale". With no separator, lastIndexOf returns -1 and the whole name is used.
        labelName = name.substring(name.lastIndexOf(LABEL_SEPARATOR) + 1);
        String priority = searchPriorityLabel();
        if(!priority.equals("")){
            try {
                // Non-numeric digits, such as "ab-x", fall back to priority 99.
                labelPriority = Integer.parseInt(priority);
            }catch(NumberFormatException e){
                labelPriority = 99;
            }
        }else{
            labelPriority = 99;
        }
    }

    @Override
    public int compareTo(Promotion comparePromotion) {
        // Orders by ascending parsed priority, so lower numbers sort first.
        return this.getPriority() - comparePromotion.getPriority();
    }


}
