/*
 * Listens for connectivity broadcasts and, on each one, switches the proxy machinery on or off to
 * match the current network. On a connected network it refreshes the configuration and classifies
 * the active network into a numeric type, a subtype, MCC and MNC. It hands those to the native
 * proxy through the static CProxyJNI.setDeviceNetwork and re-attaches the session's metrics
 * listener. It then starts the health checker, whose callback is the only place the proxy selector
 * gets enabled. Without a connection it stops the health checker and disables the selector.
 */
package com.mireto.sdk;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.mireto.cproxy.CProxyJNI;

/**
 * Will listen for network connectivity events and enable/disable cloudflare SDK.
 */

@SuppressLint("NewApi")
public final class ConnectivityReceiver extends BroadcastReceiver {
    public static final String TAG = ConnectivityReceiver.class.getSimpleName();

    /**
     * Each collaborator may be null; onReceive skips any step whose collaborator is missing, so a
     * receiver built with only some of them still runs the rest.
     */
    private CProxyJNI cproxy;
    private SessionTaskRunner configFetcher;
    private HealthChecker healthChecker;
    private CloudflareProxySelector proxySelector;

    public ConnectivityReceiver(CProxyJNI cproxy, SessionTaskRunner configFetcher, HealthChecker healthChecker, CloudflareProxySelector proxySelector) {
        this.cproxy = cproxy;
        this.configFetcher = configFetcher;
        this.healthChecker = healthChecker;
        this.proxySelector = proxySelector;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        try {
            // A null result is treated like a disconnected network and sends control to the
            // shutdown branch below.
            NetworkInfo ni = NetworkUtils.getNetworkInfo(context);

            if (ni != null && ni.isConnected()) {

                // The refresh runs before the network is classified and before the health checker
                // starts, so those steps run after the configuration refresh has been requested.
                if (configFetcher != null) {
                    configFetcher.refresh();
                }

                if (cproxy != null) {
                    // Network info is read again after the refresh rather than reused, so the
                    // classification reflects the state at this moment. If the network dropped in
                    // between, the checks below report code 1 (disconnected) or 0 (null info).
                    ni = NetworkUtils.getNetworkInfo(context);

                    // Network type codes as passed to CProxy:
                    // 0 unknown, 1 disconnected, 2 mobile, 3 wifi, 4 mms, 5 supl,
                    // 6 dun, 7 hipri, 8 wimax, 9 bluetooth, 10 dummy, 11 ethernet
                    int type = 0;
                    // Subtype, MCC and MNC stay 0 unless the network ends up in the mobile family
                    // checked further down.
                    int subType = 0;
                    int mcc = 0;
                    int mnc = 0;

                    if (ni != null) {
                        if (ni.isConnected()) {
                            // The first pass maps legacy ConnectivityManager TYPE_* constants to
                            // the CProxy codes; any type not listed here stays 0.
                            if (ni.getType() == ConnectivityManager.TYPE_MOBILE) {
                                type = 2;
                            } else if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
                                type = 3;
                            } else if (ni.getType() == ConnectivityManager.TYPE_BLUETOOTH) {
                                type = 9;
                            } else if (ni.getType() == ConnectivityManager.TYPE_DUMMY) {
                                type = 10;
                            } else if (ni.getType() == ConnectivityManager.TYPE_ETHERNET) {
                                type = 11;
                            } else if (ni.getType() == ConnectivityManager.TYPE_MOBILE_DUN) {
                                type = 6;
                            } else if (ni.getType() == ConnectivityManager.TYPE_WIMAX) {
                                type = 8;
                            }

                            // Above API 22, network capabilities can override the legacy type. For
                            // example, a TYPE_MOBILE network (2) that reports the MMS capability
                            // becomes 4. The HIPRI, MMS and SUPL legacy-type checks in the else-if
                            // chain run only on API 22 and below.
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                                ConnectivityManager cm =
                                        (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

                                NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
                                // With no capabilities for the active network, the type from the
                                // legacy mapping is kept.
                                if (caps != null) {
                                  // MMS is tested before SUPL, so a network with both capabilities
                                  // is reported as 4.
                                  if (caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_MMS)) {
                                    type = 4;
                                  } else if (caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_SUPL)) {
                                    type = 5;
                                  }
                                }
                            } else if (ni.getType() == ConnectivityManager.TYPE_MOBILE_HIPRI) {
                                type = 7;
                            } else if (ni.getType() == ConnectivityManager.TYPE_MOBILE_MMS) {
                                type = 4;
                            } else if (ni.getType() == ConnectivityManager.TYPE_MOBILE_SUPL) {
                                type = 5;
                            }

                            // Only the mobile family (mobile, dun, hipri, mms, supl) gets subtype,
                            // MCC and MNC; Wi-Fi, Ethernet and the others send zeros for all
                            // three.
                            if ((type == 2) || (type == 6) || (type == 7)
                                    || (type == 4) || (type == 5)) {
                                // Each listed TelephonyManager subtype is passed through as its
                                // own constant. Any other value, including ones newer than this
                                // list, is sent as NETWORK_TYPE_UNKNOWN.
                                switch (ni.getSubtype()) {
                                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                                        subType = TelephonyManager.NETWORK_TYPE_1xRTT;
                                        break;
                                    case TelephonyManager.NETWORK_TYPE_CDMA:
                                        subType = TelephonyManager.NETWORK_TYPE_CDMA;
                                        break;
                                    case TelephonyManager.NETWORK_TYPE_EDGE:
                                        subType = TelephonyManager.NETWORK_TYPE_EDGE;
                                        break;
                                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                                        subType = TelephonyManager.NETWORK_TYPE_EVDO_0;
                                        break;
                                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                                        subType = TelephonyManager.NETWORK_TYPE_EVDO_A;
                                        break;
                                    case TelephonyManager.NETWORK_TYPE_GPRS:
                                        subType = TelephonyManager.NETWORK_TYPE_GPRS;
                                        break;
                                    case TelephonyManager.NETWORK_TYPE_GSM:
                                        subType = TelephonyManager.NETWORK_TYPE_GSM;
                                        break;
                                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                                        subType = TelephonyManager.NETWORK_TYPE_HSDPA;
                                        break;
                                    case TelephonyManager.NETWORK_TYPE_HSPA:
                                        subType = TelephonyManager.NETWORK_TYPE_HSPA;
                                        break;
                                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                                        subType = TelephonyManager.NETWORK_TYPE_HSUPA;
                                        break;
                                    case TelephonyManager.NETWORK_TYPE_UMTS:
                                        subType = TelephonyManager.NETWORK_TYPE_UMTS;
                                        break;
                                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                                        subType = TelephonyManager.NETWORK_TYPE_EHRPD;
                                        break;
                                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                                        subType = TelephonyManager.NETWORK_TYPE_EVDO_B;
                                        break;
                                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                                        subType = TelephonyManager.NETWORK_TYPE_HSPAP;
                                        break;
                                    case TelephonyManager.NETWORK_TYPE_IDEN:
                                        subType = TelephonyManager.NETWORK_TYPE_IDEN;
                                        break;
                                    case TelephonyManager.NETWORK_TYPE_LTE:
                                        subType = TelephonyManager.NETWORK_TYPE_LTE;
                                        break;
                                    // UNKNOWN
                                    default:
                                        subType = TelephonyManager.NETWORK_TYPE_UNKNOWN;
                                }

                                // Country and network codes are read only for mobile-family
                                // networks, so non-mobile networks never trigger this telephony
                                // lookup.
                                mcc = NetworkUtils.getMobileCountryCode(context);
                                mnc = NetworkUtils.getMobileNetworkCode(context);
                            }
                        } else {
                            // Reached when the first read saw a connection but the second read,
                            // taken after the refresh, no longer does.
                            type = 1;
                        }
                    } else {
                        type = 0;
                    }


                    // This is a static call on CProxyJNI, not a call through the cproxy instance;
                    // the instance only gates whether it happens.
                    CProxyJNI.setDeviceNetwork(type, subType, mcc, mnc);

                    // register metrics listener
                    cproxy.setMetricsListener(SdkCore.getInstance().cpxSession);
                }

                // Starting the health checker does not enable the proxy selector by itself. The
                // selector is switched on only when the health checker runs this callback.
                if (healthChecker != null) {
                    healthChecker.start(new Runnable() {
                        @Override
                        public void run() {
                            ConnectivityReceiver.this.proxySelector.setEnabled(true);
                        }
                    });
                }
            } else {
                // The health checker is stopped before the selector is disabled, so no pending
                // check can enable the selector through its callback after this point.
                if (healthChecker != null) {
                    healthChecker.stop();
                }

                if (proxySelector != null) {
                    proxySelector.setEnabled(false);
                }
            }
        } catch (Exception e) {
            // Permission errors are ignored
            if (!(e instanceof SecurityException)) {
                // A SecurityException is swallowed with no report and no reset. Every other
                // exception is reported and then resets the whole SDK through SdkCore.
                SdkCore.getInstance().reportError(getClass(), e);
                SdkCore.getInstance().reset();
            }
        }
    }
}
