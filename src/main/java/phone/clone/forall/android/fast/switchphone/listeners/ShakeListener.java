/*
 * Detects a shake from accelerometer readings. On a shake it plays a bundled sound, vibrates for
 * half a second and sends a local broadcast with the action "shake_event_detected". Nothing here
 * registers the listener with a sensor source. Readings are ignored until startListening sets the
 * volatile flag, and stopListening clears it again. Each accepted reading updates a running filter
 * kept in the float fields, and a response fires when the filtered value goes above 10.
 */
package phone.clone.forall.android.fast.switchphone.listeners;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.IOException;

public class ShakeListener implements SensorEventListener {




    Context mContext;
    AssetFileDescriptor afd = null;
    /**
     * Volatile because startListening and stopListening toggle it while sensor callbacks read it.
     * While false, every reading is dropped and the filter state is left untouched.
     */
    volatile boolean isReadyToListen = false;
    private float mAccelLast;
    float mAccel; // acceleration apart from gravity
    float mAccelCurrent; // current acceleration including gravity

    Vibrator vibrator;

    MediaPlayer mediaPlayer;

    public ShakeListener(Context cxt) {
        this.mContext = cxt;
        isReadyToListen = false;
        vibrator = (Vibrator) cxt.getSystemService(Context.VIBRATOR_SERVICE);



          mediaPlayer = new MediaPlayer();

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if(!isReadyToListen) return;
        Sensor sensor = event.sensor;
        if (sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];
            mAccelLast = mAccelCurrent;
            // Magnitude of the acceleration vector; a phone lying still reads about 9.8, which is
            // gravity.
            mAccelCurrent = (float) Math.sqrt(x * x + y * y + z * z);
            float delta = mAccelCurrent - mAccelLast;
            // Only changes survive: each step keeps 90% of the old value and adds the new change.
            // Example: at rest delta is about 0, so mAccel decays toward 0. A jump from 9.8 to 21
            // gives a delta of 11.2, which takes mAccel over 10 and triggers. Since the fields
            // start at 0, the first reading at rest gives about 9.8, just under the threshold.
            mAccel = mAccel * 0.9f + delta; // perform low-cut filter
            if (mAccel > 10) {
                try {
                    // While the sound is still playing, further shakes trigger no sound, vibration
                    // or broadcast, but the log line below still runs.
                    if (mediaPlayer.isPlaying() == false) {
                        // Returns the player to its idle state so a new data source can be set
                        // after an earlier play.
                        mediaPlayer.reset();
                        afd = mContext.getAssets().openFd("reloadsound.mp3");
                        mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                        // The player keeps its own copy of the descriptor.
                        afd.close();

                        mediaPlayer.prepare();

                        mediaPlayer.start();

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            // Vibrates for 500 ms at amplitude 1, the weakest non-zero level in
                            // the 1–255 range.
                            vibrator.vibrate(VibrationEffect.createOneShot(500, 1));
                        } else {
                            vibrator.vibrate(500);
                        }
                        // Reached only if loading and starting the sound did not throw; an
                        // IOException skips both the vibration and the broadcast.
                        sendMessage();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                Log.d("sensor", "Shake event detected");
            }
        }
    }

    private void sendMessage() {
        Log.d("sender", "Broadcasting message");
        // Delivered only inside this app's process through LocalBroadcastManager; receivers match
        // on the action string.
        Intent intent = new Intent("shake_event_detected");
        intent.putExtra("message", "This is my message!");
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    public void startListening() {
        isReadyToListen = true;

    }

    public void stopListening() {
        isReadyToListen= false;
    }

}
