/*
 * Controls the device's Wi-Fi hotspot by calling WifiManager's hotspot methods, isWifiApEnabled
 * and setWifiApEnabled, through reflection. createNewNetwork turns station Wi-Fi off, stops any
 * running hotspot and waits until it reports off. It then starts the hotspot with a WPA2-PSK
 * configuration built from the given name and password. A reflection failure is printed and
 * reported as false. A separate method opens the system screen where the app can be given
 * permission to modify system settings.
 */
package phone.clone.forall.android.fast.switchphone.hotspot_stuff;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.lang.reflect.Method;

public class ApManager {
    public static final String TAG = "ApManager";
    private final WifiManager mWifiManager;
    private Context context;

    public ApManager(Context context) {
        this.context = context;
        // The one WifiManager that every method uses, taken from the context's system service.
        mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * This should be called to ask the user to adjust his system settings in order to let the app work properly.
     * Checks if the app has permission to write to system settings, and if not,
     * launches an Intent to open the "Modify system settings" screen.
     */

    public void showWritePermissionSettings(boolean force) {
        // Does something only on API 23 and above; force opens the screen even when write
        // permission is already granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (force || !Settings.System.canWrite(context))) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            // The package URI opens the settings screen for this app only.
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            // NEW_TASK is set because the context is not known to be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Gets the state of WiFi Access point.
     *
     * @return state of WiFi Ap, enabled or disabled.
     */
    public boolean isApOn() {
        boolean ret = false;
        try {
            // getDeclaredMethod searches only the runtime class itself; setAccessible allows a
            // non-public method to be called; any failure leaves the result false.
            Method method = mWifiManager.getClass().getDeclaredMethod("isWifiApEnabled");
            method.setAccessible(true);
            ret = (Boolean) method.invoke(mWifiManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Turns the WiFi access point on.
     */
    public boolean turnWifiApOn() {
        Method method = null;
        try {
            method = mWifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
            method.invoke(mWifiManager, null, true);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public boolean turnWifiApOff() {
        try {
            Method method = mWifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
            method.invoke(mWifiManager, null, false);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public boolean createNewNetwork(String networkSSID, String networkPassword) {
        // Station Wi-Fi is switched off first, before the hotspot is stopped or started.
        mWifiManager.setWifiEnabled(false);

        if (isApOn()) {
            turnWifiApOff();
            try {
                // Waits two seconds, then spins with no pause until isApOn reports false, blocking
                // the calling thread the whole time.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            while (isApOn()) {

            }

        } else {
            Log.e(TAG, "WifiAp is turned off");
        }
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = networkSSID;
        config.preSharedKey = networkPassword;
        // The password goes in preSharedKey under WPA2-PSK key management, with the open
        // authentication algorithm.
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA2_PSK);
        config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);

        // Returns the Boolean that setWifiApEnabled gives back; any reflection or invocation error
        // returns false.
        try {
            // Start Network
            return (Boolean) mWifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class).invoke(mWifiManager, config, true);

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    public String getBssid() {
        // Reads the BSSID from the current Wi-Fi connection info.
        return mWifiManager.getConnectionInfo().getBSSID();
    }
}
