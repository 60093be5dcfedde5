/*
 * One Robolectric test of Splash: Back only shows a toast, and the role choice opens once the main
 * looper's clock reaches the delay.
 */
package phone.clone.forall.android.fast.switchphone.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import phone.clone.forall.android.fast.switchphone.activities.RoleSelectionActivity;
import phone.clone.forall.android.fast.switchphone.activities.Splash;

/** The splash holds Back and opens the role choice after its 8 s delay. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void backIsRefusedAndRoleChoiceOpensAfterTheDelay() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // The refused Back leaves the splash running rather than finishing it.
        splash.onBackPressed();
        assertEquals("Cannot BackPressed right now please wait", ShadowToast.getTextOfLatestToast());
        assertFalse(splash.isFinishing());

        // Idling 7900 ms and then 100 ms brackets the 8000 ms delay: nothing is started before it,
        // and at 8000 ms RoleSelectionActivity is started and the splash finishes itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(RoleSelectionActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
