package com.caltemex.dj_ofd_reader;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.caltemex.dj_ofd_reader.bases.BaseActivity;
import com.caltemex.dj_ofd_reader.events.RegisterEvent;
import com.caltemex.dj_ofd_reader.fragment.LoginFragment;
import com.caltemex.dj_ofd_reader.fragment.RegisterFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Shows LoginFragment and reacts to RegisterEvent over EventBus. Result 1 means login or
 * registration succeeded. Result 2 means it was opened with intentFlag 1 and left by the back key.
 */
public class LoginActivity extends BaseActivity {
    public static String TAG = "LoginActivity";
    private RelativeLayout contentView;
    private LoginFragment loginFragment;

    private int intentFlag = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        intentFlag  = getIntent().getIntExtra("intentFlag",0);
        // Paired with unregister in onDestroy, so events stop reaching a destroyed activity.
        EventBus.getDefault().register(this);
        contentView = findViewById(R.id.layout_login);

        loadFragment();
    }

    @Subscribe
    public void register(RegisterEvent event) {
        if (event != null) {
            if (event.flag == RegisterEvent.FLAG_REGISTER) {
                RegisterFragment fragment = RegisterFragment.newInstance(LoginActivity.this);
                // The register fragment is added over the login one, which is only hidden, so the
                // login fragment keeps its state.
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.layout_login, fragment)
                        .show(fragment)
                        .hide(loginFragment)
                        .commit();
            } else if (event.flag == RegisterEvent.FLAG_LOGIN_SUCCESS) {
                setResult(1);
                finish();
            } else if (event.flag == RegisterEvent.FLAG_REGISTER_SUCCESS) {
                setResult(1);
                finish();
            }
        }
    }

    private void loadFragment() {
        // after a recreation the system has restored the fragments already
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof LoginFragment) loginFragment = (LoginFragment) fragment;
        }
        if (loginFragment != null) return;
        loginFragment = LoginFragment.newInstance(this);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.layout_login, loginFragment)
                .show(loginFragment)
                .commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key closes the screen. setResult comes before finish so that the code
        // reaches the caller.
        if (keyCode != KeyEvent.KEYCODE_BACK) return super.onKeyDown(keyCode, event);
        if(intentFlag==1){
            //登录界面按return 返回首页 选择登录状态
            setResult(2);
        }
        finish();
        return super.onKeyDown(keyCode, event);
    }
}
