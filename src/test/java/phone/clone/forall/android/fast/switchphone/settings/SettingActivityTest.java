/*
 * Tests SettingActivity and the older PrefsActivity under Robolectric, with the test standing in
 * for the system folder picker. pick clicks a folder's Change button, takes the next activity
 * started for a result, checks that the intent wrapped in its EXTRA_INTENT opens a document tree,
 * and answers the outer request with a tree URI built from TREE. The stored paths are read back
 * through fresh Preferences objects, and the shown folder names from the path text views. Other
 * tests cover the save-to-original switch, a cancelled picker, a second visit, the about dialog,
 * getPathFromUri and PrefsActivity's chooser dialog.
 */
package phone.clone.forall.android.fast.switchphone.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import phone.clone.forall.android.fast.switchphone.R;
import phone.clone.forall.android.fast.switchphone.activities.PrefsActivity;
import phone.clone.forall.android.fast.switchphone.activities.SettingActivity;
import phone.clone.forall.android.fast.switchphone.prefferences.Preferences;

/** The settings screen; the test plays the system folder picker. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    /**
     * Tree URI prefix for the external storage documents provider; callers append an
     * already-encoded document id, so "primary%3ADCIM" stands for "primary:DCIM".
     */
    private static final String TREE = "content://com.android.externalstorage.documents/tree/";

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Clicks a folder's Change button and answers the document-tree picker with folder. */
    private static void pick(SettingActivity activity, int button, String folder) {
        activity.findViewById(button).performClick();
        // The started intent is a wrapper that carries the real picker intent in EXTRA_INTENT.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        Intent picker = request.intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        // The result has to be matched to the outer request intent, because that is the one the
        // activity started.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse(TREE + folder)));
    }

    @Test
    public void switchStoresTheChoice_pickersStoreAndShowFolders_aboutShowsTheVersion() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        SwitchCompat saveToOriginal = activity.findViewById(R.id.switch_path);
        View info = activity.findViewById(R.id.info_text);
        View folders = activity.findViewById(R.id.folder_paths);
        // By default, saving to the original path is on: the info text shows and the folder rows
        // stay hidden.
        assertTrue(saveToOriginal.isChecked());
        assertEquals(View.VISIBLE, info.getVisibility());
        assertEquals(View.GONE, folders.getVisibility());

        // Turning the switch off stores false and swaps the two views' visibility.
        saveToOriginal.performClick();
        assertFalse(new Preferences(RuntimeEnvironment.getApplication()).getSaveToOriginalPath());
        assertEquals(View.GONE, info.getVisibility());
        assertEquals(View.VISIBLE, folders.getVisibility());

        pick(activity, R.id.media_edit_button, "primary%3ADCIM");
        pick(activity, R.id.docs_edit_button, "primary%3ADocuments%2FWork");
        pick(activity, R.id.apps_edit_button, "primary%3ADownload");
        Preferences prefs = new Preferences(RuntimeEnvironment.getApplication());
        // Worked example: "primary%3ADocuments%2FWork" decodes to "primary:Documents/Work" and is
        // stored as "/storage/emulated/0/Documents/Work", while the view shows only
        // "Documents/Work", trimmed before comparing.
        assertEquals("/storage/emulated/0/DCIM", prefs.getMediaFolderPath());
        assertEquals("/storage/emulated/0/Documents/Work", prefs.getDocumentsFolderPath());
        assertEquals("/storage/emulated/0/Download", prefs.getApplicationFolderPath());
        assertEquals("DCIM", text(activity, R.id.media_path_et).trim());
        assertEquals("Documents/Work", text(activity, R.id.docs_path_et).trim());
        assertEquals("Download", text(activity, R.id.apps_path_et).trim());

        // A cancelled picker keeps the folder.
        activity.findViewById(R.id.media_edit_button).performClick();
        // A cancelled result carries no data, and the previous folder must survive it.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("/storage/emulated/0/DCIM", new Preferences(activity).getMediaFolderPath());

        // The next visit shows the stored choice and folders.
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertFalse(((SwitchCompat) again.findViewById(R.id.switch_path)).isChecked());
        assertEquals(View.VISIBLE, again.findViewById(R.id.folder_paths).getVisibility());
        assertEquals("DCIM", text(again, R.id.media_path_et).trim());
        ((SwitchCompat) again.findViewById(R.id.switch_path)).performClick();
        assertTrue(new Preferences(again).getSaveToOriginalPath());
        assertEquals(View.VISIBLE, again.findViewById(R.id.info_text).getVisibility());

        again.findViewById(R.id.about_us_button).performClick();
        // The dialog is shown only after the main looper runs its pending work.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        assertEquals("Version: 3.8", ((TextView) about.findViewById(R.id.app_version)).getText().toString());
    }

    @Test
    public void pickersStoreTheStorageTopAndAMemoryCardFolderAsMountedPaths() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // "primary%3A" names the top of storage and is stored with a trailing slash, while any
        // other volume id, such as "1A2B-3C4D", maps to "/storage/<id>/…".
        pick(activity, R.id.media_edit_button, "primary%3A");
        pick(activity, R.id.docs_edit_button, "1A2B-3C4D%3AMusic");
        Preferences prefs = new Preferences(activity);
        assertEquals("/storage/emulated/0/", prefs.getMediaFolderPath());
        assertEquals("/storage/1A2B-3C4D/Music", prefs.getDocumentsFolderPath());
    }

    @Test
    public void pathFromUri_anUnnumberedDownloadGivesNull_theStorageTopGivesItsPath() {
        Context app = RuntimeEnvironment.getApplication();
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        String downloads = "com.android.providers.downloads.documents", storage = "com.android.externalstorage.documents";
        // Each authority is registered with the PROVIDER_INTERFACE filter so the platform treats
        // its URIs as documents-provider URIs.
        for (String authority : new String[]{downloads, storage}) { // the device's document providers
            ProviderInfo provider = new ProviderInfo();
            provider.packageName = app.getPackageName();
            provider.name = provider.authority = authority;
            pm.addOrUpdateProvider(provider);
            pm.addIntentFilterForProvider(new ComponentName(provider.packageName, authority), new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
        }
        // A download document id of the form "msf:12" gives null, while "primary:" on the storage
        // provider gives the external storage directory plus "/".
        assertNull(SettingActivity.Companion.getPathFromUri(app, DocumentsContract.buildDocumentUri(downloads, "msf:12")));
        assertEquals(Environment.getExternalStorageDirectory() + "/",
                SettingActivity.Companion.getPathFromUri(app, DocumentsContract.buildDocumentUri(storage, "primary:")));
    }

    @Test
    public void olderSettingsScreen_documentsButtonOpensTheChooserWithNoAdLoaded() {
        // In the older screen, the documents button opens an AlertDialog chooser at once, titled
        // with the external storage directory's absolute path.
        PrefsActivity activity = Robolectric.buildActivity(PrefsActivity.class).setup().get();
        activity.findViewById(R.id.docs_edit_button).performClick();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(chooser != null && chooser.isShowing());
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), shadowOf(chooser).getTitle().toString());
    }
}
