/*
 * Static facade over CFMobile: each method passes its arguments straight through, and initialize
 * first converts the given Context to its Application.
 */
package com.mireto.externals;

import android.app.Application;
import android.content.Context;

import com.mireto.api.CFMobile;
import com.mireto.sdk.Logger;

public class UnityAPI {
  /**
   * Returns null after logging if the application context cannot be obtained or cast; initialize
   * then passes that null on to CFMobile.initialize.
   */
  private static Application getApplication(Context context) {
    try {
      return (Application) context.getApplicationContext();
    } catch (Throwable t) {
      Logger.error("Initialization", "Error getting application context. CFMobile will not be initialized.");
      return null;
    }
  }
  
  public static boolean accelerated() {
    return CFMobile.isAccelerated();
  }

  public static void initialize(Context context, String appKey, Runnable callback) {
    CFMobile.initialize(getApplication(context), appKey, callback);
  }
  
  public static boolean initialized() {
    return CFMobile.isInitialized();
  }
  
  public static void reportKPIMetrics(String metric, String value) {
    CFMobile.reportKPIMetrics(metric, value);
  }
  
  public static void setLogLevel(int level) {
    CFMobile.setLogLevel(level);
  }
}
