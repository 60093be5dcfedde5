/*
 * Switches the device's Wi-Fi onto a given WPA network and later restores the earlier connection,
 * through one shared instance. connectToWPAWiFi records whether a network was connected and which
 * SSID it was, disconnects, and turns Wi-Fi on. After two seconds it joins the target, by a
 * network request on Android Q and later or by saving and enabling a configuration on older
 * releases. Success is announced as a device_connected local broadcast.
 * disconnectFromCurrentNetwork reads the state that connectToWPAWiFi saved, so it must follow it
 * on the same instance; it rejoins the earlier SSID or leaves Wi-Fi, then drops the shared
 * instance.
 */
package phone.clone.forall.android.fast.switchphone.utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.thanosfisherman.wifiutils.WifiUtils;

import java.util.List;

public class WifiConnection {
    /**
     * Shared object returned by getInstance; disconnectFromCurrentNetwork clears it so that the
     * next call builds a fresh one with empty state.
     */
    private static WifiConnection instance = null;
    WifiManager.WifiLock mWifiLock = null;
    WifiConfiguration wifiConfig;
    WifiManager wm;
    Context context;
    /**
     * Unquoted SSID of the network that was connected when connectToWPAWiFi began, or null if none
     * was; disconnectFromCurrentNetwork rejoins it.
     */
    String prevSSid;
    /**
     * Whether any network was joined when connectToWPAWiFi began; disconnectFromCurrentNetwork
     * later passes it to setWifiEnabled.
     */
    boolean wifiStatePreConnected;
    ConnectivityManager connectivityManager;
    /**
     * Callback of the pending Android Q+ network request, kept so it can be unregistered, which
     * releases the requested network.
     */
    ConnectivityManager.NetworkCallback networkCallback;

    public WifiConnection(Context context) {
        this.context = context;
        wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        connectivityManager = ((ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE));
    }

    public static WifiConnection getInstance(Context mContext) {
        // The context from the first call is kept, and later arguments are ignored until
        // disconnectFromCurrentNetwork clears the instance.
        if (WifiConnection.instance == null)
            WifiConnection.instance = new WifiConnection(mContext);
        return WifiConnection.instance;
    }

    /**
     * Only success is broadcast; false sends nothing, so listeners learn of a failure only by
     * hearing nothing.
     */
    void invokeWifiConnListener(boolean connected) {
        if (connected) {
            LocalBroadcastManager.getInstance(context)
                    .sendBroadcast(new Intent(BroadcastActions.device_connected.name()));
        }
    }


    /**
     * Blocks the calling thread for millis milliseconds; an interrupt is logged and ends the wait
     * early.
     */
    void sleepForSec(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Log.d("sleepforsec", "Thread is paused");
        }
    }

    public void connectToWPAWiFi(String ssid, String pass) {
        // Captured before anything is disconnected, so it reflects the state the device was in
        // before the switch.
        wifiStatePreConnected = isConnected();
        if (isConnectedTo(ssid)) {
            // Already on the target SSID: it is dropped so that the join below runs anew.
            wm.disconnect();
        }

        if (isConnected()) {
            prevSSid = getPrevSSID();
            // The reported SSID is quoted; stored SSIDs are compared unquoted
            if (prevSSid != null && prevSSid.length() > 1 && prevSSid.startsWith("\"") && prevSSid.endsWith("\"")) {
                prevSSid = prevSSid.substring(1, prevSSid.length() - 1);
            }
            wm.disconnect();
        } else {
            prevSSid = null;
        }
        if (!wm.isWifiEnabled()) {
            wm.setWifiEnabled(true);
        }

        // The join is deferred 2000 ms on the main thread, which lets the disconnect and the
        // enabling above take effect first.
        Handler h = new Handler(Looper.getMainLooper());
        h.postDelayed(new Runnable() {
            public void run() {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        WifiNetworkSpecifier.Builder builder = new WifiNetworkSpecifier.Builder();
                        builder.setSsid(ssid);
                        builder.setWpa2Passphrase(pass);

                        WifiNetworkSpecifier wifiNetworkSpecifier = builder.build();

                        NetworkRequest.Builder req = new NetworkRequest.Builder();
                        req.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
                        req.setNetworkSpecifier(wifiNetworkSpecifier);

                        NetworkRequest networkRequest = req.build();

                        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

                        // Only onAvailable is handled; if the network never appears, no broadcast
                        // is sent. The callback is kept so disconnectFromCurrentNetwork can release
                        // the network.
                        connectivityManager.requestNetwork(networkRequest, networkCallback = new ConnectivityManager.NetworkCallback() {
                            @Override
                            public void onAvailable(Network network) {
                                invokeWifiConnListener(true);
                                super.onAvailable(network);
                            }
                        });
                    } else {
                        // Stays 0 if this SSID's profile is cached but no saved configuration
                        // matches it.
                        int netId = 0;
                        // A profile is added unless one for this SSID was cached by an earlier
                        // call; such calls rely on finding the saved configuration below.
                        if (wifiConfig == null || !wifiConfig.SSID.equals("\"" + ssid + "\""))
                            netId = createWPAProfile(ssid, pass);


                        // Looked up again after the add, so a saved entry's networkId replaces
                        // createWPAProfile's result whenever one matches.
                        wifiConfig = getWiFiConfig(ssid);
                        if (wifiConfig != null) {
                            netId = wifiConfig.networkId;
                        }

                        // With true, the platform disables the other configured networks so the
                        // device attempts this one.
                        wm.enableNetwork(netId, true);

                        try {
                            // This runs on the main thread, so the UI is blocked for 500 ms
                            // between enabling and reconnecting.
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        boolean result = wm.reconnect();

                        // reconnect only reports that the request was accepted; 3000 ms later the
                        // listener is given that flag, not the actual link state.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Log.d("R_Activity", "initiated connection to SSID" + ssid);
                                invokeWifiConnListener(result);
                            }
                        }, 3000);
                    }
                } catch (Exception ex) {
                    // Any failure while building or issuing the join shows only a log line and a
                    // short toast, and no broadcast is sent.
                    Log.e("TAGS", "EXCEPTION");
                    Toast.makeText(context, "Connection Error please try again.", Toast.LENGTH_SHORT).show();
                }
            }
        }, 2000);
    }


    void connectWiFi(String ssid) {
        int netId = getNetworkId(ssid);

        // Disconnects, enables the saved entry with an attempt to connect, then asks for a
        // reconnect.
        wm.disconnect();
        wm.enableNetwork(netId, true);
        wm.reconnect();
    }


    /**
     * Returns the id of the first saved configuration whose SSID equals the quoted ssid, or -1
     * when none does.
     */
    int getNetworkId(String ssid) {
        List<WifiConfiguration> list = wm.getConfiguredNetworks();
        for (WifiConfiguration config : list) {
            if (config.SSID != null && config.SSID.equals("\"" + ssid + "\"")) {
                return config.networkId;
            }
        }
        return -1;
    }


    public Boolean isConnectedTo(String ssid) {
        WifiInfo wi = wm.getConnectionInfo();
        String currentSsid = wi.getSSID();
        // The platform reports the SSID wrapped in double quotes, so an ssid of Home matches a
        // reported value of Home inside quotes.
        if (currentSsid.equals("\"" + ssid + "\"")) {
            return true;
        } else
            return false;
    }

    /**
     * Returns the current SSID as reported, quotes included; connectToWPAWiFi strips them.
     */
    public String getPrevSSID() {
        WifiInfo wi = wm.getConnectionInfo();
        return wi.getSSID();
    }

    public Boolean isConnected() {
        WifiInfo wi = wm.getConnectionInfo();
        // A network id of -1 means that no network is currently joined.
        if (wi.getNetworkId() == -1)
            return false;
        else
            return true;
    }
    /**
     * Returns the first saved configuration whose SSID equals the quoted ssid, or null when none
     * matches or the platform gives no list.
     */
    public WifiConfiguration getWiFiConfig(String ssid) {

        WifiConfiguration retVal = null;
        List<WifiConfiguration> list = wm.getConfiguredNetworks();
        if (list != null) {
            for (WifiConfiguration config : list) {
                if (config.SSID != null && config.SSID.equals("\"" + ssid + "\"")) {
                    retVal = config;
                    break;
                }
            }
            return retVal;
        } else
            return null;
    }


    /**
     * Builds a WPA/WPA2 PSK profile that allows both CCMP and TKIP, saves it with addNetwork and
     * returns the new id. The profile is cached in wifiConfig, so a repeat call for the same SSID
     * skips this method.
     */
    public int createWPAProfile(String ssid, String password) {
        WifiConfiguration conf = new WifiConfiguration();
        conf.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
        conf.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
        conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
        conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
        conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
        conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
        conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
        // The SSID and the passphrase must both be in double quotes for the platform to read them
        // as plain text.
        conf.SSID = "\"" + ssid + "\"";
        conf.preSharedKey = '\"' + password + '\"';
        wifiConfig = conf;
        wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        int netId = wm.addNetwork(conf);
        Log.d("R_Activity", "saved SSID to WiFiManger");
        return netId;
    }


    public void disconnectFromCurrentNetwork(){
        // Unregistering releases the Android Q+ requested network; nulling the field makes a
        // second call skip this step.
        if (networkCallback != null) connectivityManager.unregisterNetworkCallback(networkCallback);
        networkCallback = null;
        wm.disconnect();
        try {
            // A 500 ms pause so that the disconnect takes effect before the Wi-Fi state changes.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Wi-Fi stays on only if a network was joined before the switch; false turns it off.
        wm.setWifiEnabled(wifiStatePreConnected);

        // No earlier network: Q+ turns Wi-Fi off through WifiUtils, and older releases just
        // disconnect.
        if (prevSSid == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                WifiUtils.withContext(context).disableWifi();
            } else {
                wm.disconnect();
            }
        } else {
            // Rejoins the earlier SSID through its saved configuration id.
            connectWiFi(prevSSid);
        }
        WifiConnection.instance = null;
    }

    /**
     * Releases the Wi-Fi lock only when one is set and still held.
     */
    public void close() {
        if (mWifiLock != null && mWifiLock.isHeld()) {
            mWifiLock.release();
        }

    }

}
