package com.dalnetia.vtex.analytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Fans each event out to every listener in insertion order. A listener that throws stops delivery
 * to those after it.
 */
public class CompositeAnalytics implements AnalyticsListener {

  /**
   * Protected so that AnalyticsBuilder can see whether any backend was added.
   */
  protected List<AnalyticsListener> listeners = new ArrayList<>();

  /**
   * Calling this with no arguments gives an empty composite that drops every event until listeners
   * are added.
   */
  public CompositeAnalytics(AnalyticsListener... listeners) {
    addAll(listeners);
  }

  @Override
  public void onScanSearchSuccessful2(String ean) {
    for (AnalyticsListener listener : listeners) {
      listener.onScanSearchSuccessful2(ean);
    }
  }

  @Override
  public void onCheckout2() {
    for (AnalyticsListener listener : listeners) {
      listener.onCheckout2();
    }
  }

  @Override
  public void onPurchased2() {
    for (AnalyticsListener listener : listeners) {
      listener.onPurchased2();
    }
  }

  @Override
  public void onScanSearchNoResult2(String ean) {
    for (AnalyticsListener listener : listeners) {
      listener.onScanSearchNoResult2(ean);
    }
  }

  @Override
  public void onScanOpen2() {
    for (AnalyticsListener listener : listeners) {
      listener.onScanOpen2();
    }
  }

  @Override
  public void onAddToCart2(String itemId, String name) {
    for (AnalyticsListener listener : listeners) {
      listener.onAddToCart2(itemId, name);
    }
  }

  @Override
  public void onItemView2(String itemId, String name) {
    for (AnalyticsListener listener : listeners) {
      listener.onItemView2(itemId, name);
    }
  }

  @Override
  public void onSearch2(String term) {
    for (AnalyticsListener listener : listeners) {
      listener.onSearch2(term);
    }
  }

  @Override
  public void onLogin2(AuthMethod method) {
    for (AnalyticsListener listener : listeners) {
      listener.onLogin2(method);
    }
  }

  /**
   * Duplicates are not filtered, so adding one listener twice delivers each event to it twice.
   */
  public void add(AnalyticsListener listener) {
    listeners.add(listener);
  }

  public void addAll(AnalyticsListener... listeners) {
    this.listeners.addAll(Arrays.asList(listeners));
  }
}
