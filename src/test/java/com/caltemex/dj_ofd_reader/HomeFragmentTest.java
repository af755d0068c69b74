/*
 * Runs the Home tab of a real MainActivity over files created under external storage/t1home. The
 * Home list is filled by a background scan, so every check goes through waitFor, which idles the
 * main looper and sleeps real time until the adapter shows what is expected. pop opens a row's
 * pop-up by building that row from the adapter and tapping its menu icon. The tests then press the
 * pop-up's buttons and, where one appears, confirm the AlertDialog. The results are checked on
 * disk, in FileService's favourites for the current account, in the started intents, and in the
 * adapter's row count after overlapping refreshes.
 */
package com.caltemex.dj_ofd_reader;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.caltemex.dj_ofd_reader.application.MyApp;
import com.caltemex.dj_ofd_reader.bases.BaseFragment;
import com.caltemex.dj_ofd_reader.bean.EFileBean;
import com.caltemex.dj_ofd_reader.db.service.FileService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;
import java.lang.reflect.Field;
import java.util.Map;

/** The Home tab: its scan of external storage and the file pop-up (star, unstar, rename, delete, share). */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    // HomeFragment scans Environment.getExternalStorageDirectory(), a fresh folder per test here.
    private final File dir = new File(Environment.getExternalStorageDirectory(), "t1home");
    /**
     * Set by start. Each test calls start once before using the list helpers.
     */
    private MainActivity activity;
    /**
     * The Home fragment's root view, replaced when the fragment builds a new view.
     */
    private View home;

    @After
    public void tearDown() {
        // Removes only the files of sub and then dir, one level each, because the tests create
        // nothing deeper.
        for (File f : new File[]{new File(dir, "sub"), dir}) {
            for (File child : f.listFiles() == null ? new File[0] : f.listFiles()) child.delete();
            f.delete();
        }
    }

    private File file(String name) throws Exception {
        File f = new File(dir, name);
        f.getParentFile().mkdirs();
        // Asserting createNewFile fails the test early if a file with that name is left over.
        assertTrue(f.createNewFile());
        return f;
    }

    private void start() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first child of the activity's first fragment is the Home page.
        home = activity.getSupportFragmentManager().getFragments().get(0)
                .getChildFragmentManager().getFragments().get(0).getView();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 60 rounds allow about 1.2 s of real time before the final assert fails the test.
        for (int i = 0; i < 60 && !condition.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    private ListAdapter adapter() {
        return ((ListView) home.findViewById(R.id.mListView)).getAdapter();
    }

    private Set<String> names() {
        // A TreeSet ignores list order and collapses repeated names, so row counts are checked
        // separately through getCount.
        Set<String> names = new TreeSet<>();
        for (int i = 0; i < adapter().getCount(); i++) names.add(((EFileBean) adapter().getItem(i)).getName());
        return names;
    }

    /**
     * Returns the first bean with that name, or null while the scan has not listed it.
     */
    private EFileBean row(String name) {
        for (int i = 0; i < adapter().getCount(); i++) {
            if (((EFileBean) adapter().getItem(i)).getName().equals(name)) return (EFileBean) adapter().getItem(i);
        }
        return null;
    }

    /** Lists the files, then opens the pop-up of the row named name through its menu icon. */
    private PopupWindow pop(String name, int rows) throws Exception {
        // Waits until the scan shows exactly rows entries including name, so the pop-up opens on a
        // settled list.
        waitFor(() -> adapter().getCount() == rows && row(name) != null);
        for (int i = 0; i < adapter().getCount(); i++) {
            // The identity comparison selects the position of the bean row returned.
            if (adapter().getItem(i) == row(name)) {
                adapter().getView(i, null, home.findViewById(R.id.mListView)).findViewById(R.id.item_image2).performClick();
            }
        }
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The pop-up's name field must show the tapped file, which confirms the right row was
        // opened.
        assertEquals(name, ((TextView) popup.getContentView().findViewById(R.id.name)).getText().toString());
        return popup;
    }

    private static void confirm(String message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private boolean starred(File f) {
        // Reads favourites from FileService for the current account rather than from the list. A
        // null result counts as none starred.
        java.util.List<String> favorites = new FileService(activity).queryFavorites(MyApp.getCurrAccount(activity));
        return favorites != null && favorites.contains(f.getAbsolutePath());
    }

    @Test
    public void listsOnlyOfdPdfAipFilesAndRefreshesOnTabTap() throws Exception {
        start();
        // With dir still empty, the first scan ends on the no-data layout.
        waitFor(() -> home.findViewById(R.id.layout_no_data).getVisibility() == View.VISIBLE);
        file("a.ofd");
        file("b.pdf");
        file("sub/c.aip");
        file("d.txt");
        file("sub/e.doc");
        // Tapping the Home tab again rescans. Only ofd, pdf and aip files are expected, including
        // c.aip from the subfolder.
        activity.findViewById(R.id.tab0_layout).performClick();
        waitFor(() -> names().equals(new TreeSet<>(Set.of("a.ofd", "b.pdf", "c.aip"))));
        assertEquals(View.GONE, home.findViewById(R.id.layout_no_data).getVisibility());
    }

    @Test
    public void popupStarsThenUnstarsAfterConfirm() throws Exception {
        File a = file("a.pdf");
        start();
        PopupWindow popup = pop("a.pdf", 1);
        TextView label = popup.getContentView().findViewById(R.id.tv_favarite);
        assertEquals("添加星标", label.getText().toString());
        // Starring needs no dialog: the pop-up closes and the favourite is stored at once.
        popup.getContentView().findViewById(R.id.btn_favarite).performClick();
        assertFalse(popup.isShowing());
        assertTrue(starred(a));
        // The listed bean's star flag changes only after the list reloads, hence the wait.
        waitFor(() -> row("a.pdf") != null && row("a.pdf").getStar() == 1);

        pop("a.pdf", 1);
        // label and popup are kept from the first open, so these checks expect the reopened pop-up
        // to show the same content view.
        assertEquals("取消星标", label.getText().toString());
        popup.getContentView().findViewById(R.id.btn_favarite).performClick();
        // Unstarring waits for the dialog: the file stays starred until the positive button is
        // pressed.
        assertTrue(starred(a));
        confirm("确认取消收藏?");
        assertFalse(starred(a));
        waitFor(() -> row("a.pdf") != null && row("a.pdf").getStar() == 0);
    }

    @Test
    public void renameRefusesEmptyAndTakenNames() throws Exception {
        File a = file("a.pdf");
        file("b.pdf");
        start();
        PopupWindow popup = pop("a.pdf", 2);
        popup.getContentView().findViewById(R.id.btn_rename).performClick();
        assertFalse(popup.isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText name = dialog.findViewById(R.id.filename);
        // The dialog's field starts with the current name.
        assertEquals("a.pdf", name.getText().toString());

        // An empty name and an existing name each show a toast, keep the dialog open, and leave
        // a.pdf in place.
        name.setText("");
        dialog.findViewById(R.id.btnOk).performClick();
        assertEquals("文件名不能为空", ShadowToast.getTextOfLatestToast());
        name.setText("b.pdf");
        dialog.findViewById(R.id.btnOk).performClick();
        assertEquals("名称已被使用", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing() && a.exists());

        name.setText("c.pdf");
        dialog.findViewById(R.id.btnOk).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(a.exists());
        assertTrue(new File(dir, "c.pdf").exists());
        // The list shows the new name right after the dialog closes, with no wait.
        assertEquals(Set.of("b.pdf", "c.pdf"), names());
    }

    @Test
    public void deleteRemovesFileAfterConfirm() throws Exception {
        File a = file("a.pdf");
        start();
        PopupWindow popup = pop("a.pdf", 1);
        popup.getContentView().findViewById(R.id.btn_del_file).performClick();
        assertTrue(a.exists());
        // The confirmation message includes the file name, and nothing is deleted before the
        // positive button is pressed.
        confirm("确认删除文件a.pdf?");
        assertFalse(a.exists());
        assertFalse(popup.isShowing());
        waitFor(() -> adapter().getCount() == 0);
    }

    @Test
    public void shareStartsSendChooserWithTheFile() throws Exception {
        file("a.ofd");
        start();
        PopupWindow popup = pop("a.ofd", 1);
        Field roots = FileProvider.class.getDeclaredField("sCache"); // kept for the JVM, across tests' storage
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        popup.getContentView().findViewById(R.id.btn_share_file).performClick();
        assertFalse(popup.isShowing());
        // The file is wrapped in a chooser, and the second getNextStartedActivity being null shows
        // that nothing else was started.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.caltemex.dj_ofd_reader.fileprovider", uri.getAuthority());
        // The URI's path must end with the shared file's folder and name under the provider's
        // authority.
        assertTrue(uri.getPath().endsWith("/t1home/a.ofd"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void refreshesCloseTogetherListEachFileOnceAlsoInAViewMadeAgain() throws Exception {
        file("a.ofd");
        file("b.pdf");
        start();
        Fragment main = activity.getSupportFragmentManager().getFragments().get(0);
        BaseFragment page = (BaseFragment) main.getChildFragmentManager().getFragments().get(0);
        // Detaching and attaching commitNow makes the page build a new view, which is why home is
        // read again.
        main.getChildFragmentManager().beginTransaction().detach(page).commitNow();
        main.getChildFragmentManager().beginTransaction().attach(page).commitNow();
        home = page.getView();
        waitFor(() -> adapter().getCount() == 2);
        // Two refreshes and an onResume in a row start scans that overlap.
        page.refresh(true);
        page.onResume();
        page.refresh(true);
        // Real sleeps give the background scans time to run alongside the UI steps.
        Thread.sleep(300);
        // the list on screen is laid out while the scans run
        ReflectionHelpers.callInstanceMethod(home.findViewById(R.id.mListView), "layoutChildren");
        waitFor(() -> adapter().getCount() >= 2);
        Thread.sleep(300);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        // Exactly two rows means the overlapping scans did not add either file twice.
        assertEquals(2, adapter().getCount());
    }
}
