/*
 * Shows the signed-in user's profile from the local user table and lets the user edit name and
 * email in place. One button switches between view and edit mode. Entering edit mode stores the
 * current values, and leaving it writes to the database only when a value changed, then shows the
 * stored row again.
 */
package com.caltemex.dj_ofd_reader;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltemex.dj_ofd_reader.application.MyApp;
import com.caltemex.dj_ofd_reader.bases.BaseActivity;
import com.caltemex.dj_ofd_reader.db.bean.UserBean;
import com.caltemex.dj_ofd_reader.db.service.UserService;
import com.loopj.android.image.SmartImageView;

import java.util.ArrayList;
import java.util.List;

public class ProfileActivity extends BaseActivity {
    private Context mContext;
    private SmartImageView sivImg;
    private TextView userName;
    private TextView userNameTV;
    private TextView accountTV;
    private TextView emailTV;
    private TextView btnEditAndSave;
    private View bline1;
    private View bline3;
    /**
     * Values from when edit mode was entered: index 0 is the name and index 1 is the email.
     */
    private List<String> oldData;
    private UserService userService;
    private ImageView btnBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        mContext = ProfileActivity.this;
        initView();

    }

    void initView() {
        oldData = new ArrayList<>();
        userService = new UserService(mContext);

        sivImg = findViewById(R.id.sivImg);
        userName = findViewById(R.id.userName);
        userNameTV = findViewById(R.id.userNameTV);
        accountTV = findViewById(R.id.accountTV);
        emailTV = findViewById(R.id.emailTV);
        btnEditAndSave = findViewById(R.id.btnEditAndSave);
        bline1 = findViewById(R.id.bline1);
        bline3 = findViewById(R.id.bline3);
        btnBack = findViewById(R.id.btn_back);


        // 获取登陆的账号
        String account = MyApp.getAccount(this);
        // The record is looked up by the account MyApp currently holds; the profile needs that row
        // to exist.
        UserBean user = userService.queryUser(account);

        String imgUrl = user.getAvatar();
        if (imgUrl != null) {
            sivImg.setImageResource(R.mipmap.avatar);
        } else {
            sivImg.setImageResource(R.mipmap.avatar);
        }
        freshData(user);
        // Whether userNameTV is enabled is the mode state: enabled means editing, so this click
        // saves.
        btnEditAndSave.setOnClickListener((v) -> {
            if (userNameTV.isEnabled()) {
                btnEditAndSave.setText("编辑");
                userNameTV.setEnabled(false);
                emailTV.setEnabled(false);
                bline1.setVisibility(View.INVISIBLE);
                bline3.setVisibility(View.INVISIBLE);
                // Example: the name goes from "A" to "B" and the email is unchanged, so a write
                // happens. If both match the snapshot, the database is not touched.
                if (!userNameTV.getText().toString().equals(oldData.get(0)) || !emailTV.getText().toString().equals(oldData.get(1))) {
                    //保存用户编辑的信息
                    UserBean user1 = new UserBean();
                    user1.setAccount(account);//信息传回
                    user1.setName(userNameTV.getText().toString());
                    user1.setEmail(emailTV.getText().toString());
                    userService.updateByAccount(user1);
                    // The fields are refilled from the re-queried row, so the screen shows what
                    // was stored.
                    freshData(userService.queryUser(account));//信息更新刷新
                }

            } else {
                btnEditAndSave.setText("保存");
                /**保存编辑底数据，用于对比现在数据*/
                oldData.clear();
                oldData.add(userNameTV.getText().toString());
                oldData.add(emailTV.getText().toString());
                EditText tvEd = new EditText(mContext);

                userNameTV.setEnabled(true);
                emailTV.setEnabled(true);
                bline1.setVisibility(View.VISIBLE);
                bline3.setVisibility(View.VISIBLE);
            }
        });
        btnBack.setOnClickListener((v)->{
            finish();
        });

    }

    /**
     * The header name and the editable name field both get the bean's name.
     */
    void freshData(UserBean bean) {
        userName.setText(bean.getName());
        userNameTV.setText(bean.getName());
        accountTV.setText(bean.getAccount());
        emailTV.setText(bean.getEmail());
    }
}
