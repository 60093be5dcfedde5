/*
 * Runs the start screen where the user picks whether this device is the old or the new phone, then
 * routes to a QR-based connection screen or to history or settings. A role tap first checks Wi-Fi
 * and GPS through `isAllSet`; if either is off, `setAll` shows alerts that lead to system
 * settings, otherwise `connectionTypeChooserDialog` opens. The Play in-app update flow is set up
 * in `onCreate`, resumed in `onResume` and its listener removed in `onDestroy`. The `dialog` field
 * holds whichever alert was created last, and `onConfigurationChanged` reads it. The buttons are
 * disabled before leaving for another screen and re-enabled in `onResume`.
 */
package phone.clone.forall.android.fast.switchphone.activities

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.location.LocationManager
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import android.widget.Toast

import com.google.android.gms.ads.AdView
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.firebase.analytics.FirebaseAnalytics

import java.util.Objects

import phone.clone.forall.android.fast.switchphone.Permissions.Permissions
import phone.clone.forall.android.fast.switchphone.R
import phone.clone.forall.android.fast.switchphone.history.HistoryActivity
import phone.clone.forall.android.fast.switchphone.utils.Formating

class RoleSelectionActivity : BaseActivity() {

    /**
     * Assigned in `checkForUpdate`, which `onCreate` calls, so `forResume` and `forDestroy` can
     * use it because they run later in the lifecycle.
     */
    lateinit var inAppUpdateManager: AppUpdateManager

    /**
     * Fixed to IMMEDIATE, so every `updateType == IMMEDIATE` check in this class is true and the
     * FLEXIBLE branch in `checkForUpdate` is never taken.
     */
    val updateType = AppUpdateType.IMMEDIATE


    /**
     * Once the update has DOWNLOADED, it shows a toast and waits 5000 ms on the main looper before
     * `completeUpdate` installs it.
     */
    private val installedStateListener =
        InstallStateUpdatedListener { state ->
            if (state.installStatus() == InstallStatus.DOWNLOADED) {
                Toast.makeText(this, "App Update Successful", Toast.LENGTH_SHORT).show()
                Handler(Looper.getMainLooper()).postDelayed({
                    inAppUpdateManager.completeUpdate()
                }, 5000)
            }
        }


    /**
     * Creates the manager, registers the install listener, then asks for update info
     * asynchronously. The flow starts only when an update is available and the current type is
     * allowed; any other type counts as not allowed.
     */
    fun checkForUpdate() {

        inAppUpdateManager = AppUpdateManagerFactory.create(this)

        if (updateType == AppUpdateType.IMMEDIATE) {
            inAppUpdateManager.registerListener(installedStateListener)
        }

        val appUpdateInfoTask = inAppUpdateManager.appUpdateInfo
        appUpdateInfoTask.addOnSuccessListener { appUpdateInfo ->
            val isUpdateAvailable = appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
            val isUpdateAllowed = when (updateType) {
                AppUpdateType.FLEXIBLE -> appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)
                AppUpdateType.IMMEDIATE -> appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)
                else -> false
            }

            if (isUpdateAvailable && isUpdateAllowed) {
                // The result comes back to `onActivityResult` under `REQ_CODE_VERSION_UPDATE`.
                inAppUpdateManager.startUpdateFlowForResult(
                    appUpdateInfo,
                    updateType,
                    this,
                    REQ_CODE_VERSION_UPDATE
                )
            }
        }
    }

    /**
     * Only results for the update request are inspected. Any code other than RESULT_OK gets a
     * toast and a log entry. Every result is still passed to super.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        if (requestCode == REQ_CODE_VERSION_UPDATE) {
            if (resultCode != RESULT_OK) {
                Toast.makeText(
                    this,
                    "Update Failed result Code $resultCode",
                    Toast.LENGTH_LONG
                ).show()
                Log.d("TAG", "Update flow failed! Result code: $resultCode")
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }


    /**
     * These view references are filled by `init` and dereferenced with `!!` in
     * `setEnabled`/`setDisabled`, so those two must not run before `init`.
     */
    var btn_old: Button? = null
    var btn_new: Button? = null
    /**
     * True selects the sending side (QRGenerator), false the receiving side (QRReader) in the
     * chooser.
     */
    var isOldPhone = false

    var old_phone_iv: ImageView? = null
    var new_phone_iv: ImageView? = null

    var historysButton: ImageView? = null
    var settingsButton: ImageView? = null

    /**
     * Holds whichever alert was created last: the Wi-Fi alert, the location alert, the exit panel
     * or the chooser.
     */
    var dialog: AlertDialog? = null

    var runtimePermissionHelper: Permissions? = null

    var wifiManager: WifiManager? = null
    var lm: LocationManager? = null

    /**
     * Alternates between 1 and 2 on each QR tap in the chooser.
     */
    var adsCounter = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // `requireNonNull` throws if the theme gives no action bar.
        Objects.requireNonNull(supportActionBar)!!.hide()

        setContentView(R.layout.activity_role_selection)
        init()

        checkForUpdate()

        Formating.setContext(this)

        // On API 23+ runtime permissions are checked. If they are missing, the helper is bound to
        // this activity and asked to request them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            runtimePermissionHelper = Permissions.getInstance(this)
            if (runtimePermissionHelper!!.isAllPermissionAvailable()) {
                Log.e("TAGS", "PERMISSION OK")
            } else {
                runtimePermissionHelper!!.setActivity(this)
                runtimePermissionHelper!!.requestPermissionsIfDenied()
            }
        }
    }


    /**
     * Binds the views and the banner ad, then enables the controls. It is also called again after
     * `onConfigurationChanged` re-inflates the layout, so the fields point at the new views.
     */
    fun init() {
        setFirebaseAnalytics(FirebaseAnalytics.getInstance(this))

        btn_old = findViewById<Button>(R.id.btn_old)
        btn_new = findViewById<Button>(R.id.btn_new)
        old_phone_iv = findViewById<ImageView>(R.id.old_phone_iv)
        new_phone_iv = findViewById<ImageView>(R.id.new_phone_iv)
        historysButton = findViewById<ImageView>(R.id.history_button)
        settingsButton = findViewById<ImageView>(R.id.settings_button)

        val bannerAdView = findViewById<AdView>(R.id.banner_ad)
        BannerAD(bannerAdView)
        setEnabled()

                if (settingsButton != null && historysButton != null) {
                    if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT) {
                        settingsButton!!.setBackgroundResource(R.drawable.btn_bg)
                        historysButton!!.setBackgroundResource(R.drawable.btn_bg)
                    }
        }
    }

    /**
     * Back does not finish directly; the rate/exit panel decides whether the app closes.
     */
    override fun onBackPressed() {
        open_exit_panel()
    }


    /**
     * Disables all six controls. They stay disabled until `onResume` or a dialog button calls
     * `setEnabled`.
     */
    fun setDisabled() {
        btn_old!!.isEnabled = false
        btn_new!!.isEnabled = false
        old_phone_iv!!.isEnabled = false
        new_phone_iv!!.isEnabled = false
        historysButton!!.isEnabled = false
        settingsButton!!.isEnabled = false
    }

    fun setEnabled() {
        btn_old!!.isEnabled = true
        btn_new!!.isEnabled = true
        old_phone_iv!!.isEnabled = true
        new_phone_iv!!.isEnabled = true
        historysButton!!.isEnabled = true
        settingsButton!!.isEnabled = true
    }


    /**
     * Inflates `wifi_alert` and keeps its default text. Both buttons re-enable the controls and
     * close the alert; OK also opens the system Wi-Fi settings.
     */
    fun wifiAlert() {
        val builder = AlertDialog.Builder(
            this
        )
        val inflater = layoutInflater
        val dialogView: View =
            inflater.inflate(R.layout.wifi_alert, null)
        builder.setView(dialogView)


        val btn_cancel = dialogView.findViewById<Button>(R.id.cancel)
        val btn_ok = dialogView.findViewById<Button>(R.id.ok)
        val alert = builder.create()
        dialog = alert

        btn_cancel.setOnClickListener {
            setEnabled()
            alert.dismiss()
        }


        btn_ok.setOnClickListener {
            setEnabled()
            alert.dismiss()
            val intent = Intent(Settings.ACTION_WIFI_SETTINGS)
            startActivity(intent)
        }

        dialog!!.show()
    }

    /**
     * Reuses the `wifi_alert` layout but swaps its text for the location message. OK opens the
     * location source settings.
     */
    fun locationAlert() {
        val builder = AlertDialog.Builder(
            this
        )
        val inflater = layoutInflater
        val dialogView: View =
            inflater.inflate(R.layout.wifi_alert, null)
        builder.setView(dialogView)


        val d_text = dialogView.findViewById<TextView>(R.id.d_text)
        d_text.setText(R.string.location_text)
        val btn_cancel = dialogView.findViewById<Button>(R.id.cancel)
        val btn_ok = dialogView.findViewById<Button>(R.id.ok)
        val alert = builder.create()
        dialog = alert


        btn_cancel.setOnClickListener {
            setEnabled()
            alert.dismiss()
        }

        btn_ok.setOnClickListener {
            setEnabled()
            alert.dismiss()
            val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
            startActivity(intent)
        }

        dialog!!.show()
    }

    /**
     * Has side effects on each read: it refreshes `wifiManager` and `lm`, and on API 23+ may start
     * a permission request. It returns true only when Wi-Fi is on and the GPS provider is enabled;
     * network-only location gives false.
     */
    val isAllSet: Boolean
        get() {
            wifiManager = applicationContext.getSystemService(WIFI_SERVICE) as WifiManager
            lm = applicationContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                runtimePermissionHelper = Permissions.getInstance(this)
                if (runtimePermissionHelper!!.isAllPermissionAvailable()) {
                    Log.e("TAGS", "PERMISSION SET")
                } else {
                    runtimePermissionHelper!!.setActivity(this)
                    runtimePermissionHelper!!.requestPermissionsIfDenied()
                }
            }
            return wifiManager!!.isWifiEnabled && lm!!.isProviderEnabled(LocationManager.GPS_PROVIDER)
        }

    /**
     * When both Wi-Fi and GPS are off, both alerts are shown one after the other. Each one's
     * buttons close that alert; `dialog` holds the last.
     */
    fun setAll() {
        wifiManager = applicationContext.getSystemService(WIFI_SERVICE) as WifiManager
        lm = applicationContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager

        if (!wifiManager!!.isWifiEnabled) {
            wifiAlert()
        }
        if (!lm!!.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            locationAlert()
        }
    }


    /**
     * The native ad is loaded into the panel's frame before the dialog is built.
     */
    fun open_exit_panel() {
        val builder = AlertDialog.Builder(this)
        val inflater = layoutInflater
        val dialogView: View = inflater.inflate(R.layout.rate_us, null)
        builder.setView(dialogView)


        val btn_later = dialogView.findViewById<Button>(R.id.later)
        val btn_rate = dialogView.findViewById<Button>(R.id.rate)
        val bar = dialogView.findViewById<RatingBar>(R.id.ratingBar)
        val frameLayout = dialogView.findViewById<FrameLayout>(R.id.ad_native)
        NativeAdd(this, frameLayout)

        dialog = builder.create()

        btn_later.setOnClickListener {
            dialog!!.dismiss()
            // Finishes this activity and every activity below it in the same task.
            finishAffinity()
        }

        btn_rate.setOnClickListener {
            // The rating is truncated to an Int before the comparison. For example, 3.5 stars
            // becomes 3 and goes to email, 3.9 also becomes 3, and only 4 or 5 stars reach the
            // store branch.
            if (bar.rating.toInt() <= 3.5) {
                try {
                    val intent = Intent(Intent.ACTION_SENDTO)
                    intent.data = Uri.parse("mailto:")
                    val recipient = arrayOf("feedback@mail.example")
                    intent.putExtra(Intent.EXTRA_EMAIL, recipient)
                    intent.putExtra(
                        Intent.EXTRA_SUBJECT,
                        "Feedback for the " + getString(R.string.app_name)
                    )
                    startActivity(Intent.createChooser(intent, "Email via..."))
                } catch (ex: Exception) {
                    Toast.makeText(this, "Cannot Mail Error.", Toast.LENGTH_LONG).show()
                }
            } else {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                    )
                )
                // Recorded only on the store branch; the email branch leaves the flag unchanged.
                prefs!!.setRatingGiven(true)
            }
        }


        dialog!!.show()
    }


    /**
     * The role is set before `isAllSet` is read, so the flag is already correct when `setAll` runs
     * instead of the chooser.
     */
    fun oldPhoneButtonOnClick(view: View) {
        isOldPhone = true
        if (isAllSet) {
            isOldPhone = true
            connectionTypeChooserDialog()
        } else {
            setAll()
        }
    }

    fun newPhoneButtonClick(view: View) {

        isOldPhone = false
        if (isAllSet) {
            isOldPhone = false
            connectionTypeChooserDialog()
        } else {
            setAll()
        }
    }

    /**
     * Opens `SelectionActivity` without the Wi-Fi/GPS check.
     */
    fun buttonTestClick(view: View?) {
        startActivity(Intent(this, SelectionActivity::class.java))
    }

    /**
     * Builds the connection chooser with a native ad. The shake option is hidden, so QR is the
     * only route visible here.
     */
    fun connectionTypeChooserDialog() {
        val builder = AlertDialog.Builder(
            this
        )
        val inflater = layoutInflater
        val dialogView: View = inflater.inflate(R.layout.connection_chooser, null)
        builder.setView(dialogView)

        val btnQr = dialogView.findViewById<Button>(R.id.qr_connection)
        val btnshake = dialogView.findViewById<Button>(R.id.shake_connection)
        btnshake.visibility = View.GONE
        val frameLayout = dialogView.findViewById<FrameLayout>(R.id.ad_native)
        NativeAdd(this, frameLayout)

        val txtWifi = dialogView.findViewById<TextView>(R.id.txt_wifi)
        txtWifi.isSelected = true

        dialog = builder.create()
        val cancel_dailoge = dialogView.findViewById<View>(R.id.ic_cancel)

        // Both `dismiss` and `cancel` are called on the same dialog; after the first call, the
        // second has nothing left to close.
        cancel_dailoge.setOnClickListener {
            setEnabled()
            dialog!!.dismiss()
            dialog!!.cancel()
        }

        dialog!!.setOnDismissListener {
        }

        // Closes the chooser and disables the controls before launching the QR screen for the
        // current role.
        btnQr.setOnClickListener {
            dialog!!.dismiss()
            setDisabled()
            // Every other QR connection is started with an interstitial ad
            when (adsCounter) {
                // At 1, the launch goes through `startActivityWithAds` and the counter moves to 2.
                // At 2, the screen is started plainly and the counter goes back to 1.
                1 -> {
                    adsCounter = 2
                    if (isOldPhone) startActivityWithAds(this, Intent(this, QRGenerator::class.java))
                    else startActivityWithAds(this, Intent(this, QRReader::class.java))
                }

                2 -> {
                    adsCounter = 1
                    if (isOldPhone) startActivity(Intent(this, QRGenerator::class.java))
                    else startActivity(Intent(this, QRReader::class.java))
                }
            }
        }

        btnshake.setOnClickListener {
            dialog!!.dismiss()
            if (isOldPhone) startActivity(Intent(this, ShakeBroadcastActivity::class.java))
            else startActivity(Intent(this, ShakeDiscoveryActivity::class.java))
        }

        val window = dialog!!.window!!
        // The window background is made transparent so only the inflated layout's own background
        // shows.
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // Back presses and outside touches cannot close the chooser; only the cancel icon or a
        // connection button can.
        dialog!!.setCanceledOnTouchOutside(false)
        dialog!!.setCancelable(false)
        dialog!!.show()
    }

    /**
     * Controls stay disabled until this activity resumes.
     */
    fun historyButton(view: View) {
        setDisabled()
        startActivity(Intent(this, HistoryActivity::class.java))
    }

    fun settingsButton(view: View) {
        setDisabled()
        startActivity(Intent(this, SettingActivity::class.java))
    }

    /**
     * `onResume` re-enables the controls disabled before leaving, resumes any stalled update, and
     * goes fullscreen in landscape.
     */
    override fun onResume() {
        setEnabled()
        forResume()
        if (this.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
        }
        super.onResume()
    }

    /**
     * The layout is re-inflated and rebound on rotation. If any dialog held in `dialog` is
     * showing, it is dismissed and a fresh connection chooser is opened in its place.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        setContentView(R.layout.activity_role_selection)
        init()

        if (dialog != null) {
            if (dialog!!.isShowing) {
                dialog!!.dismiss()
                connectionTypeChooserDialog()
            }
        }
        super.onConfigurationChanged(newConfig)
    }

    /**
     * When an immediate update started earlier is still in progress (for example, after the user
     * left mid-update), the flow is started again with the same request code.
     */
    fun forResume() {
        if (updateType == AppUpdateType.IMMEDIATE) {
            val appUpdateInfoTask = inAppUpdateManager.appUpdateInfo;
            appUpdateInfoTask.addOnSuccessListener { appUpdateInfo ->
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                    inAppUpdateManager.startUpdateFlowForResult(appUpdateInfo,
                        updateType,
                        this,
                        REQ_CODE_VERSION_UPDATE);
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        forDestroy()
    }


    /**
     * Removes the install listener registered in `checkForUpdate`, so a later DOWNLOADED state no
     * longer reaches this destroyed activity.
     */
    fun forDestroy() {
        if (updateType == AppUpdateType.IMMEDIATE) {
            inAppUpdateManager.unregisterListener(installedStateListener)
        }
    }


    companion object {
        /**
         * Links the update flow started in `checkForUpdate`/`forResume` to the check in
         * `onActivityResult`.
         */
        private const val REQ_CODE_VERSION_UPDATE: Int = 2210
    }
}
