/*
 * Drives FileService against the SQLite database that Robolectric gives the test application,
 * using real files made in a temporary folder for each test. Each test builds beans from those
 * files and writes them through favorite, unFavorite or updateDB. It then reads them back through
 * queryFiles with the virtual folder names, through getFileList or getAllFilesList over the
 * folder, or straight from FileDao. Every call passes the same ACCOUNT, so the records one call
 * writes are the ones the later queries see.
 */
package com.caltemex.dj_ofd_reader.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.caltemex.dj_ofd_reader.bean.EFileBean;
import com.caltemex.dj_ofd_reader.db.dao.FileDao;
import com.caltemex.dj_ofd_reader.db.service.FileService;
import com.caltemex.dj_ofd_reader.utils.CommonUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Starred and recent files, folder listings and renaming, through FileService on Robolectric's SQLite. */
@RunWith(RobolectricTestRunner.class)
public class FileServiceTest {
    private static final String ACCOUNT = "HWSEALDEMO";
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private FileService service;

    @Before
    public void setUp() {
        // Each test gets a new service over Robolectric's application context; the account is not
        // given here but passed to every call.
        service = new FileService(RuntimeEnvironment.getApplication());
    }

    /**
     * Sets only the name, the absolute path and the length, with the length cut to int; star, type
     * and times keep the bean's defaults. A file that does not exist gets length 0.
     */
    private EFileBean file(File f) {
        EFileBean bean = new EFileBean();
        bean.setName(f.getName());
        bean.setPath(f.getAbsolutePath());
        bean.setLength((int) f.length());
        return bean;
    }

    /**
     * Indexes a listing by name; when a name repeats, the later bean wins, so a list filled twice
     * is read by its newest entries.
     */
    private Map<String, EFileBean> byName(List<EFileBean> list) {
        Map<String, EFileBean> map = new HashMap<>();
        for (EFileBean b : list) map.put(b.getName(), b);
        return map;
    }

    @Test
    public void starAndUnstarShowInFavoritesAndFolderList() throws Exception {
        File a = tmp.newFile("a.pdf");
        tmp.newFile("b.ofd");
        // Only a.pdf is starred; b.ofd stays in the folder with star 0.
        service.favorite(ACCOUNT, file(a));

        List<EFileBean> favorites = service.queryFiles(ACCOUNT, "DJ_ROOT_FAVORITES");
        assertEquals(1, favorites.size());
        assertEquals(a.getAbsolutePath(), favorites.get(0).getPath());
        assertEquals(1, favorites.get(0).getStar());

        List<EFileBean> listed = new ArrayList<>();
        service.getFileList(tmp.getRoot().getAbsolutePath(), listed, ACCOUNT);
        assertEquals(1, byName(listed).get("a.pdf").getStar());
        assertEquals(0, byName(listed).get("b.ofd").getStar());

        service.unFavorite(ACCOUNT, file(a));
        // With no starred file left, queryFiles answers null rather than an empty list.
        assertNull(service.queryFiles(ACCOUNT, "DJ_ROOT_FAVORITES"));
        // listed is reused without clearing, but byName keeps the last bean for each name, so the
        // check below reads this second listing.
        service.getFileList(tmp.getRoot().getAbsolutePath(), listed, ACCOUNT);
        assertEquals(0, byName(listed).get("a.pdf").getStar());
    }

    @Test
    public void recentFileIsAddedOnceThenUpdated() throws Exception {
        EFileBean bean = file(tmp.newFile("read.ofd"));
        bean.setLastReadPosition(2);
        // The first read of a file adds it to the recent list, where its local value reads back as
        // 2.
        service.updateDB(ACCOUNT, bean);
        List<EFileBean> recent = service.queryFiles(ACCOUNT, "DJ_ROOT_RECENT");
        assertEquals(1, recent.size());
        assertEquals(2, recent.get(0).getLastReadPosition());
        assertEquals(2, recent.get(0).getLocal());

        // This is a fresh bean with the same path and a new position, so updateDB must update that
        // row rather than add a second one.
        EFileBean again = file(new File(bean.getPath()));
        again.setLastReadPosition(5);
        service.updateDB(ACCOUNT, again);
        recent = service.queryFiles(ACCOUNT, "DJ_ROOT_RECENT");
        assertEquals(1, recent.size());
        assertEquals(5, recent.get(0).getLastReadPosition());
        // Open time is kept in seconds, so it is compared with the clock divided by 1000, allowing
        // five seconds of slack.
        assertTrue(recent.get(0).getLastOpenTime() >= System.currentTimeMillis() / 1000 - 5);
        // FileDao reads the table directly, which shows that no second row was written for the
        // same path.
        List<EFileBean> all = new FileDao(RuntimeEnvironment.getApplication()).queryAll();
        assertEquals(1, all.size());
        assertEquals("read.ofd", all.get(0).getName());
    }

    @Test
    public void folderListingsKeepSupportedFilesAndFolders() throws Exception {
        File sub = tmp.newFolder("sub");
        tmp.newFile("x.ofd");
        tmp.newFile("y.pdf");
        tmp.newFile("z.aip");
        tmp.newFile("notes.txt");
        new File(sub, "deep.pdf").createNewFile();
        new File(sub, "deep.doc").createNewFile();
        // Only a file inside sub is starred, to show that the recursive listing takes star state
        // from the database.
        service.favorite(ACCOUNT, file(new File(sub, "deep.pdf")));

        List<EFileBean> listed = new ArrayList<>();
        service.getFileList(tmp.getRoot().getAbsolutePath(), listed, ACCOUNT);
        Map<String, EFileBean> names = byName(listed);
        // The four entries are sub, x.ofd, y.pdf and z.aip: notes.txt is dropped and the files
        // inside sub are not listed at this level.
        assertEquals(4, names.size());
        assertEquals(1, names.get("sub").getType());
        assertEquals(0, names.get("x.ofd").getType());
        assertFalse(names.containsKey("notes.txt"));

        // This walks down into sub: x.ofd, y.pdf, z.aip and deep.pdf make four entries, deep.doc
        // is dropped, and folders themselves are not returned.
        List<EFileBean> all = service.getAllFilesList(tmp.getRoot(), new ArrayList<>(), ACCOUNT);
        names = byName(all);
        assertEquals(4, names.size());
        assertTrue(names.containsKey("z.aip"));
        assertEquals(1, names.get("deep.pdf").getStar());
        assertFalse(names.containsKey("sub"));
    }

    @Test
    public void renameCheckAndRename() throws Exception {
        File a = tmp.newFile("a.pdf");
        tmp.newFile("b.pdf");
        EFileBean bean = file(a);
        // The result codes are 0 for the current name, 1 for a free name, -2 when another file
        // already has the name and -1 when the file is gone.
        assertEquals(0, service.updateFileNameCheck(bean, "a.pdf"));
        assertEquals(1, service.updateFileNameCheck(bean, "c.pdf"));
        assertEquals(-2, service.updateFileNameCheck(bean, "b.pdf"));
        EFileBean missing = file(new File(tmp.getRoot(), "gone.pdf"));
        assertEquals(-1, service.updateFileNameCheck(missing, "c.pdf"));

        // The failing cases run first so that a.pdf is still in place; only the last call actually
        // renames it to c.pdf.
        assertEquals(-2, CommonUtil.updateFileName(a.getAbsolutePath(), "b.pdf"));
        assertEquals(-1, CommonUtil.updateFileName(missing.getPath(), "c.pdf"));
        assertEquals(1, CommonUtil.updateFileName(a.getAbsolutePath(), "c.pdf"));
        assertFalse(a.exists());
        assertTrue(new File(tmp.getRoot(), "c.pdf").exists());
    }
}
