/*
 * Checks ProjectSettingActivity's three switches: last-read position, gestures and handwriting.
 * Each switch is stored through ClfUtil as an int preference, 1 for on and 0 for off, and is shown
 * by the open or the close icon. Turning gestures off also stores handwriting as off and blocks
 * switching it on with a toast. Turning gestures back on leaves handwriting off until it is
 * switched on. When the screen opens, the icons follow the stored values, and handwriting shows
 * closed whenever gestures are stored off.
 */
package com.caltemex.dj_ofd_reader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ImageView;

import com.caltemex.dj_ofd_reader.utils.ClfUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** ProjectSettingActivity's three switches, kept as ints (1 on) in preferences; handwriting needs gestures. */
@RunWith(RobolectricTestRunner.class)
public class ProjectSettingActivityTest {
    /**
     * Set by each test before the helpers below use it.
     */
    private Activity activity;

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private int stored(String key) {
        // The default of 1 makes an unset key read as on, which matches the open icons shown at
        // first start.
        return ClfUtil.getSPInt(RuntimeEnvironment.getApplication(), key, 1);
    }

    private int icon(int id) {
        // Compares the resource id Robolectric recorded for the drawable, not the drawn bitmap.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void switchesStoreTheirValues() {
        activity = Robolectric.buildActivity(ProjectSettingActivity.class).setup().get();
        assertEquals(R.mipmap.state_open, icon(R.id.btnLastReadP));
        click(R.id.btnLastReadP);
        assertEquals(0, stored("LAST_READ_P"));
        assertEquals(R.mipmap.state_close, icon(R.id.btnLastReadP));
        click(R.id.btnLastReadP);
        assertEquals(1, stored("LAST_READ_P"));
        click(R.id.btnHandWrite);
        assertEquals(0, stored("HAND_WRITE"));
        click(R.id.btnHandWrite);
        assertEquals(1, stored("HAND_WRITE"));
    }

    @Test
    public void gesturesOffTurnHandwritingOff() {
        activity = Robolectric.buildActivity(ProjectSettingActivity.class).setup().get();
        click(R.id.btnGuesture);
        assertEquals(0, stored("ALL_GUESTURE"));
        assertEquals(0, stored("HAND_WRITE"));
        assertEquals(R.mipmap.state_close, icon(R.id.btnHandWrite));
        // Handwriting cannot be switched on while gestures are off.
        click(R.id.btnHandWrite);
        assertEquals("请先开启手势功能", ShadowToast.getTextOfLatestToast());
        assertEquals(0, stored("HAND_WRITE"));
        // Gestures back on leave handwriting off until it is switched on.
        click(R.id.btnGuesture);
        assertEquals(1, stored("ALL_GUESTURE"));
        assertEquals(0, stored("HAND_WRITE"));
        click(R.id.btnHandWrite);
        assertEquals(1, stored("HAND_WRITE"));
    }

    @Test
    public void reopenedScreenShowsStoredStateAndHandwritingClosedWithoutGestures() {
        // Stored before the build so that onCreate reads them.
        ClfUtil.addSP(RuntimeEnvironment.getApplication(), "LAST_READ_P", 0);
        ClfUtil.addSP(RuntimeEnvironment.getApplication(), "ALL_GUESTURE", 0);
        activity = Robolectric.buildActivity(ProjectSettingActivity.class).setup().get();
        assertEquals(R.mipmap.state_close, icon(R.id.btnLastReadP));
        assertEquals(R.mipmap.state_close, icon(R.id.btnGuesture));
        // HAND_WRITE is never stored here, so it still reads as 1, yet its icon is closed because
        // gestures are stored off.
        assertEquals(R.mipmap.state_close, icon(R.id.btnHandWrite));
    }
}
