package com.mireto.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Waits for a network connection before trying to initialize Cloudflare SDK.
 *
 */
public class NetworkResumeReceiver extends BroadcastReceiver {

  public static final String TAG = NetworkResumeReceiver.class.getSimpleName();

  private final SdkCore sdk;

  /**
   * Constructor for NetworkResumeReceiver.
   */
  public NetworkResumeReceiver(SdkCore sdk) {
    this.sdk = sdk;
  }

  /**
   * Called when a connection state change is detected. Confirms that the
   * device is connected to an active connection then runs the SDK
   * initialization again
   *
   * @param context Context
   * @param intent  Intent
   */
  @Override
  public void onReceive(Context context, Intent intent) {
      try {
          ConnectivityManager connectivityManager = (ConnectivityManager) context
        .getSystemService(Context.CONNECTIVITY_SERVICE);
          NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();

          // Nothing happens until the active network is connected. The receiver is then
          // unregistered before initialize, so later broadcasts cannot start a second
          // initialization. If unregistering throws, initialization is skipped and the error is
          // reported.
          if (activeNetInfo != null && activeNetInfo.isConnected()) {
              // We are on a network, cancel this receiver and initialize
              context.unregisterReceiver(this);
              // Reuses the arguments already stored on sdk.
              sdk.initialize(sdk.context, sdk.clientKey, sdk.initOptions, sdk.completionHandler);
          }
      } catch (Exception e) {
        SdkCore.getInstance().reportError(getClass(), e);
      }
  }
}
