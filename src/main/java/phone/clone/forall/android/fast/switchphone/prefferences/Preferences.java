/*
 * Keeps app settings in a private SharedPreferences file: a rating flag, a first-run flag, target
 * folders for media, applications and documents, a save-to-original-folders flag and an ads flag.
 * Each getter falls back to a default when nothing is stored; each setter writes with commit and
 * returns whether the write succeeded. The rating and first-run flags are read once, in the
 * constructor, and the rest are read on every call.
 */
package phone.clone.forall.android.fast.switchphone.prefferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;

public class Preferences {


    private static final String MY_PREF = "MyPreffs";
    /**
     * Computed once when the class is loaded, from the external storage root.
     */
    public static File csvpath = new File(Environment.getExternalStorageDirectory() + "/CSV");
    String BASE_64_KEY = null;
    private final SharedPreferences sharedPreferences;
    boolean isRatingGiven = false;
    /**
     * Static, so every instance shares it, and each construction overwrites it.
     */
    static boolean firstRun;
    Context context;

    SharedPreferences preffs;

    public Preferences(Context context) {
        sharedPreferences = context.getSharedPreferences(MY_PREF, Context.MODE_PRIVATE);
        this.context = context;
        preffs = context.getSharedPreferences("phone.clone.forall.android.fast.switchphone", Context.MODE_PRIVATE);
        if (preffs.getBoolean("isRatedDone", false)) {
            isRatingGiven = true;
        } else {
            isRatingGiven = false;
        }

        // Only the first construction on a fresh install sees no stored value; it writes false and
        // sets the flag true. Example: if two instances are created on the first launch, the first
        // sets firstRun true and the second resets it to false, so isFirstRun then returns false.
        if (preffs.getBoolean("firstRun", true)) {
            preffs.edit().putBoolean("firstRun", false).commit();
            firstRun = true;

        } else {
            firstRun = false;
        }
    }

    /**
     * Returns the value read at construction, so setRatingGiven on the same instance does not
     * change it; only a new instance sees the stored value.
     */
    public boolean isRatingGiven() {
        return isRatingGiven;
    }

    public void setRatingGiven(boolean ratingGiven) {
        preffs.edit().putBoolean("isRatedDone", ratingGiven).commit();
    }

    public static boolean isFirstRun() {
        return firstRun;
    }

    /**
     * With nothing stored, this returns the external storage root followed by "ClonePhoneMedia";
     * the other folder getters follow the same pattern with their own folder names.
     */
    public String getMediaFolderPath()
    {
        String internal = Environment.getExternalStorageDirectory() + File.separator + "ClonePhoneMedia";
        return preffs.getString("MediaFolder",internal);
    }

    public boolean setMediaFolderPath(String path)
    {
        return preffs.edit().putString("MediaFolder",path).commit();
    }

    public String getApplicationFolderPath()
    {
        String internal=Environment.getExternalStorageDirectory()+File.separator+"ClonePhoneApps";
        return preffs.getString("ApplicationsFolder",internal);
    }

    public boolean setApplicationFolderPath(String path)
    {
        return preffs.edit().putString("ApplicationsFolder",path).commit();
    }

    public String getDocumentsFolderPath()
    {
        String internal=Environment.getExternalStorageDirectory()+File.separator+"ClonephoneDocuments";
        return preffs.getString("DocumentsFolder",internal);
    }

    public boolean setDocumentsFolderPath(String path)
    {
        return preffs.edit().putString("DocumentsFolder",path).commit();
    }

    /**
     * Defaults to true when no value has been stored.
     */
    public boolean getSaveToOriginalPath()
    {
        return preffs.getBoolean("saveToOriginalFolders",true);
    }

    public boolean setSaveToOriginalPath(boolean orig)
    {
        return preffs.edit().putBoolean("saveToOriginalFolders",orig).commit();
    }

    public boolean getShowAds()
    {
        // True until a false value is stored under "showAds".
        return preffs.getBoolean("showAds",true);
    }
}
