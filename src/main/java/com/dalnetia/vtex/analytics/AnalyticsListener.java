package com.dalnetia.vtex.analytics;

/**
 * Events the app reports to analytics backends. Each implementation decides which events it
 * forwards, and it can ignore any of them.
 */
public interface AnalyticsListener {

  /**
   * Emitted after a barcode scan search that found results
   * @param ean the ean code
   */
  void onScanSearchSuccessful2(String ean);

  /**
   * Emitted when the user proceeds to checkout
   */
  void onCheckout2();

  /**
   * Emitted after a purchase is completed
   */
  void onPurchased2();

  /**
   * Emitted after a barcode scan search with no results
   * @param ean the ean code
   */
  void onScanSearchNoResult2(String ean);

  /**
   * Emitted when the scanner is opened
   */
  void onScanOpen2();

  /**
   * Emitted when a product is added to the cart
   * @param itemId the item id
   * @param name the item name
   */
  void onAddToCart2(String itemId, String name);

  /**
   * Emitted when a product is viewed
   * @param itemId the item id
   * @param name the item name
   */
  void onItemView2(String itemId, String name);

  /**
   * Emitted when the user searches
   * @param term the search term
   */
  void onSearch2(String term);

  /**
   * Emitted when the user logs in
   * @param method see {@link AuthMethod}
   */
  void onLogin2(AuthMethod method);

  /* Enums */

  enum AuthMethod {
    /**
     * Sign-in methods passed to onLogin2. Some backends log the name in lowercase, so renaming a
     * constant changes the value they report.
     */
    VTEX,
    GOOGLE
  }

}
