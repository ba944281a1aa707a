/*
 * Builds one composite analytics listener from two on/off flags. The setters chain by returning
 * the builder, and build() adds a Facebook tracker, a Firebase tracker, or both.
 */
package com.dalnetia.vtex.analytics;

import android.content.Context;

public class AnalyticsBuilder {

  private Context context;

  private Boolean facebookEnabled = false;
  private Boolean firebaseEnabled = false;

  public AnalyticsBuilder(Context context) {
    this.context = context;
  }

  public AnalyticsListener build() {
    CompositeAnalytics listener = new CompositeAnalytics();
    if (facebookEnabled)
      listener.add(new FacebookAnalytics(context));

    if (firebaseEnabled)
      listener.add(new FirebaseAnalyticsTracker(context));

    // With both flags off, which is the default, the composite would be empty, so a log-only
    // listener is added and callers always get at least one listener.
    if (listener.listeners.size() == 0)
      listener.add(new LogAnalytics());

    return listener;
  }

  public AnalyticsBuilder setFacebookEnabled(Boolean facebookEnabled) {
    this.facebookEnabled = facebookEnabled;
    return this;
  }

  public AnalyticsBuilder setFirebaseEnabled(Boolean firebaseEnabled) {
    this.firebaseEnabled = firebaseEnabled;
    return this;
  }
}
