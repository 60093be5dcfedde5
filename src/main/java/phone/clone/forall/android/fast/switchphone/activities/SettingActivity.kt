/*
 * Shows a settings screen that decides where received files go: either back to their original
 * location or into three folders the user picks, for media, documents and applications. The switch
 * state and the folder paths live in Preferences, and onCreate reads them to choose between the
 * info text and the folder list. A folder button starts the system directory picker with a request
 * code, and onActivityResult turns the returned tree URI into a path with GetRealPath, stores it,
 * and shows it with ROOT cut out. The same screen also hosts the rate, share and about dialogs,
 * and the companion object resolves content and document URIs to file paths through the matching
 * providers.
 */
package phone.clone.forall.android.fast.switchphone.activities

import android.app.AlertDialog
import android.app.Dialog
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.SwitchCompat

import com.google.firebase.analytics.FirebaseAnalytics

import phone.clone.forall.android.fast.switchphone.R
import phone.clone.forall.android.fast.switchphone.prefferences.Preferences
import phone.clone.forall.android.fast.switchphone.utils.Consts.ROOT

class SettingActivity : BaseActivity() {
    /**
     * Every view field stays null until onCreate binds it, and each use goes through !!, so no
     * method that touches them may run before onCreate.
     */
    var switchButton: SwitchCompat? = null
    var ll_foldersPaths: LinearLayout? = null
    var infoText: LinearLayout? = null
    var applicationsPath_et: TextView? = null
    var documentsPath_et: TextView? = null
    var mediaPath_et: TextView? = null


    /**
     * This overrides the BaseActivity property and is built in onCreate from the application
     * context, before any read of saveToOriginalPath.
     */
    override var prefs: Preferences? = null
    override var firebaseAnalytics: FirebaseAnalytics? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This needs a theme that supplies a support action bar, or the !! throws here.
        getSupportActionBar()!!.setTitle("Settings")
        setContentView(R.layout.setting)
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        NativeAdd(this, findViewById<FrameLayout>(R.id.ad_native))

        mediaPath_et = findViewById<TextView>(R.id.media_path_et)
        applicationsPath_et = findViewById<TextView>(R.id.apps_path_et)
        documentsPath_et = findViewById<TextView>(R.id.docs_path_et)
        prefs = Preferences(getApplicationContext())
        switchButton = findViewById<SwitchCompat>(R.id.switch_path)
        ll_foldersPaths = findViewById<LinearLayout>(R.id.folder_paths)
        infoText = findViewById<LinearLayout>(R.id.info_text)

        // The saved state is applied before the listener is attached, so this first assignment
        // does not write back to prefs.
        switchButton!!.isChecked = prefs!!.saveToOriginalPath
        if (switchButton!!.isChecked) {
            infoText!!.visibility = View.VISIBLE
            ll_foldersPaths!!.visibility = View.GONE
        } else {
            infoText!!.visibility = View.GONE
            ll_foldersPaths!!.visibility = View.VISIBLE
            var mediaFolderPath: String = prefs!!.mediaFolderPath
            // Only the displayed copy loses ROOT; the stored preference keeps the full path. Here
            // ROOT is dropped with nothing in its place.
            if (mediaFolderPath.contains(ROOT)) {
                mediaFolderPath = mediaFolderPath.replace(ROOT, "")
            }
            var applicationFolderPath: String = prefs!!.applicationFolderPath
            if (applicationFolderPath.contains(ROOT)) {
                applicationFolderPath = applicationFolderPath.replace(ROOT, "")
            }
            var documentsFolderPath: String = prefs!!.documentsFolderPath
            if (documentsFolderPath.contains(ROOT)) {
                documentsFolderPath = documentsFolderPath.replace(ROOT, "")
            }
            mediaPath_et!!.text = mediaFolderPath
            applicationsPath_et!!.text = applicationFolderPath
            documentsPath_et!!.text = documentsFolderPath
        }
        // Each toggle is saved at once. Turning the switch off re-reads all three paths from
        // prefs, so folders chosen earlier through onActivityResult show up again.
        switchButton!!.setOnCheckedChangeListener { compoundButton, isChecked ->
            prefs!!.saveToOriginalPath = isChecked
            if (isChecked) {
                infoText!!.visibility = View.VISIBLE
                ll_foldersPaths!!.visibility = View.GONE
            } else {
                infoText!!.visibility = View.GONE
                ll_foldersPaths!!.visibility = View.VISIBLE
                var mediaFolderPath1 = prefs!!.mediaFolderPath
                if (mediaFolderPath1.contains(ROOT)) {
                    // On this route, and in onActivityResult, ROOT is replaced by a single space
                    // rather than removed.
                    mediaFolderPath1 = mediaFolderPath1.replace(ROOT, " ")
                }
                var applicationFolderPath1 = prefs!!.applicationFolderPath
                if (applicationFolderPath1.contains(ROOT)) {
                    applicationFolderPath1 = applicationFolderPath1.replace(ROOT, " ")
                }
                var documentsFolderPath1 = prefs!!.documentsFolderPath
                if (documentsFolderPath1.contains(ROOT)) {
                    documentsFolderPath1 = documentsFolderPath1.replace(ROOT, " ")
                }
                mediaPath_et!!.text = mediaFolderPath1
                applicationsPath_et!!.text = applicationFolderPath1
                documentsPath_et!!.text = documentsFolderPath1
            }
        }
    }

    /**
     * ACTION_OPEN_DOCUMENT_TREE exists only from API 21, so older devices return silently; the
     * chosen tree comes back to onActivityResult under DOCS_PATH.
     */
    fun showDialogDocs() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return
        }
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        startActivityForResult(Intent.createChooser(intent, "Choose directory"), DOCS_PATH)

    }

    /**
     * This matches showDialogDocs, but the result is routed under MEDIA_PATH.
     */
    fun showDialogMedia() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return
        }
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        startActivityForResult(Intent.createChooser(intent, "Choose directory"), MEDIA_PATH)
    }

    // Turns a document tree URI into a file system path
    fun GetRealPath(treeUri: Uri?): String {
        // A null URI gives an empty string, which onActivityResult then saves as the folder path.
        if (treeUri == null) return ""
        // getPath returns the decoded path, so a tree URI ending in "tree/primary%3AMusic" reads
        // as "/tree/primary:Music".
        var path: String = treeUri.getPath()!!
        // Paths without the "/tree/" prefix, and ids without a colon, fall through and are
        // returned exactly as getPath gave them.
        if (path.startsWith("/tree/")) {
            val id = path.replace("/tree/", "")
            // The primary volume maps to the emulated user storage root, so "primary:DCIM/Camera"
            // becomes "/storage/emulated/0/DCIM/Camera"; a removable volume is mounted under
            // "/storage/<volume>/".
            if (id.startsWith("primary:")) {
                path = "/storage/emulated/0/" + id.substringAfter(":")
            } else if (id.contains(":")) {
                // The volume name is the text before the first colon, so "1234-ABCD:Music" becomes
                // "/storage/1234-ABCD/Music".
                val type = id.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0]
                path = "/storage/$type/" + id.substringAfter(":")
            }
        }
        return path
    }

    /**
     * Each branch needs RESULT_OK, so a cancelled picker changes nothing. The request code picks
     * which preference and which text view are updated.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && requestCode == MEDIA_PATH) {
            // data!! relies on the picker always returning an intent with RESULT_OK.
            val uri = data!!.data
            var folderPath = GetRealPath(uri)
            // The full path is saved before ROOT is replaced, so only the on-screen text and the
            // toast see the shortened form.
            prefs!!.mediaFolderPath = folderPath
            if (folderPath.contains(ROOT)) {
                folderPath = folderPath.replace(ROOT, " ")
            }
            mediaPath_et!!.setText(folderPath)
            Toast.makeText(this, "FOLDER: $folderPath", Toast.LENGTH_SHORT).show()
            Log.e("TAGS", "******** MEDIA PATH *********" + prefs!!.mediaFolderPath)
        } else if (resultCode == RESULT_OK && requestCode == DOCS_PATH) {
            val uri = data!!.data
            var folderPath = GetRealPath(uri)
            prefs!!.documentsFolderPath = folderPath
            if (folderPath.contains(ROOT)) {
                folderPath = folderPath.replace(ROOT, " ")
            }
            documentsPath_et!!.setText(folderPath)
            Toast.makeText(this, "FOLDER: " + folderPath, Toast.LENGTH_SHORT).show()
            Log.e("TAGS", "******** Docs PATH *********" + prefs!!.documentsFolderPath)
        } else if (resultCode == RESULT_OK && requestCode == APPLICATION_PATH) {
            val uri = data!!.data
            var folderPath = GetRealPath(uri)
            prefs!!.applicationFolderPath = folderPath
            if (folderPath.contains(ROOT)) {
                folderPath = folderPath.replace(ROOT, " ")
            }
            applicationsPath_et!!.setText(folderPath)
            Toast.makeText(this, "FOLDER: $folderPath", Toast.LENGTH_SHORT).show()
            Log.e("TAGS", "******** APPS PATH *********  " + prefs!!.applicationFolderPath)
        }
    }

    /**
     * The apps branch repeats the picker logic inline with APPLICATION_PATH. Because run is
     * inline, its return leaves editClick itself on pre-21 devices.
     */
    fun editClick(v: View) {
        when (v.getId()) {
            R.id.apps_edit_button -> {

                run {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        return
                    }
                    val intent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
                    intent.addCategory(Intent.CATEGORY_DEFAULT)
                    startActivityForResult(Intent.createChooser(intent, "Choose directory"), APPLICATION_PATH)
                }
            }
            R.id.docs_edit_button -> showDialogDocs()
            R.id.media_edit_button -> showDialogMedia()
        }
    }

    /**
     * The dialog holds a rating bar and a native ad. Its two buttons send the user either to an
     * email form or to the store page.
     */
    fun rateDialog() {
        val builder = AlertDialog.Builder(this)
        val inflater = getLayoutInflater()
        val dialogView = inflater.inflate(R.layout.rate_us, null)
        builder.setView(dialogView)
        val later = dialogView.findViewById<Button>(R.id.later)
        val rate = dialogView.findViewById<Button>(R.id.rate)
        val ratingBar = dialogView.findViewById<RatingBar>(R.id.ratingBar)
        NativeAdd(this, dialogView.findViewById<FrameLayout>(R.id.ad_native))
        val alertDialog = builder.create()
        later.setOnClickListener(View.OnClickListener { v -> alertDialog.dismiss() })
        rate.setOnClickListener {
            // The rating is cut to an integer before the comparison, so 3.5 becomes 3 and goes to
            // email, while 4.0 becomes 4 and opens the store.
            if (ratingBar.getRating().toInt() <= 3.5) {
                try {
                    // The dialog is closed before the chooser starts, and any exception from
                    // building or launching the mail intent ends in the toast instead.
                    alertDialog.dismiss()
                    alertDialog.cancel()
                    // ACTION_SENDTO with a bare mailto: data URI limits the chooser to email apps;
                    // the recipient and the subject come from the extras.
                    val emailIntent = Intent(Intent.ACTION_SENDTO)
                    emailIntent.setData(Uri.parse("mailto:"))
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf("feedback@mail.example"))
                    emailIntent.putExtra(
                        Intent.EXTRA_SUBJECT,
                        "Feedback for the " + getString(R.string.app_name)
                    )
                    startActivity(Intent.createChooser(emailIntent, "Email via..."))
                } catch (e: Exception) {
                    Toast.makeText(this, "Cannot Mail Error.", Toast.LENGTH_LONG).show()
                }
            } else {
                alertDialog.dismiss()
                alertDialog.cancel()
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())
                    )
                )
                // Only the store route sets isRatingGiven; low ratings that go to email leave the
                // flag as it was.
                prefs!!.isRatingGiven = true
            }
        }
        alertDialog.show()
    }

    /**
     * This always returns true, and ids outside the four handled ones do nothing.
     */
    fun actoinSelected(view: View): Boolean {
        when (view.getId()) {
            R.id.rate_us_button -> {
                rateDialog()
            }
            R.id.more_apps_button -> {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer")
                    )
                )
            }
            R.id.share_app_button -> {
                shareApplication()
            }
            R.id.about_us_button -> {

                openVersionDialog()
            }
        }
        return true
    }

    /**
     * Shares a plain-text message that links to this package's store page.
     */
    private fun shareApplication() {
        try {
            val i = Intent(Intent.ACTION_SEND)
            i.type = "text/plain"
            // trimIndent removes the shared leading indentation and the blank first and last
            // lines, so the subject reads "Check out" followed by the app name on its own line.
            i.putExtra(
                Intent.EXTRA_SUBJECT, """
     Check out
     ${getResources().getString(R.string.app_name)}
     """.trimIndent()
            )
            i
                .putExtra(
                    Intent.EXTRA_TEXT, """
                     
Phone Clone Application try to install using the following link.

https://play.google.com/store/apps/details?id=${getPackageName()}
                     
                     
                     """.trimIndent()
                )
            // Any failure while building or launching the share chooser is caught and dropped
            // without feedback.
            startActivity(Intent.createChooser(i, "choose one"))
        } catch (e: Exception) {
        }
    }

    /**
     * If the package lookup throws NameNotFoundException, the version view keeps whatever text the
     * layout gives it, and the dialog still opens.
     */
    fun dialogAbout() {
        val dialog = Dialog(this)
        val inflater = getLayoutInflater()
        val dialogView = inflater.inflate(R.layout.dialog_about_us, null)
        val version = dialogView.findViewById<TextView>(R.id.app_version)
        val closeDialog = dialogView.findViewById<ImageView>(R.id.version_dialogue_close_button)
        closeDialog.setOnClickListener { dialog.dismiss() }
        try {
            val info = getPackageManager().getPackageInfo(getPackageName(), 0)
            version.text = "Version: " + info.versionName
        } catch (nameNotFoundException: PackageManager.NameNotFoundException) {
            nameNotFoundException.printStackTrace()
        }
        dialog.setContentView(dialogView)
        dialog.setTitle("About Us")
        dialog.show()
    }

    /**
     * This only forwards to dialogAbout.
     */
    fun openVersionDialog() {
        dialogAbout()
    }

    /**
     * In landscape the window goes fullscreen and the action bar hides before super.onResume runs.
     * This method has no portrait branch, so it never undoes either change.
     */
    override fun onResume() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow()
                .setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
                )
            getSupportActionBar()!!.hide()
        }
        super.onResume()
    }

    /**
     * The three distinct request codes let onActivityResult tell the picker results apart.
     */
    companion object {
        private val MEDIA_PATH = 8181
        private val DOCS_PATH = 8184
        private val APPLICATION_PATH = 8188


        /**
         * Turns a content or file URI into a file path. Document URIs are matched by provider
         * authority, other content URIs are queried for their data column, and file URIs give
         * their path directly; every case that no branch handles returns null.
         */
        fun getPathFromUri(context: Context, uri: Uri): String? {
            // DocumentProvider
            if (DocumentsContract.isDocumentUri(context, uri)) {
                // ExternalStorageProvider
                if (isExternalStorageDocument(uri)) {
                    val docId = DocumentsContract.getDocumentId(uri)
                    // Document ids take the form "type:rest", so split[0] is the volume or media
                    // type.
                    val split = docId.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    val type = split[0]
                    if ("primary".equals(type, ignoreCase = true)) {
                        // Only the primary volume is handled here. Other volumes fall through to
                        // the final null. The storage top ("primary:") gives the storage root.
                        return Environment.getExternalStorageDirectory().toString() + "/" + docId.substringAfter(":")
                    }
                } else if (isDownloadsDocument(uri)) {
                    // Newer providers give ids that are not numbers, such as "msf:12"; those have
                    // no public download row, so null comes back.
                    val id = DocumentsContract.getDocumentId(uri)
                    // A numeric id such as "25" becomes ".../public_downloads/25", and that row is
                    // then read through getDataColumn.
                    val contentUri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"),
                        id.toLongOrNull() ?: return null
                    )
                    return getDataColumn(context, contentUri, null, null)
                } else if (isMediaDocument(uri)) {
                    val docId = DocumentsContract.getDocumentId(uri)
                    val split = docId.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    val type = split[0]
                    // Media types other than image, video or audio leave this null, and then
                    // null is returned.
                    var contentUri: Uri? = null
                    if ("image" == type) {
                        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    } else if ("video" == type) {
                        contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    } else if ("audio" == type) {
                        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                    }
                    val selection = "_id=?"
                    // For an id like "image:42", split[1] is "42", so the Images table is queried
                    // for the row where _id equals 42.
                    val selectionArgs = arrayOf(
                        split[1]
                    )
                    return getDataColumn(context, contentUri ?: return null, selection, selectionArgs)
                }
            } else if ("content".equals(uri.scheme, ignoreCase = true)) {
                // Photos URIs are not queried; their last path segment is returned as the path.
                return if (isGooglePhotosUri(uri)) uri.lastPathSegment else getDataColumn(context, uri, null, null)
                // File
            } else if ("file".equals(uri.scheme, ignoreCase = true)) {
                return uri.path
            }
            return null
        }

        /**
         * Reads the "_data" column from the first row that the query returns. With no cursor or no
         * rows it gives null, and the finally block closes the cursor even when the query or the
         * column lookup throws.
         */
        fun getDataColumn(context: Context, uri: Uri?, selection: String?, selectionArgs: Array<String>?): String? {
            var cursor: Cursor? = null
            val column = "_data"
            val projection = arrayOf(
                column
            )

            try {
                // uri!! throws for a null URI. No exception is caught here, so failures from the
                // query reach the caller.
                cursor = context.getContentResolver().query(uri!!, projection, selection, selectionArgs, null)
                if (cursor != null && cursor.moveToFirst()) {
                    // getColumnIndexOrThrow throws if the provider's result has no "_data" column.
                    val columnIndex = cursor.getColumnIndexOrThrow(column)
                    return cursor.getString(columnIndex)
                }
            } finally {
                cursor?.close()
            }
            return null
        }


        /**
         * These checks compare the exact authority string, so a URI with a null authority gives
         * false from each of them.
         */
        fun isExternalStorageDocument(uri: Uri): Boolean {
            return "com.android.externalstorage.documents" == uri.authority
        }


        fun isDownloadsDocument(uri: Uri): Boolean {
            return "com.android.providers.downloads.documents" == uri.authority
        }


        fun isMediaDocument(uri: Uri): Boolean {
            return "com.android.providers.media.documents" == uri.authority
        }


        fun isGooglePhotosUri(uri: Uri): Boolean {
            return "com.google.android.apps.photos.content" == uri.authority
        }
    }
}
