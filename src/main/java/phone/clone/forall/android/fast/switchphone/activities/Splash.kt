/*
 * Shows a full-screen splash with a progress bar and, after a fixed delay, opens
 * RoleSelectionActivity. onCreate must run first because onResume uses the progressBar it looks
 * up. Each onResume posts a new delayed task through initiateHandlerWithDelay.
 */
package phone.clone.forall.android.fast.switchphone.activities

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ProgressBar
import android.widget.Toast
import com.google.firebase.analytics.FirebaseAnalytics
import phone.clone.forall.android.fast.switchphone.R

class Splash : BaseActivity() {

    lateinit var progressBar: ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_splash)
        setFirebaseAnalytics(FirebaseAnalytics.getInstance(this))
        progressBar = findViewById(R.id.progressbar)
    }

    override fun onResume() {
        super.onResume()
        progressBar.visibility = View.VISIBLE
        // The delay is 8000 ms; true makes the task finish this activity after starting the next
        // one.
        this.initiateHandlerWithDelay(8000, true)
    }


    /**
     * Returns true only when an active network exists and reports connected; a null
     * activeNetworkInfo gives false.
     */
    private fun isNetworkAvailable(): Boolean {
        val connectivityManager =
            this.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        return activeNetworkInfo != null && activeNetworkInfo.isConnected
    }

    /**
     * Builds the intent now and posts one runnable on the current thread's looper. showAds only
     * decides whether Splash finishes after starting RoleSelectionActivity.
     */
    fun initiateHandlerWithDelay(delay: Int, showAds: Boolean) {
        var roleActIntent = Intent(this, RoleSelectionActivity::class.java)
        Handler().postDelayed({
            if (showAds) {
                startActivity(roleActIntent)
                finish()
            } else {
                startActivity(roleActIntent)
            }
        }, delay.toLong())
    }

    /**
     * super is not called, so Back only shows a toast and leaves the splash in place.
     */
    override fun onBackPressed() {
        Toast.makeText(this, "Cannot BackPressed right now please wait", Toast.LENGTH_SHORT).show()
        return
    }
}
