/*
 * Receiving screen that holds a partial wake lock and a FileReceiver for its lifetime, shows
 * status messages that arrive as local broadcasts while it is resumed, and turns progress reports
 * into a percentage bar. A report whose read count equals the total opens DoneActivity after one
 * second, carrying whether an app was received. Back asks for confirmation before returning to
 * role selection, and configuration changes rebuild the layout while keeping the reception status.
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

import phone.clone.forall.android.fast.switchphone.R;
import phone.clone.forall.android.fast.switchphone.transfer.FileReceiver;
import phone.clone.forall.android.fast.switchphone.utils.BroadcastActions;
import phone.clone.forall.android.fast.switchphone.utils.Consts;

public class RecievingActivity extends BaseActivity {
  ProgressBar progressBar;
  TextView waitingText;
  Dialog dialog;
  FileReceiver fileReceiver;
  boolean isAppRecieved = false;
  int updateCount = 0;
  /**
   * Set on the first progress report and read after a relayout to restore the in-progress status.
   */
  volatile boolean isDataReceptionInProgress = false;
  /**
   * Guards registration so the receiver is registered at most once and unregistered only while
   * registered.
   */
  volatile boolean isBroadcastRegistered = false;
  private PowerManager powerManager;
  private PowerManager.WakeLock wakeLock;

  BroadcastReceiver messageReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      // LocalBroadcastManager delivers on the main thread, so the status text can be set directly;
      // a missing MESSAGE extra leaves the text empty.
      String message = intent.getStringExtra(Consts.MESSAGE);
      Log.d(getClass().getName(), "Message received: " + message);
      waitingText.setText(message);
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getSupportActionBar().setTitle("Receiving");
    setContentView(R.layout.activity_recieving);

    powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
    // The partial lock keeps the CPU running with the screen off and is acquired without a
    // timeout, so it stays held until onDestroy or a configuration change releases it.
    wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyApp::MyWakelockTag");
    wakeLock.acquire();

    if (getPrefs().getShowAds()) {
      ad_native = findViewById(R.id.add_native);
      NativeAdd();
    }

    waitingText = findViewById(R.id.waiting_text);
    progressBar = findViewById(R.id.progress_rec);

    fileReceiver = new FileReceiver(this, 3232);
  }

  @Override
  public void onBackPressed() {
    exit_panel();
  }

  /**
   * Must run on the main thread because it touches views. The first call reveals the bar and sets
   * the in-progress flag; updateCount then stays at 1, so later calls skip that block.
   */
  public void updateProg(long read, long total) {
    if (updateCount == 0) {
      progressBar.setVisibility(View.VISIBLE);
      waitingText.setText("Data reception in progress");
      updateCount = updateCount + 1;
      isDataReceptionInProgress = true;
    }
    // The read > 0 test keeps an empty report, 0 of 0, from counting as complete.
    if (read > 0 && read == total) {
      waitingText.setText("Data transfer Complete");

      new Handler(Looper.getMainLooper()).postDelayed(() -> {
        startActivity(new Intent(RecievingActivity.this, DoneActivity.class).putExtra("isapprecieved", isAppRecieved));
      }, 1000);
    }

    // The percentage is the truncated ratio: 512 of 2048 gives 0.25, then 25; a total of 0 with
    // read 0 gives NaN, which casts to 0.
    float per = (float) read / (float) total;

    per = per * 100;
    int percent = (int) per;
    progressBar.setProgress(percent);
    // The percentage has its own line, so the status messages above stay on screen.
    ((TextView) findViewById(R.id.progress_percentage)).setText(percent + "%");
  }

  @Override
  protected void onDestroy() {
    // Each teardown step has its own catch, so a failing lock release still lets the receiver
    // stop.
    try {
      wakeLock.release();
    } catch (Exception e) {
      e.printStackTrace();
    }
    try {
      fileReceiver.stopFileReceiver();
    } catch (Exception e) {
      e.printStackTrace();
    }
    fileReceiver = null;

    super.onDestroy();
  }

  /**
   * The click listeners read the dialog field only when clicked, after builder.create below has
   * stored the dialog, so both buttons dismiss the one on screen.
   */
  public void exit_panel() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    View view = getLayoutInflater().inflate(R.layout.exit_layout, null);
    builder.setView(view);

    Button no, yes;
    no = view.findViewById(R.id.no);
    yes = view.findViewById(R.id.yes);

    no.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        dialog.dismiss();
      }
    });

    yes.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
        Intent launch = new Intent(RecievingActivity.this, RoleSelectionActivity.class);
        launch.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(launch);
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

  /**
   * This flag is forwarded to DoneActivity as isapprecieved when reception completes, and nothing
   * here sets it back to false.
   */
  public void setIsAppRecievedTrue() {
    isAppRecieved = true;
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    // Setting the layout again creates new views, so the view fields are looked up anew; the bar's
    // progress and the percentage text show layout defaults until the next updateProg.
    setContentView(R.layout.activity_recieving);

    // Release the previous lock so that only one is held at a time
    if (wakeLock != null && wakeLock.isHeld()) {
      wakeLock.release();
    }
    powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
    wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyApp::MyWakelockTag");
    wakeLock.acquire();

    if (getPrefs().getShowAds()) {
      ad_native = findViewById(R.id.add_native);
      NativeAdd();
    }

    waitingText = findViewById(R.id.waiting_text);
    progressBar = findViewById(R.id.progress_rec);

    if (isDataReceptionInProgress) {
      progressBar.setVisibility(View.VISIBLE);
      waitingText.setText("Data reception in progress");
    }

    super.onConfigurationChanged(newConfig);
  }

  @Override
  protected void onPause() {
    // Status messages are received only between onResume and onPause; any sent while paused are
    // lost.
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
      LocalBroadcastManager.getInstance(this)
          .registerReceiver(messageReceiver, new IntentFilter(BroadcastActions.DataReceptionUpdate.name()));
    }
  }

  void unRegisterBroadcast() {
    if (isBroadcastRegistered) {
      isBroadcastRegistered = false;
      LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
    }
  }
}
