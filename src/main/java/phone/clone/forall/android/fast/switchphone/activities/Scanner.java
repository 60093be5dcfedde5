/*
 * Hosts a ZXing CaptureManager inside a DecoratedBarcodeView and forwards the activity lifecycle,
 * saved state and key presses to it. Beeping is turned off by writing an extra into the launching
 * intent before the capture manager reads that intent. A decoded result with contents goes back to
 * the caller as the "MESSAGE" extra with result code 2. Back returns the same code with an empty
 * intent, so callers must tell the two cases apart by the extra.
 */
package phone.clone.forall.android.fast.switchphone.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import phone.clone.forall.android.fast.switchphone.R;

public class Scanner extends AppCompatActivity{
    private CaptureManager capture;
    String ssid = null;
    String pass = null;
    int resumeCount = 0;
    private DecoratedBarcodeView barcodeScannerView;

    FirebaseAnalytics firebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanner1);

        barcodeScannerView = findViewById(R.id.zxing_barcode_scanner);

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        capture=new CaptureManager(this,barcodeScannerView);

        Intent intent = getIntent();

        // This must come before initializeFromIntent, which reads the intent's options.
        intent.putExtra("BEEP_ENABLED",false);
        capture.initializeFromIntent(intent,savedInstanceState);
        // Starts continuous decoding as soon as the view exists.
        capture.decode();
    }

    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data)  {
        try {
            super.onActivityResult(requestCode, resultCode, data);

            IntentResult result = IntentIntegrator.parseActivityResult(resultCode, data);

            // When there are no contents, the activity stays open; the catch keeps a failed parse
            // from crashing the screen.
            String message = result.getContents();
            if (message != null) {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("MESSAGE", message);
                setResult(2, resultIntent);
                finish();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    protected void onResume() {
        resumeCount++;
        super.onResume();
        capture.onResume();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        capture.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        capture.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The result is set before finish so the caller receives code 2 rather than a
        // cancellation.
        setResult(2, new Intent());
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved here so that initializeFromIntent can restore the capture state from
        // savedInstanceState after recreation.
        capture.onSaveInstanceState(outState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The scanner view gets the key first; the activity's default handling runs only when the
        // view does not consume it.
        return barcodeScannerView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }
}
