/*
 * Final screen of a transfer: its done button opens the history screen and forwards whether an app
 * was received, while the back key goes to role selection instead of the previous screen. Both
 * exits clear the activities above their target and finish this one, and in landscape the window
 * goes fullscreen.
 */
package phone.clone.forall.android.fast.switchphone.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import phone.clone.forall.android.fast.switchphone.R;
import phone.clone.forall.android.fast.switchphone.history.HistoryActivity;

public class DoneActivity extends AppCompatActivity {
  ImageView doneIW;
  View.OnTouchListener onTouchListener;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getSupportActionBar().hide();
    setContentView(R.layout.activity_done);
    doneIW = findViewById(R.id.done_iw);

    if (doneIW != null) {
      // The button background is applied only from Lollipop on; older versions keep the layout's
      // default background.
      if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT) {
        doneIW.setBackgroundResource(R.drawable.btn_bg);
      }
    }
  }

  public void doneButton(View view) {
    Intent intent = new Intent(DoneActivity.this, HistoryActivity.class);
    intent.putExtra("isDone", true);
    // The received-app flag is passed through from the intent that opened this screen, and is
    // false when that extra is absent.
    intent.putExtra("isapprecieved", getIntent().getBooleanExtra("isapprecieved", false));
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
    startActivity(intent);
    finish();
  }

  @Override
  public void onBackPressed() {
    Intent intent = new Intent(DoneActivity.this, RoleSelectionActivity.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
    startActivity(intent);
    finish();
  }

  @Override
  protected void onResume() {
    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                           WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    super.onResume();
  }
}
