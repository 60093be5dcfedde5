package phone.clone.forall.android.fast.switchphone.hotspot_stuff;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.SoftApConfiguration;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import phone.clone.forall.android.fast.switchphone.utils.BroadcastActions;

/**
 * Starts and stops a local-only hotspot (API 26+) and reports its start through a local broadcast.
 * The reservation is kept process-wide: the hotspot lives as long as the reservation is held, and
 * a later screen's instance (SendingActivity) must be able to close the one QRGenerator started.
 */
public class HotspotCreator {
    public static final String TAG = "HotspotCreator";
    private static WifiManager.LocalOnlyHotspotReservation mReservation;
    private WifiManager mWifiManager;

    public HotspotCreator(Context context) {
        // Taken from the application context, so the manager holds no screen.
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * @return true while a local-only hotspot reservation is held.
     */
    public boolean isEnabled() {
        return mReservation != null;
    }

    /**
     * Asks the system for a local-only hotspot; the callbacks come on the main thread. Throws
     * (SecurityException, IllegalStateException) when the request cannot be made.
     */
    public void turnOnOreoHotspot(Context context) {
        // The callbacks may come after the calling screen is gone, so they use the application
        // context.
        final Context appContext = context.getApplicationContext();
        mWifiManager.startLocalOnlyHotspot(new WifiManager.LocalOnlyHotspotCallback() {
            @Override
            public void onStarted(WifiManager.LocalOnlyHotspotReservation reservation) {
                super.onStarted(reservation);
                Log.d(TAG, "local only hotspot started");
                // Stored before the broadcast, so a receiver can call getConfiguration at once.
                mReservation = reservation;
                LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent(BroadcastActions.Hotspot_created.name()));
            }

            @Override
            public void onStopped() {
                super.onStopped();
                Log.d(TAG, "local only hotspot stopped");
                // Stopped by the system: the reservation is dropped and no broadcast is sent.
                mReservation = null;
            }

            @Override
            public void onFailed(int reason) {
                super.onFailed(reason);
                Log.e(TAG, "local only hotspot failed: " + reason);
                // Cleared, so isEnabled reports false after a failure.
                mReservation = null;
                LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent(BroadcastActions.Hotspot_not_created.name()));
            }
        }, new Handler(Looper.getMainLooper()));
    }

    /**
     * The hotspot's SSID and passphrase as a WifiConfiguration, or null when no hotspot is held.
     * From API 30 the reservation may give no WifiConfiguration (e.g. WPA3-only security); then
     * one is filled from its SoftApConfiguration.
     */
    public WifiConfiguration getConfiguration() {
        if (mReservation == null) return null;
        WifiConfiguration config = mReservation.getWifiConfiguration();
        if (config == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            SoftApConfiguration softAp = mReservation.getSoftApConfiguration();
            if (softAp != null) {
                config = new WifiConfiguration();
                config.SSID = softAp.getSsid();
                // Null for an open hotspot, which has no passphrase.
                config.preSharedKey = softAp.getPassphrase();
            }
        }
        return config;
    }

    /**
     * Closes the reservation, which stops the local-only hotspot.
     */
    public void turnHotspotff() {
        if (mReservation != null) {
            mReservation.close();
            // Cleared at once, so isEnabled is false right after the call and a second call does
            // nothing.
            mReservation = null;
        }
    }

    /**
     * Called when a screen leaves the transfer: the hotspot is switched off.
     */
    public void disable() {
        turnHotspotff();
    }

    /**
     * Drops this instance's manager; the hotspot itself is left to disable(), so a garbage
     * collected instance never closes a hotspot another screen still uses.
     */
    @Override
    public void finalize() {
        mWifiManager = null;
    }
}
