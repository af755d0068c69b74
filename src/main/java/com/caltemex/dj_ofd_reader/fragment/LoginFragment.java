/*
 * Drives a login screen with two modes: mode 1 signs in with a phone number plus an SMS
 * verification code, and mode 2 with a phone number or email plus a password. onCreateView
 * inflates the layout, wires the click handlers and picks the starting mode from network
 * availability. When online, the login button goes to loginWithNetwork; when offline, it goes to
 * loginWithLocal, which checks the locally stored password hash. loginFlag, the shared
 * ProgressDialog and the countdown runnable are state shared by the handlers, and results leave
 * the fragment as RegisterEvent posts on the default EventBus.
 */
package com.caltemex.dj_ofd_reader.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.caltemex.dj_ofd_reader.R;
import com.caltemex.dj_ofd_reader.application.MyApp;
import com.caltemex.dj_ofd_reader.bases.BaseFragment;
import com.caltemex.dj_ofd_reader.customviews.FontTextView;
import com.caltemex.dj_ofd_reader.customviews.RadiusImageWidget;
import com.caltemex.dj_ofd_reader.db.bean.UserBean;
import com.caltemex.dj_ofd_reader.db.service.UserService;
import com.caltemex.dj_ofd_reader.events.RegisterEvent;
import com.caltemex.dj_ofd_reader.httpProxy.HttpProxy;
import com.caltemex.dj_ofd_reader.httpProxy.NameValue;
import com.caltemex.dj_ofd_reader.httpProxy.callback.LoginCallback;
import com.caltemex.dj_ofd_reader.httpProxy.callback.RegisterCallback;
import com.caltemex.dj_ofd_reader.utils.ClfUtil;
import com.caltemex.dj_ofd_reader.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends BaseFragment {

    private Button btnLogin;
    private FontTextView btnregister;
    private FontTextView btnPhoneLogin, btnAccountLogin;
    private EditText etAccountLogin, etPasswordLogin;
    private RadiusImageWidget showPsw;
    private EditText etVerificationRegister;
    private Button btnVerificationRegister;
    /**
     * Set in newInstance and again in onCreateView; used as the Context for toasts, the progress
     * dialog and the network checks.
     */
    private Activity activity;
    /**
     * One dialog reused by both the verification-code request and the login request; it is built
     * in initView, so it exists only after the view is created.
     */
    ProgressDialog progressDialog;
    private boolean isShowPsw = false;
    public static String TAG = "LoginFragment";
    private RelativeLayout yzmLayout;
    private View phoneLine;
    private View accountLine;
    /**
     * 1 means phone plus verification code and 2 means account plus password; loginWithNetwork
     * uses it to decide which field besides the account is required.
     */
    private int loginFlag = 1;
    /**
     * Length of the resend lockout, counted in ticks of eTime milliseconds.
     */
    private static final int COUNT = 60;
    private int count = COUNT;
    private int eTime = 1000;

    public static LoginFragment newInstance(Activity activity) {
        Bundle args = new Bundle();

        LoginFragment fragment = new LoginFragment();
        fragment.setArguments(args);
        fragment.activity = activity;
        return fragment;
    }

    /**
     * Countdown for the verification button: each run decrements first, then shows the remainder
     * and either reschedules itself or stops. It is posted at the click, so from COUNT = 60 the
     * first text is 59S, 0S appears 59 seconds later, and on the next tick count reaches -1 and
     * the button is re-enabled, about 60 seconds after the click.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            count--;
            btnVerificationRegister.setText("剩余" + count + "S");
            if (count < 0) {
                btnVerificationRegister.setEnabled(true);
                btnVerificationRegister.setText("获取验证码");
            } else {
                // Scheduled through the account field so it runs on the main thread; onDestroyView
                // removes it through the same view.
                etAccountLogin.postDelayed(runnable, eTime);
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_login, container, false);
        // also set when the system recreates the fragment without newInstance
        activity = getActivity();
        initView(view);

        //手机登录注册方式切换
        btnPhoneLogin.setOnClickListener(v -> {
            // Phone mode hides the password field and eye icon, shows the code row and underlines
            // the phone tab.
            checkPhoneLogin(View.GONE, phoneLine, accountLine, View.VISIBLE);
            loginFlag = 1;
            etAccountLogin.setHint("手机号码...");
        });

        btnAccountLogin.setOnClickListener(v -> {
            checkPhoneLogin(View.VISIBLE, accountLine, phoneLine, View.GONE);
            loginFlag = 2;
            etAccountLogin.setHint("手机/邮箱...");
        });

        //显示或隐藏密码
        showPsw.setOnClickListener(v -> {
            isShowPsw = !isShowPsw;
            if (isShowPsw) {
                showPsw.setImageResource(R.mipmap.eye_open);
                etPasswordLogin.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                showPsw.setImageResource(R.mipmap.eye_close);
                etPasswordLogin.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        });

        //注册切换到注册页面
        btnregister.setOnClickListener(v -> {
            EventBus.getDefault().post(new RegisterEvent(RegisterEvent.FLAG_REGISTER));
        });

        //根据网络状态选择登录方式，无网络时使用账号密码登录
        if (!ClfUtil.isNetworkAvailable(activity)) {
            checkPhoneLogin(View.VISIBLE, accountLine, phoneLine, View.GONE);
            etAccountLogin.setHint("手机/邮箱...");
            loginFlag = 2;
        } else {
            etAccountLogin.setHint("手机号码...");
            checkPhoneLogin(View.GONE, phoneLine, accountLine, View.VISIBLE);
            loginFlag = 1;
        }


        //获得验证码
        btnVerificationRegister.setOnClickListener(v -> {
            //判断当前网络状态不可用，将为用户离线登录
            if (!ClfUtil.isNetworkAvailable(activity)) {
                // When offline, the handler switches the views to password mode and returns before
                // any request or countdown starts.
                checkPhoneLogin(View.VISIBLE, accountLine, phoneLine, View.GONE);
                CommonUtil.makeText(activity, "当前无网络，将为您进行离线登录！！！");
                etAccountLogin.setHint("手机/邮箱...");
                return;
            }

            String account = etAccountLogin.getText().toString();
            if (TextUtils.isEmpty(account)) {
                Toast.makeText(activity, "请输入手机号/邮箱", Toast.LENGTH_SHORT).show();
                return;
            }
            if (!ClfUtil.isPhone(account) && !ClfUtil.isEmail(account)) {
                Toast.makeText(activity, "手机号/邮箱格式不正确", Toast.LENGTH_SHORT).show();
                return;
            }

            //获得用户手机号/邮箱登录,且type需保持和account的校验格式一致
            String type = ClfUtil.isPhone(account) ? "phone" : "email";

            List<NameValue> params = new ArrayList<>();
            params.add(new NameValue("account", account));
            params.add(new NameValue("type", type));

            progressDialog.setTitle("获取验证码");
            progressDialog.setMessage("网络访问中...");
            progressDialog.show();
            // The button is locked and the countdown started before the request returns, so a
            // failed request still waits out the full countdown.
            btnVerificationRegister.setEnabled(false);
            // Reset so that a request made after re-enabling counts down from 60 again.
            count = COUNT;
            etAccountLogin.post(runnable);


            HttpProxy.getVerifyCode(params, new RegisterCallback() {
                @Override
                public void onSuccess(String result) {
                    Log.d("caltemex", "result=" + result);
                    // The dialog is dismissed before parsing so that it closes on every outcome,
                    // including a body that is not valid JSON.
                    progressDialog.cancel();
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("code");
                        String msg = jsonObject.getString("msg");
                        // Only code 0 means the code was sent; any other value is shown together
                        // with the server's msg.
                        if (code == 0) {
                            CommonUtil.makeText(getActivity(), "验证码已发送");
                        } else {
                            CommonUtil.makeText(getActivity(), "获取验证码失败,code=" + code + ";msg=" + msg);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommonUtil.makeText(getActivity(), "JSONException=" + e.getMessage());
                    }
                }

                @Override
                public void onError(Exception e) {
                    progressDialog.cancel();
                    Log.d("caltemex", "e=" + e.getMessage());
                    CommonUtil.makeText(getActivity(), e.getMessage());
                }
            });
        });

        //登录
        btnLogin.setOnClickListener(v -> {
            if (ClfUtil.isNetworkAvailable(getContext())) {
                //联网登录
                loginWithNetwork();
            } else {
                //离线登录
                loginWithLocal();
            }
        });

        return view;
    }

    /**
     * Switches between the two modes' views: passwordVisibility applies to the password field and
     * its eye icon, and codeVisibility to the verification-code row. selectedLine gets the blue
     * underline and otherLine turns white.
     */
    private void checkPhoneLogin(int passwordVisibility, View selectedLine, View otherLine, int codeVisibility) {
        etPasswordLogin.setVisibility(passwordVisibility);
        showPsw.setVisibility(passwordVisibility);
        selectedLine.setBackgroundColor(Color.BLUE);
        otherLine.setBackgroundColor(Color.WHITE);
        yzmLayout.setVisibility(codeVisibility);
    }

    /**
     * 使用本地数据库登录(离线方式)
     */
    private void loginWithLocal() {
        String account = etAccountLogin.getText().toString();
        String pwd = etPasswordLogin.getText().toString();

        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(pwd)) {
            Toast.makeText(activity, "输入信息不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!ClfUtil.isPhone(account) && !ClfUtil.isEmail(account)) {
            Toast.makeText(activity, "手机号/邮箱格式不正确", Toast.LENGTH_SHORT).show();
            return;
        }

        UserService userService = new UserService(getActivity());
        UserBean userBean = userService.queryUser(account);
        if (userBean != null) {
            // An empty stored value marks a user who never signed in with a password, so offline
            // login is refused. Otherwise the typed password is run through UserService.hashPwd
            // with the account and compared with the stored value by equals.
            if (TextUtils.isEmpty(userBean.getPassword())) {
                CommonUtil.makeText(getActivity(), "离线登录失败,未使用密码登录过的用户!");
            } else if (userBean.getPassword().equals(UserService.hashPwd(account, pwd))) {
                // The success path matches the online one: MyApp.signIn, then FLAG_LOGIN_SUCCESS
                // on EventBus.
                MyApp.signIn(getActivity(), account, pwd);
                CommonUtil.makeText(getActivity(), "登录成功!");

                EventBus.getDefault().post(new RegisterEvent(RegisterEvent.FLAG_LOGIN_SUCCESS));
            } else {
                CommonUtil.makeText(getActivity(), "离线登录失败,密码错误!");
            }
        } else {
            CommonUtil.makeText(getActivity(), "离线登录失败,本地无该用户信息!");
        }
    }

    //联网登录
    void loginWithNetwork() {
        String account = etAccountLogin.getText().toString();
        String pwd = etPasswordLogin.getText().toString();
        String code = etVerificationRegister.getText().toString();

        // Required fields depend on the mode, code in mode 1 and password in mode 2; the account
        // format check below then applies to both.
        if (loginFlag == 1) {
            if (TextUtils.isEmpty(account) || TextUtils.isEmpty(code)) {
                Toast.makeText(activity, "输入信息不能为空", Toast.LENGTH_SHORT).show();
                return;
            }
        } else if (loginFlag == 2) {
            if (TextUtils.isEmpty(account) || TextUtils.isEmpty(pwd)) {
                Toast.makeText(activity, "输入信息不能为空", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        if (!ClfUtil.isPhone(account) && !ClfUtil.isEmail(account)) {
            Toast.makeText(activity, "手机号/邮箱格式不正确", Toast.LENGTH_SHORT).show();
            return;
        }

        // All three fields are sent whatever the mode, so the field the current mode does not use
        // goes with whatever text it holds.
        List<NameValue> params = new ArrayList<>();
        params.add(new NameValue("account", account));
        params.add(new NameValue("password", pwd));
        params.add(new NameValue("code", code));

        progressDialog.setTitle("用户登录");
        progressDialog.setMessage("网络访问中...");
        progressDialog.show();

        HttpProxy.login(params, new LoginCallback() {
            @Override
            public void onSuccess(String result) {
                progressDialog.cancel();
                Log.d("caltemex", "result=" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    String msg = jsonObject.getString("msg");
                    // On code 0 the session is stored through MyApp.signIn before the success
                    // event is posted.
                    if (code == 0) {
                        MyApp.signIn(activity, account, pwd);
                        CommonUtil.makeText(activity, "登录成功!");
                        //在主线程发送登录成功事件
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                EventBus.getDefault().post(new RegisterEvent(RegisterEvent.FLAG_LOGIN_SUCCESS));
                            }
                        });

                    } else {
                        CommonUtil.makeText(activity, "登录失败,code=" + code + ";msg=" + msg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    CommonUtil.makeText(activity, "JSONException=" + e.getMessage());
                }
            }

            @Override
            public void onError(Exception e) {
                progressDialog.cancel();
                Log.d("caltemex", "e=" + e.getMessage());
                CommonUtil.makeText(activity, e.getMessage());
            }
        });
    }

    /**
     * Looks up every view the handlers use, so it must run before any listener is set; it also
     * runs after activity is assigned, because the ProgressDialog is built on it.
     */
    private void initView(View view) {
        //登录
        btnLogin = view.findViewById(R.id.btn_login_login);
        //注册
        btnregister = view.findViewById(R.id.tv_register_login);
        //账号、邮箱、手机
        etAccountLogin = view.findViewById(R.id.et_account_login);
        //密码
        etPasswordLogin = view.findViewById(R.id.et_password_login);
        //显示或隐藏密码
        showPsw = view.findViewById(R.id.image_show_psw_login);
        //验证码
        etVerificationRegister = view.findViewById(R.id.et_verification_register);
        //获取验证码
        btnVerificationRegister = view.findViewById(R.id.btn_verification_register);
        progressDialog = new ProgressDialog(activity);
        // Not cancelable, so it stays up until one of the callbacks cancels it.
        progressDialog.setCancelable(false);
        //验证码布局
        yzmLayout = view.findViewById(R.id.yzm_layout);
        //登录方式切换
        btnAccountLogin = view.findViewById(R.id.tv_account_login);
        btnPhoneLogin = view.findViewById(R.id.tv_phone_login);
        accountLine = view.findViewById(R.id.view_account_login);
        phoneLine = view.findViewById(R.id.view_phone_login);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops a running countdown so the runnable never touches views after they are destroyed.
        etAccountLogin.removeCallbacks(runnable);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
