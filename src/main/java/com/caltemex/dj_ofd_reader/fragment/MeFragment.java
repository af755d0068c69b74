/*
 * Shows the "Me" tab: a login/sign-out button, entry points to profile, project settings and
 * feedback that require a stored account, and an update check. All login goes through
 * LoginActivity with LOGIN_REQUEST_CODE, and onActivityResult records the result in shared
 * preferences and the local user table, then posts a RegisterEvent so other screens reload. With
 * fragmentFlag 1 the fragment works as a login gate: it opens LoginActivity as soon as its view is
 * built and finishes its host activity once login succeeds.
 */
package com.caltemex.dj_ofd_reader.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.caltemex.dj_ofd_reader.ContainerActivity;
import com.caltemex.dj_ofd_reader.LoginActivity;
import com.caltemex.dj_ofd_reader.ProfileActivity;
import com.caltemex.dj_ofd_reader.ProjectSettingActivity;
import com.caltemex.dj_ofd_reader.R;
import com.caltemex.dj_ofd_reader.application.MyApp;
import com.caltemex.dj_ofd_reader.bases.BaseFragment;
import com.caltemex.dj_ofd_reader.bean.EFileBean;
import com.caltemex.dj_ofd_reader.customviews.FontTextView;
import com.caltemex.dj_ofd_reader.db.bean.UserBean;
import com.caltemex.dj_ofd_reader.db.service.FileService;
import com.caltemex.dj_ofd_reader.db.service.UserService;
import com.caltemex.dj_ofd_reader.events.RegisterEvent;
import com.caltemex.dj_ofd_reader.utils.ClfUtil;
import com.caltemex.dj_ofd_reader.utils.UpdateApp;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MeFragment extends BaseFragment {

    public static String TAG = "MeFragment";

    /**
     * Used for both the automatic and the button-launched login; onActivityResult ignores any
     * other request code.
     */
    public static int LOGIN_REQUEST_CODE=1001;
    private WebView webView;
    private View contentView;
    private FontTextView btnLogin,version_name;
    private RelativeLayout layoutInfoMe,layoutFirstMe,layoutNewVersion,layoutAdviceFeedback;
    private FileService fileService;
    /**
     * 1 selects login-gate mode, checked both when the view is created and after a successful
     * login; any other value, including the default 0, gives the plain tab.
     */
    private int fragmentFlag=0;
    public MeFragment() {
        // the system recreates the fragment through this one; it then acts as the plain Me tab
    }

    public MeFragment(int flag) {
        fragmentFlag=flag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_me, container, false);
        // Created here because onActivityResult needs it to look up the account's folders.
        fileService = new FileService(getActivity());
        initView(contentView);
        if(fragmentFlag==1) {
            Intent intent = new Intent(getContext(), LoginActivity.class);
            // Passes intentFlag 1 to LoginActivity only in gate mode; the button-launched login
            // sends no extra.
            intent.putExtra("intentFlag", 1);
            startActivityForResult(intent, LOGIN_REQUEST_CODE);
        }

        return contentView;
    }

    void initView(View view){
        btnLogin = view.findViewById(R.id.tv_login_me);
        // The button toggles on whether an account is stored: empty opens login, otherwise it
        // signs out, resets the label, clears LOGIN_FLAG and posts FLAG_FRESHDATA so listeners
        // reload.
        btnLogin.setOnClickListener(v -> {
            String account = MyApp.getAccount(getActivity());
            if (TextUtils.isEmpty(account)) {//未登陆
                Intent intent = new Intent(getContext(), LoginActivity.class);
                startActivityForResult(intent, LOGIN_REQUEST_CODE);
            } else {//登陆了
                MyApp.signOut(getActivity());
                btnLogin.setText("登录");
                ClfUtil.addSP(getActivity(), "LOGIN_FLAG",false);
                //数据发生变化了
                EventBus.getDefault().post(new RegisterEvent(RegisterEvent.FLAG_FRESHDATA));
                Toast.makeText(getActivity(), account + "退出登录", Toast.LENGTH_SHORT).show();

            }


        });
        String account = MyApp.getAccount(getActivity());
        // Only the signed-in case changes the label here; when no account is stored, the layout's
        // own text stays until refresh runs.
        if(!TextUtils.isEmpty(account)){//已经登陆
            btnLogin.setText("退出登录");
        }

        layoutInfoMe=view.findViewById(R.id.layout_info_me);
        // Profile, project settings and feedback share the same guard: with no stored account they
        // show a "not logged in" toast and open nothing.
        layoutInfoMe.setOnClickListener(v -> {
            String account1 = MyApp.getAccount(getActivity());
            if (TextUtils.isEmpty(account1)) {//未登陆
                Toast.makeText(getActivity(), "用户未登录", Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent(getContext(), ProfileActivity.class);
            startActivity(intent);
        });

        layoutFirstMe=view.findViewById(R.id.layout_first_me);
        layoutFirstMe.setOnClickListener(v -> {
            String account1 = MyApp.getAccount(getActivity());
            if (TextUtils.isEmpty(account1)) {//未登陆
                Toast.makeText(getActivity(), "用户未登录", Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent(getContext(), ProjectSettingActivity.class);
            startActivity(intent);
        });

        layoutNewVersion=view.findViewById(R.id.layout_new_version);
        // The update check needs no login.
        layoutNewVersion.setOnClickListener(v -> {
            UpdateApp updateApp=new UpdateApp();
            updateApp.updateApk(getActivity());
        });

        version_name=view.findViewById(R.id.version_name);
        version_name.setText("v1.1.0");

        layoutAdviceFeedback=view.findViewById(R.id.layout_advice_feedback);
        layoutAdviceFeedback.setOnClickListener(v -> {
            String account2 = MyApp.getAccount(getActivity());
            if (TextUtils.isEmpty(account2)) {//未登陆
                Toast.makeText(getActivity(), "用户未登录", Toast.LENGTH_SHORT).show();
                return;
            }
            ContainerActivity.goAdviceFeedback(getActivity());
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs on both hiding and showing, so the label matches the login state whenever the tab
        // changes.
        refresh(true);
    }

    @Override
    public void refresh(boolean flag) {
        if (MyApp.isLogin(getActivity())) {//已经登陆
            btnLogin.setText("退出登录");
        } else {
            btnLogin.setText("登录");
        }
        super.refresh(flag);



    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == LOGIN_REQUEST_CODE) {
            // Result code 1 is handled as a successful login; the account is then read back
            // through MyApp rather than from the returned Intent.
            if (resultCode ==1) {//登陆成功
                String account = MyApp.getCurrAccount(getActivity());
                btnLogin.setText("退出登录");
                ClfUtil.addSP(getActivity(), "LOGIN_FLAG",true);

                // Local folders for the account decide whether a user row is assumed to exist:
                // e.g. two folders found means the existing row is updated, an empty or null list
                // means a new row is created.
                List<EFileBean> list = fileService.queryFoldersByAccount(MyApp.getCurrAccount(getActivity()));
                UserService userService = new UserService(getActivity());
                //判断账号下是不是有项目
                String pwd = MyApp.getPwd(getActivity());
                if (list != null && list.size() > 0) {//该账号下有项目了
                    Log.d("caltemex", "22222222222=" + !TextUtils.isEmpty(pwd));
                    if (!TextUtils.isEmpty(pwd)) {
                        //更新密码到数据库
                        UserBean userBean = userService.queryUser(account);
                        // Only fills in a stored password that is empty; an existing one is never
                        // overwritten.
                        if (TextUtils.isEmpty(userBean.getPassword())) {//本地没有密码
                            userBean.setPassword(pwd);
                            userService.updateByAccount(userBean);
                        }
                    }
                } else {
                    //本地数据库存密码
                    UserBean userBean = new UserBean();
                    userBean.setAccount(account);
                    userBean.setPassword(pwd);
                    userService.createNewUser(userBean);
                }

                //数据发生变化了
                EventBus.getDefault().post(new RegisterEvent(RegisterEvent.FLAG_FRESHDATA));

                if(fragmentFlag==1){
                    // In gate mode the host activity closes after login, returning control to
                    // whatever started it.
                    getActivity().finish();
                }
            }else if(resultCode ==2){
                // Result code 2 closes the host activity in either mode; any other result code
                // changes nothing.
                getActivity().finish();
            }

        }
    }
}
