/*
 * Builds the list of runtime permissions for the running SDK, checks each one against the current
 * activity and asks only for those not yet granted. getInstance must be called first, because it
 * sets the activity that deniedPermissions and the request both use. isAllPermissionAvailable and
 * requestPermissionsIfDenied work out the denied set again on every call.
 */
package phone.clone.forall.android.fast.switchphone.Permissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import phone.clone.forall.android.fast.switchphone.utils.Consts;

/**
 * Checks and requests the runtime permissions the app needs on the running SDK.
 */
public class Permissions {

    /**
     * Results for this request come back with code 7002. BaseActivity.onRequestPermissionsResult
     * passes on only its own code, 7001, so these results reach no PermissionCallBacks.
     */
    public static final int REQUEST_CODE = 7002;
    private static Permissions instance;
    private Activity activity;

    private Permissions() {
    }

    // One helper for the app, always working for the screen that asked last.
    public static Permissions getInstance(Activity activity) {
        if (instance == null) {
            instance = new Permissions();
        }
        instance.setActivity(activity);
        return instance;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    // The same sets PrivacyActivity asks for: media and nearby devices from 33, legacy storage below 30.
    private String[] neededPermissions() {
        List<String> list = new ArrayList<>();
        list.add(Consts.permCoarseLocation);
        list.add(Consts.permFineLocation);
        list.add(Consts.permCamera);
        list.add(Consts.permCalenderRead);
        list.add(Consts.permCalenderWrite);
        list.add(Consts.permReadContact);
        list.add(Consts.permWriteContact);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            list.add(Consts.permReadImages);
            list.add(Consts.permReadVideo);
            list.add(Consts.permReadAudio);
            list.add(Consts.permNearByDevice);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            list.add(Consts.permReadStorage);
            list.add(Consts.permWriteStorage);
        }
        return list.toArray(new String[0]);
    }

    private String[] deniedPermissions() {
        List<String> denied = new ArrayList<>();
        for (String permission : neededPermissions()) {
            // Needs activity to be set. Each permission is checked again on every call, so a grant
            // made since the last call is seen.
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied.toArray(new String[0]);
    }

    public boolean isAllPermissionAvailable() {
        return deniedPermissions().length == 0;
    }

    public void requestPermissionsIfDenied() {
        String[] denied = deniedPermissions();
        // When nothing is denied, no request is made, so no result callback follows.
        if (denied.length > 0) {
            ActivityCompat.requestPermissions(activity, denied, REQUEST_CODE);
        }
    }
}
