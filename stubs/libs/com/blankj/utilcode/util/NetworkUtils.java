// Stand-in written for this project for the utilcode library, which no registry serves here.
package com.blankj.utilcode.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public final class NetworkUtils {

    public enum NetworkType {
        NETWORK_ETHERNET,
        NETWORK_WIFI,
        NETWORK_4G,
        NETWORK_3G,
        NETWORK_2G,
        NETWORK_UNKNOWN,
        NETWORK_NO
    }

    private NetworkUtils() {
    }

    /** Kind of the active connection; NETWORK_NO when nothing is connected. */
    @SuppressWarnings("deprecation")
    public static NetworkType getNetworkType() {
        ConnectivityManager cm =
                (ConnectivityManager) Utils.getApp().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return NetworkType.NETWORK_UNKNOWN;
        }
        NetworkInfo info;
        try {
            info = cm.getActiveNetworkInfo();
        } catch (SecurityException e) {
            return NetworkType.NETWORK_UNKNOWN;
        }
        // This stub needs the active network to be connected, while utilcode only asks that it be
        // available, so a network that is available but not connected gives NETWORK_NO here.
        if (info == null || !info.isConnected()) {
            return NetworkType.NETWORK_NO;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_ETHERNET:
                return NetworkType.NETWORK_ETHERNET;
            case ConnectivityManager.TYPE_WIFI:
                return NetworkType.NETWORK_WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return mobileType(info.getSubtype(), info.getSubtypeName());
            default:
                return NetworkType.NETWORK_UNKNOWN;
        }
    }

    private static NetworkType mobileType(int subtype, String subtypeName) {
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_GSM:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NetworkType.NETWORK_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return NetworkType.NETWORK_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
            case TelephonyManager.NETWORK_TYPE_NR: // no 5G value in the enum; the nearest is 4G
                return NetworkType.NETWORK_4G;
            default:
                if ("TD-SCDMA".equalsIgnoreCase(subtypeName)
                        || "WCDMA".equalsIgnoreCase(subtypeName)
                        || "CDMA2000".equalsIgnoreCase(subtypeName)) {
                    return NetworkType.NETWORK_3G;
                }
                return NetworkType.NETWORK_UNKNOWN;
        }
    }
}
