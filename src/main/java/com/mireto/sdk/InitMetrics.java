/*
 * Records initialization failures as a message plus a numeric error type, kept and uploaded by the
 * generic metric store with room for five.
 */
package com.mireto.sdk;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class InitMetrics extends MetricsStore
{
  private static final String TAG = InitMetrics.class.getSimpleName();

  /**
   * Each type carries a fixed number, e.g. CPX_INIT_ERROR is 3; InitMetric itself takes the int
   * rather than the enum.
   */
  public enum InitErrorType {
    UNKNOWN                         (0),
    INVALID_CONFIGURATION           (1),
    API_FETCH_FAILURE               (2),
    CPX_INIT_ERROR                  (3),
    RESET_CALLED                    (4),
    SETUP_FAILURE                   (5),
    ACTIVITY_LIFECYCLE_EXCEPTION    (6);

    public final int code;

    InitErrorType(int n) {
      this.code = n;
    }
  }

  // Object that stores all of the details during an init failure.
  public static final class InitMetric extends Metric {

    String message;
    int code;

    public InitMetric(String msg, int initErrorCode) {
      // A null message is stored as "?" so the JSON always carries a string.
      this.message = msg != null ? msg : "?";
      this.code = initErrorCode;
    }

    @Override
    final JSONObject toJson() {
      try {
        JSONObject obj = new JSONObject();
        obj.put("msg", this.message);
        obj.put("t", this.code);
        return obj;
      } catch (JSONException e) {
        return null;
      }
    }
  }

  public InitMetrics(Context context, String clientKey) {
    // Sent under "init_exception" with type INIT_FAILURE.
    super(context, clientKey, "com.neumob.NMInitMetricsFile.ser", "init_exception", 5,
        MetricsSender.MetricType.INIT_FAILURE);
  }
}
