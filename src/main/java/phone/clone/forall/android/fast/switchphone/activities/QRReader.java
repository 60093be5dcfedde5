/*
 * Scanning side of the link: it launches Scanner once, reads ssid,password,number from the QR,
 * joins that Wi-Fi network through WifiConnection and waits for the hotspot phone. On each
 * device_connected broadcast it either retries the join or, once on the right network, opens a
 * ServerSocket and registers an NSD service carrying the number. The Nsd_service_registered
 * broadcast starts a thread that accepts one connection, answers the peer's true with true and
 * opens ReceivingActivity. Both receivers are registered once after the scan returns and removed
 * in onStop. Sockets are closed after the handoff and in onDestroy.
 */
package phone.clone.forall.android.fast.switchphone.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import phone.clone.forall.android.fast.switchphone.R;
import phone.clone.forall.android.fast.switchphone.nsd_stuff.NsdBroadcast;
import phone.clone.forall.android.fast.switchphone.utils.BroadcastActions;
import phone.clone.forall.android.fast.switchphone.utils.WifiConnection;

import pl.droidsonroids.gif.GifImageView;

public class QRReader extends BaseActivity {


    /**
     * Listening socket the hotspot phone connects to; it is opened in connectionListener, accepted
     * in nsdUpdateListener and closed by closeSockets.
     */
    ServerSocket serverSocket;
    Socket socket;
    WifiConnection myWifiManager;
    DataInputStream dis;
    DataOutputStream dos;
    /**
     * Network credentials taken from the QR; both stay null until a scan succeeds.
     */
    String ssid = null, pass = null;
    /**
     * Service number from the QR's third field, passed unchanged to the NSD registration.
     */
    String randomStr;
    NsdBroadcast nsdBroadcast;
    /**
     * Guards registerBroadcasts and unRegisterBroadcasts so each receiver is added or removed at
     * most once per registration cycle.
     */
    boolean areBroadcastsRegistered = false;
    /**
     * Set on the UI thread after the handshake and read in onDestroy to decide whether to leave
     * the Wi-Fi network.
     */
    volatile boolean isConnected = false;
    String TAG = "QRReaderActivity";
    TextView connectionText;
    FirebaseAnalytics firebaseAnalytics;
    BroadcastReceiver connectionListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs on the main thread for each device_connected broadcast. If already on the QR
            // network, it opens the listening socket and, 1.5 s later, registers the NSD service.
            // On any other network, it asks WifiConnection to join the QR network again.
            if (intent.getAction().equals(BroadcastActions.device_connected.name())) {
                if (myWifiManager.isConnectedTo(ssid)) {
                    Log.d(TAG, "nsdReg Request sent");
                    try {
                        serverSocket = new ServerSocket(3232);
                    } catch (IOException e) {
                        Log.d("IPTrack", "new server socket error");
                        e.printStackTrace();
                    }
                    try {
                        // 3232 is taken: any free port will do, as the sender reads it from the NSD service
                        if (serverSocket == null) serverSocket = new ServerSocket(0);
                    } catch (IOException e) {
                        e.printStackTrace();
                        return;
                    }
                    // the sender connects to the advertised port + 1
                    int port = serverSocket.getLocalPort() - 1;
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            nsdBroadcast.registerService(port, randomStr);
                        }
                    }, 1500);

                } else {
                    try {
                        myWifiManager.connectToWPAWiFi(ssid, pass);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };
    GifImageView connectingGif;
    /**
     * Runs once the NSD service is registered. It shows the completed state, then a background
     * thread blocks in accept, reads the peer's boolean and, only if it is true, writes true back
     * and moves to ReceivingActivity. A false first value or a failed accept ends the thread after
     * logging and leaves the screen as it is.
     */
    BroadcastReceiver nsdUpdateListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            connectingGif.setImageResource(R.drawable.connection_complete);
            connectingGif.clearAnimation();
            connectionText.setText("Connection Successful. Sharing device info");
            new Thread(new Runnable() {
                @Override
                public void run() {

                    try {

                        // Blocking call, so it runs off the main thread; serverSocket must already
                        // be open from connectionListener.
                        socket = serverSocket.accept();
                        dis = new DataInputStream(socket.getInputStream());
                        dos = new DataOutputStream(socket.getOutputStream());
                        if (dis.readBoolean()) {
                            dos.writeBoolean(true);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    isConnected = true;
                                    Intent intent = new Intent(QRReader.this, ReceivingActivity.class);
                                    startActivity(intent);
                                    // Sockets are closed right after the next activity is started,
                                    // since in this class only the handshake runs over them.
                                    closeSockets();
                                }
                            });
                        }

                    } catch (Exception e) {
                        Log.d("IPTrack", "socket.accept failed:" + e.getMessage());
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_reader);
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Log.d(TAG, "onCreateCalled");
        connectingGif = findViewById(R.id.connection_gif);
        connectionText = findViewById(R.id.connection_text);
        // Keeps the screen on for as long as this activity's window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        nsdBroadcast = new NsdBroadcast(QRReader.this);
        myWifiManager = WifiConnection.getInstance(QRReader.this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles the scanner result. Receivers are registered first so that any device_connected
        // broadcast after the join is caught. Missing data finishes the activity, as does a result
        // with no contents.
        Log.d(TAG, "onActivityResult");
        registerBroadcasts();
        if (data == null) {
            finish();
        } else {
            try {
                IntentResult result = IntentIntegrator.parseActivityResult(resultCode, data);
                String scanContent = result.getContents();
                if (scanContent != null) {
                    // QR content: ssid,password,service id
                    String[] contents = scanContent.split(",");
                    // Fields are taken by position; a text with fewer than three parts throws
                    // here, and the outer catch only logs it, leaving the activity open.
                    ssid = contents[0];
                    pass = contents[1];
                    randomStr = contents[2];


                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                // Short pause on a worker thread; the join itself also runs off
                                // the main thread.
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            try {
                                myWifiManager.connectToWPAWiFi(ssid, pass);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                } else finish();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Binds a ServerSocket to port 0 so the system picks a free port, and returns that number, or
     * 0 when the bind fails; the socket is held only in a local.
     */
    private int openPort() {
        int port = 0;
        try {
            ServerSocket serverSocket = new ServerSocket(0);
            port = serverSocket.getLocalPort();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return port;
    }

    /**
     * Lets onResume open the scanner only once, so returning from it does not start another scan.
     */
    boolean isFirstTime = true;

    @Override
    protected void onResume() {
        Log.d(TAG, "OnResume Called");
        if (isFirstTime) {
            isFirstTime = false;
            // Request code 2; onActivityResult does not check it, so any result goes through the
            // scan handling.
            startActivityForResult(new Intent(QRReader.this, Scanner.class), 2);
        }

        super.onResume();
    }

    void registerBroadcasts() {
        if (!areBroadcastsRegistered) {
            areBroadcastsRegistered = true;
            Log.d(TAG, "Broadcats Listener Registered");
            LocalBroadcastManager.getInstance(QRReader.this).registerReceiver(nsdUpdateListener, new IntentFilter(BroadcastActions.Nsd_service_registered.name()));
            LocalBroadcastManager.getInstance(QRReader.this).registerReceiver(connectionListener, new IntentFilter(BroadcastActions.device_connected.name()));
        }
    }

    void unRegisterBroadcasts() {
        if (areBroadcastsRegistered) {
            areBroadcastsRegistered = false;
            Log.d(TAG, "Broads Listener UnRegistered");
            LocalBroadcastManager.getInstance(QRReader.this).unregisterReceiver(nsdUpdateListener);
            LocalBroadcastManager.getInstance(QRReader.this).unregisterReceiver(connectionListener);
        }
    }

    /**
     * Closes the streams, the accepted socket and the listening socket one by one, each in its own
     * try so one failure does not stop the rest; null fields are skipped.
     */
    void closeSockets() {
        try {
            if (dis != null) dis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            if (dos != null) dos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            if (socket != null) socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            if (serverSocket != null) serverSocket.close();
        } catch (IOException e) {
            Log.d("IPTrack", "server socket closig failed");
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "OnDestroy Called");
        closeSockets();
        try {
            // Leaves the joined network only when the handshake completed.
            if (isConnected) myWifiManager.disconnectFromCurrentNetwork();
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "OnPause Called");
        super.onPause();
    }

    @Override
    protected void onPostResume() {
        Log.d(TAG, "OnPostResume Called");

        super.onPostResume();
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "OnStop called");
        // Receivers are dropped when the activity stops being visible, not in onPause.
        unRegisterBroadcasts();
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "OnBackPressed");
        try {
            // Back always leaves the current network, whether or not the handshake finished.
            myWifiManager.disconnectFromCurrentNetwork();
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The layout is set again before super handles the change; this method only runs for
        // changes the activity handles itself.
        setContentView(R.layout.activity_qr_reader);
        super.onConfigurationChanged(newConfig);
    }
}
