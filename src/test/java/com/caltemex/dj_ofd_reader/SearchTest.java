/*
 * Runs the app's file-name search in two places: the Document tab's look-up page and
 * SearchActivity. The same two scenario bodies run against whichever screen was opened. Each open
 * helper stores the root view in screen, and every other helper finds its widgets there, so an
 * open helper must run first. setUp builds a small folder tree and tearDown removes it, which
 * keeps the expected hit lists fixed. A search finishes on its own time, so each Enter press is
 * followed by awaitSearch before results are read.
 */
package com.caltemex.dj_ofd_reader;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.caltemex.dj_ofd_reader.activity.search.SearchActivity;
import com.caltemex.dj_ofd_reader.db.bean.RecordBean;
import com.caltemex.dj_ofd_reader.db.service.RecordService;
import com.caltemex.dj_ofd_reader.fragment.MainFragment;
import com.caltemex.dj_ofd_reader.utils.Constant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Finding files by part of their name and the query history, in the Document tab's look-up and in SearchActivity. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /**
     * Placed under Constant.SEARCH_PATH so the searches reach it.
     */
    private final File dir = new File(Constant.SEARCH_PATH, "t2find");
    private View screen;

    @Before
    public void setUp() throws Exception {
        // mkdirs also creates dir itself; "sub" puts one match a level down, and the results show
        // that level is searched too.
        new File(dir, "sub").mkdirs();
        // t2rep appears at the start, in the middle and inside a subfolder name. t2rep.txt also
        // contains it but is never listed, and t2other.ofd is the only hit for "other".
        for (String name : new String[]{"t2rep_a.ofd", "x_t2rep.pdf", "t2rep.txt", "sub/deep_t2rep.aip", "t2other.ofd"}) {
            new File(dir, name).createNewFile();
        }
    }

    @After
    public void tearDown() {
        DocumentTabTest.delete(dir);
    }

    private void openLookup() {
        // Relies on the document page being MainFragment's second child fragment, and on the
        // look-up page being the document page's second child after the tab-2 click.
        Fragment document = DocumentTabTest.openDocumentTab().getChildFragmentManager().getFragments().get(1);
        document.getView().findViewById(R.id.document_btn_tab2).performClick();
        // The page change goes through fragment transactions, which run only once the main looper
        // is drained.
        shadowOf(getMainLooper()).idle();
        screen = document.getChildFragmentManager().getFragments().get(1).getView();
        assertTrue(screen.findViewById(R.id.et_search).isShown());
    }

    private void openSearchActivity() {
        MainFragment main = DocumentTabTest.openDocumentTab();
        // Tapping the search bar must start SearchActivity rather than switch pages; the captured
        // intent is then launched for real.
        main.getChildFragmentManager().getFragments().get(1).getView().findViewById(R.id.search_rl).performClick();
        Intent intent = shadowOf(main.getActivity()).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        screen = Robolectric.buildActivity(SearchActivity.class, intent).setup().get().getWindow().getDecorView();
    }

    private EditText box() {
        return screen.findViewById(R.id.et_search);
    }

    private void type(String text) {
        // Key handlers need the box focused; if requestFocus returns false the test fails here.
        assertTrue(box().hasFocus() || box().requestFocus());
        // Robolectric's activity reports only the focus a test sets; the key handlers read it
        shadowOf((Activity) box().getContext()).setCurrentFocus(box());
        // Setting the text fires the box's listeners; an empty text, for example, brings
        // searchSpan back.
        box().setText(text);
    }

    private void enter(String text) throws InterruptedException {
        type(text);
        box().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        awaitSearch();
    }

    /**
     * resTip shows while a search runs. Each pass advances looper time 50 ms and sleeps 10 ms so
     * background work can post back. After 100 passes (5 s of looper time) it fails if the tip is
     * still shown.
     */
    private void awaitSearch() throws InterruptedException {
        View tip = screen.findViewById(R.id.resTip);
        for (int i = 0; i < 100 && tip.getVisibility() == View.VISIBLE; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertEquals(View.GONE, tip.getVisibility());
    }

    private List<String> results() {
        ListView list = screen.findViewById(R.id.searchResListView);
        List<String> names = new ArrayList<>();
        // Items are full paths, so only the names are compared; they are sorted because hit order
        // is not asserted.
        for (int i = 0; i < list.getCount(); i++) names.add(new File((String) list.getItemAtPosition(i)).getName());
        Collections.sort(names);
        return names;
    }

    private ListView historyList() {
        return screen.findViewById(R.id.listView);
    }

    private List<String> history() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < historyList().getCount(); i++) names.add(((RecordBean) historyList().getItemAtPosition(i)).getName());
        return names;
    }

    private View historyRow(String name) {
        // getView builds a fresh row for the entry's position; a name not in the history gives
        // index -1 and the call fails.
        return historyList().getAdapter().getView(history().indexOf(name), null, historyList());
    }

    private int storedQueries() {
        return new RecordService(RuntimeEnvironment.getApplication()).queryAll().size();
    }

    /**
     * A query adds one record however often it runs, a blank query changes nothing, and clearing
     * the box brings the history back.
     */
    private void findsByPartOfNameAndKeepsEachQueryOnce() throws InterruptedException {
        enter("t2rep");
        assertEquals(List.of("deep_t2rep.aip", "t2rep_a.ofd", "x_t2rep.pdf"), results());
        // searchSpan is hidden while results show.
        assertEquals(View.GONE, screen.findViewById(R.id.searchSpan).getVisibility());
        // the shown results may be laid out again while the next search runs
        type("t2rep");
        box().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // Forces the result list to lay out its children while the second search is still running;
        // the list must still end with the same three hits.
        ReflectionHelpers.callInstanceMethod(screen.findViewById(R.id.searchResListView), "layoutChildren");
        awaitSearch();
        assertEquals(List.of("deep_t2rep.aip", "t2rep_a.ofd", "x_t2rep.pdf"), results());
        enter("other");
        assertEquals(List.of("t2other.ofd"), results());
        // t2rep twice and other once leave two records, so a repeated query is not stored again.
        assertEquals(2, storedQueries());

        // A whitespace-only query neither searches (the old results stay) nor adds a record.
        enter("  ");
        assertEquals(List.of("t2other.ofd"), results());
        assertEquals(2, storedQueries());
        type("");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.searchSpan).getVisibility());
        assertEquals(List.of("t2rep", "other"), history());
    }

    private void historyFiltersDeletesClearsAndSearchesAgain() throws InterruptedException {
        enter("t2rep");
        enter("other");
        enter("t2rep_a");
        // Typing without Enter filters history to queries containing "t2r"; t2rep_a, added last,
        // comes first.
        type("t2r");
        assertEquals(List.of("t2rep_a", "t2rep"), history());
        // The delete icon removes just that record and keeps the filter applied.
        historyRow("t2rep_a").findViewById(R.id.iv_record_del).performClick();
        assertEquals(List.of("t2rep"), history());
        type("");
        assertEquals(List.of("t2rep", "other"), history());

        // Tapping a history row copies its text into the box and searches without Enter; the count
        // shows no second record is added.
        historyRow("other").performClick();
        assertEquals("other", box().getText().toString());
        awaitSearch();
        assertEquals(List.of("t2other.ofd"), results());
        assertEquals(2, storedQueries());

        type("");
        // tv_clear empties both the list and the stored table.
        screen.findViewById(R.id.tv_clear).performClick();
        assertEquals(List.of(), history());
        assertEquals(0, storedQueries());
    }

    @Test
    public void lookupFindsByPartOfNameAndKeepsEachQueryOnce() throws Exception {
        openLookup();
        findsByPartOfNameAndKeepsEachQueryOnce();
    }

    @Test
    public void lookupHistoryFiltersDeletesClearsAndSearchesAgain() throws Exception {
        openLookup();
        historyFiltersDeletesClearsAndSearchesAgain();
    }

    @Test
    public void searchActivityFindsByPartOfNameAndKeepsEachQueryOnce() throws Exception {
        openSearchActivity();
        findsByPartOfNameAndKeepsEachQueryOnce();
    }

    @Test
    public void searchActivityHistoryFiltersDeletesClearsAndSearchesAgain() throws Exception {
        openSearchActivity();
        historyFiltersDeletesClearsAndSearchesAgain();
    }

    @Test
    public void searchActivityBackStopsARunningSearchBeforeItCloses() throws Exception {
        openSearchActivity();
        SearchActivity activity = (SearchActivity) box().getContext();
        type("t2rep");
        // Enter is pressed but not awaited, so the search is still running when the keys below
        // arrive.
        box().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        for (int key : new int[]{KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_BACK}) {
            activity.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
        }
        activity.onBackPressed();
        // The back key during the search stops it and hides the tip, yet the activity stays open.
        assertEquals(View.GONE, screen.findViewById(R.id.resTip).getVisibility());
        assertFalse(activity.isFinishing());
        // With no search running, back closes the activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }
}
