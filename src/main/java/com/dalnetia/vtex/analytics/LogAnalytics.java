package com.dalnetia.vtex.analytics;

import com.dalnetia.vtex.helpers.AppLogger;

public class LogAnalytics implements AnalyticsListener {

  /**
   * A short tag is used for all verbose log lines from this class.
   */
  private final static String TAG = "b";

  @Override
  public void onScanSearchSuccessful2(String ean) {
    AppLogger.verbose(TAG, "onScanSearchSuccessful(" + ean + ")");
  }

  @Override
  public void onCheckout2() {
    AppLogger.verbose(TAG, "onCheckout()");
  }

  @Override
  public void onPurchased2() {
    AppLogger.verbose(TAG, "onPurchased()");
  }

  @Override
  public void onScanSearchNoResult2(String ean) {
    AppLogger.verbose(TAG, "onScanSearchNoResult(" + ean + ")");
  }

  @Override
  public void onScanOpen2() {
    AppLogger.verbose(TAG, "onScanOpen()");
  }

  @Override
  public void onAddToCart2(String itemId, String name) {
    AppLogger.verbose(TAG, "onAddToCart(" + itemId + "," + name + ")");
  }

  @Override
  public void onItemView2(String itemId, String name) {
    AppLogger.verbose(TAG, "onItemView(" + itemId + "," + name + ")");
  }

  @Override
  public void onSearch2(String term) {
    AppLogger.verbose(TAG, "onSearch(" + term + ")");
  }

  @Override
  public void onLogin2(AuthMethod method) {
    // Throws if method is null.
    AppLogger.verbose(TAG, "onLogin(" + method.toString() + ")");
  }

}
