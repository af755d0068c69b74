/*
 * Checks the database layer through its services and DAOs: creating and updating users, search
 * records, seals of the seed account, and the upgrade from schema version 1. UserService also
 * creates each new user's root folders, read back through FileService. The upgrade test writes an
 * old-style row directly, sets the version back, and reopens the database through UserService.
 */
package com.caltemex.dj_ofd_reader.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.caltemex.dj_ofd_reader.bean.EFileBean;
import com.caltemex.dj_ofd_reader.db.bean.RecordBean;
import com.caltemex.dj_ofd_reader.db.bean.SealBean;
import com.caltemex.dj_ofd_reader.db.bean.UserBean;
import com.caltemex.dj_ofd_reader.db.dao.SealDao;
import com.caltemex.dj_ofd_reader.db.service.FileService;
import com.caltemex.dj_ofd_reader.db.service.RecordService;
import com.caltemex.dj_ofd_reader.db.service.SealService;
import com.caltemex.dj_ofd_reader.db.service.UserService;
import com.caltemex.dj_ofd_reader.utils.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Users with their root folders, search history and seals, through the services and DAOs. */
@RunWith(RobolectricTestRunner.class)
public class AccountDataTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void newUserOwnsRootFoldersAndIsFoundByPassword() {
        UserService users = new UserService(context);
        UserBean user = new UserBean();
        user.setAccount("a@mail.example");
        user.setPassword("secret");
        // The test expects code 0 from createNewUser.
        assertEquals(0, users.createNewUser(user).getCode());

        List<String> paths = new ArrayList<>();
        for (EFileBean folder : new FileService(context).queryFoldersByAccount("a@mail.example")) {
            paths.add(folder.getPath());
        }
        // A new account gets exactly three root folders, in this order.
        assertEquals(List.of("DJ_ROOT_RECENT", "DJ_ROOT_FAVORITES", Constant.DJ_ROOT_LOCAL), paths);

        UserBean found = users.queryUser("a@mail.example", "secret");
        // The account string is also stored as the email, and the name is Constant.userName until
        // it is changed.
        assertEquals("a@mail.example", found.getEmail());
        assertEquals(Constant.userName, found.getName());
        // A lookup needs both account and password; a wrong password gives null.
        assertNull(users.queryUser("a@mail.example", "wrong"));

        UserBean edit = new UserBean();
        edit.setAccount("a@mail.example");
        edit.setName("Ann");
        edit.setEmail("ann@mail.example");
        // The edit carries no password here, and the old password still works afterwards.
        users.updateByAccount(edit);
        assertEquals("Ann", users.queryUser("a@mail.example", "secret").getName());

        edit.setPassword("changed");
        // Setting a password on the edit replaces the stored one.
        users.updateByAccount(edit);
        assertNull(users.queryUser("a@mail.example", "secret"));
        assertNotNull(users.queryUser("a@mail.example", "changed"));
    }

    @Test
    public void searchHistoryAddFilterDelete() {
        RecordService records = new RecordService(context);
        records.add("report");
        records.add("invoice");
        records.add("report 2");
        // Matches by substring and returns the newer "report 2" first.
        List<RecordBean> found = records.queryData("report");
        assertEquals(2, found.size());
        assertEquals("report 2", found.get(0).getName());

        // del removes only the exact name, leaving two records.
        records.del("report");
        assertNull(records.queryByName("report"));
        assertEquals(2, records.queryAll().size());

        records.delAll();
        assertEquals(0, records.queryAll().size());
    }

    @Test
    public void sealInsertedForSeedUserIsListedByAccount() {
        // User id 1 is the seed account, so the seal is listed under HWSEALDEMO with the seed
        // user's name.
        new SealDao(context).insertSeal(new SealBean(42L, 1L, "印章1", 2, "BASE64", "来源", 0, 0, 0, null, null));
        List<SealBean> seals = new SealService(context).queryByAccount("HWSEALDEMO");
        assertEquals(1, seals.size());
        SealBean seal = seals.get(0);
        assertEquals(42L, seal.getId());
        assertEquals(2, seal.getType());
        assertEquals("BASE64", seal.getData());
        assertEquals("游客用户", seal.getuName());
        assertEquals("HWSEALDEMO", seal.getAccount());
        // An unknown account gives an empty list, not null.
        assertEquals(0, new SealService(context).queryByAccount("nobody").size());
    }

    @Test
    public void plainPasswordsOfTheFirstVersionAreHashedOnUpgrade() {
        SQLiteDatabase db = new OFDSqliteOpenHelper(context).getWritableDatabase();
        // A row in the old layout with a plain password; version 1 makes the next open run the
        // upgrade.
        db.execSQL("insert into user_table values(7,'n','ann@mail.example','pw1','','',0)");
        db.setVersion(1);
        db.close();
        UserService users = new UserService(context);
        // The upgrade replaces the plain password with hashPwd of the email and the password.
        assertEquals(UserService.hashPwd("ann@mail.example", "pw1"), users.queryUser("ann@mail.example").getPassword());
        // The seed account's stored password is left as it was.
        assertEquals("", users.queryUser("HWSEALDEMO").getPassword());
    }
}
