/*
 * Concrete development configuration. Its constructor runs after AppConfig's field defaults and
 * overrides them through the protected setters. Its store type sends the store-type getters down
 * their non-matching branch, and CREATOR rebuilds it from a parcel. A restored instance skips the
 * constructor's setter calls and takes every value from the parcel instead.
 */
package com.dalnetia.vtex.config;

import android.os.Parcel;

import com.bighouseapps.vtex.walmart.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class DevConfig extends AppConfig {

    /**
     * Android uses CREATOR to unparcel: createFromParcel delegates to the Parcel constructor,
     * which reads the fields in writeToParcel order.
     */
    public static final Creator<DevConfig> CREATOR = new Creator<DevConfig>() {
        @Override
        public DevConfig createFromParcel(Parcel source) {
            return new DevConfig(source);
        }

        @Override
        public DevConfig[] newArray(int size) {
            return new DevConfig[size];
        }
    };

    public DevConfig() {
        setContactUrl("http://www.shop.example/institucional/contacto");
        setAboutUrl("http://www.shop.example/institucional/atencion-al-cliente#item-1");
        setCancelOrderUrl("https://www.shop.example/arrepentimiento");
        setCancelOrderUrlAlt("https://shopqa.example/arrepentimiento");
        setTrackingUrl("?fq=H:1347");
        setImageUrlAlt("?fq=H:1348");
        setApiPathDev("?fq=H:2403");
        setApiPathProd("?fq=H:213");
        setStoreSelectionEnabled(true);
        setShowSearchBar(true);
        setCategoryIds(Arrays.asList(62));
        setShowSuggestions(false);
        setMinDiscountForListPrice(5);
        setMinDiscountForPercentage(5);
        setSalesChannelOverlayUsed(false);
        setShowStock(true);
        setDiscountShown(true);
        setAddressShown(true);

    }

    /**
     * Only passes the parcel to AppConfig, so none of the no-arg constructor's setter values are
     * reapplied.
     */
    protected DevConfig(Parcel source) {
        super(source);
    }

    @Override
    public String getStoreType() {
        return "walmartDev";
    }

    /**
     * Builds a new map on each call, from badge text to drawable resource id. Lookups match the
     * text exactly, case included.
     */
    public Map<String, Integer> getBadgeIcons() {
        Map<String, Integer> icons = new HashMap<>();
        icons.put("aun mas bajo", R.drawable.ic_aun_mas_bajo);
        icons.put("imbatible", R.drawable.ic_imbatible);
        icons.put("nuestras marcas", R.drawable.ic_nuestras_marcas);
        return icons;
    }

}
