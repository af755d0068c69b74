/*
 * Runs the Document tab of a real MainActivity over real files under Constant.SEARCH_PATH/t2docs.
 * Each test creates those files with a chosen size and modified time, and tearDown removes them
 * recursively. start reaches the DocFolderFragment nested inside two child fragment managers and
 * keeps its view. The helpers names, row, open, bar and barItems then read whichever list is
 * visible and the folder path bar above it. Favourites and recent entries for the tourist account
 * are seeded through FileService before the activity starts, so the screen loads them as it would
 * for real use.
 */
package com.caltemex.dj_ofd_reader;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.caltemex.dj_ofd_reader.application.MyApp;
import com.caltemex.dj_ofd_reader.bean.EFileBean;
import com.caltemex.dj_ofd_reader.db.service.FileService;
import com.caltemex.dj_ofd_reader.fragment.DocFolderFragment;
import com.caltemex.dj_ofd_reader.fragment.MainFragment;
import com.caltemex.dj_ofd_reader.utils.ClfUtil;
import com.caltemex.dj_ofd_reader.utils.Constant;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The Document tab's folder view: root folders, walking the local folder, starred/recent folders, sorting. */
@RunWith(RobolectricTestRunner.class)
public class DocumentTabTest {
    private final File dir = new File(Constant.SEARCH_PATH, "t2docs");
    private View folderView;

    /**
     * Deletes depth-first because File.delete fails on a folder that still has children. listFiles
     * returns null for a plain file or a missing path, which ends the recursion.
     */
    static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) for (File c : children) delete(c);
        f.delete();
    }

    @After
    public void tearDown() {
        delete(dir);
    }

    /**
     * Writing new byte[size] gives a file of exactly size zero bytes. setLastModified runs after
     * the write because the write itself sets the time.
     */
    private File file(String name, int size, long modified) throws Exception {
        File f = new File(dir, name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), new byte[size]);
        f.setLastModified(modified);
        return f;
    }

    /** Starts MainActivity as IndexActivity does, with storage granted, and opens the Document tab. */
    static MainFragment openDocumentTab() {
        // Only write permission is granted here, not read.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.tab1_layout).performClick();
        shadowOf(getMainLooper()).idle();
        // After the tab click, index 0 of the activity's fragments is the MainFragment.
        return (MainFragment) activity.getSupportFragmentManager().getFragments().get(0);
    }

    private MainActivity start() {
        MainFragment main = openDocumentTab();
        // The second child of MainFragment hosts the folder pager, and its first child is the
        // DocFolderFragment.
        DocFolderFragment folder = (DocFolderFragment) main.getChildFragmentManager().getFragments().get(1)
                .getChildFragmentManager().getFragments().get(0);
        folderView = folder.getView();
        assertTrue(folderView.isShown());
        return (MainActivity) main.getActivity();
    }

    private ListView list() {
        ListView folders = folderView.findViewById(R.id.folderListView);
        // The root rows and a folder's contents live in different ListViews. The folder list is
        // used while it is visible, otherwise the file list, so the same helpers work at every
        // level.
        return folders.getVisibility() == View.VISIBLE ? folders : folderView.findViewById(R.id.fileListView);
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        // Names are taken in adapter order, so assertEquals on this list checks the on-screen
        // order.
        for (int i = 0; i < list().getCount(); i++) names.add(((EFileBean) list().getItemAtPosition(i)).getName());
        return names;
    }

    private View row(String name) {
        // Builds a fresh row view with no convertView, so a click reaches the adapter's own
        // listeners.
        return list().getAdapter().getView(names().indexOf(name), null, list());
    }

    private void open(String name) {
        row(name).findViewById(R.id.btn_item).performClick();
    }

    private List<View> barItems() {
        // The bar's items are the children of the first child of hlistView.
        ViewGroup bar = (ViewGroup) ((ViewGroup) folderView.findViewById(R.id.hlistView)).getChildAt(0);
        List<View> items = new ArrayList<>();
        for (int i = 0; i < bar.getChildCount(); i++) items.add(bar.getChildAt(i));
        return items;
    }

    private List<String> bar() {
        List<String> names = new ArrayList<>();
        // Each item's tv0 text is read, including the back item's label at index 0.
        for (View item : barItems()) names.add(((TextView) item.findViewById(R.id.tv0)).getText().toString());
        return names;
    }

    /** Stars files of dir as the file pop-up does, with the beans the folder listing makes. */
    private FileService star(String... names) {
        FileService service = new FileService(RuntimeEnvironment.getApplication());
        List<EFileBean> listed = new ArrayList<>();
        // The files are listed through getFileList first, so favorite receives beans shaped
        // exactly as the folder view makes them and later lookups match.
        service.getFileList(dir.getPath(), listed, MyApp.TOURIST);
        for (EFileBean b : listed) {
            // Only listed files whose names were passed in are starred. Names not in dir are
            // ignored.
            if (List.of(names).contains(b.getName())) service.favorite(MyApp.TOURIST, b);
        }
        return service;
    }

    private View sortPop() {
        folderView.findViewById(R.id.btn_sort).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        return pop.getContentView();
    }

    @Test
    public void localFolderWalksDownAndFolderBarAndBackWalkUp() throws Exception {
        file("b.ofd", 1, 0);
        file("a.pdf", 1, 0);
        file("notes.txt", 1, 0);
        file("sub/deep.aip", 1, 0);
        MainActivity activity = start();
        // Before anything is opened, the root shows three fixed rows.
        assertEquals(List.of("最近浏览", "收藏", "本地文件夹"), names());

        open("本地文件夹");
        assertTrue(names().contains("t2docs"));
        assertEquals(List.of("返回上一层", "本地文件夹"), bar());
        open("t2docs");
        // The subfolder comes before the files, the files are in name order, and notes.txt is left
        // out.
        assertEquals(List.of("sub", "a.pdf", "b.ofd"), names());
        open("sub");
        assertEquals(List.of("deep.aip"), names());
        assertEquals(List.of("返回上一层", "本地文件夹", "t2docs", "sub"), bar());

        // Clicking bar item 1 jumps straight to that level and trims the bar after it.
        barItems().get(1).performClick();
        assertTrue(names().contains("t2docs"));
        assertEquals(List.of("返回上一层", "本地文件夹"), bar());
        open("t2docs");
        open("sub");
        // The back control sits inside bar item 0 and goes up one level only.
        barItems().get(0).findViewById(R.id.back).performClick();
        assertEquals(List.of("sub", "a.pdf", "b.ofd"), names());
        assertEquals(List.of("返回上一层", "本地文件夹", "t2docs"), bar());
        // the back row's view, recycled for a folder, shows the folder
        ViewGroup hlist = folderView.findViewById(R.id.hlistView);
        ListAdapter items = ReflectionHelpers.getField(hlist, "adapter");
        // Item 0, the back item, is built first and passed as convertView for position 2. This
        // checks that the adapter resets visibility when it reuses a view.
        View recycled = items.getView(2, items.getView(0, null, hlist), hlist);
        assertEquals(View.VISIBLE, recycled.findViewById(R.id.tv0).getVisibility());
        assertEquals(View.GONE, recycled.findViewById(R.id.back).getVisibility());

        // Each back press walks up one level, from t2docs to the local folder to the root. The
        // third press only shows the exit toast and leaves the activity running.
        activity.onBackPressed();
        assertTrue(names().contains("t2docs"));
        activity.onBackPressed();
        assertEquals(List.of("最近浏览", "收藏", "本地文件夹"), names());
        activity.onBackPressed();
        assertEquals("再按一次返回键退出", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void starredAndRecentFoldersShowTheirFiles() throws Exception {
        file("s.ofd", 1, 0);
        File read = file("r.pdf", 1, 0);
        FileService service = star("s.ofd");
        EFileBean recent = new EFileBean();
        recent.setPath(read.getAbsolutePath());
        recent.setName(read.getName());
        recent.setLocal(-1);
        // updateDB records r.pdf as viewed, which is what the recent-folder row lists.
        service.updateDB(MyApp.TOURIST, recent);
        MainActivity activity = start();

        open("收藏");
        assertEquals(List.of("s.ofd"), names());
        // item_image1 is visible for the starred file and invisible for the unstarred recent one.
        assertEquals(View.VISIBLE, row("s.ofd").findViewById(R.id.item_image1).getVisibility());
        assertEquals(List.of("返回上一层", "收藏"), bar());
        activity.onBackPressed();
        open("最近浏览");
        assertEquals(List.of("r.pdf"), names());
        assertEquals(View.INVISIBLE, row("r.pdf").findViewById(R.id.item_image1).getVisibility());
    }

    @Test
    public void sortPopupReordersListAndIsRemembered() throws Exception {
        // Sizes are 30, 10 and 20 bytes and times are 2e9, 3e9 and 1e9 ms. The first size click
        // gives b, c, a, ascending. The second gives a, c, b, descending. The date click gives c,
        // a, b, ascending. sub stays first throughout.
        file("a.pdf", 30, 2_000_000_000L);
        file("b.ofd", 10, 3_000_000_000L);
        file("c.aip", 20, 1_000_000_000L);
        new File(dir, "sub").mkdirs();
        // All three files are starred so the starred folder can later show that the saved order
        // applies there too.
        star("a.pdf", "b.ofd", "c.aip");
        start();
        open("本地文件夹");
        open("t2docs");
        assertEquals(List.of("sub", "a.pdf", "b.ofd", "c.aip"), names());

        View pop = sortPop();
        pop.findViewById(R.id.btn_sort_size).performClick();
        assertEquals(List.of("sub", "b.ofd", "c.aip", "a.pdf"), names());
        pop.findViewById(R.id.btn_sort_size).performClick();
        assertEquals(List.of("sub", "a.pdf", "c.aip", "b.ofd"), names());
        pop.findViewById(R.id.btn_sort_date).performClick();
        assertEquals(List.of("sub", "c.aip", "a.pdf", "b.ofd"), names());
        // After a sort pick the pop-up dismisses itself within this 200 ms.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        // The last pick is saved under DOC_SORT_TYPE in shared preferences; the expected value is
        // what the date pick stores.
        assertEquals("10", ClfUtil.getSPString(RuntimeEnvironment.getApplication(), "DOC_SORT_TYPE", ""));

        // A second activity must restore the saved date order in the folder, in the starred list,
        // and in the pop-up's marks.
        MainActivity activity = start();
        open("本地文件夹");
        open("t2docs");
        assertEquals(List.of("sub", "c.aip", "a.pdf", "b.ofd"), names());
        activity.onBackPressed();
        activity.onBackPressed();
        open("收藏");
        assertEquals(List.of("c.aip", "a.pdf", "b.ofd"), names());
        pop = sortPop();
        assertEquals(View.VISIBLE, pop.findViewById(R.id.sort_iv0).getVisibility());
        assertEquals(View.INVISIBLE, pop.findViewById(R.id.sort_iv2).getVisibility());
    }
}
