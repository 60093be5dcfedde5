// Stand-in for the device's local-only hotspot (Robolectric's WifiManager never answers
// startLocalOnlyHotspot): the request is answered with onStarted and a reservation whose
// configuration carries a generated SSID and WPA2 passphrase, as a phone's Wi-Fi service does.
// One request at a time, as on a device; closing the reservation ends it.
package phone.clone.forall.android.fast.switchphone.shadows;

import android.net.wifi.SoftApConfiguration;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiManager.LocalOnlyHotspotCallback;
import android.net.wifi.WifiManager.LocalOnlyHotspotReservation;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.security.SecureRandom;

@Implements(WifiManager.class)
public class ShadowLocalOnlyHotspot extends ShadowWifiManager {
    private static final String CHARS = "abcdefghijkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private final SecureRandom random = new SecureRandom();
    private boolean active;
    @RealObject private WifiManager realWifiManager;

    /**
     * The request always succeeds here: no permission or Wi-Fi state is checked and onFailed is
     * never called. The platform service instead can refuse with a SecurityException or report a
     * failure through onFailed.
     */
    @Implementation(minSdk = Build.VERSION_CODES.O)
    protected void startLocalOnlyHotspot(LocalOnlyHotspotCallback callback, Handler handler) {
        if (active) throw new IllegalStateException("Caller already has an active LocalOnlyHotspot request");
        active = true;
        String ssid = "AndroidShare_" + (1000 + random.nextInt(9000));
        StringBuilder passphrase = new StringBuilder();
        for (int i = 0; i < 15; i++) passphrase.append(CHARS.charAt(random.nextInt(CHARS.length())));
        LocalOnlyHotspotReservation reservation = newReservation(ssid, passphrase.toString());
        (handler != null ? handler : new Handler(Looper.getMainLooper())).post(() -> callback.onStarted(reservation));
    }

    /** Called by LocalOnlyHotspotReservation.close(): the hotspot ends. */
    @Implementation(minSdk = Build.VERSION_CODES.O)
    protected void stopLocalOnlyHotspot() {
        active = false;
    }

    private LocalOnlyHotspotReservation newReservation(String ssid, String passphrase) {
        ClassParameter<WifiManager> outer = ClassParameter.from(WifiManager.class, realWifiManager);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            SoftApConfiguration config = new SoftApConfiguration.Builder().setSsid(ssid)
                    .setPassphrase(passphrase, SoftApConfiguration.SECURITY_TYPE_WPA2_PSK).build();
            return ReflectionHelpers.callConstructor(LocalOnlyHotspotReservation.class, outer,
                    ClassParameter.from(SoftApConfiguration.class, config));
        }
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = ssid;
        config.preSharedKey = passphrase;
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA2_PSK);
        return ReflectionHelpers.callConstructor(LocalOnlyHotspotReservation.class, outer,
                ClassParameter.from(WifiConfiguration.class, config));
    }
}
