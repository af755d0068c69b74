/*
 * Starts a fresh ReaderServer before each test, passes its base URL to the app through the
 * reader.server.url system property, and grants storage to the Robolectric application. After each
 * test it stops the server and clears the static EventBus default instance and HttpProxy client,
 * so the next test builds them again. The static helpers run the main looper so that posted UI
 * work and replies from background threads land before a test asserts.
 */
package com.caltemex.dj_ofd_reader;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.caltemex.dj_ofd_reader.application.MyApplication;
import com.caltemex.dj_ofd_reader.db.bean.UserBean;
import com.caltemex.dj_ofd_reader.httpProxy.HttpProxy;
import com.caltemex.readerserver.ReaderServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The backend stand-in for each test, with storage granted, and the steps the screen tests share. */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTestBase {
    /**
     * Cast to MyApplication so subclasses can call app-specific methods such as setAccount on the
     * same application the activities run in.
     */
    protected final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
    protected ReaderServer server;

    @Before
    public void startServer() throws IOException {
        // The default server reports latest version code 1, and storage is granted only after the
        // server is up.
        startServer(1);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    protected void startServer(int latestVersionCode) throws IOException {
        server = ReaderServer.start(0, latestVersionCode);
        // The property is set after start because its value is the baseUrl of the server that
        // start returns.
        System.setProperty("reader.server.url", server.baseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
        // activities are never destroyed here: drop their EventBus subscriptions with the bus
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        // The HttpProxy client is dropped with the server so that a client kept from this test is
        // not reused against the next test's server.
        ReflectionHelpers.setStaticField(HttpProxy.class, "client", null);
    }

    /**
     * Polls up to 100 times. Each round advances the main looper by 50 ms of virtual time and
     * sleeps 20 ms of real time so background threads can post. If the condition is still false
     * after about 2 s of real time, the final assert fails the test.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    static void clickForToast(View root, int id, String toast) throws InterruptedException {
        // Clearing old toasts first means a toast with the same text from an earlier step cannot
        // satisfy the wait.
        ShadowToast.reset();
        root.findViewById(id).performClick();
        waitFor(() -> ShadowToast.showedToast(toast));
    }

    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    static View fragmentView(FragmentActivity activity, int index) {
        // Idling commits pending fragment transactions first. index is the fragment's position in
        // getFragments.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().getFragments().get(index).getView();
    }

    static UserBean user(String account, String pwd) {
        UserBean user = new UserBean();
        user.setAccount(account);
        user.setPassword(pwd);
        return user;
    }

    /** Starts MainActivity and opens its Me tab. */
    static MainActivity openMeTab() {
        // setup drives the activity through create, start and resume. Clicking tab2_layout and
        // idling lets the tab's fragment switch finish.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab2_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    static View content(Activity activity) {
        return activity.findViewById(android.R.id.content);
    }
}
