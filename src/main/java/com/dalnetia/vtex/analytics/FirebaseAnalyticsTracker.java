/*
 * Forwards app analytics events to Firebase Analytics, writing a verbose log line before each one.
 * Scan events reuse the custom names and "EAN" key that FacebookAnalytics sends. Product, search,
 * purchase and login events use Firebase's predefined event and parameter constants. The checkout
 * event name is read from the default AppConfig at the moment of the call.
 */
package com.dalnetia.vtex.analytics;

import android.content.Context;
import android.os.Bundle;

import com.dalnetia.vtex.config.AppConfig;
import com.dalnetia.vtex.helpers.AppLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseAnalyticsTracker implements AnalyticsListener {

  private final static String TAG = "FirebaseAnalytics";
  private FirebaseAnalytics firebaseAnalytics;

  /* package */ FirebaseAnalyticsTracker(Context context) {
    // getInstance returns the process-wide Firebase Analytics object, so every tracker built
    // shares it.
    firebaseAnalytics = FirebaseAnalytics.getInstance(context);
  }

  @Override
  public void onEanFound(String ean) {
    AppLogger.verbose(TAG, "onScanSearchSuccessful(" + ean + ")");
    Bundle params = new Bundle();
    params.putString("EAN", ean);
    firebaseAnalytics.logEvent("SCAN_SEARCH_OK", params);
  }

  @Override
  public void onCheckout() {
    AppLogger.verbose(TAG, "onCheckout()");
    // The name is looked up on every call rather than cached, so a changed default config takes
    // effect on the next checkout.
    firebaseAnalytics.logEvent(AppConfig.getDefaultConfig().getCheckoutEvent(), null);
  }

  @Override
  public void onOrderPlaced() {
    AppLogger.verbose(TAG, "onPurchased()");
    // No order details reach this method, so the purchase event is sent with a null parameter
    // Bundle.
    firebaseAnalytics.logEvent(FirebaseAnalytics.Event.ECOMMERCE_PURCHASE, null);
  }

  @Override
  public void onEanNotFound(String ean) {
    AppLogger.verbose(TAG, "onScanSearchNoResult(" + ean + ")");
    Bundle params = new Bundle();
    params.putString("EAN", ean);
    firebaseAnalytics.logEvent("SCAN_SEARCH_NONE", params);
  }

  @Override
  public void onScan() {
    AppLogger.verbose(TAG, "onScanOpen()");
    firebaseAnalytics.logEvent("SCAN_OPEN", null);
  }

  @Override
  public void onAddToCart(String itemId, String name) {
    AppLogger.verbose(TAG, "onAddToCart(" + itemId + "," + name + ")");
    Bundle params = new Bundle();
    // The item id and name map to ITEM_ID and ITEM_NAME. onProductViewed sends the same pair under
    // VIEW_ITEM.
    params.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
    params.putString(FirebaseAnalytics.Param.ITEM_NAME, name);
    firebaseAnalytics.logEvent(FirebaseAnalytics.Event.ADD_TO_CART, params);
  }

  @Override
  public void onProductViewed(String itemId, String name) {
    AppLogger.verbose(TAG, "onItemView(" + itemId + "," + name + ")");
    Bundle params = new Bundle();
    params.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
    params.putString(FirebaseAnalytics.Param.ITEM_NAME, name);
    firebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, params);
  }

  @Override
  public void onSearch(String term) {
    AppLogger.verbose(TAG, "onSearch(" + term + ")");
    Bundle params = new Bundle();
    params.putString(FirebaseAnalytics.Param.SEARCH_TERM, term);
    firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SEARCH, params);
  }

  @Override
  public void onLogin(AuthMethod method) {
    // method must be non-null, because toString() is called on it here and again below.
    AppLogger.verbose(TAG, "onLogin(" + method.toString() + ")");
    Bundle params = new Bundle();
    // The enum name is lowercased, so AuthMethod.GOOGLE is reported as "google". toLowerCase()
    // without arguments uses the default locale.
    params.putString(FirebaseAnalytics.Param.METHOD, method.toString().toLowerCase());
    firebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, params);
  }

}
