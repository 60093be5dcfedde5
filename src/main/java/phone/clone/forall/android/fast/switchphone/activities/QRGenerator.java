/*
 * Turns this phone into the hotspot side of a phone-to-phone link: it brings up a Wi-Fi hotspot
 * and shows its SSID, password and a random service number as a QR code. On API 26 and later,
 * HotspotCreator supplies the hotspot, and the QR is drawn when the Hotspot_created broadcast
 * arrives, or at once if the hotspot is already on. Older versions build the network through
 * ApManager with a generated SSID and key. generateQr also starts NSD discovery for that number.
 * The device_connected broadcast then passes the peer's address to startConnectionThread, which
 * swaps one boolean each way and opens SelectionActivity. Both receivers are registered only
 * between onResume and onPause.
 */
package phone.clone.forall.android.fast.switchphone.activities;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import phone.clone.forall.android.fast.switchphone.R;
import phone.clone.forall.android.fast.switchphone.hotspot_stuff.ApManager;
import phone.clone.forall.android.fast.switchphone.hotspot_stuff.HotspotCreator;
import phone.clone.forall.android.fast.switchphone.nsd_stuff.NsdDiscovery;
import phone.clone.forall.android.fast.switchphone.utils.BroadcastActions;
import phone.clone.forall.android.fast.switchphone.utils.Consts;

public class QRGenerator extends BaseActivity {

    /**
     * Connection to the scanning phone; it is reassigned on every attempt in startConnectionThread
     * and closed in onDestroy.
     */
    Socket socket;
    DataInputStream dis;
    DataOutputStream dos;
    private List<ScanResult> results_final = new ArrayList<>();
    /**
     * Hotspot settings read from HotspotCreator on API 26 and later; generateQr takes the SSID and
     * preSharedKey for both the QR text and the labels from here.
     */
    WifiConfiguration config;
    NsdDiscovery nsdDiscovery;
    Bitmap qrBitmap;
    ImageView qrImage;
    TextView tv_ssid, tv_password;
    /**
     * Service number shared by the QR and NSD discovery. Math.random() in [0,1) times 5000 plus 1,
     * cast down, gives 1 to 5000 inclusive.
     */
    int random;
    HotspotCreator hotspotCreator;
    ApManager ap;
    FirebaseAnalytics firebaseAnalytics;


    /**
     * Runs when the peer is found on the network; the IP and port extras go straight to
     * startConnectionThread, and a missing port reads as 0.
     */
    BroadcastReceiver connectionUpdatesListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(BroadcastActions.device_connected.name())) {
                String ip = intent.getStringExtra(Consts.IP);
                int port = intent.getIntExtra(Consts.PORT, 0);
                Log.d("IPTrack", "ip received in connectionUpdatesListener: " + ip + "  port:" + port);
                startConnectionThread(ip, port);

            }
        }
    };
    /**
     * Password and SSID of the pre-API-26 network, set in CreateNewWifiApNetwork and read by the
     * else branch of generateQr.
     */
    String key;
    String ussid;
    /**
     * Allows one automatic reconnect. It is cleared after the first failure and never set back, so
     * any later failure in the same activity goes straight to the error dialog.
     */
    boolean isFirstTry = true;
    /**
     * Draws the QR once HotspotCreator reports the hotspot up; it is only delivered while
     * registered, between onResume and onPause.
     */
    BroadcastReceiver hotspotUpdatesListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BroadcastActions.Hotspot_created.name())) generateQr();
        }
    };
    /**
     * Result of ApManager.createNewNetwork; false makes CreateNewWifiApNetwork show the error
     * dialog instead of a QR.
     */
    boolean isNetworkCreated = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_q_r_generator);
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        random = (int) ((Math.random() * (5000)) + 1);
        nsdDiscovery = new NsdDiscovery(QRGenerator.this);
        qrImage=findViewById(R.id.qr_image);
        tv_ssid=findViewById(R.id.tv_ssid);
        tv_password=findViewById(R.id.tv_password);

        hotspotCreator = new HotspotCreator(this);
        // Chooses how the hotspot is made by API level: 26 and later via HotspotCreator, 22 and
        // earlier directly, and 23 to 25 only once the app may write system settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!hotspotCreator.isEnabled()) {
                try {
                    // No QR is drawn here; on this path generateQr runs when
                    // hotspotUpdatesListener receives Hotspot_created.
                    hotspotCreator.turnOnOreoHotspot(getApplicationContext());

                } catch (Exception e) {
                    // A failed start switches the hotspot back off and shows the blocking error
                    // dialog.
                    hotspotCreator.turnHotspotff();
                    onErrorDialog();
                    e.printStackTrace();
                }
            } else {
                generateQr();
            }
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            CreateNewWifiApNetwork();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.System.canWrite(getApplicationContext())) {
                CreateNewWifiApNetwork();
            } else {
                // Without the grant, sends the user to this app's write-settings screen;
                // onActivityResult picks up again under the same request code.
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, Consts.SYSTEM_SETTINGS_REQUEST_CODE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from the write-settings screen: it creates the network if the grant was given,
        // otherwise it closes the activity, since no hotspot can be made on this path.
        if (requestCode == Consts.SYSTEM_SETTINGS_REQUEST_CODE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.System.canWrite(getApplicationContext())) {
                    CreateNewWifiApNetwork();
                }else {
                    finish();
                }
            }
        }
    }

    void registerBroadcastReceiver() {
        Log.d(getClass().getName(), "recRegistered");
        // Both receivers use LocalBroadcastManager, so only broadcasts sent inside this app reach
        // them.
        LocalBroadcastManager.getInstance(QRGenerator.this).registerReceiver(hotspotUpdatesListener, new IntentFilter(BroadcastActions.Hotspot_created.name()));
        LocalBroadcastManager.getInstance(QRGenerator.this).registerReceiver(connectionUpdatesListener, new IntentFilter(BroadcastActions.device_connected.name()));
    }

    void unRegisterBroadcastReceiver() {
        Log.d(getClass().getName(), "rec Un Registered");
        LocalBroadcastManager.getInstance(QRGenerator.this).unregisterReceiver(hotspotUpdatesListener);
        LocalBroadcastManager.getInstance(QRGenerator.this).unregisterReceiver(connectionUpdatesListener);
    }

    /**
     * Dials the peer on a background thread. After a 4 s pause it connects to port + 1 with a 10 s
     * timeout, writes true and waits for one boolean back. Example: a device_connected broadcast
     * with port 3231 makes it connect to 3232. A true reply starts SelectionActivity on the UI
     * thread with the peer IP; a false reply ends the thread with no further action.
     */
    void startConnectionThread(String ip, int port) {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Fixed 4 s pause before every attempt, including the retry; an interrupt
                        // is only logged and the connect goes ahead.
                        Thread.sleep(4000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    try {
                        InetSocketAddress socketAddress = new InetSocketAddress(ip, port + 1);
                        socket = new Socket();
                        socket.connect(socketAddress, 10000);
                        dis = new DataInputStream(socket.getInputStream());
                        dos = new DataOutputStream(socket.getOutputStream());
                        dos.writeBoolean(true);
                        // Blocks until the peer answers; an end of stream or a reset raises an
                        // exception and takes the retry path below.
                        boolean confirmation = dis.readBoolean();
                        if (confirmation) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    startActivity(new Intent(QRGenerator.this, SelectionActivity.class).putExtra(Consts.IP, ip));
                                }
                            });

                        }


                    } catch (Exception e) {
                        Log.e("IPTrack", "socket error:" + e.getMessage());
                        e.printStackTrace();
                        // retry once before giving up
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isFirstTry) {
                                    isFirstTry = false;
                                    Log.e("IPTrack", "firstTimeFailed");
                                    try {
                                        socket.close();
                                    } catch (IOException ioException) {
                                        ioException.printStackTrace();
                                    }
                                    startConnectionThread(ip, port);
                                } else {
                                    try {
                                        socket.close();
                                    } catch (IOException ioException) {
                                        ioException.printStackTrace();
                                    }
                                    connectionDialogue();
                                }

                            }
                        }, 2000);
                    }

                }
            }).start();
        } catch (Exception e) {
            // Only errors from creating or starting the thread land here; failures inside run()
            // use the retry path above.
            e.printStackTrace();
            connectionDialogue();
        }
    }

    /**
     * Pre-API-26 path: makes a random SSID and key, switches Wi-Fi off and asks ApManager for an
     * access point with them. The SSID suffix is (int)(Math.random()*999 + 100), so 100 to 1098;
     * for example, 0.5 gives 599.5, cast to 599, making CloneLink599.
     */
    public void CreateNewWifiApNetwork() {

        // a new random password for each hotspot (16 hex digits), carried to the receiver by the QR
        key = String.format("%016x", new SecureRandom().nextLong());
        ussid = "CloneLink" + (int) ((Math.random() * (999)) + 100);
        WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        if (wifi.isWifiEnabled()) {
            wifi.setWifiEnabled(false);
        }

        ap = new ApManager(getApplicationContext());
        isNetworkCreated = ap.createNewNetwork(ussid, key);

        // On success a worker thread spins on ap.isApOn() and then hands generateQr to the UI
        // thread, so the QR never shows before the access point reports on.
        if (isNetworkCreated) {
            new Thread(new Runnable() {
                public void run() {
                    // wait until the access point is up
                    while (!ap.isApOn()) ;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            generateQr();
                        }
                    });
                }

            }).start();
        } else onErrorDialog();
    }


    /**
     * Builds the QR text from HotspotCreator's configuration on API 26 and later, or from ussid
     * and key before that. It encodes the text off the main thread, then on the main looper starts
     * NSD discovery for random and shows the image with the SSID and password labels. On API 26
     * and later nothing happens if the hotspot is no longer enabled.
     */
    public void generateQr() {

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                config = hotspotCreator.getConfiguration();
                if (hotspotCreator.isEnabled()) {
                    // Comma-joined in the order QRReader splits by position: SSID, password,
                    // service number. Example: CloneLink599, key k and random 42 give
                    // "CloneLink599,k,42".
                    final String qrContent = config.SSID + "," + config.preSharedKey + "," + random;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                qrBitmap = textToImageEncode(QRGenerator.this, qrContent);
                            } catch (WriterException e) {
                                e.printStackTrace();
                            }
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    // Discovery for the shared number starts in the same
                                    // main-thread step that shows the QR.
                                    nsdDiscovery.discoverServices(random);
                                    qrImage.setImageBitmap(qrBitmap);
                                    qrImage.setVisibility(View.VISIBLE);
                                    tv_ssid.setText("SSID:  "+config.SSID);
                                    tv_password.setText("Password:  "+config.preSharedKey);

                                }
                            });
                        }
                    }).start();
                }
            } else {

                final String qrContent = ussid + "," + key + "," + random;

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            qrBitmap = textToImageEncode(QRGenerator.this, qrContent);
                        } catch (WriterException e) {
                            e.printStackTrace();
                        }
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                nsdDiscovery.discoverServices(random);
                                qrImage.setImageBitmap(qrBitmap);
                                qrImage.setVisibility(View.VISIBLE);
                                tv_ssid.setText("SSID:  "+ussid);
                                tv_password.setText("Password:  "+key);

                            }
                        });
                    }
                }).start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Encodes the text as a 250 x 250 QR BitMatrix and copies it into an ARGB_4444 bitmap, one
     * pixel per matrix cell. Set cells take R.color.black and clear cells R.color.white. Returns
     * null when ZXing rejects the arguments with IllegalArgumentException; a WriterException goes
     * to the caller.
     */
    Bitmap textToImageEncode(Context mContext, String Value) throws WriterException {
        BitMatrix bitMatrix;
        try {
            bitMatrix = new MultiFormatWriter().encode(
                    Value,
                    BarcodeFormat.QR_CODE,
                    250, 250, null
            );

        } catch (IllegalArgumentException Illegalargumentexception) {

            return null;
        }
        int bitMatrixWidth = bitMatrix.getWidth();

        int bitMatrixHeight = bitMatrix.getHeight();

        int[] pixels = new int[bitMatrixWidth * bitMatrixHeight];

        for (int y = 0; y < bitMatrixHeight; y++) {
            // Row-major index: cell (x, y) lands at y * width + x, so in a 250-wide matrix cell
            // (3, 2) goes to index 503.
            int offset = y * bitMatrixWidth;

            for (int x = 0; x < bitMatrixWidth; x++) {

                pixels[offset + x] = bitMatrix.get(x, y) ?
                        mContext.getResources().getColor(R.color.black) :
                        mContext.getResources().getColor(R.color.white);
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(bitMatrixWidth, bitMatrixHeight, Bitmap.Config.ARGB_4444);

        bitmap.setPixels(pixels, 0, 250, 0, 0, bitMatrixWidth, bitMatrixHeight);
        return bitmap;
    }

    @Override
    public void onBackPressed() {
        // Stops discovery and turns the hotspot off before finishing; a failing disable is only
        // logged, so the activity still closes.
        nsdDiscovery.stopdiscoverService();
        try {
            hotspotCreator.disable();
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        // Same teardown as a back press, plus HotspotCreator.finalize and closing the last socket.
        // The extra Throwable catch covers anything those calls throw that is not an Exception.
        nsdDiscovery.stopdiscoverService();
        try {
            Log.d("IPTrack", "hotspot disable called");
            hotspotCreator.disable();
            hotspotCreator.finalize();
            if (socket != null) socket.close();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Receivers are added here and removed in onPause, so broadcasts sent while another screen
        // covers this one are not seen here.
        registerBroadcastReceiver();
        super.onResume();
    }

    @Override
    protected void onPause() {
        unRegisterBroadcastReceiver();
        super.onPause();
    }


    /**
     * Opens this app's store listing with an ACTION_VIEW intent built from the package name;
     * failure to start it is only logged.
     */
    private void shareApplication() {
        try {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
            startActivity(browserIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows my_dialog full screen, pinned to the bottom, with dimming behind it cleared; its share
     * text opens the store listing. The dialog theme depends on whether the API level is 21 or
     * later.
     */
    public void dialog(View view) {
        // custom dialog
        Dialog dialog = null;
        LayoutInflater inflater = getLayoutInflater();
        View myLayout = inflater.inflate(R.layout.my_dialog, null);

        TextView share = myLayout.findViewById(R.id.share_app_text);
        share.setOnClickListener(v -> shareApplication());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog = new Dialog(this, R.style.Theme_Dialog_Met);
        } else {
            dialog = new Dialog(this, R.style.Theme_Dialog_Hol);
        }
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.gravity = Gravity.BOTTOM;
        // Clears only the dim flag and keeps the other window flags as they were.
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);
        window.setLayout(MATCH_PARENT, MATCH_PARENT);
        dialog.setContentView(myLayout);
        dialog.show();

    }

    /**
     * Shown after the second failed connection, or when the connection thread cannot start; Ok
     * finishes this activity.
     */
    public void connectionDialogue() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Connection problem").setMessage("Something went wrong while connecting. Please try again")
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
            builder.create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Blocking error shown when a hotspot could not be made. Ok calls finishAffinity, which closes
     * this activity and those below it in the task with the same affinity. Back or an outside tap
     * cannot dismiss it.
     */
    void onErrorDialog() {
        try {
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle("Error Dialog");
            alertDialog.setMessage("You are already running the one Service of sending or receiving the data please close the app from the background to transfer the data easily. Press ok to terminate the app.");
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ok",
                    (dialog, which) -> {
                        finishAffinity();
                        dialog.dismiss();
                        dialog.cancel();
                    });

            alertDialog.show();
            alertDialog.setCancelable(false);
            alertDialog.setCanceledOnTouchOutside(false);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }
}
