/*
 * Describes the device's current network from the active NetworkInfo, which each query fetches
 * afresh through getNetworkInfo. The enums give readable names for type and mobile generation.
 * operatorCode slices the mobile country and network codes out of the operator string.
 * getNetworkState packs type, raw subtype and those codes into the int array that CProxy takes.
 */
package com.mireto.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** The device's network as the SDK reports it. */
public final class NetworkUtils {

    public enum NetworkType {
        WIFI("wifi"), MOBILE("mobile"), ETHERNET("ethernet"), OTHER("other"), NONE("none");

        public final String typeName;

        NetworkType(String typeName) {
            this.typeName = typeName;
        }
    }

    public enum NetworkSubType {
        GEN_2G("2G"), GEN_3G("3G"), GEN_4G("4G"), UNKNOWN("unknown");

        public final String subTypeName;

        NetworkSubType(String subTypeName) {
            this.subTypeName = subTypeName;
        }
    }

    private NetworkUtils() {
    }

    public static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when the connectivity service is missing or no network is active; the callers below
        // treat null as no network.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isConnected(Context context) {
        NetworkInfo ni = getNetworkInfo(context);
        return ni != null && ni.isConnected();
    }

    public static NetworkType getNetworkType(Context context) {
        NetworkInfo ni = getNetworkInfo(context);
        // Absent and disconnected networks both give NONE before the type is looked at.
        if (ni == null || !ni.isConnected()) {
            return NetworkType.NONE;
        }
        switch (ni.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return NetworkType.WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return NetworkType.MOBILE;
            case ConnectivityManager.TYPE_ETHERNET:
                return NetworkType.ETHERNET;
            default:
                return NetworkType.OTHER;
        }
    }

    public static NetworkSubType getNetworkSubType(Context context) {
        NetworkInfo ni = getNetworkInfo(context);
        // Only mobile networks have a generation; an absent or non-mobile network gives UNKNOWN.
        if (ni == null || ni.getType() != ConnectivityManager.TYPE_MOBILE) {
            return NetworkSubType.UNKNOWN;
        }
        switch (ni.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return NetworkSubType.GEN_2G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NetworkSubType.GEN_4G;
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return NetworkSubType.UNKNOWN;
            // Any subtype not listed above, such as UMTS or HSPA, is counted as 3G.
            default:
                return NetworkSubType.GEN_3G;
        }
    }

    /**
     * Parses the characters from..to of the operator string, clipped to its length. For "310260"
     * it gives 310 for 0..3 and 260 for 3..6, and for "31026" the second slice gives 26. Any
     * failure, such as no telephony service, a null or too short operator, or non-digits, yields
     * 0.
     */
    private static int operatorCode(Context context, int from, int to) {
        try {
            String operator = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperator();
            return Integer.parseInt(operator.substring(from, Math.min(to, operator.length())));
        } catch (Exception e) {
            return 0;
        }
    }

    public static int getMobileCountryCode(Context context) {
        return operatorCode(context, 0, 3);
    }

    public static int getMobileNetworkCode(Context context) {
        return operatorCode(context, 3, 6);
    }

    public static String getDeviceInfo(Context context) {
        return Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE;
    }

    /**
     * The network as CProxy takes it: type (0 unknown, 1 disconnected, 2 mobile, 3 wifi, 9 bluetooth,
     * 11 ethernet), the mobile subtype, mcc and mnc.
     */
    public static int[] getNetworkState(Context context) {
        NetworkInfo ni = getNetworkInfo(context);
        if (ni == null) {
            return new int[]{0, 0, 0, 0};
        }
        if (!ni.isConnected()) {
            return new int[]{1, 0, 0, 0};
        }
        switch (ni.getType()) {
            case ConnectivityManager.TYPE_MOBILE:
                // Only mobile networks carry extra values: the raw TelephonyManager subtype (not a
                // NetworkSubType), then mcc and mnc.
                return new int[]{2, ni.getSubtype(), getMobileCountryCode(context), getMobileNetworkCode(context)};
            case ConnectivityManager.TYPE_WIFI:
                return new int[]{3, 0, 0, 0};
            case ConnectivityManager.TYPE_BLUETOOTH:
                return new int[]{9, 0, 0, 0};
            case ConnectivityManager.TYPE_ETHERNET:
                return new int[]{11, 0, 0, 0};
            // Any other connected type is reported as 0, the same as an absent network.
            default:
                return new int[]{0, 0, 0, 0};
        }
    }

    /**
     * Reads 4096-byte chunks until end of stream and decodes the whole buffer as UTF-8 at once, so
     * a multibyte character split across chunks still decodes whole; the stream is left open for
     * the caller.
     */
    public static String readStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }
}
