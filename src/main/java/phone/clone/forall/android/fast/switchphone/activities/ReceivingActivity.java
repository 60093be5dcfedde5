/*
 * Shows the receiving screen while a FileReceiver, built from this activity and the value 3232, is
 * alive, and holds a partial wake lock from onCreate until onDestroy. Progress comes in through
 * the public updateProg and setIsAppRecievedTrue methods. Status text comes in through local
 * broadcasts of DataReceptionUpdate, which are listened for only between onResume and onPause. The
 * first progress report switches the screen from waiting to progress. A report where prog equals a
 * nonzero total opens DoneActivity one second later. Back asks for confirmation before returning
 * to RoleSelectionActivity.
 */
package phone.clone.forall.android.fast.switchphone.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.analytics.FirebaseAnalytics;

import phone.clone.forall.android.fast.switchphone.R;
import phone.clone.forall.android.fast.switchphone.transfer.FileReceiver;
import phone.clone.forall.android.fast.switchphone.utils.BroadcastActions;
import phone.clone.forall.android.fast.switchphone.utils.Consts;

public class ReceivingActivity extends BaseActivity{

    Dialog dialog;
    TextView waitingText, percentage;
    ProgressBar progressBar;
    FirebaseAnalytics firebaseAnalytics;
    /**
     * Only setIsAppRecievedTrue sets this, and it is never reset; its value is passed to
     * DoneActivity as the "isapprecieved" extra.
     */
    boolean isAppRecieved = false;
    /**
     * Only ever goes from 0 to 1, so the switch from the waiting view to the progress view happens
     * on the first updateProg call only.
     */
    int progressUpdateCount = 0;
    FileReceiver fileReceiver;

    /**
     * Set on the first progress report; onConfigurationChanged reads it to show the progress view
     * again after the layout is reinflated.
     */
    volatile boolean isDataReceptionInProgress = false;

    //for keeping the app alive on all devices
    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;

    /**
     * Pairs each registerReceiver with exactly one unregisterReceiver across the onResume/onPause
     * cycle.
     */
    volatile boolean isBroadcastRegistered = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setTitle("Receiving");

        setContentView(R.layout.activity_recieving);

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        //creating a wakelock for keeping the app alive on all devices
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyApp::MyWakelockTag");
        wakeLock.acquire();

        waitingText = findViewById(R.id.waiting_text);
        percentage = findViewById(R.id.progress_percentage);
        progressBar = findViewById(R.id.progress_rec);

        // One receiver per activity instance; onDestroy stops it and drops the reference.
        fileReceiver = new FileReceiver(this, 3232);

    }

    @Override
    public void onBackPressed() {

        exit_panel();
    }


    /**
     * Turns a byte count out of a total into the bar position and percent label; the completion
     * check runs before the percent is drawn, so the final call still shows 100%.
     */
    public void updateProg(long prog, long total) {

        if (progressUpdateCount == 0) {
            progressBar.setVisibility(View.VISIBLE);
            waitingText.setText("Data reception in progress");
            progressUpdateCount++;
            isDataReceptionInProgress = true;
        }

        // Requiring prog > 0 keeps a 0-of-0 report from counting as finished.
        if (prog > 0 && (prog == total)) {
            waitingText.setText("Data transfer Complete");
            // The one-second delay leaves "Data transfer Complete" on screen before DoneActivity
            // opens; isAppRecieved is read when the delayed task runs, not when it is posted.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                startActivity(new Intent(ReceivingActivity.this, DoneActivity.class).putExtra("isapprecieved", isAppRecieved));
            }, 1000);
        }

        // Both values are cast to float before dividing so the result is a fraction, not integer
        // division; e.g. 512 of 2048 gives 0.25 * 100 = 25, shown as "25%".
        int percnt = (int) (((float) prog / (float) total) * 100);
        progressBar.setProgress(percnt);

        percentage.setText("" + ((percnt) + "%"));

    }

    @Override
    protected void onDestroy() {
        // Each cleanup step has its own try, so an exception from the wake lock still lets the
        // file receiver be stopped.
        try {
            wakeLock.release();
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            fileReceiver.stopFileReceiver();
        }catch (Exception e){
            e.printStackTrace();
        }
        fileReceiver = null;
        super.onDestroy();
    }

    public void exit_panel() {

        // The listeners read the dialog field when clicked, and it is assigned just before show,
        // so they dismiss the dialog that is currently shown.
        AlertDialog.Builder builder = new AlertDialog.Builder(ReceivingActivity.this);
        View v = getLayoutInflater().inflate(R.layout.exit_layout, null);
        builder.setView(v);
        Button no = v.findViewById(R.id.no);
        Button yes = v.findViewById(R.id.yes);

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();
            }
        });

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();

                Intent intent = new Intent(ReceivingActivity.this, RoleSelectionActivity.class);
                // CLEAR_TOP removes the activities above an existing RoleSelectionActivity in the
                // task instead of stacking a new one on top.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });

        try {
            dialog = builder.create();
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void setIsAppRecievedTrue() {
        isAppRecieved = true;
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Reinflating the layout replaces every view, so the references below must be looked up
        // again or they would point at detached views.
        setContentView(R.layout.activity_recieving);
        // the previous lock would otherwise stay held after it is replaced
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyApp::MyWakelockTag");
        wakeLock.acquire();

        waitingText = findViewById(R.id.waiting_text);
        percentage = findViewById(R.id.progress_percentage);

        progressBar = findViewById(R.id.progress_rec);

        // The percent label is not restored here; it stays blank until the next updateProg call.
        if (isDataReceptionInProgress) {
            progressBar.setVisibility(View.VISIBLE);
            waitingText.setText("Data reception in progress");
        }


        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onPause() {
        unRegisterBroadcast();
        super.onPause();
    }

    @Override
    protected void onResume() {
        registerBroadcast();
        super.onResume();
    }
    void registerBroadcast() {
        if (!isBroadcastRegistered) {
            isBroadcastRegistered = true;
            LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver,
                    new IntentFilter(BroadcastActions.DataReceptionUpdate.name()));
        }
    }

    void unRegisterBroadcast() {
        if (isBroadcastRegistered) {
            isBroadcastRegistered = false;
            LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
        }
    }

    BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The broadcast's MESSAGE extra replaces the status text as it arrives.
            String data_swipe_msg = intent.getStringExtra(Consts.MESSAGE);

            Log.d(getClass().getName(), "Message received: " + data_swipe_msg);

            waitingText.setText(data_swipe_msg);

        }
    };
}
