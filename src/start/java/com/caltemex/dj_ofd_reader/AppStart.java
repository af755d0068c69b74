/*
 * Starts a local backend and points the app at it. It then launches the app's start activity under
 * Robolectric and prints the visible text of that screen and of the screen it hands over to. The
 * order follows a real start: launcher intent, then waiting on the main looper, then building the
 * next started activity.
 */
package com.caltemex.dj_ofd_reader;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caltemex.readerserver.ReaderServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The start: runs the app in its host, Robolectric, as a user would start it. Not a test: it
 * asserts nothing and the test command does not run it (README: mvn -B -q test -Pstart).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // The backend starts first, and its base URL is published as reader.server.url before any
        // activity is built.
        ReaderServer server = ReaderServer.start(0, 1);
        System.setProperty("reader.server.url", server.baseUrl());
        Application app = RuntimeEnvironment.getApplication();
        // Granted up front so the app's permission checks pass at start.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE);

        // The launcher intent picks the start activity from the manifest instead of naming a
        // class.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() runs create, start, resume and makes the window visible, so the first screen is
        // laid out before printing.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        print(activity);
        // Wait out the start screen until it hands over to the next screen.
        for (int i = 0; i < 20 && !activity.isFinishing(); i++) {
            // Each pass runs one second of queued main-looper work. Passes stop after 20 seconds,
            // or earlier once the start screen finishes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // This is the activity the start screen launched. It is built from that same intent so it
        // sees the same extras.
        Intent next = shadowOf(activity).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        // One more second lets the new screen's posted work run before printing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        print(main);
        server.stop();
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // isShown is false when this view or any parent is hidden, so hidden subtrees print
        // nothing.
        if (!view.isShown()) {
            return;
        }
        // Buttons are TextViews too, so their labels print.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
