// Stand-in for the unserved thanosfisherman WifiUtils library: only disableWifi(), done through
// the platform WifiManager.
package com.thanosfisherman.wifiutils;

import android.content.Context;
import android.net.wifi.WifiManager;

public final class WifiUtils {
    private final WifiManager wifiManager;

    private WifiUtils(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static WifiUtils withContext(Context context) {
        return new WifiUtils(context);
    }

    public void disableWifi() {
        if (wifiManager.isWifiEnabled()) wifiManager.setWifiEnabled(false);
    }
}
