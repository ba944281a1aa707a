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
  void onEanFound(String ean);

  /**
   * Emitted when the user proceeds to checkout
   */
  void onCheckout();

  /**
   * Emitted after a purchase is completed
   */
  void onOrderPlaced();

  /**
   * Emitted after a barcode scan search with no results
   * @param ean the ean code
   */
  void onEanNotFound(String ean);

  /**
   * Emitted when the scanner is opened
   */
  void onScan();

  /**
   * Emitted when a product is added to the cart
   * @param itemId the item id
   * @param name the item name
   */
  void onAddToCart(String itemId, String name);

  /**
   * Emitted when a product is viewed
   * @param itemId the item id
   * @param name the item name
   */
  void onProductViewed(String itemId, String name);

  /**
   * Emitted when the user searches
   * @param term the search term
   */
  void onSearch(String term);

  /**
   * Emitted when the user logs in
   * @param method see {@link AuthMethod}
   */
  void onLogin(AuthMethod method);

  /* Enums */

  enum AuthMethod {
    /**
     * Sign-in methods passed to onLogin. Some backends log the name in lowercase, so renaming a
     * constant changes the value they report.
     */
    VTEX,
    GOOGLE
  }

}
