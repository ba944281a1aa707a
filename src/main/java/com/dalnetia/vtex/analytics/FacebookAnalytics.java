/*
 * Forwards app analytics events to the Facebook App Events logger, writing a verbose log line
 * before each event it records. Scan events use custom event names with the EAN stored under an
 * "EAN" key. Cart, view, search and checkout events map to the SDK's standard event and parameter
 * constants.
 */
package com.dalnetia.vtex.analytics;

import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.dalnetia.vtex.helpers.AppLogger;

public class FacebookAnalytics implements AnalyticsListener {

  private final static String TAG = "FacebookAnalytics";
  /**
   * Created once in the constructor and reused for every event.
   */
  private AppEventsLogger facebookLogger;

  /* package */ FacebookAnalytics(Context context) {
    // The application context is taken, so the logger is bound to the app rather than to whichever
    // context the builder received.
    facebookLogger = AppEventsLogger.newLogger(context.getApplicationContext());
  }

  @Override
  public void onEanFound(String ean) {
    AppLogger.verbose(TAG, "onScanSearchSuccessful(" + ean + ")");
    Bundle params = new Bundle();
    // FirebaseAnalyticsTracker sends the same custom event names and "EAN" key, so renaming either
    // one here makes the two reports diverge.
    params.putString("EAN", ean);
    facebookLogger.logEvent("SCAN_SEARCH_OK", params);
  }

  @Override
  public void onCheckout() {
    AppLogger.verbose(TAG, "onCheckout()");
    // No parameters are attached, so a null Bundle is passed in place of a parameter set.
    facebookLogger.logEvent(AppEventsConstants.EVENT_NAME_INITIATED_CHECKOUT, null);
  }

  @Override
  public void onOrderPlaced() {
  }

  @Override
  public void onEanNotFound(String ean) {
    AppLogger.verbose(TAG, "onScanSearchNoResult(" + ean + ")");
    Bundle params = new Bundle();
    params.putString("EAN", ean);
    facebookLogger.logEvent("SCAN_SEARCH_NONE", params);
  }

  @Override
  public void onScan() {
    AppLogger.verbose(TAG, "onScanOpen()");
    facebookLogger.logEvent("SCAN_OPEN", null);
  }

  @Override
  public void onAddToCart(String itemId, String name) {
    AppLogger.verbose(TAG, "onAddToCart(" + itemId + "," + name + ")");
    Bundle params = new Bundle();
    // The item id goes in the content-id parameter and the item name in the description parameter.
    // onProductViewed uses the same mapping under the viewed-content event.
    params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, itemId);
    params.putString(AppEventsConstants.EVENT_PARAM_DESCRIPTION, name);
    facebookLogger.logEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_CART, params);
  }

  @Override
  public void onProductViewed(String itemId, String name) {
    AppLogger.verbose(TAG, "onItemView(" + itemId + "," + name + ")");
    Bundle params = new Bundle();
    params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, itemId);
    params.putString(AppEventsConstants.EVENT_PARAM_DESCRIPTION, name);
    facebookLogger.logEvent(AppEventsConstants.EVENT_NAME_VIEWED_CONTENT, params);
  }

  @Override
  public void onSearch(String term) {
    AppLogger.verbose(TAG, "onSearch(" + term + ")");
    Bundle params = new Bundle();
    params.putString(AppEventsConstants.EVENT_PARAM_SEARCH_STRING, term);
    facebookLogger.logEvent(AppEventsConstants.EVENT_NAME_SEARCHED, params);
  }

  @Override
  public void onLogin(AuthMethod method) {
  }

}
