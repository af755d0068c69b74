/*
 * Checks that each start screen starts MainActivity exactly once and finishes. Time moves only as
 * the main looper is idled, so the countdown and ad delays are checked at 2.5 s (still open) and
 * 3.5 s (gone). assertOpenedMain reads the started intents in order and expects MainActivity
 * followed by nothing.
 */
package com.caltemex.dj_ofd_reader;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;

import com.caltemex.dj_ofd_reader.activity.splash.SplashActivity;
import com.caltemex.dj_ofd_reader.customviews.AgreementDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The start screens: IndexActivity's countdown, tap and agreement, and SplashActivity's ad, all end in MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class StartScreensTest {

    private static void idle(long millis) {
        // Runs every main-looper task due within millis of fake time.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The activity started MainActivity (and only once) and finished. */
    private static void assertOpenedMain(Activity activity) {
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // A second start, such as the countdown firing after a tap, would show up here.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void countdownEndOpensMain() {
        IndexActivity activity = Robolectric.buildActivity(IndexActivity.class).setup().get();
        // At 2.5 s the countdown has not ended; by 3.5 s it has.
        idle(2500);
        assertFalse(activity.isFinishing());
        idle(1000);
        assertOpenedMain(activity);
    }

    @Test
    public void tapOnCountdownOpensMainOnce() {
        IndexActivity activity = Robolectric.buildActivity(IndexActivity.class).setup().get();
        activity.findViewById(R.id.countDownView).performClick();
        // 4 s lets the countdown run out after the tap; it must not open MainActivity again.
        idle(4000);
        assertOpenedMain(activity);
    }

    @Test
    public void eitherAgreementButtonOpensMain() {
        // Runs the scenario once per button, each on a fresh activity.
        for (int button : new int[]{R.id.agree_but, R.id.unagree_but}) {
            IndexActivity activity = Robolectric.buildActivity(IndexActivity.class).setup().get();
            activity.findViewById(R.id.text_agreement).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog instanceof AgreementDialog && dialog.isShowing());
            // The countdown is held while the agreement is open.
            idle(4000);
            assertFalse(activity.isFinishing());
            dialog.findViewById(button).performClick();
            // Either button closes the dialog and opens MainActivity, so declining does not block
            // entry.
            assertFalse(dialog.isShowing());
            assertOpenedMain(activity);
        }
    }

    @Test
    public void splashShowsAdThenOpensMain() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle(2500);
        // By 2.5 s one ad view sits in splash_container.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.splash_container)).getChildCount());
        assertFalse(activity.isFinishing());
        idle(1000);
        assertOpenedMain(activity);
    }
}
