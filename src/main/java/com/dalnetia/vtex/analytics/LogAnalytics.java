/*
 * Records each analytics event only as a verbose log line under one tag, with no analytics backend
 * involved. AnalyticsBuilder uses it as the fallback when no tracker is enabled.
 */
package com.dalnetia.vtex.analytics;

import com.dalnetia.vtex.helpers.AppLogger;

public class LogAnalytics implements AnalyticsListener {

  /**
   * The tag of all verbose log lines from this class.
   */
  private final static String TAG = "LogAnalytics";

  @Override
  public void onEanFound(String ean) {
    // Messages match the ones the Facebook and Firebase trackers log, so output lines up across
    // them. For example, onEanFound("123") writes "onScanSearchSuccessful(123)".
    AppLogger.verbose(TAG, "onScanSearchSuccessful(" + ean + ")");
  }

  @Override
  public void onCheckout() {
    AppLogger.verbose(TAG, "onCheckout()");
  }

  @Override
  public void onOrderPlaced() {
    AppLogger.verbose(TAG, "onPurchased()");
  }

  @Override
  public void onEanNotFound(String ean) {
    AppLogger.verbose(TAG, "onScanSearchNoResult(" + ean + ")");
  }

  @Override
  public void onScan() {
    AppLogger.verbose(TAG, "onScanOpen()");
  }

  @Override
  public void onAddToCart(String itemId, String name) {
    AppLogger.verbose(TAG, "onAddToCart(" + itemId + "," + name + ")");
  }

  @Override
  public void onProductViewed(String itemId, String name) {
    AppLogger.verbose(TAG, "onItemView(" + itemId + "," + name + ")");
  }

  @Override
  public void onSearch(String term) {
    AppLogger.verbose(TAG, "onSearch(" + term + ")");
  }

  @Override
  public void onLogin(AuthMethod method) {
    // A null method throws here when toString() is called.
    AppLogger.verbose(TAG, "onLogin(" + method.toString() + ")");
  }

}
