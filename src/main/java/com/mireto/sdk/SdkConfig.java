/*
 * Holds process-wide SDK state in mutable static fields.
 */
package com.mireto.sdk;

import org.json.JSONObject;

public final class SdkConfig {
  /**
   * Null until assigned.
   */
  public static Callback callback;
  /**
   * Starts empty, not null.
   */
  public static JSONObject metadata = new JSONObject();
  
  public static abstract class Callback {
  }
}
