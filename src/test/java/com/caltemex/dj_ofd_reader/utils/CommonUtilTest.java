/*
 * Checks the static rules of CommonUtil on plain beans: file type from the extension, the virtual
 * folder names, and the order sortFolder gives for each sort code. The sorting cases share one
 * fixture whose keys each give a different order, so a wrong key or direction shows up as a wrong
 * name sequence.
 */
package com.caltemex.dj_ofd_reader.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.caltemex.dj_ofd_reader.bean.EFileBean;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** File-type, virtual-folder and sorting rules the file lists rest on. */
public class CommonUtilTest {

    private static EFileBean bean(String name, int type, int openTime, int length, int createTime) {
        EFileBean b = new EFileBean();
        b.setName(name);
        b.setType(type);
        b.setLastOpenTime(openTime);
        b.setLength(length);
        b.setCreateTime(createTime);
        return b;
    }

    /**
     * The fixture is one folder and three files whose open times, lengths and creation times each
     * order them differently; the method returns the names after sorting.
     */
    private static List<String> sorted(String dir, String sortType) {
        List<EFileBean> list = new ArrayList<>();
        list.add(bean("b.pdf", 0, 30, 100, 3));
        list.add(bean("dir", 1, 0, 0, 0));
        list.add(bean("a.ofd", 0, 10, 300, 2));
        list.add(bean("C.aip", 0, 20, 200, 1));
        CommonUtil.sortFolder(list, dir, sortType);
        List<String> names = new ArrayList<>();
        for (EFileBean b : list) names.add(b.getName());
        return names;
    }

    @Test
    public void fileTypes() {
        // The extension is matched regardless of case (a.PDF gives 2), and 0 means unsupported.
        assertEquals(1, CommonUtil.getFileType("/x/a.ofd"));
        assertEquals(2, CommonUtil.getFileType("/x/a.PDF"));
        assertEquals(3, CommonUtil.getFileType("/x/a.aip"));
        assertEquals(0, CommonUtil.getFileType("/x/a.txt"));
        assertTrue(CommonUtil.checkFileType("a.aip"));
        // A bare name with no dot has no extension, so ofd is not a supported file.
        assertFalse(CommonUtil.checkFileType("ofd"));
        assertTrue(CommonUtil.isVirtualFolder("DJ_ROOT_RECENT"));
        assertTrue(CommonUtil.isVirtualFolder("DJ_ROOT_FAVORITES"));
        assertFalse(CommonUtil.isVirtualFolder("/sdcard"));
    }

    @Test
    public void sortKeysDirectionAndFoldersFirst() {
        // The first digit picks the key and the second the direction (0 ascending, 1 descending),
        // and the folder always comes first. The keys are 1 open time, 2 name ignoring case, 3
        // length and 4 creation time. For example, code 10 orders open times a.ofd 10, C.aip 20,
        // b.pdf 30, giving a, C, b.
        assertEquals(List.of("dir", "a.ofd", "C.aip", "b.pdf"), sorted("/x", "10"));
        assertEquals(List.of("dir", "b.pdf", "C.aip", "a.ofd"), sorted("/x", "11"));
        assertEquals(List.of("dir", "a.ofd", "b.pdf", "C.aip"), sorted("/x", "20"));
        assertEquals(List.of("dir", "C.aip", "b.pdf", "a.ofd"), sorted("/x", "21"));
        assertEquals(List.of("dir", "b.pdf", "C.aip", "a.ofd"), sorted("/x", "30"));
        assertEquals(List.of("dir", "C.aip", "a.ofd", "b.pdf"), sorted("/x", "40"));
        assertEquals(List.of("dir", "b.pdf", "a.ofd", "C.aip"), sorted("/x", "41"));
    }

    @Test
    public void nullSortsRecentNewestFirstOthersByName() {
        // With no sort code, the recent folder is ordered newest open first (b 30, C 20, a 10),
        // and any other folder is ordered by name.
        assertEquals(List.of("dir", "b.pdf", "C.aip", "a.ofd"), sorted("DJ_ROOT_RECENT", null));
        assertEquals(List.of("dir", "a.ofd", "b.pdf", "C.aip"), sorted("/x", null));
    }
}
