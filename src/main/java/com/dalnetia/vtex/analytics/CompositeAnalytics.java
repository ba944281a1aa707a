/*
 * Fans each analytics event out to every listener in an ordered list, so callers hold one
 * AnalyticsListener while several trackers record the same event. Listeners come from the varargs
 * constructor or from add and addAll, and each event method calls them in insertion order. An
 * exception thrown by one listener stops the later listeners from receiving that event.
 */
package com.dalnetia.vtex.analytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CompositeAnalytics implements AnalyticsListener {

  /**
   * Protected so AnalyticsBuilder, in the same package, can check its size. Duplicates are kept
   * and receive each event twice.
   */
  protected List<AnalyticsListener> listeners = new ArrayList<>();

  public CompositeAnalytics(AnalyticsListener... listeners) {
    addAll(listeners);
  }

  @Override
  public void onEanFound(String ean) {
    for (AnalyticsListener listener : listeners) {
      listener.onEanFound(ean);
    }
  }

  @Override
  public void onCheckout() {
    for (AnalyticsListener listener : listeners) {
      listener.onCheckout();
    }
  }

  @Override
  public void onOrderPlaced() {
    for (AnalyticsListener listener : listeners) {
      listener.onOrderPlaced();
    }
  }

  @Override
  public void onEanNotFound(String ean) {
    for (AnalyticsListener listener : listeners) {
      listener.onEanNotFound(ean);
    }
  }

  @Override
  public void onScan() {
    for (AnalyticsListener listener : listeners) {
      listener.onScan();
    }
  }

  @Override
  public void onAddToCart(String itemId, String name) {
    for (AnalyticsListener listener : listeners) {
      listener.onAddToCart(itemId, name);
    }
  }

  @Override
  public void onProductViewed(String itemId, String name) {
    for (AnalyticsListener listener : listeners) {
      listener.onProductViewed(itemId, name);
    }
  }

  @Override
  public void onSearch(String term) {
    for (AnalyticsListener listener : listeners) {
      listener.onSearch(term);
    }
  }

  @Override
  public void onLogin(AuthMethod method) {
    for (AnalyticsListener listener : listeners) {
      listener.onLogin(method);
    }
  }

  public void add(AnalyticsListener listener) {
    listeners.add(listener);
  }

  /**
   * Arrays.asList throws on a null array, so passing a null varargs array fails here, while
   * calling with no arguments adds nothing.
   */
  public void addAll(AnalyticsListener... listeners) {
    this.listeners.addAll(Arrays.asList(listeners));
  }
}
