/*
 * Drives PrivacyActivity through its consent flow by playing the user: clicking its buttons,
 * pressing the neutral button on each alert, and handing back results from the settings screens it
 * starts for a result. setUp marks all-files access and write-settings as errored app ops, so the
 * activity has to ask for both. Each test flips an op to allowed with setOp before delivering the
 * matching result. Outcomes are read from the "policy" preferences, whose keys are the package
 * name followed by "granted" or "accept".
 */
package phone.clone.forall.android.fast.switchphone.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.Arrays;

import phone.clone.forall.android.fast.switchphone.R;
import phone.clone.forall.android.fast.switchphone.activities.PrivacyActivity;
import phone.clone.forall.android.fast.switchphone.activities.Splash;
import phone.clone.forall.android.fast.switchphone.utils.Consts;

/** The consent gate on SDK 35; the test plays the user on the system settings screens. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyActivityTest {
    /**
     * Granting all of these before the all-files result is what lets the first test's walk go
     * straight on to write-settings; the second test grants them and then takes camera back to
     * force a partial denial.
     */
    private static final String[] RUNTIME = {Consts.permReadImages, Consts.permReadVideo, Consts.permReadAudio,
            Consts.permReadStorage, Consts.permWriteStorage, Consts.permCoarseLocation, Consts.permFineLocation,
            Consts.permCamera, Consts.permCalenderRead, Consts.permCalenderWrite, Consts.permReadContact,
            Consts.permWriteContact, Consts.permNearByDevice};
    private Application app;
    private SharedPreferences policy;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        policy = app.getSharedPreferences("policy", 0);
        ShadowEnvironment.addExternalDir("emulated-0"); // the device's primary volume
        // Neither all-files access nor write-settings is granted yet.
        setOp(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, AppOpsManager.MODE_ERRORED);
        setOp(AppOpsManager.OPSTR_WRITE_SETTINGS, AppOpsManager.MODE_ERRORED);
    }

    /**
     * Sets the mode for this app's own uid and package name, so a check of that op for this app
     * sees the given mode.
     */
    private void setOp(String op, int mode) {
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(op, app.getApplicationInfo().uid, app.getPackageName(), mode);
    }

    /**
     * Takes the newest AlertDialog, requires it to be showing with the given title, presses its
     * neutral button, then idles the main looper so work posted by the click, such as starting the
     * settings screen, has run before the caller looks. Returning the dialog lets a caller check
     * that a later alert is a new object.
     */
    private static AlertDialog okOnDialog(String title) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /**
     * A key never written reads as false, so false here covers both "not stored yet" and "stored
     * false".
     */
    private boolean stored(String key) {
        return policy.getBoolean(app.getPackageName() + key, false);
    }

    @Test
    public void acceptWalksAllFilesAccessAndWriteSettingsToSplash_thenLaterStartsSkipThePolicy() {
        // A declined instance must finish without storing consent; otherwise the next build would
        // skip the policy the way the one after acceptance does.
        PrivacyActivity declined = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        declined.findViewById(R.id.btn_decline).performClick();
        assertTrue(declined.isFinishing());

        PrivacyActivity activity = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        ShadowActivity screen = shadowOf(activity);
        activity.findViewById(R.id.btn_accept).performClick();
        okOnDialog("Media Access Permission Alert");
        Intent allFiles = screen.getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, allFiles.getAction());
        // The package: data narrows the settings screen to this app's own toggle.
        assertEquals("package:" + app.getPackageName(), allFiles.getDataString());

        // The user grants all-files access there and, back here, the runtime permissions.
        setOp(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, AppOpsManager.MODE_ALLOWED);
        shadowOf(app).grantPermissions(RUNTIME);
        // The op and the permissions are set before the result is delivered, because the activity
        // reads them when the result comes in.
        screen.receiveResult(allFiles, Activity.RESULT_OK, null);
        // After the all-files step only "granted" is stored; "accept" waits for write-settings.
        assertTrue(stored("granted"));
        assertFalse(stored("accept"));
        // With every permission in place the walk goes on by itself to the write-settings step.
        okOnDialog("Write Setting Alert");
        Intent writeSettings = screen.getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, writeSettings.getAction());
        setOp(AppOpsManager.OPSTR_WRITE_SETTINGS, AppOpsManager.MODE_ALLOWED);
        screen.receiveResult(writeSettings, Activity.RESULT_OK, null);
        assertTrue(stored("accept"));
        assertEquals(Splash.class.getName(), screen.getNextStartedActivity().getComponent().getClassName());

        // With "accept" stored, a new instance finishes at once and goes to Splash; findViewById
        // returning null shows that no layout was set.
        PrivacyActivity next = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        assertTrue(next.isFinishing());
        assertEquals(null, next.findViewById(R.id.btn_accept));
        assertEquals(Splash.class.getName(), shadowOf(next).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void accessRefusedAsksAgain_andDeniedPermissionsShowTheErrorWithoutConsent() {
        PrivacyActivity activity = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        ShadowActivity screen = shadowOf(activity);
        activity.findViewById(R.id.btn_accept).performClick();
        AlertDialog first = okOnDialog("Media Access Permission Alert");
        // Back from the settings screen without access: asked again, nothing stored.
        screen.receiveResult(screen.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // A cancelled result with the op still errored brings up a fresh alert, and assertNotSame
        // proves it is not the first dialog shown again.
        assertNotSame(first, okOnDialog("Media Access Permission Alert"));
        assertFalse(stored("granted"));

        setOp(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, AppOpsManager.MODE_ALLOWED);
        // Here the runtime permissions are still missing when access is granted, so instead of the
        // write-settings alert the activity requests them.
        screen.receiveResult(screen.getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertTrue(stored("granted"));
        // The runtime permissions are asked for, and the user denies the camera.
        ShadowActivity.PermissionsRequest request = screen.getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Consts.permCamera));
        shadowOf(app).grantPermissions(RUNTIME);
        shadowOf(app).denyPermissions(Consts.permCamera);
        // A new int array is all zeros and PERMISSION_GRANTED is 0, so only camera's slot has to
        // be set to denied to match the shadow's grants.
        int[] results = new int[request.requestedPermissions.length];
        results[Arrays.asList(request.requestedPermissions).indexOf(Consts.permCamera)] = PackageManager.PERMISSION_DENIED;
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        assertFalse(stored("accept"));

        activity.findViewById(R.id.btn_accept).performClick();
        // A second accept asks only for what is still missing, which is camera alone.
        request = screen.getLastRequestedPermission();
        assertEquals(Arrays.asList(Consts.permCamera), Arrays.asList(request.requestedPermissions));
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        // A second denial brings the error alert, whose button opens this app's details screen,
        // still without consent stored.
        okOnDialog("Permission Error!");
        assertFalse(stored("accept"));
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, screen.getNextStartedActivityForResult().intent.getAction());
    }
}
