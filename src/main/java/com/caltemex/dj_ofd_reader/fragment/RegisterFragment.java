/*
 * Registers a new account by phone number or email in two network steps: requesting a verification
 * code, then sending account, password and code. The verification button starts a 60-second
 * countdown driven by a Runnable reposted on the phone field's handler, which re-enables the
 * button when it runs out and is removed in onDestroy. A single non-cancelable ProgressDialog
 * covers both requests and is closed only by their callbacks. After a successful registration the
 * account is signed in through MyApp, a local user row is created, and FLAG_REGISTER_SUCCESS is
 * posted on EventBus.
 */
package com.caltemex.dj_ofd_reader.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.caltemex.dj_ofd_reader.R;
import com.caltemex.dj_ofd_reader.application.MyApp;
import com.caltemex.dj_ofd_reader.customviews.RadiusImageWidget;
import com.caltemex.dj_ofd_reader.db.bean.UserBean;
import com.caltemex.dj_ofd_reader.db.service.UserService;
import com.caltemex.dj_ofd_reader.events.RegisterEvent;
import com.caltemex.dj_ofd_reader.httpProxy.HttpProxy;
import com.caltemex.dj_ofd_reader.httpProxy.NameValue;
import com.caltemex.dj_ofd_reader.httpProxy.callback.RegisterCallback;
import com.caltemex.dj_ofd_reader.utils.ClfUtil;
import com.caltemex.dj_ofd_reader.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterFragment extends Fragment {


    private Context mContext;

    /**
     * Countdown length in seconds; eTime below is the delay in milliseconds between ticks.
     */
    private static final int COUNT = 60;
    private EditText etPhoneRegister, etVerificationRegister, etPswRegister, etPswRegisterAgain;
    private Button btnVerificationRegister, btnSureRegister;
    private RadiusImageWidget showPsw, showPswAgain;
    private UserService userService;

    ProgressDialog progressDialog;
    private int count = COUNT;
    private int eTime = 1000;
    private boolean isShowPswAgain = false;
    private boolean isShowPsw = false;

    /**
     * Worked example: post runs it at once with count 60 → 59, then once per second; the 61st run
     * takes count to -1, re-enables the button and stops reposting, about 60 seconds after the
     * click.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            count--;
            btnVerificationRegister.setText("剩余" + count + "S");
            // The "-1S" text set just above is replaced within the same run, so it is never seen.
            if (count < 0) {
                btnVerificationRegister.setEnabled(true);
                btnVerificationRegister.setText("获取验证码");
            } else {
                // Reposting on the phone field ties the countdown to that view's handler, which is
                // where onDestroy removes it.
                etPhoneRegister.postDelayed(this, eTime);
            }
        }
    };

    public RegisterFragment() {
        // Required empty public constructor
    }

    public static RegisterFragment newInstance(Activity activity) {
        RegisterFragment fragment = new RegisterFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_register, container, false);
        // Captured once and reused for toasts, UserService and the ProgressDialog.
        mContext = getActivity();
        userService = new UserService(mContext);
        initView(view);

        return view;
    }

    void initView(View view) {
        etPhoneRegister = view.findViewById(R.id.et_phone_register);
        etVerificationRegister = view.findViewById(R.id.et_verification_register);
        etPswRegister = view.findViewById(R.id.et_psw_register);
        btnVerificationRegister = view.findViewById(R.id.btn_verification_register);
        btnSureRegister = view.findViewById(R.id.btn_sure_register);
        etPswRegisterAgain = view.findViewById(R.id.et_psw_again_register);

        showPsw = view.findViewById(R.id.image_show_psw_register);
        showPswAgain = view.findViewById(R.id.image_show1_psw_register);
        // The open-eye icon shows the password as plain text; the closed-eye icon switches back to
        // masked dots. Each field keeps its own flag.
        showPsw.setOnClickListener(v -> {
            isShowPsw = !isShowPsw;
            if (isShowPsw) {
                showPsw.setImageResource(R.mipmap.eye_open);
                etPswRegister.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                showPsw.setImageResource(R.mipmap.eye_close);
                etPswRegister.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        });
        showPswAgain.setOnClickListener(v -> {
            isShowPswAgain = !isShowPswAgain;
            if (isShowPswAgain) {
                showPswAgain.setImageResource(R.mipmap.eye_open);
                etPswRegisterAgain.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                showPswAgain.setImageResource(R.mipmap.eye_close);
                etPswRegisterAgain.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        });

        // Shared by both requests; being non-cancelable, it closes only when a callback calls
        // cancel.
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setCancelable(false);

        btnVerificationRegister.setOnClickListener(v -> {
            String account = etPhoneRegister.getText().toString();
            if (TextUtils.isEmpty(account)) {
                Toast.makeText(mContext, "请输入手机号/邮箱", Toast.LENGTH_SHORT).show();
                return;
            }
            if (!ClfUtil.isPhone(account) && !ClfUtil.isEmail(account)) {
                Toast.makeText(mContext, "手机号/邮箱格式不正确", Toast.LENGTH_SHORT).show();
                return;
            }
            // An input accepted by both checks is sent as "phone", since the phone test comes
            // first.
            String type = ClfUtil.isPhone(account) ? "phone" : "email";
            List<NameValue> params = new ArrayList<>();
            params.add(new NameValue("account", account));
            params.add(new NameValue("type", type));

            progressDialog.setTitle("获取验证码");
            progressDialog.setMessage("网络访问中...");
            progressDialog.show();
            // The button is locked and the countdown started before any answer arrives; the
            // countdown runs whether the request succeeds or fails, so a retry is possible only
            // after it ends.
            btnVerificationRegister.setEnabled(false);
            // Needed because a finished countdown leaves count at -1; without the reset the next
            // round would stop after its first tick.
            count = COUNT;
            etPhoneRegister.post(runnable);
            HttpProxy.getVerifyCode(params, new RegisterCallback() {
                @Override
                public void onSuccess(String jsonString) {
                    Log.d("caltemex", "result=" + jsonString);
                    progressDialog.cancel();

                    try {
                        JSONObject jsonObject = new JSONObject(jsonString);

                        // A missing "code" or "msg" throws JSONException and ends in the catch
                        // below; only code 0 counts as sent.
                        int code = jsonObject.getInt("code");
                        String msg = jsonObject.getString("msg");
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

        btnSureRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // kept for the answer, which may come after the fragment has left its activity
                final Activity activity = getActivity();
                // Validation runs in order: all four fields filled, then account format, then
                // matching passwords, each failure stopping with its own toast.
                final String account = etPhoneRegister.getText().toString();
                String code = etVerificationRegister.getText().toString();
                final String pwd = etPswRegister.getText().toString();
                String pwdAgain = etPswRegisterAgain.getText().toString();
                if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(code) && !TextUtils.isEmpty(pwd) && !TextUtils.isEmpty(pwdAgain)) {
                    if (!ClfUtil.isPhone(account) && !ClfUtil.isEmail(account)) {
                        Toast.makeText(mContext, "手机号/邮箱格式不正确", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Exact string comparison, so case or trailing spaces make the passwords
                    // differ.
                    if (!pwd.equals(pwdAgain)) {
                        Toast.makeText(mContext, "两次输入的密码不同，请确认", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    List<NameValue> nameValueList = new ArrayList<>();
                    nameValueList.add(new NameValue("account", account));
                    nameValueList.add(new NameValue("password", pwd));
                    nameValueList.add(new NameValue("code", code));
                    nameValueList.add(new NameValue("type", "1"));


                    progressDialog.setTitle("用户注册");
                    progressDialog.setMessage("网络访问中...");
                    progressDialog.show();
                    // Uses the same dialog and the same callback shape as the verification
                    // request.
                    HttpProxy.register(nameValueList, new RegisterCallback() {

                        @Override
                        public void onSuccess(String jsonString) {
                            progressDialog.cancel();

                            Log.d("caltemex", "result=" + jsonString);
                            try {
                                JSONObject jsonObject = new JSONObject(jsonString);
                                int code = jsonObject.getInt("code");
                                String msg = jsonObject.getString("msg");
                                if (code == 0) {
                                    //存账号到sp，本地数据库
                                    MyApp.signIn(activity, account, pwd);

                                    UserBean userBean = new UserBean();
                                    userBean.setAccount(account);
                                    userBean.setPassword(UserService.hashPwd(account, pwd));
                                    userService.createNewUser(userBean);

                                    CommonUtil.makeText(activity, "注册成功!");

                                    // The event is posted from the main thread, so subscribers
                                    // using EventBus's default posting mode run there.
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            EventBus.getDefault().post(new RegisterEvent(RegisterEvent.FLAG_REGISTER_SUCCESS));
                                        }
                                    });


                                } else {
                                    // A non-zero code shows the server's code and message and
                                    // leaves sign-in state and the user table unchanged.
                                    CommonUtil.makeText(activity, "注册失败,code=" + code + ";msg=" + msg);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();

                                CommonUtil.makeText(activity, "JSONException=" + e.getMessage());
                            }
                        }

                        @Override
                        public void onError(Exception e) {
                            // Network failures close the dialog and show only the exception
                            // message; no local state changes.
                            progressDialog.cancel();

                            Log.d("caltemex", "e=" + e.getMessage());
                            CommonUtil.makeText(activity, e.getMessage());

                        }
                    });


                } else {
                    Toast.makeText(mContext, "输入信息不能为空", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown so it no longer updates the button after the fragment is gone.
        etPhoneRegister.removeCallbacks(runnable);
    }


}
