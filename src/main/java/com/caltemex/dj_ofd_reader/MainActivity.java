/*
 * Runs the app's launch screen. On Android 6.0 and later it first asks for storage and network
 * permissions when write access is missing, and defers setup until the user answers. Setup then
 * copies bundled assets on the first run, restores a saved sign-in, places MainFragment and passes
 * the font directory to DJSOInterface. The back key walks the nested fragments so the folder and
 * lookup pages can handle it first; otherwise the app exits only on a second press within two
 * seconds.
 */
package com.caltemex.dj_ofd_reader;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.caltemex.dj_ofd_reader.application.MyApp;
import com.caltemex.dj_ofd_reader.bases.BaseActivity;
import com.caltemex.dj_ofd_reader.db.bean.UserBean;
import com.caltemex.dj_ofd_reader.db.service.UserService;
import com.caltemex.dj_ofd_reader.fragment.DocFolderFragment;
import com.caltemex.dj_ofd_reader.fragment.DocLookupFragment;
import com.caltemex.dj_ofd_reader.fragment.DocumentFragment;
import com.caltemex.dj_ofd_reader.fragment.MainFragment;
import com.caltemex.dj_ofd_reader.httpProxy.HttpProxy;
import com.caltemex.dj_ofd_reader.httpProxy.callback.JsonStringCallback;
import com.caltemex.dj_ofd_reader.utils.ClfUtil;
import com.caltemex.dj_ofd_reader.utils.Constant;
import com.caltemex.dj_ofd_reader.utils.ZipUtil;
import com.caltemex.showpdf.DJSOInterface;

import java.io.File;
import java.io.IOException;

public class MainActivity extends BaseActivity {
    /**
     * Time of the last back press that showed the exit toast. Starting at 0 makes the first press
     * always show the toast, because the elapsed time is then huge.
     */
    private long firstTime = 0;
    private Context mContext;
    private LinearLayout fragmentContent;
    private LinearLayout popwinBack;
    /**
     * When 1, back closes the activity at once. The value is also handed to MainFragment.
     */
    private int intentFlag;

    private final String TAG = "MainActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mContext = MainActivity.this;

        Intent intent = getIntent();
        // Defaults to 0 when the launching intent has no such extra.
        intentFlag = intent.getIntExtra("intentFlag", 0);
        // 判断当前API是否大于等于6.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 判断读写权限
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // Request code 1 is what onRequestPermissionsResult checks for. Until the user
                // answers, nothing is initialised and popwinBack stays null.
                ActivityCompat.requestPermissions(this, permissionparams,
                        1);
            } else {
                init();
            }
        } else {
            init();
        }
    }
    /**
     * Declared after onCreate but initialised at construction time, so it is already filled when
     * onCreate reads it.
     */
    String[] permissionparams = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE};


    /**
     * copy runs first so that on the first launch the font files are on disk before their
     * directory is passed to DJSOInterface. light and gray rely on popwinBack, which is assigned
     * only here.
     */
    private void init(){
        //初始化数据
        copy();
        initLogin();
        initView();
        loadFragment();
        popwinBack = findViewById(R.id.popwindow_back);
        String fontPath = Constant.getFontsPath(this);
        DJSOInterface djsoInterface = new DJSOInterface();
        // The return value of setValue is only logged; setup continues whatever it reports.
        Log.e(TAG, "onCreate:fontRes =  " + djsoInterface.setValue("SET_FONTFILES_PATH", fontPath));
    }
    /**
     * Auto sign-in needs all of these: a non-empty stored account and password hash, a matching local
     * user row, and MyApp.isLogin returning true. The response of the server request is ignored.
     */
    void initLogin(){
        String account = ClfUtil.getSPString(MainActivity.this, "LOGIN_NAME","");
        String password = ClfUtil.getSPString(MainActivity.this,"LOGIN_PWD","");
        if(!TextUtils.isEmpty(account)&&!TextUtils.isEmpty(password)) {
            UserService userService = new UserService(mContext);
            UserBean user = userService.queryUser(account, password);
            if (user != null && MyApp.isLogin(MainActivity.this)) {
                // the stored password is already the hash that signIn keeps
                MyApp.setAccount(MainActivity.this, account);
                MyApp.setPwd(MainActivity.this, password);
                HttpProxy.getData(account, new JsonStringCallback() {
                    @Override
                    public void callback(String json) {
                    }
                });
            }
        }
    }


    /**
     * 首次启动时从assets拷贝模板、字体、印章、签名以及HTML资源
     */
    private void copy() {

        // The default "1" means a fresh install copies. The flag is set to "0" before the copy, so
        // an IOException part-way through is not retried on later launches.
        String isCopy = ClfUtil.getSPString(MainActivity.this, "COPY_FILE", "1");
        if ("1".equals(isCopy)) {
            ClfUtil.addSP(MainActivity.this, "COPY_FILE", "0");
            try {
                ClfUtil.copyDJFileFromAssets(this,"files", Constant.PROJECT_PATH);//模版拷贝
                String fontPath = Constant.getFontsPath(this);
                ClfUtil.copyDJFileFromAssets(this,"fonts",fontPath);//字体文件
                ClfUtil.copyDJFileFromAssets(this,"sales",Constant.SALE_PATH);//印章
                ClfUtil.copyDJFileFromAssets(this,"signs",Constant.SIGN_PATH);//签名sign_
                // HTML 背景
                final File htmlParent = getDir("static", Context.MODE_PRIVATE);
                ZipUtil.unzipFileFromAssets(MainActivity.this, "html" + File.separator + "static.zip",
                        htmlParent.getAbsolutePath());
            } catch (IOException e) {
                e.printStackTrace();
                Log.d("files", "获取assets资源错误！");
            }
        }
    }

    private void loadFragment() {
        // after a recreation the system has restored MainFragment already
        if (!getSupportFragmentManager().getFragments().isEmpty()) return;
        // MainFragment gets the application context and the launch flag.
        MainFragment fragment = MainFragment.newInstance(getApplicationContext(), intentFlag);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.content_layout_main, fragment)
                .show(fragment)
                .commitAllowingStateLoss();
    }

    private void initView() {
        fragmentContent = findViewById(R.id.content_layout_main);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("caltemex", "MainActivity_onActivityResult_requestCode=" + requestCode);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is checked, which is WRITE_EXTERNAL_STORAGE because it comes first
        // in permissionparams. An empty result from a cancelled dialog, a denial or any other
        // request code closes the activity.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            //同意授权
            init();
        } else {
            //拒绝授权
            finish();
        }
    }

    /**
     * Maximum time in milliseconds between two back presses for the second one to exit.
     */
    private static final long TIME_PRESS_INTERVAL = 2000;

    @Override
    public void onBackPressed() {
        Log.d("caltemex", "main_onback");

        if (intentFlag == 1) {
            //直接转去阅读
            finish();
        } else {
            // The casts depend on a fixed fragment order: MainFragment first in the activity,
            // DocumentFragment second among MainFragment's children, and the folder and lookup
            // fragments at indexes 0 and 1 inside DocumentFragment.
            MainFragment mainFragment = (MainFragment) getSupportFragmentManager().getFragments().get(0);
            DocumentFragment documentFragment = (DocumentFragment) mainFragment.getChildFragmentManager().getFragments().get(1);
            DocFolderFragment docFolderFragment = (DocFolderFragment) documentFragment.getChildFragmentManager().getFragments().get(0);
            DocLookupFragment docLookupFragment = (DocLookupFragment) documentFragment.getChildFragmentManager().getFragments().get(1);

            // On tab 1, the open sub-page gets the key first. A true return from its onBackPressed
            // means it handled the key, so nothing else happens.
            if (mainFragment.getCurrTab() == 1 && documentFragment.getCurrTab() == 0) {
                if (docFolderFragment.onBackPressed()) {
                } else {
                    backPressed();
                }
            } else if (mainFragment.getCurrTab() == 1 && documentFragment.getCurrTab() == 1) {
                if (!docLookupFragment.onBackPressed()) {//子Fragment未处理返回键时，按退出逻辑处理
                    backPressed();
                }
            } else {
                backPressed();
            }
        }

        Log.d("caltemex", "Main按下了返回键");
    }

    void backPressed() {
        // Example: firstTime is 0, so a press at time t shows the toast and stores t. A press at
        // t+1500 ms is under 2000 and exits; a press at t+2500 ms shows the toast again and
        // restarts the window.
        if (System.currentTimeMillis() - firstTime < TIME_PRESS_INTERVAL) {
            super.onBackPressed();
        } else {

            Toast.makeText(getApplicationContext(), "再按一次返回键退出", Toast.LENGTH_SHORT).show();
            firstTime = System.currentTimeMillis();
        }
    }

    /**
     * Hides the popwindow_back view. Together with gray, this must run only after init has
     * assigned it.
     */
    public void light() {
        popwinBack.setVisibility(View.GONE);
    }

    public void gray() {
        popwinBack.setVisibility(View.VISIBLE);
    }

    /**
     * mContext is assigned in onCreate, so the Activity cast needs onCreate to have run. The color
     * is applied only on Android 6.0 and later.
     */
    protected void setStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ((Activity) mContext).getWindow().setStatusBarColor(Color.parseColor("#FFFFFF"));
        }
    }

}
