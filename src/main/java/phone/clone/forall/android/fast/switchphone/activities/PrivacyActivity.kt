/*
 * Shows the privacy policy on first launch and, once the user accepts, walks through each
 * permission the app asks for before opening Splash. Progress is kept in the private "policy"
 * SharedPreferences under two keys built from packageName. The "accept" flag lets later launches
 * skip straight to Splash. The "granted" flag records that all-files access was seen on API 30+.
 * onAcceptClick picks a permission list by SDK level, and a full grant leads to
 * createWriteSettingDialog and then setWriteSettings; results from the settings screens come back
 * through onActivityResult and settingsLauncher.
 */
package phone.clone.forall.android.fast.switchphone.activities

import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.WindowManager
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.google.firebase.analytics.FirebaseAnalytics
import phone.clone.forall.android.fast.switchphone.Permissions.Permissions
import phone.clone.forall.android.fast.switchphone.R
import phone.clone.forall.android.fast.switchphone.listeners.PermissionCallBacks
import phone.clone.forall.android.fast.switchphone.utils.Consts

class PrivacyActivity : BaseActivity() {

    /**
     * Assigned first thing in onCreate; every handler below reads or writes it, so none of them
     * may run before onCreate.
     */
    lateinit var preferences: SharedPreferences

    var runtimePermissions: Permissions? = null

    /**
     * Request code shared by both startActivityForResult calls in permissionDialogabove10;
     * onActivityResult matches on it to recheck all-files access.
     */
    val REQUEST_PERMISSION_REULT_CODE = 9290

    /**
     * Registered as a field initializer because AndroidX requires registerForActivityResult to be
     * called before the activity reaches STARTED. It receives the return from the app details page
     * opened by permissionError: RESULT_OK stores accept as true and opens Splash, and any other
     * code stores it as false and leaves the user on this screen.
     */
    private val settingsLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.resultCode == RESULT_OK) {
                preferences.edit().putBoolean(packageName + "accept", true).apply()
                startActivity(
                    Intent(
                        this@PrivacyActivity,
                        Splash::class.java
                    )
                )
            } else {
                preferences.edit().putBoolean(packageName + "accept", false).apply()
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        preferences = getSharedPreferences("policy", MODE_PRIVATE)
        // The default is false, so a first run or cleared app data shows the policy; once accept
        // is true the screen is skipped.
        if (!preferences.getBoolean(packageName + "accept", false)) {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
            setContentView(R.layout.new_privacy_policy)
            setFirebaseAnalytics(FirebaseAnalytics.getInstance(this))
        } else {
            startActivity(
                Intent(
                    this,
                    Splash::class.java
                )
            )
            // Finishing removes this activity, which has no layout on this path, so Back from
            // Splash does not return to it.
            finish()
        }
    }

    /**
     * Declining only closes the screen; accept stays false, so the policy is shown again on the
     * next launch.
     */
    fun onDeclineClick(view: View) {
        finish()
    }

    /**
     * Chooses a permission set by API level. Example: API 31 passes the M (23) and R (30) checks
     * but not TIRAMISU (33), so it uses the seven-entry list, and only once the granted flag is
     * set. API 29 fails the R check and asks for the nine-entry list that includes storage read
     * and write.
     */
    fun onAcceptClick(view: View) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // Until onActivityResult has seen all-files access granted, the user is sent
                    // to that settings screen first. The runtime permissions are then requested
                    // from onActivityResult, and a later tap comes here with the flag set.
                    if (!preferences.getBoolean(packageName + "granted", false)) {
                        permissionDialogabove10()
                    } else {
                        // API 33+ list: media read permissions take the place of the storage ones,
                        // and nearby devices is added.
                        var listOfPermissions = arrayOf(
                            Consts.permCoarseLocation,
                            Consts.permFineLocation,
                            Consts.permReadImages,
                            Consts.permReadVideo,
                            Consts.permReadAudio,
                            Consts.permCamera,
                            Consts.permCalenderRead,
                            Consts.permCalenderWrite,
                            Consts.permReadContact,
                            Consts.permWriteContact,
                            Consts.permNearByDevice
                        )
                        // On a full grant the flow moves on to the write-settings step; otherwise
                        // accept is cleared and the error dialog sends the user to the app's
                        // settings page.
                        checkPermission(
                            listOfPermissions,
                            object : PermissionCallBacks {
                                override fun grantedFullPermission() {
                                    createWriteSettingDialog()
                                }

                                override fun notFullPermission() {
                                    preferences.edit().putBoolean(
                                        packageName + "accept",
                                        false
                                    ).apply()
                                    permissionError()
                                }
                            }
                        )
                    }
                } else {
                    // API 30 to 32 list; neither storage permission is included because this
                    // branch only proceeds once the all-files access flag is set.
                    var listOfPermissions = arrayOf(
                        Consts.permCoarseLocation,
                        Consts.permFineLocation,
                        Consts.permCamera,
                        Consts.permCalenderRead,
                        Consts.permCalenderWrite,
                        Consts.permReadContact,
                        Consts.permWriteContact
                    )
                    if (!preferences.getBoolean(packageName + "granted", false)) {
                        permissionDialogabove10()
                    } else {
                        checkPermission(
                            listOfPermissions,
                            object : PermissionCallBacks {
                                override fun grantedFullPermission() {
                                    createWriteSettingDialog()
                                }

                                override fun notFullPermission() {
                                    preferences.edit().putBoolean(
                                        packageName + "accept",
                                        false
                                    ).apply()
                                    permissionError()
                                }
                            })
                    }
                }
            } else {
                // API 23 to 29 have no all-files access step here, so storage read and write are
                // asked for directly along with the rest.
                var listOfPermissions = arrayOf(
                    Consts.permReadStorage,
                    Consts.permWriteStorage,
                    Consts.permCoarseLocation,
                    Consts.permFineLocation,
                    Consts.permCamera,
                    Consts.permCalenderRead,
                    Consts.permCalenderWrite,
                    Consts.permReadContact,
                    Consts.permWriteContact
                )
                checkPermission(
                    listOfPermissions,
                    object : PermissionCallBacks {
                        override fun grantedFullPermission() {
                            createWriteSettingDialog()
                        }

                        override fun notFullPermission() {
                            preferences.edit()
                                .putBoolean(packageName + "accept", false).apply()
                            permissionError()
                        }
                    }
                )
            }
        } else {
            // Below API 23 permissions are granted at install time, so accepting is enough to mark
            // the policy accepted and continue.
            preferences.edit().putBoolean(packageName + "accept", true).apply()
            startActivity(
                Intent(
                    this,
                    Splash::class.java
                )
            )
        }
    }

    override fun onResume() {
        super.onResume()
    }

    fun permissionError() {
        // Non-cancelable dialog. Its only button opens the app details settings page through
        // settingsLauncher.
        var alertDialog = android.app.AlertDialog.Builder(this@PrivacyActivity).create()
        alertDialog.setTitle("Permission Error!")
        alertDialog.setMessage("Not All the permissions are granted please grant all the permission to access all the features of this app.")
        alertDialog.setButton(
            android.app.AlertDialog.BUTTON_NEUTRAL,
            "OK"
        ) { dialog, which ->
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            // The package URI points the settings intent at this app's own details page.
            val uri = Uri.fromParts("package", packageName, null)
            intent.data = uri
            settingsLauncher.launch(intent)
            dialog.cancel()
            dialog.dismiss()
        }

        alertDialog.show()
        // Although set after show, these still apply to the visible dialog, so it can only be
        // closed with its button.
        alertDialog.setCancelable(false)
        alertDialog.setCanceledOnTouchOutside(false)
    }

    /**
     * Explains all-files access, then opens the settings screen for it; the result returns to
     * onActivityResult under REQUEST_PERMISSION_REULT_CODE.
     */
    fun permissionDialogabove10() {
        var alertDialog = android.app.AlertDialog.Builder(this@PrivacyActivity).create()
        alertDialog.setTitle("Media Access Permission Alert")
        alertDialog.setMessage("Media Access permission is needed to get all files present in phone." + " To grant this permission click below ok button.\n\n" + "After clicking you were redirect to the manage access permission page, on that page grant manage access storage permission.")
        alertDialog.setButton(
            android.app.AlertDialog.BUTTON_NEUTRAL,
            "OK"
        ) { dialog, which ->
            dialog.dismiss()
            // The per-app screen is tried first. If no activity handles it, startActivityForResult
            // throws and the catch opens the general all-files access screen instead.
            try {
                var intent = Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION)
                intent.addCategory("android.intent.category.DEFAULT")
                intent.data = Uri.parse(String.format("package:%s", packageName))
                startActivityForResult(intent, REQUEST_PERMISSION_REULT_CODE)
                dialog.dismiss()
                dialog.dismiss()
            } catch (e: Exception) {
                var intent = Intent()
                intent.action = Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION
                startActivityForResult(intent, REQUEST_PERMISSION_REULT_CODE)
            }
        }

        alertDialog.show()
        alertDialog.setCancelable(false)
        alertDialog.setCanceledOnTouchOutside(false)
    }

    /**
     * Continues the chain after each settings screen returns. resultCode is not read; each branch
     * checks the actual permission state through Environment or Settings instead.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_PERMISSION_REULT_CODE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // Without all-files access, granted is reset to false and the dialog is shown
                // again, so the user stays in this loop until access is given.
                if (Environment.isExternalStorageManager()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        // Recording granted lets a later onAcceptClick skip the all-files step on
                        // API 30+.
                        preferences.edit().putBoolean(packageName + "granted", true).apply()
                        // This API 33+ list asks for the storage permissions as well as the media
                        // ones, unlike the list in onAcceptClick.
                        var listOfPermissions = arrayOf(
                            Consts.permReadImages,
                            Consts.permReadVideo,
                            Consts.permReadAudio,
                            Consts.permReadStorage,
                            Consts.permWriteStorage,
                            Consts.permCoarseLocation,
                            Consts.permFineLocation,
                            Consts.permCamera,
                            Consts.permCalenderRead,
                            Consts.permCalenderWrite,
                            Consts.permReadContact,
                            Consts.permWriteContact,
                            Consts.permNearByDevice
                        )
                        checkPermission(
                            listOfPermissions,
                            object : PermissionCallBacks {
                                override fun grantedFullPermission() {
                                    // A full grant opens Splash only if system-settings write
                                    // access is already held; otherwise the write-settings dialog
                                    // is shown.
                                    if (requestCode == REQUEST_PERMISSION_REULT_CODE) {
                                        if (Settings.System.canWrite(this@PrivacyActivity)) {
                                            preferences.edit().putBoolean(
                                                packageName + "accept",
                                                true
                                            ).apply()
                                            startActivity(
                                                Intent(
                                                    this@PrivacyActivity,
                                                    Splash::class.java
                                                )
                                            )
                                        } else {
                                            createWriteSettingDialog()
                                        }
                                    }
                                }

                                // Unlike onAcceptClick, a partial grant here only clears accept
                                // and shows no error dialog, so the user stays on the policy
                                // screen.
                                override fun notFullPermission() {
                                    preferences.edit().putBoolean(
                                        packageName + "accept",
                                        false
                                    ).apply()
                                }
                            })
                    } else {
                        preferences.edit().putBoolean(packageName + "granted", true).apply()
                        var listOfPermissions = arrayOf(
                            Consts.permReadStorage,
                            Consts.permWriteStorage,
                            Consts.permCoarseLocation,
                            Consts.permFineLocation,
                            Consts.permCamera,
                            Consts.permCalenderRead,
                            Consts.permCalenderWrite,
                            Consts.permReadContact,
                            Consts.permWriteContact
                        )
                        checkPermission(
                            listOfPermissions,
                            object : PermissionCallBacks {
                                override fun grantedFullPermission() {
                                    if (requestCode == REQUEST_PERMISSION_REULT_CODE) {
                                        if (Settings.System.canWrite(this@PrivacyActivity)) {
                                            preferences.edit().putBoolean(
                                                packageName + "accept",
                                                true
                                            ).apply()
                                            startActivity(
                                                Intent(
                                                    this@PrivacyActivity,
                                                    Splash::class.java
                                                )
                                            )
                                        } else {
                                            createWriteSettingDialog()
                                        }
                                    }
                                }

                                override fun notFullPermission() {
                                    preferences.edit().putBoolean(
                                        packageName + "accept",
                                        false
                                    ).apply()
                                }
                            })
                    }
                } else {
                    preferences.edit().putBoolean(packageName + "granted", false).apply()
                    permissionDialogabove10()
                }
            }
        } else if (requestCode == Consts.SYSTEM_SETTINGS_REQUEST_CODE) {
            // Same check as setWriteSettings: once writing is allowed, accept is stored and Splash
            // opens; otherwise the dialog is shown again.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.System.canWrite(this)) {
                    preferences.edit().putBoolean(packageName + "accept", true).apply()
                    startActivity(Intent(this, Splash::class.java))
                } else {
                    createWriteSettingDialog()
                }
            } else {
                // setWriteSettings only launches this request on API 23+, so this branch only
                // logs.
                Log.e("TAGS", "BELOW")
            }
        }
    }

    /**
     * Final step of the chain. If write access is already held it finishes the flow; otherwise it
     * opens the per-app modify-system-settings screen, whose return is handled in onActivityResult
     * under SYSTEM_SETTINGS_REQUEST_CODE. Below API 23 it does nothing.
     */
    fun setWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.System.canWrite(applicationContext)) {
                preferences.edit().putBoolean(packageName + "accept", true).apply()
                startActivity(Intent(this, Splash::class.java))
            } else {
                val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                intent.data = Uri.parse("package:" + this.packageName)
                startActivityForResult(intent, Consts.SYSTEM_SETTINGS_REQUEST_CODE)
            }
        }
    }

    /**
     * Explains why write access is needed, then calls setWriteSettings; it cannot be cancelled,
     * like the other dialogs here.
     */
    fun createWriteSettingDialog() {
        var alertDialog = android.app.AlertDialog.Builder(this).create()
        alertDialog.setTitle("Write Setting Alert")
        alertDialog.setMessage("This permission is Write Access Permission is useful in order to generate Hotspot." + " \n\nThis app uses Wifi-Hotspot to transfer the data from Old Phone to New Phone.")
        alertDialog.setButton(
            android.app.AlertDialog.BUTTON_NEUTRAL,
            "OK"
        ) { dialog, which ->
            dialog.dismiss()
            // If setWriteSettings throws, the catch calls it a second time.
            try {
                setWriteSettings()
                dialog.dismiss()
                dialog.dismiss()
            } catch (e: Exception) {
                setWriteSettings()
            }
        }
        alertDialog.show()
        alertDialog.setCancelable(false)
        alertDialog.setCanceledOnTouchOutside(false)
    }
}
