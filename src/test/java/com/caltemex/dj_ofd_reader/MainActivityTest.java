/*
 * Drives MainActivity under Robolectric to check the first start and its tabs. A start that
 * already holds the storage permission copies a bundled HTML page and a font file into app storage
 * and shows MainFragment with HomeFragment visible. A start without the permission builds no
 * fragments until a grant reaches onRequestPermissionsResult, and a denial finishes the activity.
 * The helpers read the live fragment tree: MainFragment is the single top-level fragment, its
 * children are the tab pages, and child index 1 is the Document page with children of its own.
 * After each click the main looper is drained, because fragment changes run as posted messages.
 */
package com.caltemex.dj_ofd_reader;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.fragment.app.Fragment;

import com.caltemex.dj_ofd_reader.fragment.DocumentFragment;
import com.caltemex.dj_ofd_reader.fragment.HomeFragment;
import com.caltemex.dj_ofd_reader.fragment.MainFragment;
import com.caltemex.dj_ofd_reader.fragment.MeFragment;
import com.caltemex.dj_ofd_reader.utils.Constant;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/** MainActivity: the first-start copy of the assets, the three tabs, the storage permission and the double Back. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * When granted is true, WRITE_EXTERNAL_STORAGE is granted before the build, since MainActivity
     * checks it during setup. setup() runs create, start and resume, so the returned activity has
     * already done its first-start work. With false the permission stays ungranted, and the
     * activity requests it instead of building its pages.
     */
    private static MainActivity start(boolean granted) {
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * The copied page is the marker for the asset copy. getDir creates the "static" directory if
     * it is missing, so only the file's presence shows whether the copy ran.
     */
    private static File homePage(Context context) {
        return new File(context.getDir("static", Context.MODE_PRIVATE), "ofd/ofd.html");
    }

    private static Fragment document(MainActivity activity) {
        // Assumes MainFragment is top-level fragment 0 and the Document page is its child 1.
        // Before the fragments exist, such as while the permission is pending, this throws
        // IndexOutOfBoundsException.
        return activity.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments().get(1);
    }

    /** Which of MainFragment's pages is shown. */
    private static Class<?> shown(MainActivity activity) {
        // Returns the class of the single page that is not hidden, or null if all are hidden; the
        // assertNull in the loop fails the test if two pages are visible at once.
        List<Fragment> pages = activity.getSupportFragmentManager().getFragments().get(0)
                .getChildFragmentManager().getFragments();
        Class<?> shown = null;
        for (Fragment page : pages) {
            if (!page.isHidden()) {
                assertNull(shown);
                shown = page.getClass();
            }
        }
        return shown;
    }

    @Test
    public void firstStartCopiesAssetsAndTabsSwitch() {
        MainActivity activity = start(true);
        assertTrue(homePage(activity).isFile());
        // length() is 0 for a missing file as well as an empty one, so this one check covers both
        // cases.
        assertTrue(new File(Constant.getFontsPath(activity), "宋体.ttf").length() > 0);

        assertEquals(HomeFragment.class, shown(activity));
        activity.findViewById(R.id.tab1_layout).performClick();
        // The click commits a fragment transaction that only runs once the main looper is drained.
        shadowOf(getMainLooper()).idle();
        assertEquals(DocumentFragment.class, shown(activity));
        activity.findViewById(R.id.tab2_layout).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(MeFragment.class, shown(activity));
        // The third tab button leaves getCurrTab at 2, so the tab index counts from 0.
        assertEquals(2, ((MainFragment) activity.getSupportFragmentManager().getFragments().get(0)).getCurrTab());
        activity.findViewById(R.id.tab0_layout).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(HomeFragment.class, shown(activity));
    }

    @Test
    public void assetsAreCopiedOnlyOnFirstStart() {
        MainActivity first = start(true);
        // Deleting the marker and starting again shows the second start does not copy again, so
        // the copy is not triggered by the file's absence.
        assertTrue(homePage(first).delete());
        MainActivity second = start(true);
        assertFalse(homePage(second).exists());
    }

    @Test
    public void initWaitsForStoragePermission() {
        MainActivity activity = start(false);
        // Request code 1 is the code the test answers below. The empty fragment list shows the
        // pages are held back until the answer arrives.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertTrue(activity.getSupportFragmentManager().getFragments().isEmpty());
        // Calling onRequestPermissionsResult directly delivers the user's answer; after the looper
        // drains, the pages and the asset copy appear as in a granted start.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(getMainLooper()).idle();
        assertEquals(HomeFragment.class, shown(activity));
        assertTrue(homePage(activity).isFile());

        MainActivity denied = start(false);
        denied.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(denied.isFinishing());
    }

    @Test
    public void backWarnsOnceThenExitsWithinTwoSeconds() throws Exception {
        MainActivity activity = start(true);
        activity.onBackPressed();
        assertEquals("再按一次返回键退出", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // Past 2 s (wall clock: the app reads System.currentTimeMillis) the second press only warns again.
        Thread.sleep(2100);
        // Clearing the old toast makes the next assertion prove that a new warning was shown.
        ShadowToast.reset();
        activity.onBackPressed();
        assertEquals("再按一次返回键退出", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // A press soon after the warning finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recreatedMainScreenKeepsItsPages() {
        start(true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // A fragment inside the Document page is kept from before the recreation, so the test can
        // check afterwards that the destroyed instance left EventBus.
        Fragment folder = document(controller.get()).getChildFragmentManager().getFragments().get(0);
        // recreate destroys and rebuilds the activity, and its fragments are restored from saved
        // state. The size checks below show that no second MainFragment or extra Document children
        // are added on top of the restored ones.
        MainActivity activity = controller.recreate().get();
        shadowOf(getMainLooper()).idle();
        assertFalse(EventBus.getDefault().isRegistered(folder));
        // one MainFragment with its three pages, the Document page with its two
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
        assertEquals(HomeFragment.class, shown(activity));
        assertEquals(2, document(activity).getChildFragmentManager().getFragments().size());
        assertTrue(activity.findViewById(R.id.tv_login_me) != null);
    }
}
