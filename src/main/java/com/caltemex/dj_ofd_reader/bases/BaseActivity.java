/*
 * Base activity whose onCreate runs the AppCompat setup, then tints the status bar with the
 * taskbar colour for subclasses calling super.onCreate.
 */
package com.caltemex.dj_ofd_reader.bases;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.caltemex.dj_ofd_reader.R;
import com.caltemex.dj_ofd_reader.utils.StatusBarUtil;

public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(this,R.color.taskbar_color);
    }
}
