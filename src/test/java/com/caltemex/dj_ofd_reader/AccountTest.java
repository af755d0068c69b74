/*
 * Drives the login screen's two fragments and the Me tab against the backend from BackendTestBase.
 * It checks toasts, result codes, and what ends up in the local user and folder tables. The
 * helpers build on each other. openRegister and fillRegister reach and fill the register form, and
 * register requests a code and reads it back from the server. loginScreen and logIn go through the
 * Me tab. holdRequests and answerAfterRecreation delay the backend's answer until the screen has
 * been rebuilt.
 */
package com.caltemex.dj_ofd_reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.caltemex.dj_ofd_reader.db.service.FileService;
import com.caltemex.dj_ofd_reader.db.service.UserService;
import com.caltemex.dj_ofd_reader.httpProxy.HttpProxy;
import com.caltemex.dj_ofd_reader.utils.ClfUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import okhttp3.OkHttpClient;

/** Register, online and offline login, the Me tab's login button and the sign-in on the next start. */
public class AccountTest extends BackendTestBase {
    /**
     * Eleven digits starting with 13, so it passes the phone format; EMAIL passes the email
     * format.
     */
    private static final String PHONE = "13800000001";
    private static final String EMAIL = "ann@mail.example";

    private View openRegister() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The register link switches the screen to its second fragment, whose view is returned.
        fragmentView(login, 0).findViewById(R.id.tv_register_login).performClick();
        return fragmentView(login, 1);
    }

    private void fillRegister(View reg, String account, String code, String pwd, String pwdAgain) {
        type(reg, R.id.et_phone_register, account);
        type(reg, R.id.et_verification_register, code);
        type(reg, R.id.et_psw_register, pwd);
        type(reg, R.id.et_psw_again_register, pwdAgain);
    }

    private void register(View reg, String account, String pwd, String toast) throws InterruptedException {
        // The code field starts empty because a code exists only after the server sends one.
        fillRegister(reg, account, "", pwd, pwd);
        clickForToast(reg, R.id.btn_verification_register, "验证码已发送");
        // Refills the form with the code the server issued for this account.
        fillRegister(reg, account, server.verifyCodeOf(account), pwd, pwd);
        clickForToast(reg, R.id.btn_sure_register, toast);
    }

    @Test
    public void registerRefusesBadInputThenCreatesLocalUser() throws Exception {
        View reg = openRegister();
        Activity login = (Activity) reg.getContext();
        fillRegister(reg, PHONE, "", "pw1", "pw1");
        clickForToast(reg, R.id.btn_sure_register, "输入信息不能为空");
        // 1380000 has seven digits and no @, so it fits neither format; the get-code button
        // refuses it too.
        fillRegister(reg, "1380000", "123456", "pw1", "pw1");
        clickForToast(reg, R.id.btn_sure_register, "手机号/邮箱格式不正确");
        clickForToast(reg, R.id.btn_verification_register, "手机号/邮箱格式不正确");

        type(reg, R.id.et_phone_register, PHONE);
        clickForToast(reg, R.id.btn_verification_register, "验证码已发送");
        Button getCode = reg.findViewById(R.id.btn_verification_register);
        // After a send the button is disabled and counts down, so two idle seconds must change its
        // text.
        assertFalse(getCode.isEnabled());
        String left = getCode.getText().toString();
        assertTrue(left, left.startsWith("剩余"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNotEquals(left, getCode.getText().toString());

        fillRegister(reg, PHONE, "wrong", "pw1", "pw1");
        // A wrong code reaches the backend, and its code=1 answer is shown as given.
        clickForToast(reg, R.id.btn_sure_register, "注册失败,code=1;msg=验证码错误");
        fillRegister(reg, PHONE, server.verifyCodeOf(PHONE), "pw1", "pw2");
        // Mismatched passwords are refused even with a valid code.
        clickForToast(reg, R.id.btn_sure_register, "两次输入的密码不同，请确认");
        type(reg, R.id.et_psw_again_register, "pw1");
        clickForToast(reg, R.id.btn_sure_register, "注册成功!");
        waitFor(login::isFinishing);
        // Result code 1 reports a successful registration to the caller.
        assertEquals(1, shadowOf(login).getResultCode());
        // The stored password is the hash of account and password, not the typed text.
        assertEquals(UserService.hashPwd(PHONE, "pw1"), new UserService(app).queryUser(PHONE).getPassword());
        // Registration also creates three folders for the new account.
        assertEquals(3, new FileService(app).queryFoldersByAccount(PHONE).size());

        // A second registration of the same phone is refused by the backend.
        register(openRegister(), PHONE, "pw1", "注册失败,code=1;msg=账号已存在");
    }

    /** Taps the Me tab's "登录" and returns the login screen it opens. */
    private View loginScreen(MainActivity main) {
        TextView button = main.findViewById(R.id.tv_login_me);
        assertEquals("登录", button.getText().toString());
        button.performClick();
        // The Me tab starts login for a result; the test builds LoginActivity from that intent
        // itself.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        return fragmentView(Robolectric.buildActivity(LoginActivity.class, intent).setup().get(), 0);
    }

    /** Logs in on that screen and hands its result back to the Me tab. */
    private void logIn(MainActivity main, View root) throws InterruptedException {
        LoginActivity login = (LoginActivity) root.getContext();
        clickForToast(root, R.id.btn_login_login, "登录成功!");
        waitFor(login::isFinishing);
        // Robolectric does not deliver activity results by itself, so the result is handed back by
        // hand. After that the button must read 退出登录.
        shadowOf(main).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), null);
        assertEquals("退出登录", ((TextView) main.findViewById(R.id.tv_login_me)).getText().toString());
    }

    @Test
    public void phoneCodeLoginFromMeTabThenLogout() throws Exception {
        MainActivity main = openMeTab();
        View root = loginScreen(main);
        // The phone is not registered in this test; a valid code alone logs it in.
        type(root, R.id.et_account_login, PHONE);
        clickForToast(root, R.id.btn_verification_register, "验证码已发送");
        type(root, R.id.et_verification_register, server.verifyCodeOf(PHONE));
        logIn(main, root);

        TextView button = main.findViewById(R.id.tv_login_me);
        button.performClick();
        // Logging out resets the button and toasts the account followed by 退出登录.
        assertEquals("登录", button.getText().toString());
        assertEquals(PHONE + "退出登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void passwordLoginOnlineThenSignedInAgainOnNextStart() throws Exception {
        register(openRegister(), EMAIL, "pw1", "注册成功!");
        // signOut drops the session left by registering, so the Me tab offers 登录 again.
        app.signOut();
        MainActivity main = openMeTab();
        View root = loginScreen(main);
        // This link switches the form to password login.
        root.findViewById(R.id.tv_account_login).performClick();
        type(root, R.id.et_account_login, EMAIL);
        type(root, R.id.et_password_login, "bad");
        // A wrong password gets the backend's code=1 answer.
        clickForToast(root, R.id.btn_login_login, "登录失败,code=1;msg=密码错误");
        type(root, R.id.et_password_login, "pw1");
        logIn(main, root);

        // the password is kept nowhere in plain text
        assertNotEquals("pw1", ClfUtil.getSPString(app, "LOGIN_PWD", ""));
        assertNotEquals("pw1", new UserService(app).queryUser(EMAIL).getPassword());
        // After signOut, opening the Me tab again signs the same account back in from what the
        // login saved.
        app.signOut();
        TextView nextButton = openMeTab().findViewById(R.id.tv_login_me);
        assertEquals(EMAIL, app.getAccount());
        assertEquals("退出登录", nextButton.getText().toString());
    }

    @Test
    public void offlineLoginChecksLocalUsers() throws Exception {
        // With no active network info, ClfUtil.isNetworkAvailable returns false; the toasts
        // expected below are the offline ones.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        UserService users = new UserService(app);
        users.createNewUser(user(PHONE, UserService.hashPwd(PHONE, "pw1")));
        // EMAIL is stored with no password, like a user who never logged in by password.
        users.createNewUser(user(EMAIL, null));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View root = fragmentView(login, 0);
        // Offline, the password field is shown from the start.
        assertEquals(View.VISIBLE, root.findViewById(R.id.et_password_login).getVisibility());

        // Each row holds an account, a password and the expected toast: an unknown account, a user
        // without a stored password, and a wrong password.
        String[][] refusals = {{"13900000000", "pw1", "离线登录失败,本地无该用户信息!"},
                {EMAIL, "pw1", "离线登录失败,未使用密码登录过的用户!"}, {PHONE, "bad", "离线登录失败,密码错误!"}};
        for (String[] refusal : refusals) {
            type(root, R.id.et_account_login, refusal[0]);
            type(root, R.id.et_password_login, refusal[1]);
            clickForToast(root, R.id.btn_login_login, refusal[2]);
            assertFalse(login.isFinishing());
        }
        type(root, R.id.et_account_login, PHONE);
        type(root, R.id.et_password_login, "pw1");
        clickForToast(root, R.id.btn_login_login, "登录成功!");
        // No waitFor here: the offline check has already finished the screen by the time its toast
        // is seen.
        assertTrue(login.isFinishing());
        assertEquals(1, shadowOf(login).getResultCode());
        assertEquals(PHONE, app.getAccount());
    }

    @Test
    public void onlyTheBackKeyLeavesTheLoginScreen() {
        Intent intent = new Intent(app, LoginActivity.class).putExtra("intentFlag", 1);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        // Keys other than back leave the screen open.
        login.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(login.isFinishing());
        login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(login.isFinishing());
        // Back closes with result code 2, unlike the 1 of a successful login.
        assertEquals(2, shadowOf(login).getResultCode());
    }

    /** Holds the app's requests until the latch opens. */
    private static CountDownLatch holdRequests() {
        CountDownLatch latch = new CountDownLatch(1);
        // Swaps HttpProxy's static client for one whose interceptor blocks each request until the
        // latch opens. Once the latch is open, await returns at once and requests pass straight
        // through.
        ReflectionHelpers.setStaticField(HttpProxy.class, "client", new OkHttpClient.Builder().addInterceptor(chain -> {
            try {
                latch.await();
            } catch (InterruptedException e) {
                // An interrupt becomes an IOException, so the request fails the way a network
                // error would.
                throw new IOException(e);
            }
            return chain.proceed(chain.request());
        }).build());
        return latch;
    }

    /** Sends with the button, recreates the screen before the answer comes, and waits for the new one to close. */
    private static LoginActivity answerAfterRecreation(ActivityController<LoginActivity> screen, View button) throws Exception {
        CountDownLatch held = holdRequests();
        button.performClick();
        // recreate() builds a new activity while the request is held, so the answer arrives after
        // the old screen is gone.
        screen.recreate();
        held.countDown();
        // screen.get() is evaluated here, after recreation, so the method reference is bound to
        // the new activity.
        waitFor(screen.get()::isFinishing);
        assertEquals(1, shadowOf(screen.get()).getResultCode());
        return screen.get();
    }

    @Test
    public void answersThatComeAfterRecreationReachTheNewScreen() throws Exception {
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
        fragmentView(screen.get(), 0).findViewById(R.id.tv_register_login).performClick();
        View reg = fragmentView(screen.get(), 1);
        fillRegister(reg, PHONE, "", "pw1", "pw1");
        clickForToast(reg, R.id.btn_verification_register, "验证码已发送");
        fillRegister(reg, PHONE, server.verifyCodeOf(PHONE), "pw1", "pw1");
        LoginActivity recreated = answerAfterRecreation(screen, reg.findViewById(R.id.btn_sure_register));
        // The new screen restored both fragments, the register form included.
        assertEquals(2, recreated.getSupportFragmentManager().getFragments().size());
        // The held registration still created the account's three folders.
        assertEquals(3, new FileService(app).queryFoldersByAccount(PHONE).size());

        app.signOut();
        screen = Robolectric.buildActivity(LoginActivity.class).setup();
        View root = fragmentView(screen.get(), 0);
        type(root, R.id.et_account_login, PHONE);
        clickForToast(root, R.id.btn_verification_register, "验证码已发送");
        type(root, R.id.et_verification_register, server.verifyCodeOf(PHONE));
        recreated = answerAfterRecreation(screen, root.findViewById(R.id.btn_login_login));
        // The login path keeps only the login fragment.
        assertEquals(1, recreated.getSupportFragmentManager().getFragments().size());
        assertEquals(PHONE, app.getAccount());
    }
}
