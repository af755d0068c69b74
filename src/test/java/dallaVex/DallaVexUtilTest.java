/*
 * Exercises DallaVexUtil under Robolectric, using small text files as documents and reading
 * results back through its public objID and numPages fields, its page sizes, and the seal queries
 * getNextSeal and getSealInfo. Every test opens a document first, because page moves and seal
 * calls act on the document that objID names. The seal tests compare the four getSealInfo strings
 * for each seal, which fixes how each add method builds the position, certificate, name and mode
 * from its arguments.
 */
package dallaVex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.function.ToIntFunction;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DallaVexUtilTest {
    /** Two pages, one written "/Type /Page" and one "/Type/Page"; neither "/Pages" spelling counts. */
    private static final String PDF = "%PDF-1.4\n1 0 obj <</Type /Pages /Count 2>> endobj\n4 0 obj <</Type/Pages>> endobj\n"
            + "2 0 obj <</Type /Page>> endobj\n3 0 obj <</Type/Page>> endobj\n%%EOF\n";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes the text as ASCII into a new file in the temporary folder and returns its path;
     * TemporaryFolder refuses a name already used in the same test.
     */
    private String file(String name, String text) throws IOException {
        File f = tmp.newFile(name);
        Files.write(f.toPath(), text.getBytes(StandardCharsets.US_ASCII));
        return f.getPath();
    }

    private DallaVexUtil openPdf() throws IOException {
        DallaVexUtil util = new DallaVexUtil();
        util.openFile(file("two.pdf", PDF));
        return util;
    }

    /** Seal string, certificate, name and mode of the n-th seal, read back through the natives. */
    private String seal(DallaVexUtil util, int n) {
        // Seal ids are walked from the empty id, so n steps reach the n-th seal in the order the
        // seals were added.
        String id = "";
        for (int i = 0; i < n; i++) {
            id = util.getNextSeal(util.objID, id);
        }
        return util.getSealInfo(util.objID, id, 0) + "|" + util.getSealInfo(util.objID, id, 1) + "|"
                + util.getSealInfo(util.objID, id, 2) + "|" + util.getSealInfo(util.objID, id, 3);
    }

    @Test
    public void openMethodsSetIdAndPagesAfterSavingTheOpenDocument() throws IOException {
        String pdf = file("two.pdf", PDF);
        byte[] bytes = PDF.getBytes(StandardCharsets.US_ASCII);
        String prev = file("prev.txt", "prev");
        // The ways of opening are by path, by path with a second argument, as a temporary file,
        // from bytes, from bytes as a temporary file, and with no argument, which counts one page
        // where the others count two.
        List<ToIntFunction<DallaVexUtil>> opens = Arrays.asList(u -> u.openFile(pdf), u -> u.openFile(pdf, 2),
                u -> u.openTempFile(pdf), u -> u.openFile(bytes), u -> u.openTempFile(bytes), u -> u.openFile());
        int[] pages = {2, 2, 2, 2, 2, 1};
        DallaVexUtil util = new DallaVexUtil();
        for (int i = 0; i < opens.size(); i++) {
            // A one-page file is opened and then deleted; after the next open it exists again with
            // its text, so each open first writes the previously open document back to its path.
            util.openFile(prev);
            assertEquals(1, util.numPages);
            new File(prev).delete();
            int id = opens.get(i).applyAsInt(util);
            // Each open answers a positive id that also becomes objID, and numPages agrees with
            // getPageCount for that id.
            assertTrue(id > 0);
            assertEquals(id, util.objID);
            assertEquals(pages[i], util.numPages);
            assertEquals(pages[i], util.getPageCount(id));
            assertEquals("prev", new String(Files.readAllBytes(new File(prev).toPath()), StandardCharsets.US_ASCII));
        }
        // A missing file answers 0 and resets both objID and numPages to 0.
        assertEquals(0, util.openFile(tmp.getRoot() + "/missing.pdf"));
        assertEquals(0, util.objID);
        assertEquals(0, util.numPages);
    }

    @Test
    public void gotoPageClampsAndGotoPageNewRefreshesPageSize() throws IOException {
        DallaVexUtil util = new DallaVexUtil();
        // A PDF header with no page object gives zero pages, and gotoPage then answers -1.
        util.openFile(file("none.pdf", "%PDF-1.4\n%%EOF\n"));
        assertEquals(0, util.numPages);
        assertEquals(-1, util.gotoPage(2));
        util = openPdf();
        // gotoPage clamps to the range 0 to numPages-1 (5 gives 1, -3 gives 0) and leaves
        // pageWidth unset; gotoPageNew clamps the same way and also fills pageWidth and
        // pageHeight.
        assertEquals(1, util.gotoPage(5));
        assertEquals(0, util.gotoPage(-3));
        assertEquals(0f, util.pageWidth, 0f);
        assertEquals(1, util.gotoPageNew(9));
        assertEquals(0, util.gotoPageNew(-1));
        assertEquals(595f, util.pageWidth, 0f);
        assertEquals(842f, util.pageHeight, 0f);
    }

    @Test
    public void insertEmptyPageAddsAPage() throws IOException {
        DallaVexUtil util = openPdf();
        // Inserting at page 2 of a two-page document, with a width and height given, makes the
        // count read 3.
        assertEquals(1, util.insertEmptyPage(2, 595, 842));
        assertEquals(3, util.getPageCount(util.objID));
    }

    @Test
    public void addSealNewBuildsSealAndCertificateAfterSettingTheMode() throws IOException {
        DallaVexUtil util = openPdf();
        // The arguments are page, x, y, seal data, certificate path, password, name and mode. The
        // STRDATA: prefix is dropped from the seal text, the password is appended to the
        // certificate as ;PWD:= only when it is not empty, and the name follows
        // AUTO_ADD_SEAL_FROM_PATH:.
        assertEquals(1, util.addSealNew(0, 100, 200, "STRDATA:abc", "/a.pfx", "123", "s1", 2));
        assertEquals(1, util.addSealNew(1, 5, 6, "seal.png", "/a.pfx", "", "s2", 0));
        assertEquals("0,100,4,200,abc|/a.pfx;PWD:=123|AUTO_ADD_SEAL_FROM_PATH:s1|2", seal(util, 1));
        assertEquals("1,5,8,6,seal.png|/a.pfx|AUTO_ADD_SEAL_FROM_PATH:s2|0", seal(util, 2));
        // Only two seals were added, so the id that follows the second is empty.
        assertEquals("", util.getNextSeal(util.objID, "2"));
    }

    @Test
    public void addSealNewInMode1AddsWithoutCertificateThenFailsOnTheMissingSignature() throws IOException {
        DallaVexUtil util = openPdf();
        int id = util.objID;
        // In mode 1 the call answers -999 and leaves objID unchanged, yet one seal is still
        // recorded, with no certificate and no name.
        assertEquals(-999, util.addSealNew(0, 1, 2, "STRDATA:x", tmp.getRoot() + "/a.pfx", "pw", "s", 1));
        assertEquals(id, util.objID);
        assertEquals("0,1,4,2,x||AUTO_ADD_SEAL_FROM_PATH|1", seal(util, 1));
        // No second seal follows the one just added.
        assertEquals("", util.getNextSeal(id, "1"));
    }

    @Test
    public void addSealByKeyFormatsTheKeywordSeal() throws IOException {
        DallaVexUtil util = openPdf();
        assertEquals(1, util.addSealByKey("STRDATA:x", "/a.pfx", "123", "kw", 3, 4, 2));
        // The two numbers and the keyword go into the position string ahead of the seal text, and
        // the name after AUTO_ADD_SEAL_FROM_PATH: is left empty.
        assertEquals("AUTO_ADD:3,4,0,0,255,kw)|(0,x|/a.pfx;PWD:=123|AUTO_ADD_SEAL_FROM_PATH:|2", seal(util, 1));
    }

    @Test
    public void addSealQFPassesTheFixedPositionInMode2Only() throws IOException {
        DallaVexUtil util = openPdf();
        // Standard output is captured to check what addSealQF prints, and it is restored in
        // finally so that a failing call does not leave it redirected.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        try {
            assertEquals(1, util.addSealQF("STRDATA:x", "/a.pfx", "123", 2));
        } finally {
            System.setOut(out);
        }
        // the certificate's password is neither printed nor logged
        assertTrue(printed.toString().contains("pfx:/a.pfx") && !printed.toString().contains("PWD"));
        assertTrue(ShadowLog.getLogsForTag("sealutil").stream().noneMatch(log -> log.msg.contains("PWD")));
        // In mode 0 no fixed position is passed, so the second seal's position string is empty.
        assertEquals(1, util.addSealQF("seal.png", "/a.pfx", "", 0));
        // Only the first seal, added in mode 2, carries the fixed position string; both seals have
        // an empty name.
        assertEquals("0,40000,1,3,80,8,2,3,4,5,6,|/a.pfx;PWD:=123|AUTO_ADD_SEAL_FROM_PATH:|2", seal(util, 1));
        assertEquals("|/a.pfx|AUTO_ADD_SEAL_FROM_PATH:|0", seal(util, 2));
    }
}
