/*
 * Colours an activity's status bar from a colour resource.
 */
package com.caltemex.dj_ofd_reader.utils;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

public class StatusBarUtil {

    public static void setStatusBarColor(Activity activity, int colorId) {
        Window window = activity.getWindow();
        // Without this flag the window does not draw the bar background, so the colour set next
        // would not show. colorId is a resource id, resolved for the activity's theme.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(activity, colorId));
    }
}
