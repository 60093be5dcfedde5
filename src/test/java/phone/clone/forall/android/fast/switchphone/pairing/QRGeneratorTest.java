/*
 * Robolectric tests of QRGenerator, the screen that shows a QR code and pairs with a peer found
 * through NSD. waitForQr decodes the shown bitmap with zxing into three comma-separated fields:
 * SSID, passphrase and id. The test then plays the peer by calling the shadow NsdManager's
 * discovery and resolve listeners itself, and where a connection is expected it listens on a
 * loopback ServerSocket. The resolved port is one below that socket's port, because the activity
 * dials the resolved port plus one. await both runs the looper and sleeps, because connection
 * attempts take real wall-clock time.
 */
package phone.clone.forall.android.fast.switchphone.pairing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNsdManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.function.BooleanSupplier;

import phone.clone.forall.android.fast.switchphone.R;
import phone.clone.forall.android.fast.switchphone.activities.QRGenerator;
import phone.clone.forall.android.fast.switchphone.activities.SelectionActivity;
import phone.clone.forall.android.fast.switchphone.hotspot_stuff.HotspotCreator;
import phone.clone.forall.android.fast.switchphone.nsd_stuff.NsdDiscovery;
import phone.clone.forall.android.fast.switchphone.utils.Consts;

/** The old phone's pairing screen; the test plays the new phone (NSD answers and its listener on loopback). */
@RunWith(RobolectricTestRunner.class)
public class QRGeneratorTest {
    /**
     * The service type the activity discovers; the shadow's discovery listeners are looked up by
     * this string.
     */
    private static final String TYPE = "_http._tcp.";
    private ActivityController<QRGenerator> controller;
    private QRGenerator activity;
    private ServerSocket receiver;

    @Before
    public void start() {
        // the hotspot reservation is process-wide: start with none, as a fresh app does
        ReflectionHelpers.setStaticField(HotspotCreator.class, "mReservation", null);
        // setup() runs create, start and resume, which begins the hotspot and NSD discovery whose
        // results the tests wait for.
        controller = Robolectric.buildActivity(QRGenerator.class).setup();
        activity = controller.get();
    }

    @After
    public void stop() throws Exception {
        // The activity is torn down before the socket is closed; closing the socket releases any
        // accept still pending.
        controller.pause().stop().destroy();
        if (receiver != null) receiver.close();
    }

    @Test
    public void showsHotspotQrAndPairsWithTheReceiverNamedByIt() throws Exception {
        String[] qr = waitForQr();
        assertEquals("SSID:  " + qr[0], text(R.id.tv_ssid));
        assertEquals("Password:  " + qr[1], text(R.id.tv_password));

        // An ephemeral port (0) on loopback with a backlog of one connection.
        receiver = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        // An accept that never gets a connection fails after 15 s instead of hanging the test.
        receiver.setSoTimeout(15000);
        // One below the listening port, because the activity connects to the resolved port plus
        // one.
        resolve(qr[2], receiver.getLocalPort() - 1);
        try (Socket s = receiver.accept()) {
            // The activity sends true first; only after the test answers true is SelectionActivity
            // expected to start with the peer's address.
            assertTrue(new DataInputStream(s.getInputStream()).readBoolean());
            new DataOutputStream(s.getOutputStream()).writeBoolean(true);
            Intent[] next = new Intent[1];
            // The one-element array lets the lambda keep the intent it polled so that it can be
            // checked afterwards.
            await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
            assertEquals(SelectionActivity.class.getName(), next[0].getComponent().getClassName());
            assertEquals("127.0.0.1", next[0].getStringExtra(Consts.IP));
        }
    }

    @Test
    public void ignoresOtherServicesAndGivesUpAfterOneRetry() throws Exception {
        String id = waitForQr()[2];
        ShadowNsdManager nsd = shadowOf(activity.getSystemService(NsdManager.class));
        NsdServiceInfo otherType = service(id, "_ftp._tcp.");
        nsd.getDiscoveryListeners(TYPE).get(0).onServiceFound(otherType);
        // A service of another type gets no resolve listener, so it is never resolved.
        assertNull(nsd.getResolveListeners(otherType));

        // a service of another id is resolved but never connected to
        receiver = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        // This service's name is the QR's id plus one; the last assertion of the test shows that
        // no connection was made to it.
        resolve(String.valueOf(Integer.parseInt(id) + 1), receiver.getLocalPort() - 1);
        int closedPort;
        // A free port is taken and released at once, so connections to it are refused and every
        // attempt fails.
        try (ServerSocket gone = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            closedPort = gone.getLocalPort();
        }
        // The clock starts just before the resolve that triggers the connection attempts.
        long t0 = System.nanoTime();
        resolve(id, closedPort - 1);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // two connection attempts, each after the sender's 4 s wait
        assertTrue(System.nanoTime() - t0 >= 8_000_000_000L);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Connection problem", shadowOf(dialog).getTitle().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Confirming the dialog finishes the activity instead of retrying.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        // Had the activity dialled the other-id service, its connection would sit in the backlog
        // and accept would return; with a 1 ms timeout it must throw instead.
        receiver.setSoTimeout(1);
        assertThrows(SocketTimeoutException.class, receiver::accept);
    }

    /** Waits for the QR and decodes it into SSID, passphrase and id. */
    private String[] waitForQr() throws Exception {
        ImageView image = activity.findViewById(R.id.qr_image);
        await(() -> text(R.id.tv_ssid).startsWith("SSID:  "));
        // The bitmap is copied into an ARGB int array, the form RGBLuminanceSource takes.
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // PURE_BARCODE tells zxing the image holds only an upright code, which is true of a
        // generated bitmap.
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(w, h, pixels))), Map.of(DecodeHintType.PURE_BARCODE, true)).getText();
        String[] parts = text.split(",");
        // The decoded text is the failure message, so a wrong field count shows what was read.
        assertEquals(text, 3, parts.length);
        return parts;
    }

    /** The receiver's NSD answer: found, then resolved to 127.0.0.1 and the given port. */
    private void resolve(String name, int port) throws Exception {
        ShadowNsdManager nsd = shadowOf(activity.getSystemService(NsdManager.class));
        NsdServiceInfo info = service(name, TYPE);
        // Reporting the service found is what creates the resolve listener, which the test then
        // completes with a host and port.
        nsd.getDiscoveryListeners(TYPE).get(0).onServiceFound(info);
        NsdManager.ResolveListener listener = nsd.getResolveListeners(info).get(0);
        assertNotNull(listener);
        info.setHost(InetAddress.getByName("127.0.0.1"));
        info.setPort(port);
        listener.onServiceResolved(info);
        // Idling runs whatever the resolve callback posted to the main thread.
        ShadowLooper.idleMainLooper();
    }

    private static NsdServiceInfo service(String name, String type) {
        NsdServiceInfo info = new NsdServiceInfo();
        info.setServiceName(name);
        info.setServiceType(type);
        return info;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Runs the main looper (its delays in 100 ms steps) until the condition holds; at most 20 s. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each pass moves the looper clock forward by 100 ms so delayed posts run, and the
            // real sleep gives background threads time; the 20 s deadline is wall-clock time.
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    /** The device's NSD drops a listener whose start or stop failed, then reports the failure. */
    @Test
    public void discoveryTheSystemFailedCanStartAgain() throws Exception {
        String id = waitForQr()[2];
        NsdManager manager = activity.getSystemService(NsdManager.class);
        NsdManager.DiscoveryListener listener = shadowOf(manager).getDiscoveryListeners(TYPE).get(0);
        // The private nsdDiscovery field is read by reflection so that discovery can be restarted
        // directly.
        NsdDiscovery discovery = ReflectionHelpers.getField(activity, "nsdDiscovery");
        // Stopping through the manager removes the listener from the shadow, as the system does
        // before it reports the failure.
        manager.stopServiceDiscovery(listener); // dropped by the system
        listener.onStartDiscoveryFailed(TYPE, NsdManager.FAILURE_INTERNAL_ERROR);
        discovery.discoverServices(Integer.parseInt(id));
        // Restarting after the reported failure must register a new listener, leaving exactly one.
        assertEquals(1, shadowOf(manager).getDiscoveryListeners(TYPE).size());

        discovery.stopdiscoverService();
        listener.onStopDiscoveryFailed(TYPE, NsdManager.FAILURE_INTERNAL_ERROR);
        // After a failed stop the shadow holds no listener for TYPE at all, so the lookup returns
        // null.
        assertNull(shadowOf(manager).getDiscoveryListeners(TYPE));
    }
}
