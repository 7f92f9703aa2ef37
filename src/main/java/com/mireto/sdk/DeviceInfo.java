/*
 * Supplies device details for the SDK: the platform SDK level, a readable model name, and a
 * per-install random identifier kept in private shared preferences. getDeviceId returns "Unknown"
 * until loadDeviceId has run successfully; errors are reported to SdkCore and replaced by fallback
 * values.
 */
package com.mireto.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import java.util.UUID;

public class DeviceInfo {

  private static final String TAG = DeviceInfo.class.getSimpleName();
  /**
   * Holds "Unknown" until loadDeviceId succeeds, and again after it fails.
   */
  private static String deviceId = "Unknown";

  public static int getSdkVersion() {
    return android.os.Build.VERSION.SDK_INT;
  }

  private static String capitalizeWords(String a_string) {
    try {
      if (TextUtils.isEmpty(a_string)) {
        return a_string;
      }
      char[] chars = a_string.toCharArray();
      // found marks that the next letter starts a word; it starts true, so "acme x1" becomes "Acme
      // X1".
      boolean found = true;
      String retval = "";
      for (char c : chars) {
        if (found && Character.isLetter(c)) {
          c = Character.toUpperCase(c);
          found = false;
        } else if (Character.isWhitespace(c)) {
          // You can add other chars here
          found = true;
        }

        retval += c;
      }

      return retval;
    } catch (Exception e) {
      SdkCore.getInstance().reportError(DeviceInfo.class, e);
      return "";
    }
  }

  public static void loadDeviceId(Context context) {
    try {
      SharedPreferences prefs = context.getSharedPreferences("com.neumob.NMDeviceId", Context.MODE_PRIVATE);
      deviceId = prefs.getString("NMDeviceId", "Unknown");
      // A stored literal "Unknown" is treated like a missing value, so a fresh UUID replaces it.
      if (deviceId.equals("Unknown")) {
        deviceId = UUID.randomUUID().toString();
        prefs.edit().putString("NMDeviceId", deviceId).apply();
      }
    } catch (Exception e) {
      deviceId = "Unknown";
      SdkCore.getInstance().reportError(DeviceInfo.class, e);
    }
  }

  public static String getModel() {
    try {
      String manufacturer = Build.MANUFACTURER;
      String model = Build.MODEL;
      // When the model already begins with the manufacturer, only the model is used, avoiding
      // names like "Acme Acme X1".
      if (model.startsWith(manufacturer)) {
        return capitalizeWords(model);
      } else if (manufacturer.equalsIgnoreCase("HTC")) {
        return "HTC " + model;
      } else {
        return capitalizeWords(manufacturer) + " " + model;
      }
    } catch (Exception e) {
      SdkCore.getInstance().reportError(DeviceInfo.class, e);
      return "";
    }
  }

  public static String getDeviceId() {
    return deviceId;
  }
}
