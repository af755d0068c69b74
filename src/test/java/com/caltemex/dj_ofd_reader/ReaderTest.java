/*
 * Exercises OpenFileActivity from every entry point: another app's content URI, the home list, a
 * Documents folder and the search tab. It also checks failure toasts, last-read pages kept in the
 * recent folder, the read-mode popup and text search, save, share, favourites, the unsaved-edits
 * dialog on Back, and the settings reaching the viewer. Test documents are minimal OFD zips, or a
 * small PDF, written under Constant.SEARCH_PATH. Every written file and every started activity
 * goes into a static list, so that finish removes them after each test. Lists that fill
 * asynchronously are polled with waitFor. Page changes are checked through the page label after
 * the main looper drains.
 */
package com.caltemex.dj_ofd_reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.caltemex.dj_ofd_reader.bean.EFileBean;
import com.caltemex.dj_ofd_reader.db.service.FileService;
import com.caltemex.dj_ofd_reader.utils.ClfUtil;
import com.caltemex.dj_ofd_reader.utils.Constant;
import com.caltemex.showpdf.DJContentView;
import com.caltemex.showpdf.PageMode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Opening, paging, searching, saving, sharing, starring and leaving documents in OpenFileActivity. */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest {
    /**
     * Every file passed through write, deleted in finish.
     */
    static final List<File> created = new ArrayList<>();
    /**
     * Controllers in start order, so finish can destroy them newest first.
     */
    static final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUp() throws IOException {
        prepare();
    }

    @After
    public void tearDown() {
        finish();
    }

    /** The user's grant and MainActivity's first-start template copy; the fonts are not copied. */
    static void prepare() throws IOException {
        Application ctx = RuntimeEnvironment.getApplication();
        // Robolectric gives each test new storage; Constant's paths keep the first test's, as a device keeps one
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(Constant.DJ_ROOT_LOCAL));
        shadowOf(ctx).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Runs before every test, so the template is present even when MainActivity is never
        // started.
        ClfUtil.copyDJFileFromAssets(ctx, "files", Constant.PROJECT_PATH);
    }

    /** Destroys the started activities (they hold EventBus subscriptions) and deletes the test's files. */
    static void finish() {
        // Walks newest first and takes each activity through the full lifecycle, so that onDestroy
        // runs.
        for (int i = started.size() - 1; i >= 0; i--) started.get(i).pause().stop().destroy();
        started.clear();
        for (File f : created) f.delete();
        created.clear();
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // The controller is kept so that finish can destroy the activity. idle drains the work
        // setup posted, so the document is open and its page label set by the time this returns.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        started.add(c);
        idle();
        return c.get();
    }

    /** An OFD zip under the search root, one page per text. */
    static File ofd(String name, String... pages) throws IOException {
        // Each text becomes Doc_0/Pages/Page_i/Content.xml holding a single text object. For
        // example, ("x", "alpha", "beta") writes Page_0 and Page_1, and the viewer labels them 1/2
        // and 2/2. The texts are inserted unescaped, so they must be plain words.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(out)) {
            for (int i = 0; i < pages.length; i++) {
                z.putNextEntry(new ZipEntry("Doc_0/Pages/Page_" + i + "/Content.xml"));
                z.write(("<ofd:Page xmlns:ofd=\"http://www.ofdspec.org/2016\"><ofd:TextObject Boundary=\"10 20 100 10\"><ofd:TextCode X=\"0\" Y=\"5\">"
                        + pages[i] + "</ofd:TextCode></ofd:TextObject></ofd:Page>").getBytes(StandardCharsets.UTF_8));
            }
        }
        return write(name, out.toByteArray());
    }

    static File write(String name, byte[] bytes) throws IOException {
        // mkdirs covers the first write into the folder. Files.write overwrites, so writing a name
        // a second time replaces the file; both writes are recorded.
        File f = new File(Constant.SEARCH_PATH, name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), bytes);
        created.add(f);
        return f;
    }

    static OpenFileActivity open(Intent intent) {
        return start(OpenFileActivity.class, intent);
    }

    /** As OpenFileActivity.openFile starts it. */
    static OpenFileActivity open(File f) {
        return open(new Intent(RuntimeEnvironment.getApplication(), OpenFileActivity.class).putExtra("filePath1", f.getAbsolutePath()));
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static String label(Activity reader) {
        return ((TextView) reader.findViewById(R.id.tv_page_opemfile)).getText().toString();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Up to 100 rounds, each advancing the main looper by 50 ms and sleeping 20 ms for background
     * threads. After at most 5 s of looper time and about 2 s of real time, the final assertTrue
     * fails.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /** A finger from (x, y) to (x2, y2), in view pixels. */
    static void touch(View v, float x, float y, float x2, float y2) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x2, y2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    static Object field(Object o, String name) throws ReflectiveOperationException {
        // getDeclaredField looks only at the runtime class itself and not its superclasses, so the
        // field must be declared there.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * Matches on the end of an EFileBean's path or of the item's toString, and returns the first
     * matching index or -1. Callers wait until the row exists before tapping it.
     */
    static int row(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if ((item instanceof EFileBean ? ((EFileBean) item).getPath() : item.toString()).endsWith(name)) return i;
        }
        return -1;
    }

    static void tapRow(ListView list, String name) {
        // The row view is built straight from the adapter, so the list does not need to have been
        // laid out.
        list.getAdapter().getView(row(list, name), null, list).findViewById(R.id.btn_item).performClick();
    }

    static void tapDocumentsFolder(MainActivity main, String root) {
        main.findViewById(R.id.tab1_layout).performClick();
        idle();
        tapRow(main.findViewById(R.id.folderListView), root);
    }

    @Test
    public void opensFromHomeDocumentsLookupAndOtherApp() throws Exception {
        // Another app opens a file before the app was ever started: no fonts copied yet
        Application app = RuntimeEnvironment.getApplication();
        // A minimal PDF with two page objects, which the label below reports as 1/2.
        File pdf = write("shared.pdf", ("%PDF-1.4\n<< /Type /Pages >>\n<< /Type /Page >>\n<< /Type /Page >>\n%%EOF").getBytes(StandardCharsets.ISO_8859_1));
        Uri uri = Uri.parse("content://com.other.files/docs/shared.pdf");
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/pdf");
        // The manifest routes ACTION_VIEW of a PDF to OpenFileActivity.
        assertEquals(OpenFileActivity.class.getName(), app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        // The reader gets the bytes through the content resolver for this URI, not through the
        // file path.
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(Files.readAllBytes(pdf.toPath())));
        OpenFileActivity fresh = open(view);
        assertEquals("1/2", label(fresh));
        assertEquals(0, ((Spinner) fresh.findViewById(R.id.font_spinner_setting)).getCount());

        ofd("reader.ofd", "alpha", "beta", "gamma");
        MainActivity main = start(MainActivity.class, null);
        ListView home = main.findViewById(R.id.mListView);
        // The home list fills asynchronously, so the test polls before tapping.
        waitFor(() -> row(home, "reader.ofd") >= 0);
        tapRow(home, "reader.ofd");
        assertEquals("1/3", label(open(shadowOf(main).getNextStartedActivity())));

        tapDocumentsFolder(main, Constant.DJ_ROOT_LOCAL);
        tapRow(main.findViewById(R.id.fileListView), "reader.ofd");
        assertEquals("1/3", label(open(shadowOf(main).getNextStartedActivity())));

        main.findViewById(R.id.document_btn_tab2).performClick();
        idle();
        EditText search = main.findViewById(R.id.et_search);
        search.requestFocus();
        shadowOf(main).setCurrentFocus(search); // Robolectric's Activity keeps its own focus record
        search.setText("reader");
        // Enter in the search field starts the search, and its results arrive asynchronously.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        ListView found = main.findViewById(R.id.searchResListView);
        waitFor(() -> row(found, "reader.ofd") >= 0);
        tapRow(found, "reader.ofd");
        assertEquals("1/3", label(open(shadowOf(main).getNextStartedActivity())));
    }

    @Test
    public void missingOrUnreadableFileShowsToastAndNoViewer() throws Exception {
        Uri lost = Uri.parse("content://com.other.files/docs/lost.ofd");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(lost, new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("gone");
            }
        });
        OpenFileActivity reader = open(new Intent(Intent.ACTION_VIEW, lost));
        // For an unreadable URI the toast carries null as the path, and no viewer is added to the
        // content layout.
        assertEquals("filePath=不存在的文件路径null", toast());
        assertEquals(0, ((ViewGroup) reader.findViewById(R.id.content_layout_openfile)).getChildCount());

        // A missing path gives openRes -1. A zip cut to its first 40 bytes gives -2 and leaves the
        // page label empty.
        open(new File(Constant.SEARCH_PATH, "nothere.ofd"));
        assertEquals("文件打开失败openRes=-1", toast());

        byte[] ofd = Files.readAllBytes(ofd("broken.ofd", "alpha").toPath());
        reader = open(write("broken.ofd", Arrays.copyOf(ofd, 40)));
        assertEquals("文件打开失败openRes=-2", toast());
        assertEquals("", label(reader));
    }

    @Test
    public void leavingRecordsPageAndRecentFolderReopensThereWhileLastReadIsOn() throws Exception {
        File doc = ofd("recent.ofd", "alpha", "beta", "gamma");
        OpenFileActivity reader = open(doc);
        // gotoPage counts from 0, so page 2 of three shows as 3/3.
        reader.contentView.gotoPage(2);
        idle();
        assertEquals("3/3", label(reader));
        // With no edits, Back finishes at once and records the page in the recent folder.
        reader.onBackPressed();
        assertTrue(reader.isFinishing());

        MainActivity main = start(MainActivity.class, null);
        tapDocumentsFolder(main, "DJ_ROOT_RECENT");
        ListView files = main.findViewById(R.id.fileListView);
        tapRow(files, "recent.ofd");
        Intent again = shadowOf(main).getNextStartedActivity();
        // The intent from the recent row reopens at the recorded page, while the last-read switch
        // is still on by default.
        assertEquals("3/3", label(open(again)));

        ProjectSettingActivity settings = start(ProjectSettingActivity.class, null);
        // With last-read switched off, the same intent opens at page 1.
        settings.findViewById(R.id.btnLastReadP).performClick();
        assertEquals("1/3", label(open(again)));

        // The row stays in the list after the file is deleted. Tapping it now gives a toast with
        // the full path and starts nothing.
        doc.delete();
        tapRow(files, "recent.ofd");
        assertEquals("不存在的文件路径" + doc.getAbsolutePath(), toast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void readModePopupSwitchesPagesAndSearchMovesToMatch() throws Exception {
        OpenFileActivity reader = open(ofd("search.ofd", "alpha", "beta", "alpha beta"));
        reader.findViewById(R.id.read_image_openfile).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.rb_single).performClick();
        // pageMode is read by reflection, so this check depends on the field's name in
        // DJContentView.
        assertEquals(PageMode.SinglePage, field(reader.contentView, "pageMode"));
        popup.getContentView().findViewById(R.id.rb_continuous).performClick();
        assertEquals(PageMode.MultiPage, field(reader.contentView, "pageMode"));

        reader.findViewById(R.id.search_image_openfile).performClick();
        EditText text = reader.findViewById(R.id.edit_search_search);
        text.setText("beta");
        View next = reader.findViewById(R.id.btn_next_search);
        // Searching for "beta" from page 1 goes to page 2, then to page 3, which holds "alpha
        // beta". The previous-match button returns to page 2. An unknown word gives a toast and
        // leaves the page unchanged.
        next.performClick();
        idle();
        assertEquals("2/3", label(reader));
        next.performClick();
        idle();
        assertEquals("3/3", label(reader));
        reader.findViewById(R.id.btn_last_search).performClick();
        idle();
        assertEquals("2/3", label(reader));
        text.setText("delta");
        next.performClick();
        idle();
        assertEquals("无匹配项", toast());
        assertEquals("2/3", label(reader));
    }

    @Test
    public void saveShareStarAndBackWithUnsavedEdits() throws Exception {
        File doc = ofd("edit.ofd", "alpha", "beta");
        OpenFileActivity reader = open(doc);
        DJContentView view = reader.contentView;
        // The note makes the document unsaved, so share refuses with a toast until the save, after
        // which isSaved is 1.
        view.insertNote("n1", 2, 0, 0, 0, 5000, 3000);
        reader.findViewById(R.id.share_image_openfile).performClick();
        assertEquals("请保存您的编辑再执行该操作", toast());
        reader.findViewById(R.id.save_image_openfile).performClick();
        assertEquals("保存成功", toast());
        assertEquals(1, view.isSaved());
        Field roots = FileProvider.class.getDeclaredField("sCache"); // kept for the JVM, across tests' storage
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        reader.findViewById(R.id.share_image_openfile).performClick();
        // Share starts a chooser whose EXTRA_INTENT is the ACTION_SEND carrying a URI to the file.
        Intent send = shadowOf(reader).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("edit.ofd"));

        FileService files = new FileService(reader);
        View star = reader.findViewById(R.id.collector_image_openfile);
        // The first tap adds the file to the favourites folder of account HWSEALDEMO. A second tap
        // asks for confirmation, and its positive button removes the entry, after which queryFiles
        // returns null.
        star.performClick();
        assertEquals("收藏成功", toast());
        assertEquals(doc.getAbsolutePath(), files.queryFiles("HWSEALDEMO", "DJ_ROOT_FAVORITES").get(0).getPath());
        star.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(files.queryFiles("HWSEALDEMO", "DJ_ROOT_FAVORITES"));

        view.insertNote("n2", 2, 1, 0, 0, 5000, 3000);
        view.gotoPage(1);
        // Back with an unsaved edit records the recent entry, with page 1 counted from 0, before
        // the dialog is answered. The positive button keeps the reader open, neutral saves and
        // finishes, and negative finishes without saving.
        reader.onBackPressed();
        EFileBean recent = files.queryFiles("HWSEALDEMO", "DJ_ROOT_RECENT").get(0);
        assertEquals(doc.getAbsolutePath(), recent.getPath());
        assertEquals(1, recent.getLastReadPosition());
        backButton(DialogInterface.BUTTON_POSITIVE, "取消");
        assertFalse(reader.isFinishing());
        reader.onBackPressed();
        backButton(DialogInterface.BUTTON_NEUTRAL, "保存");
        assertEquals(1, view.isSaved());
        assertTrue(reader.isFinishing());

        reader = open(doc);
        reader.contentView.insertNote("n3", 2, 0, 0, 0, 5000, 3000);
        reader.onBackPressed();
        backButton(DialogInterface.BUTTON_NEGATIVE, "不保存");
        assertEquals(0, reader.contentView.isSaved());
        assertTrue(reader.isFinishing());
    }

    /**
     * Checks the latest androidx AlertDialog's button label before clicking it, then drains the
     * looper so that the click's effects land.
     */
    private static void backButton(int which, String text) {
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(text, dialog.getButton(which).getText().toString());
        dialog.getButton(which).performClick();
        idle();
    }

    @Test
    public void gestureAndHandwritingSwitchesReachViewerOnOpen() throws Exception {
        File doc = ofd("switch.ofd", "alpha");
        ProjectSettingActivity settings = start(ProjectSettingActivity.class, null);
        settings.findViewById(R.id.btnGuesture).performClick();
        DJContentView view = open(doc).contentView;
        // The switches are read when a document opens. With gestures off, both allowGesture and
        // fingerWrite are false, and handwriting cannot be switched on.
        assertEquals(false, field(view, "allowGesture"));
        assertEquals(false, field(view, "fingerWrite"));
        settings.findViewById(R.id.btnHandWrite).performClick();
        assertEquals("请先开启手势功能", toast());

        settings.findViewById(R.id.btnGuesture).performClick();
        // With gestures back on, handwriting stays off until it is switched on, and only a newly
        // opened viewer picks up the change.
        view = open(doc).contentView;
        assertEquals(true, field(view, "allowGesture"));
        assertEquals(false, field(view, "fingerWrite"));
        settings.findViewById(R.id.btnHandWrite).performClick();
        assertEquals(true, field(open(doc).contentView, "fingerWrite"));
    }

    @Test
    public void pageMessageStillQueuedAtDestroyIsDropped() throws Exception {
        OpenFileActivity reader = open(ofd("late.ofd", "alpha", "beta"));
        reader.contentView.gotoPage(1);
        // The reader is removed from started so that finish does not destroy it a second time. The
        // page message posted by gotoPage is still queued when onDestroy runs, and draining the
        // looper afterwards leaves contentView null.
        started.remove(started.size() - 1).pause().stop().destroy();
        idle();
        assertNull(reader.contentView);
    }
}
