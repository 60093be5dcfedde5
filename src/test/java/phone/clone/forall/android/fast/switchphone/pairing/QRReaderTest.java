/*
 * Robolectric tests of QRReader, the new phone's screen that scans the old phone's code and joins
 * its network. start captures the Scanner intent opened for a result. scanned() returns a zxing
 * result "SSID,passphrase,id", after which the screen makes a ConnectivityManager network request
 * for that SSID. joined() sets the WifiManager connection info and fires onAvailable. Once joined,
 * the screen registers an NSD service named by the scanned id and accepts the sender on the
 * announced port plus one. Polling goes through QRGeneratorTest.await because this work finishes
 * off the main thread.
 */
package phone.clone.forall.android.fast.switchphone.pairing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkRequest;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.TextView;

import com.google.zxing.client.android.Intents;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNsdManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.BindException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import phone.clone.forall.android.fast.switchphone.R;
import phone.clone.forall.android.fast.switchphone.activities.QRReader;
import phone.clone.forall.android.fast.switchphone.activities.ReceivingActivity;
import phone.clone.forall.android.fast.switchphone.activities.Scanner;
import phone.clone.forall.android.fast.switchphone.utils.WifiConnection;

/** The new phone's pairing screen; the test plays the scanner's result, the network and the sender. */
@RunWith(RobolectricTestRunner.class)
public class QRReaderTest {
    /**
     * The SSID put in every scanned code; joined() reports the same SSID, so only after joined()
     * does the connection match the scan.
     */
    private static final String SSID = "AndroidShare_4321";
    private ActivityController<QRReader> controller;
    private QRReader reader;
    /**
     * The scanner request captured at setup; receiveResult needs its intent to deliver a result to
     * the reader.
     */
    private ShadowActivity.IntentForResult scan;

    @Before
    public void start() {
        // WifiConnection is a process-wide singleton: start with none, as a fresh app does
        ReflectionHelpers.setStaticField(WifiConnection.class, "instance", null);
        controller = Robolectric.buildActivity(QRReader.class).setup();
        reader = controller.get();
        // setup must open Scanner for a result; this is checked before any test body runs.
        scan = shadowOf(reader).getNextStartedActivityForResult();
        assertEquals(Scanner.class.getName(), scan.intent.getComponent().getClassName());
    }

    @After
    public void stop() {
        controller.pause().stop().destroy(); // closes the receiver's server socket on 3232
    }

    @Test
    public void scannedCodeJoinsNetworkAnnouncesIdAndAcceptsSender() throws Exception {
        scanned(SSID + ",pass1234word,77");
        ShadowConnectivityManager cm = shadowOf(reader.getSystemService(ConnectivityManager.class));
        await(() -> !cm.getNetworkCallbacks().isEmpty());
        // The requested configuration is read from the specifier's private wifiConfiguration
        // field; the SSID and key carry the quotes WifiConfiguration expects.
        WifiConfiguration wanted = ReflectionHelpers.getField(requests().get(0).getNetworkSpecifier(), "wifiConfiguration");
        assertEquals("\"" + SSID + "\"", wanted.SSID);
        assertEquals("\"pass1234word\"", wanted.preSharedKey);

        joined(cm);
        TextView status = reader.findViewById(R.id.connection_text);
        await(() -> status.getText().toString().startsWith("Connection Successful"));
        // Port 3231 is announced while the listener is on 3232, one above it.
        assertEquals(3231, announcedPort());

        try (Socket sender = new Socket("127.0.0.1", 3232)) { // the sender connects to the port + 1
            new DataOutputStream(sender.getOutputStream()).writeBoolean(true);
            // The sender writes true first and then expects the reader to answer true.
            assertTrue(new DataInputStream(sender.getInputStream()).readBoolean());
            Intent[] next = new Intent[1];
            // Polling continues past any other started activity until ReceivingActivity starts.
            await(() -> (next[0] = shadowOf(reader).getNextStartedActivity()) != null
                    && next[0].getComponent().getClassName().equals(ReceivingActivity.class.getName()));
        }
    }

    @Test
    @Config(shadows = FirstRegistrationFails.class)
    public void waitsForTheScannedSsidAndRetriesAFailedRegistration() throws Exception {
        scanned(SSID + ",pass1234word,77");
        ShadowConnectivityManager cm = shadowOf(reader.getSystemService(ConnectivityManager.class));
        await(() -> !cm.getNetworkCallbacks().isEmpty());
        // a network came up, but the connection still reports another SSID: the join is asked again
        cm.getNetworkCallbacks().iterator().next().onAvailable(ShadowNetwork.newInstance(5));
        await(() -> cm.getNetworkCallbacks().size() == 2);
        // The second request must still name the scanned SSID.
        assertTrue(requests().get(1).toString().contains("{LITERAL: " + SSID + "}"));
        assertNull(announced()); // nothing announced yet
        TextView status = reader.findViewById(R.id.connection_text);
        assertEquals("Connecting to the old phone…", status.getText().toString());

        // joined now; the first NSD registration fails and is retried under the scanned id
        FirstRegistrationFails.failed = false;
        joined(cm);
        await(() -> status.getText().toString().startsWith("Connection Successful"));
        // The flag being true again proves the failing branch ran, and the announced port proves
        // the retry registered under 77.
        assertTrue(FirstRegistrationFails.failed);
        assertEquals(3231, announcedPort());
    }

    /** The device's NSD failing the first registration (as it can, e.g. an internal error). */
    @Implements(NsdManager.class)
    public static class FirstRegistrationFails extends ShadowNsdManager {
        /**
         * True lets registrations through to ShadowNsdManager; false fails the next one and then
         * sets itself back to true.
         */
        static boolean failed = true;

        @Implementation
        @Override
        protected void registerService(NsdServiceInfo info, int protocol, NsdManager.RegistrationListener listener) {
            // Passing through to the parent records the listener, so announced() can find the
            // registration.
            if (failed) super.registerService(info, protocol, listener);
            else {
                failed = true;
                listener.onRegistrationFailed(info, NsdManager.FAILURE_INTERNAL_ERROR);
            }
        }
    }

    @Test
    public void cancelledScanFinishes() {
        // Scanner is built from the captured intent, so its result goes back to the right request.
        ActivityController<Scanner> scanner = Robolectric.buildActivity(Scanner.class, scan.intent).setup();
        scanner.get().onBackPressed();
        ShadowActivity shadowScanner = shadowOf(scanner.get());
        assertTrue(scanner.get().isFinishing());
        // The scanner's result code and intent after the back press are passed to the reader,
        // which must finish.
        shadowOf(reader).receiveResult(scan.intent, shadowScanner.getResultCode(), shadowScanner.getResultIntent());
        assertTrue(reader.isFinishing());
        scanner.pause().stop().destroy();
    }

    /** The result the zxing capture screen returns for a decoded code. */
    private void scanned(String contents) {
        // Intents.Scan.RESULT is the extra key under which zxing returns the decoded text.
        shadowOf(reader).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, contents));
    }

    /** The scanned network comes up and the connection reports its SSID. */
    private void joined(ShadowConnectivityManager cm) {
        // Network id 5 matches the ShadowNetwork passed to onAvailable just below.
        shadowOf(reader.getSystemService(WifiManager.class)).setConnectionInfo(new WifiInfo.Builder()
                .setSsid(SSID.getBytes(StandardCharsets.UTF_8)).setNetworkId(5).build());
        cm.getNetworkCallbacks().iterator().next().onAvailable(ShadowNetwork.newInstance(5));
    }

    /** The registration of the NSD service named by the scanned id 77, or null. */
    private NsdManager.RegistrationListener announced() {
        // The lookup key carries the same name and type the screen registers with.
        NsdServiceInfo key = new NsdServiceInfo();
        key.setServiceName("77");
        key.setServiceType("_http._tcp.");
        return shadowOf(reader.getSystemService(NsdManager.class)).getRegistrationListener(key);
    }

    private int announcedPort() {
        NsdManager.RegistrationListener listener = announced();
        assertNotNull("no service named 77", listener);
        return shadowOf(reader.getSystemService(NsdManager.class)).getRegisteredServiceInfo(listener).getPort();
    }

    /** The network requests made so far (Robolectric keeps each callback's request). */
    private static List<NetworkRequest> requests() {
        // Both the static "networkCallbacks" map and each registration's "request" field are
        // private Robolectric fields read by reflection, so their names must match the Robolectric
        // in use.
        Map<?, ?> callbacks = ReflectionHelpers.getStaticField(ShadowConnectivityManager.class, "networkCallbacks");
        List<NetworkRequest> list = new ArrayList<>();
        for (Object registration : callbacks.values()) list.add(ReflectionHelpers.getField(registration, "request"));
        return list;
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        QRGeneratorTest.await(condition);
    }

    @Test
    public void leavingWhileJoiningReleasesTheRequestedNetwork() throws Exception {
        scanned(SSID + ",pass1234word,77");
        ShadowConnectivityManager cm = shadowOf(reader.getSystemService(ConnectivityManager.class));
        await(() -> !cm.getNetworkCallbacks().isEmpty());
        // Leaving while the request is still pending must unregister its network callback.
        reader.onBackPressed();
        assertTrue(cm.getNetworkCallbacks().isEmpty());
    }

    @Test
    public void withPort3232TakenPairsOnTheAnnouncedPort() throws Exception {
        // If port 3232 is already bound by another process, held stays null and the port is taken
        // all the same.
        ServerSocket held = null; // e.g. a transfer still listening there
        try {
            held = new ServerSocket(3232);
        } catch (BindException alreadyTaken) { // by another process
        }
        // Try-with-resources accepts a null resource, so the port stays held for the whole test
        // only when this test bound it.
        try (ServerSocket taken = held) {
            scanned(SSID + ",pass1234word,77");
            ShadowConnectivityManager cm = shadowOf(reader.getSystemService(ConnectivityManager.class));
            await(() -> !cm.getNetworkCallbacks().isEmpty());
            joined(cm);
            TextView status = reader.findViewById(R.id.connection_text);
            await(() -> status.getText().toString().startsWith("Connection Successful"));
            // The connection goes to the announced port plus one, not the fixed 3232, because the
            // screen must have picked another port and announced it one lower.
            try (Socket sender = new Socket("127.0.0.1", announcedPort() + 1)) {
                new DataOutputStream(sender.getOutputStream()).writeBoolean(true);
                assertTrue(new DataInputStream(sender.getInputStream()).readBoolean());
            }
        }
    }
}
