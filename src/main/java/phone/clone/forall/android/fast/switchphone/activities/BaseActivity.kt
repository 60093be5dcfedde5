package phone.clone.forall.android.fast.switchphone.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.firebase.analytics.FirebaseAnalytics
import phone.clone.forall.android.fast.switchphone.R
import phone.clone.forall.android.fast.switchphone.listeners.PermissionCallBacks
import phone.clone.forall.android.fast.switchphone.prefferences.Preferences

/**
 * Base of the app's screens: the stored preferences, analytics, runtime permission requests and
 * the ads, which are shown only while Preferences.getShowAds() is true.
 */
open class BaseActivity : AppCompatActivity() {

    open var prefs: Preferences? = null
    open var firebaseAnalytics: FirebaseAnalytics? = null

    // Fields, because the Java screens assign and read them directly.
    @JvmField
    var ad_native: FrameLayout? = null
    @JvmField
    var interstitialAd: InterstitialAd? = null

    private var permissionCallBacks: PermissionCallBacks? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        prefs = Preferences(applicationContext)
    }

    // Renamed on the JVM only, where the property setter has this name already.
    @JvmName("assignFirebaseAnalytics")
    fun setFirebaseAnalytics(analytics: FirebaseAnalytics?) {
        firebaseAnalytics = analytics
    }

    /**
     * Before onCreate has set prefs, ads count as shown.
     */
    private fun showAds(): Boolean = prefs?.showAds ?: true

    /**
     * Asks for the permissions not granted yet; the answer reaches callBacks through
     * onRequestPermissionsResult, or at once when all are granted already.
     */
    fun checkPermission(permissions: Array<String>, callBacks: PermissionCallBacks) {
        val denied = permissions.filter {
            ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED
        }
        if (denied.isEmpty()) {
            callBacks.grantedFullPermission()
        } else {
            // Only one set of callbacks is kept. A second call before the answer arrives replaces
            // the first, which then never hears back.
            permissionCallBacks = callBacks
            ActivityCompat.requestPermissions(this, denied.toTypedArray(), PERMISSION_REQUEST_CODE)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val callBacks = permissionCallBacks
        if (requestCode != PERMISSION_REQUEST_CODE || callBacks == null) return
        // Cleared before the callback runs, so a callback that calls checkPermission again keeps
        // its new callbacks, and one answer is delivered once only.
        permissionCallBacks = null
        // An empty result, as when the request is interrupted, counts as not full permission.
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            callBacks.grantedFullPermission()
        } else {
            callBacks.notFullPermission()
        }
    }

    fun NativeAdd(context: Context, frameLayout: FrameLayout?) {
        if (frameLayout == null || !showAds()) return
        val adView = AdView(context)
        adView.setAdUnitId(context.getString(R.string.ad_native))
        // Earlier ad views are removed, so repeated calls leave one ad in the frame.
        frameLayout.removeAllViews()
        frameLayout.addView(adView)
        adView.loadAd(AdRequest.Builder().build())
    }

    fun NativeAdd() {
        NativeAdd(this, ad_native)
    }

    fun BannerAD(adView: AdView?) {
        if (adView == null) return
        if (showAds()) {
            adView.setAdUnitId(getString(R.string.banner))
            adView.loadAd(AdRequest.Builder().build())
        } else {
            // With ads off the banner is hidden, so it leaves no empty space.
            adView.visibility = View.GONE
        }
    }

    fun loadInter() {
        if (!showAds()) return
        // Each call builds a new interstitial and drops any earlier one.
        interstitialAd = InterstitialAd(this)
        interstitialAd!!.setAdUnitId(getString(R.string.interstitial))
        reqNewInterstitial()
    }

    fun reqNewInterstitial() {
        interstitialAd?.loadAd(AdRequest.Builder().build())
    }

    /**
     * Shows the interstitial and starts intent once it closes; with none loaded starts it at once
     * and requests one for the next time.
     */
    fun startActivityWithAds(activity: Activity, intent: Intent) {
        val ad = interstitialAd
        if (ad == null || !ad.isLoaded() || !showAds()) {
            activity.startActivity(intent)
            // An ad that is still loading is left to finish and is not requested again.
            if (ad == null) loadInter()
            return
        }
        ad.setAdListener(object : AdListener() {
            override fun onAdClosed() {
                // The same interstitial is reloaded for the next call. Its listener stays until
                // the next show sets a new one.
                reqNewInterstitial()
                activity.startActivity(intent)
            }
        })
        ad.show()
    }

    companion object {
        /**
         * Differs from Permissions.REQUEST_CODE (7002), so answers to those requests never reach
         * the callbacks here.
         */
        private const val PERMISSION_REQUEST_CODE = 7001
    }
}
