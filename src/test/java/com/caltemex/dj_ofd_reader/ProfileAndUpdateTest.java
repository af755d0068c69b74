/*
 * Checks the Me tab's profile entry and its version check against the backend fixture this class
 * inherits. With no account set, the profile entry only shows a toast. Once a user row exists and
 * the account is set, it starts ProfileActivity, whose edit/save button toggles the fields between
 * editable and saved and writes the name and email back to the user row. After startServer(2), the
 * version check offers an update, downloads update.apk with a progress dialog and fires an install
 * intent. IndexActivity then offers the stored newer version at start and goes on to MainActivity
 * whether the offer is declined or the download fails.
 */
package com.caltemex.dj_ofd_reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.caltemex.dj_ofd_reader.db.bean.UserBean;
import com.caltemex.dj_ofd_reader.db.service.UserService;
import com.caltemex.dj_ofd_reader.utils.ClfUtil;
import com.caltemex.dj_ofd_reader.utils.Constant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The Me tab's profile screen and its new-version check, and the update offered at start. */
public class ProfileAndUpdateTest extends BackendTestBase {
    /**
     * Serves as both the account and the first email. queryUser(EMAIL) still finds the row after
     * the email field changes, so rows are looked up by account.
     */
    private static final String EMAIL = "ann@mail.example";

    /**
     * EditText extends TextView, so this reads editable fields as well as labels.
     */
    private static String text(ProfileActivity profile, int id) {
        return ((TextView) profile.findViewById(id)).getText().toString();
    }

    @Test
    public void profileShowsSignedInUserAndSavesEdits() throws Exception {
        MainActivity main = openMeTab();
        clickForToast(content(main), R.id.layout_info_me, "用户未登录");
        new UserService(app).createNewUser(user(EMAIL, "pw1"));
        app.setAccount(EMAIL);
        main.findViewById(R.id.layout_info_me).performClick();
        // Under Robolectric the click only records the intent. Building ProfileActivity from that
        // intent is what opens the screen with its extras.
        Intent intent = shadowOf(main).getNextStartedActivity();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        assertEquals(Constant.userName, text(profile, R.id.userName));
        assertEquals(EMAIL, text(profile, R.id.accountTV));
        assertEquals(EMAIL, text(profile, R.id.emailTV));

        EditText name = profile.findViewById(R.id.userNameTV);
        assertFalse(name.isEnabled());
        // The first click enables the fields for editing. The second click saves them, disables
        // them again and copies the new name into the userName header.
        profile.findViewById(R.id.btnEditAndSave).performClick();
        assertTrue(name.isEnabled());
        name.setText("Ann");
        ((EditText) profile.findViewById(R.id.emailTV)).setText("ann@work.example");
        profile.findViewById(R.id.btnEditAndSave).performClick();
        assertFalse(name.isEnabled());
        assertEquals("Ann", text(profile, R.id.userName));
        UserBean row = new UserService(app).queryUser(EMAIL);
        assertEquals("Ann", row.getName());
        assertEquals("ann@work.example", row.getEmail());
    }

    @Test
    public void checkNewVersionSaysUpToDate() throws Exception {
        clickForToast(content(openMeTab()), R.id.layout_new_version, "已是最新版本");
    }

    @Test
    public void newerVersionIsDownloadedInstalledAndOfferedAtStart() throws Exception {
        // Replaces the fixture's server with one started with 2, so the version check sees a newer
        // version.
        server.stop();
        startServer(2);
        MainActivity main = openMeTab();
        main.findViewById(R.id.layout_new_version).performClick();
        // The check completes asynchronously, so the test polls until the offer dialog exists.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本，是否更新？", shadowOf(offer).getMessage().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Draining the looper lets the positive-button handler show the progress dialog before it
        // is captured.
        shadowOf(Looper.getMainLooper()).idle();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // The install intent is started only once the download finishes. By then the progress has
        // reached 100, the dialog is dismissed, and update.apk holds all 64 KiB.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(100, progress.getProgress());
        assertFalse(progress.isShowing());
        assertEquals(64 * 1024, new File(main.getExternalFilesDir(null), "update.apk").length());

        // A new IndexActivity offers the update on its own, because the newer version found above
        // persists. assertNotSame shows this is a new dialog and not the earlier one.
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        AlertDialog atStart = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(offer, atStart);
        // Declining at start still moves on to MainActivity and finishes IndexActivity.
        atStart.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(index).getNextStartedActivity().getComponent().getClassName());
        assertTrue(index.isFinishing());
    }

    @Test
    public void updateAtStartWhoseDownloadIsRefusedGoesOnToMain() throws Exception {
        // Storing NEW_VERSION_CODE directly is enough for IndexActivity to offer the update
        // without any version check.
        ClfUtil.addSP(app, "NEW_VERSION_CODE", 2);
        // Points the download at a path the fixture does not serve, so the accepted download
        // fails. The failure toast then appears, and the app still continues to MainActivity.
        System.setProperty("reader.server.url", server.baseUrl() + "/missing");
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowToast.showedToast("下载失败"));
        assertEquals(MainActivity.class.getName(), shadowOf(index).getNextStartedActivity().getComponent().getClassName());
        assertTrue(index.isFinishing());
    }
}
