/*
 * Settings screen that decides where received media, application and document files go. A switch
 * stored in Preferences either keeps files at their original path or reveals three folder fields,
 * each edited through a folder chooser that saves the picked path before showing it. Ad state from
 * the superclass gates the flow, so for documents and media an interstitial may be shown first and
 * the chooser opened when it closes. The screen also links to the store, shares the installed APK
 * as a file and shows the version in an about dialog.
 */
package phone.clone.forall.android.fast.switchphone.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdListener;
import com.obsez.android.lib.filechooser.ChooserDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import phone.clone.forall.android.fast.switchphone.R;
import phone.clone.forall.android.fast.switchphone.prefferences.Preferences;
import phone.clone.forall.android.fast.switchphone.utils.Consts;

public class PrefsActivity extends BaseActivity {
  /**
   * Display-only copies of the three folder paths, shown with Consts.ROOT taken out or replaced by
   * a space; Preferences keeps the full paths.
   */
  TextView applicationsPath_et, documentsPath_et, mediaPath_et;
  Preferences prefs;
  SwitchCompat switchButton;
  LinearLayout ll_foldersPaths;
  LinearLayout infoText;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getSupportActionBar().setTitle("Settings");
    setContentView(R.layout.setting);
    this.mediaPath_et = findViewById(R.id.media_path_et);
    this.applicationsPath_et = findViewById(R.id.apps_path_et);
    this.documentsPath_et = findViewById(R.id.docs_path_et);
    this.prefs = new Preferences(getApplicationContext());

    switchButton = findViewById(R.id.switch_path);
    ll_foldersPaths = findViewById(R.id.folder_paths);
    infoText = findViewById(R.id.info_text);

    // The stored flag is applied before the listener below is attached, so restoring it neither
    // writes back to Preferences nor runs the toggle logic.
    switchButton.setChecked(prefs.getSaveToOriginalPath());

    // Checked means keep the original path: only the info text shows and the folder fields are
    // hidden, so the paths are filled in only when the switch is unchecked.
    if (switchButton.isChecked()) {
      infoText.setVisibility(View.VISIBLE);
      ll_foldersPaths.setVisibility(View.GONE);
    } else {
      infoText.setVisibility(View.GONE);
      ll_foldersPaths.setVisibility(View.VISIBLE);

      String mediaPath = prefs.getMediaFolderPath();
      // String.replace removes every occurrence of Consts.ROOT from the displayed text only; the
      // value held in Preferences is not changed.
      mediaPath           = mediaPath.contains(Consts.ROOT) ? mediaPath.replace(Consts.ROOT, "") : mediaPath;
      String applicationsPath = prefs.getApplicationFolderPath();
      applicationsPath   = applicationsPath.contains(Consts.ROOT) ? applicationsPath.replace(Consts.ROOT, "")
                                                                : applicationsPath;
      String documentsPath = prefs.getDocumentsFolderPath();
      documentsPath       = documentsPath.contains(Consts.ROOT) ? documentsPath.replace(Consts.ROOT, "") : documentsPath;

      mediaPath_et.setText(mediaPath);

      applicationsPath_et.setText(applicationsPath);

      documentsPath_et.setText(documentsPath);
    }

    // The native ad is looked up and loaded only when ads are enabled; ad_native and NativeAdd are
    // not declared here and come from the superclass.
    if (prefs.getShowAds()) {
      ad_native = findViewById(R.id.add_native);
      NativeAdd();
    }
    switchButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
      // Each toggle writes the new state to Preferences at once; unchecking re-reads the three
      // paths so the fields show the latest stored values.
      prefs.setSaveToOriginalPath(isChecked);

      if (isChecked) {
        infoText.setVisibility(View.VISIBLE);
        ll_foldersPaths.setVisibility(View.GONE);
      } else {
        infoText.setVisibility(View.GONE);
        ll_foldersPaths.setVisibility(View.VISIBLE);

        String mediaPath = prefs.getMediaFolderPath();
        mediaPath  = mediaPath.contains(Consts.ROOT) ? mediaPath.replace(Consts.ROOT, " ") : mediaPath;
        String applicationsPath = prefs.getApplicationFolderPath();
        applicationsPath = applicationsPath.contains(Consts.ROOT) ? applicationsPath.replace(Consts.ROOT, " ")
                                                                   : applicationsPath;
        String documentsPath = prefs.getDocumentsFolderPath();
        documentsPath   = documentsPath.contains(Consts.ROOT) ? documentsPath.replace(Consts.ROOT, " ") : documentsPath;
        mediaPath_et.setText(mediaPath);
        applicationsPath_et.setText(applicationsPath);
        documentsPath_et.setText(documentsPath);
      }
    });
    loadInter();
  }

  /**
   * Dispatches the three edit buttons by view id: applications opens a chooser at once, documents
   * may show an interstitial first, and media goes through editItemPath; any other id does
   * nothing.
   */
  public void editClick(View view) {
    switch (view.getId()) {
      case R.id.apps_edit_button:
        // The chooser starts at the external storage root with directory-only browsing and hidden
        // entries off; the picked path is saved to Preferences before the display copy is made.
        new ChooserDialog(PrefsActivity.this)
            .withFilter(true, false, new String[] {})
            .withStartFile(Environment.getExternalStorageDirectory().getAbsolutePath())
            .withChosenListener((path, pathFile) -> {
              prefs.setApplicationFolderPath(path);
              String applicationsPath = path.contains(Consts.ROOT) ? path.replace(Consts.ROOT, " ") : path;

              applicationsPath_et.setText(applicationsPath);
            })
            .build()
            .show();
        break;

      case R.id.docs_edit_button:
        // The ad is shown only when ads are on and an interstitial is ready; the chooser then
        // opens from onAdClosed, once the user dismisses the ad, after a new interstitial is
        // requested.
        if (prefs.getShowAds() && interstitialAd.isLoaded()) {
          // With no interstitial loaded the chooser opens directly below, as for the media button.
          if (interstitialAd.isLoaded()) {
            interstitialAd.show();
          }
          interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
              reqNewInterstitial();
              new ChooserDialog(PrefsActivity.this)
                  .withFilter(true, false, new String[] {})
                  .withStartFile(Environment.getExternalStorageDirectory().getAbsolutePath())
                  .withChosenListener((path, pathFile) -> {
                    prefs.setDocumentsFolderPath(path);
                    String documentsPath = path.contains(Consts.ROOT) ? path.replace(Consts.ROOT, " ") : path;
                    documentsPath_et.setText(documentsPath);
                  })
                  .build()
                  .show();
            }
          });
        } else {
          // With ads off, or no interstitial ready, the chooser opens directly with the same
          // save-then-display steps.
          new ChooserDialog(PrefsActivity.this)
              .withFilter(true, false, new String[] {})
              .withStartFile(Environment.getExternalStorageDirectory().getAbsolutePath())
              .withChosenListener((path, pathFile) -> {
                prefs.setDocumentsFolderPath(path);
                String documentsPath = path.contains(Consts.ROOT) ? path.replace(Consts.ROOT, " ") : path;
                documentsPath_et.setText(documentsPath);
              })
              .build()
              .show();
        }
        break;

      case R.id.media_edit_button:
        editItemPath();
        break;

      default:
        break;
    }
  }

  /**
   * Asks for confirmation and runs editItemPath only on Yes; No just dismisses the dialog.
   */
  private void editPathDialog() {
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

      @Override
      public void onClick(DialogInterface dialog, int which) {
        switch (which) {
          case DialogInterface.BUTTON_POSITIVE:
            editItemPath();
            dialog.dismiss();
            break;

          case DialogInterface.BUTTON_NEGATIVE:
            dialog.dismiss();
            break;
        }
      }
    };

    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setMessage("Are you sure you want to edit path?")
        .setPositiveButton("Yes", dialogClickListener)
        .setNegativeButton("No", dialogClickListener)
        .show();
  }

  /**
   * With ads on, a ready interstitial is shown, otherwise the chooser opens at once; in both cases
   * an AdListener is then installed so that closing an ad also opens the chooser. With ads off the
   * chooser opens directly.
   */
  private void editItemPath() {
    if (prefs.getShowAds()) {
      if (interstitialAd.isLoaded()) {
        interstitialAd.show();
      } else {
        new ChooserDialog(PrefsActivity.this)
            .withFilter(true, false, new String[] {})
            .withStartFile(Environment.getExternalStorageDirectory().getAbsolutePath())
            .withChosenListener((path, pathFile) -> {
              // The full chosen path is stored; only the field text and the toast have Consts.ROOT
              // replaced by a space.
              prefs.setMediaFolderPath(path);

              String mediaPath = path;
              if (mediaPath.contains(Consts.ROOT)) {
                mediaPath = mediaPath.replace(Consts.ROOT, " ");
              }
              mediaPath_et.setText(mediaPath);

              Toast.makeText(PrefsActivity.this, "FOLDER: " + mediaPath, Toast.LENGTH_SHORT).show();
            })
            .build()
            .show();
      }

      interstitialAd.setAdListener(new AdListener() {
        @Override
        public void onAdClosed() {
          reqNewInterstitial();
          new ChooserDialog(PrefsActivity.this)
              .withFilter(true, false, new String[] {})
              .withStartFile(Environment.getExternalStorageDirectory().getAbsolutePath())
              .withChosenListener((path, pathFile) -> {
                prefs.setMediaFolderPath(path);

                String mediaPath = path;
                if (mediaPath.contains(Consts.ROOT)) {
                  mediaPath = mediaPath.replace(Consts.ROOT, " ");
                }
                mediaPath_et.setText(mediaPath);

                Toast.makeText(PrefsActivity.this, "FOLDER: " + mediaPath, Toast.LENGTH_SHORT).show();
              })
              .build()
              .show();
        }
      });
    } else {
      new ChooserDialog(PrefsActivity.this)
          .withFilter(true, false, new String[] {})
          .withStartFile(Environment.getExternalStorageDirectory().getAbsolutePath())
          .withChosenListener((path, pathFile) -> {
            prefs.setMediaFolderPath(path);

            String mediaPath = path;
            if (mediaPath.contains(Consts.ROOT)) {
              mediaPath = mediaPath.replace(Consts.ROOT, " ");
            }
            mediaPath_et.setText(mediaPath);

            Toast.makeText(PrefsActivity.this, "FOLDER: " + mediaPath, Toast.LENGTH_SHORT).show();
          })
          .build()
          .show();
    }
  }

  /**
   * Handles the four footer actions by view id and always returns true; other ids fall through
   * with no action.
   */
  public boolean actoinSelected(View view) {
    switch (view.getId()) {
      case R.id.more_apps_button: {
        // Store links go out through ACTION_VIEW, so they need an app that can handle the URL,
        // otherwise startActivity throws ActivityNotFoundException.
        startActivity(new Intent(Intent.ACTION_VIEW,
                                 Uri.parse(
                                     "https://play.google.com/store/apps/developer?id=Data+Transfer+%26+Data+Cloning+Apps")));
        break;
      }

      case R.id.share_app_button:
        shareApplication();
        break;

      case R.id.rate_us_button:
        startActivity(new Intent(Intent.ACTION_VIEW,
                                 Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        break;

      case R.id.about_us_button:
        openVersionDialog();
        break;
    }
    return true;
  }

  /**
   * Shares the installed APK by copying the file at sourceDir into ExtractedApk under the external
   * cache directory and handing a content URI for the copy to a share chooser.
   */
  private void shareApplication() {
    ApplicationInfo app = getApplicationContext().getApplicationInfo();
    String filePath = app.sourceDir;

    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("*/*");

    // Copy the installed APK into the external cache directory

    File originalApk = new File(filePath); // Original File

    try {
      // If the folder or the target file cannot be created, the method returns without sharing
      // anything.
      File tempFile = new File(getExternalCacheDir() + "/ExtractedApk");

      if (!tempFile.isDirectory()) if (!tempFile.mkdirs()) return;

      // The copy is named after the app label, lowercased and with spaces removed; a label such as
      // "Phone Clone" gives phoneclone.apk.
      tempFile = new File(tempFile.getPath() + "/" + getString(app.labelRes).replace(" ", "").toLowerCase() + ".apk");

      if (!tempFile.exists())
        if (!tempFile.createNewFile()) {
          return;
        }

      InputStream in = new FileInputStream(originalApk);
      OutputStream out = new FileOutputStream(tempFile);

      byte[] buf = new byte[1024];
      int len;

      // Copies in 1024-byte chunks until read returns -1 at end of file; a 3000-byte file
      // typically takes reads of 1024, 1024 and 952 bytes.
      while ((len = in.read(buf)) > 0) {
        out.write(buf, 0, len);
      }

      in.close();
      out.close();

      System.out.println("File copied.");

      // The authority must match a FileProvider declared in the manifest whose paths cover the
      // cache copy, or getUriForFile throws IllegalArgumentException.
      intent.putExtra(Intent.EXTRA_STREAM,
                      FileProvider.getUriForFile(this, "phone.clone.forall.android.fast.switchphone.provider",
                                                 tempFile));
      startActivity(Intent.createChooser(intent, "Share app via"));
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Builds the about dialog from dialog_about_us, wiring its close image to dismiss it and filling
   * in versionName from the package info.
   */
  public void openVersionDialog() {
    final Dialog dialog = new Dialog(PrefsActivity.this);

    View view = getLayoutInflater().inflate(R.layout.dialog_about_us, null);
    final TextView textView = view.findViewById(R.id.app_version);
    ImageView button = view.findViewById(R.id.version_dialogue_close_button);

    button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
      }
    });
    PackageInfo pinfo;
    try {
      pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
      textView.setText("Version: " + pinfo.versionName);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }

    dialog.setContentView(view);

    dialog.setTitle("About Us");

    dialog.show();
  }

  @Override
  protected void onResume() {
    // In landscape the window goes fullscreen and the action bar is hidden before super.onResume;
    // nothing here restores them on a later portrait resume.
    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                           WindowManager.LayoutParams.FLAG_FULLSCREEN);
      getSupportActionBar().hide();
    }

    super.onResume();
  }
}
