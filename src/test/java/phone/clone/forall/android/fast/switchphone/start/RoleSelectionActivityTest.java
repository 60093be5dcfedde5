/*
 * Checks how RoleSelectionActivity reacts to the Wi-Fi and GPS states, which the tests set through
 * the system services and their shadows before each click. Each service that is off gets its own
 * alert, and a connection chooser appears when both are on. Helpers take the newest dialog, click
 * views inside it, idle the main looper, and name the next started screen by class or, for
 * implicit settings intents, by action. The longer test first waits for the Play Core update check
 * to fail, then walks the QR choices, the history and settings buttons, and the rate panel that
 * Back opens.
 */
package phone.clone.forall.android.fast.switchphone.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.install.InstallException;
import com.google.android.play.core.install.model.InstallErrorCode;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import phone.clone.forall.android.fast.switchphone.R;
import phone.clone.forall.android.fast.switchphone.activities.QRGenerator;
import phone.clone.forall.android.fast.switchphone.activities.QRReader;
import phone.clone.forall.android.fast.switchphone.activities.RoleSelectionActivity;
import phone.clone.forall.android.fast.switchphone.activities.SettingActivity;
import phone.clone.forall.android.fast.switchphone.history.HistoryActivity;
import phone.clone.forall.android.fast.switchphone.prefferences.Preferences;

/** The role choice, its alerts, chooser, buttons and rate panel, after the real Play update check. */
@RunWith(RobolectricTestRunner.class)
public class RoleSelectionActivityTest {

    /**
     * Runs everything queued on the main thread, so work a click posted is done before the next
     * assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the most recently created dialog; if a click opened none, this still yields an older
     * dialog, so callers also check its text or the shown count.
     */
    private static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    /**
     * Explicit intents carry a component and are named by class; the system settings intents have
     * only an action, which is returned instead.
     */
    private static String next(ShadowActivity screen) {
        Intent intent = screen.getNextStartedActivity();
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction();
    }

    @Test
    public void alertsChooserButtonsAndRatePanel_afterTheFailedUpdateCheck() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        wifi.setWifiEnabled(false);
        // Wi-Fi off and GPS on, so the first press should raise exactly one alert, the Wi-Fi one.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        ActivityController<RoleSelectionActivity> controller = Robolectric.buildActivity(RoleSelectionActivity.class).setup();
        RoleSelectionActivity activity = controller.get();
        ShadowActivity screen = shadowOf(activity);
        // The real library asked for update info; with no Play Store the task fails and nothing happens.
        Task<AppUpdateInfo> info = activity.inAppUpdateManager.getAppUpdateInfo();
        // The update task completes on another thread, so the loop alternates idling with 20 ms
        // sleeps for up to 100 rounds, about 2 s, then idles once more to deliver its listeners.
        for (int i = 0; i < 100 && !info.isComplete(); i++) {
            idle();
            Thread.sleep(20);
        }
        idle();
        assertTrue(info.isComplete());
        assertEquals(InstallErrorCode.ERROR_PLAY_STORE_NOT_FOUND, ((InstallException) info.getException()).getErrorCode());
        // A failed check leaves the activity open.
        assertFalse(activity.isFinishing());

        // Counting shown dialogs proves each role button below opens one dialog at a time.
        int before = ShadowDialog.getShownDialogs().size();
        activity.findViewById(R.id.btn_old).performClick();
        assertEquals(before + 1, ShadowDialog.getShownDialogs().size());
        Dialog wifiAlert = shownDialog();
        assertEquals(app.getString(R.string.turn_wifi_on), ((TextView) wifiAlert.findViewById(R.id.d_text)).getText().toString());
        click(wifiAlert, R.id.ok);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, next(screen));

        wifi.setWifiEnabled(true);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        activity.findViewById(R.id.btn_new).performClick();
        // Now only location is off, so the new-phone button raises just the location alert; the
        // count has grown by two in all.
        assertEquals(before + 2, ShadowDialog.getShownDialogs().size());
        Dialog locationAlert = shownDialog();
        assertEquals(app.getString(R.string.location_text), ((TextView) locationAlert.findViewById(R.id.d_text)).getText().toString());
        click(locationAlert, R.id.ok);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, next(screen));

        // Both on: the chooser; QR opens the old phone's pairing screen (through startActivityWithAds, no ad loaded).
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        activity.findViewById(R.id.btn_old).performClick();
        click(shownDialog(), R.id.qr_connection);
        assertEquals(QRGenerator.class.getName(), next(screen));
        // After a choice the role buttons stay disabled; pause().resume() stands in for coming
        // back from the opened screen before the next click.
        assertFalse(activity.findViewById(R.id.btn_new).isEnabled());
        controller.pause().resume();
        // The phone image opens the same chooser for the new-phone role, and its QR choice leads
        // to the reader instead.
        activity.findViewById(R.id.new_phone_iv).performClick();
        click(shownDialog(), R.id.qr_connection);
        assertEquals(QRReader.class.getName(), next(screen));
        controller.pause().resume();

        activity.findViewById(R.id.history_button).performClick();
        assertEquals(HistoryActivity.class.getName(), next(screen));
        controller.pause().resume();
        activity.findViewById(R.id.settings_button).performClick();
        assertEquals(SettingActivity.class.getName(), next(screen));
        controller.pause().resume();

        // Back opens the rate panel rather than finishing.
        activity.onBackPressed();
        Dialog rate = shownDialog();
        ((RatingBar) rate.findViewById(R.id.ratingBar)).setRating(4);
        // Four stars open the store page and record that a rating was given; three stars open a
        // mail chooser instead, so the split lies between 3 and 4. The panel stays open after
        // Rate, and only Later finishes the activity.
        click(rate, R.id.rate);
        Intent store = screen.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(), store.getDataString());
        assertTrue(new Preferences(app).isRatingGiven());
        ((RatingBar) rate.findViewById(R.id.ratingBar)).setRating(3);
        click(rate, R.id.rate);
        Intent chooser = screen.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertFalse(activity.isFinishing());
        click(rate, R.id.later);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withWifiAndLocationOff_eachAlertsButtonsCloseThatAlert() {
        Application app = RuntimeEnvironment.getApplication();
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        RoleSelectionActivity activity = Robolectric.buildActivity(RoleSelectionActivity.class).setup().get();
        activity.findViewById(R.id.btn_old).performClick();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // With both off, one press shows two dialogs, Wi-Fi first and location last, so they are
        // picked from the end of the shown list.
        Dialog wifiAlert = shown.get(shown.size() - 2);
        Dialog locationAlert = shown.get(shown.size() - 1);
        assertEquals(app.getString(R.string.turn_wifi_on), ((TextView) wifiAlert.findViewById(R.id.d_text)).getText().toString());
        // Cancel closes only its own alert; the location alert remains until its own Cancel is
        // pressed.
        click(wifiAlert, R.id.cancel);
        assertFalse(wifiAlert.isShowing());
        assertTrue(locationAlert.isShowing());
        click(locationAlert, R.id.cancel);
        assertFalse(locationAlert.isShowing());
    }
}
