package phone.clone.forall.android.fast.switchphone.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import phone.clone.forall.android.fast.switchphone.R;

/**
 * Sending side of the shake connection. The role chooser hides its button, so only the layout is
 * shown; no shake flow exists.
 */
public class ShakeBroadcastActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No sensors or listeners are registered, so leaving this screen needs no cleanup.
        setContentView(R.layout.activity_shake_broadcast);
    }
}
