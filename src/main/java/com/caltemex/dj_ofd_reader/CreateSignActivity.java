/*
 * Lets the user make a signature image and store it as a seal record: drawn by hand on a
 * DJContentView, taken with the camera, or picked from the album. The drawing view is built on the
 * first pre-draw pass, once contentLayout has a real size. The buttons set action and start the
 * camera or album, and their bitmaps come back through onActivityResult into signBitmap and the
 * preview image. The finish button takes the handwritten bitmap when action is 1 and the held
 * signBitmap otherwise, encodes it as Base64 and inserts a SealBean through SealDao before
 * closing.
 */
package com.caltemex.dj_ofd_reader;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.caltemex.dj_ofd_reader.application.MyApp;
import com.caltemex.dj_ofd_reader.bases.BaseActivity;
import com.caltemex.dj_ofd_reader.customviews.CreateSignSettingDialog;
import com.caltemex.dj_ofd_reader.customviews.RadiusImageWidget;
import com.caltemex.dj_ofd_reader.db.bean.SealBean;
import com.caltemex.dj_ofd_reader.db.dao.SealDao;
import com.caltemex.dj_ofd_reader.utils.CommonUtil;
import com.caltemex.dj_ofd_reader.utils.FileUtil;
import com.caltemex.dj_ofd_reader.utils.SnowflakeIdWorker;
import com.caltemex.showpdf.DJContentView;

import java.io.IOException;

public class CreateSignActivity extends BaseActivity {
    public static String TAG = "CreateSignActivity";
    private LinearLayout contentLayout, btnSign, btnPhoto, btnPicture,
            btnClean, btnSetting, btnAccomplish;
    private RadiusImageWidget signImage;
    private DJContentView djContentView;
    private Activity context;
    /**
     * Guards the pre-draw listener so the drawing view is built once; the listener stays
     * registered and keeps returning true so drawing is never held back.
     */
    private boolean isListener = true;
    /**
     * Image to store on finish: a handwritten capture, a compressed camera thumbnail or an album
     * bitmap; while null, nothing is inserted.
     */
    private Bitmap signBitmap = null;
    /**
     * Source picked by the buttons: 1 handwriting (the default), 2 camera, 3 album.
     */
    private int action = 1;
    /**
     * Written on finish: 1 for a handwritten seal, 2 for a camera or album image.
     */
    private int sealType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();
        // requestWindowFeature has to run before setContentView, or the platform throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_create_sign);
        context = this;
        initView();
        // 作用同 onResume，解决获取不到宽高的问题。
        contentLayout.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        if (isListener) {
                            isListener = false;
                            // init signatureContentView
                            djContentView = new DJContentView(context, true,contentLayout.getWidth(),contentLayout.getHeight(), 0,false,null);
                            // 登陆的时候检测是否有挂载用户
                            String currAccount = MyApp.getCurrAccount(CreateSignActivity.this);
                            // CommonUtil.login returns "ok" on success; any other returned string
                            // is shown to the user as it is.
                            String loginMsg = CommonUtil.login(context, djContentView,currAccount);
                            if (!"ok".equals(loginMsg)) {
                                Toast.makeText(context, loginMsg, Toast.LENGTH_LONG).show();
                            }
                            // Sets the pen to width 10 in black before the view is added to the
                            // layout.
                            djContentView.setPenAttr(10, Color.parseColor("#000000"));
                            contentLayout.addView(djContentView);
                        }
                        return true;
                    }
                });

        btnSetting.setOnClickListener(v -> {
            CreateSignSettingDialog dialog = new CreateSignSettingDialog(context, djContentView);
            dialog.show();
        });

        btnClean.setOnClickListener(v -> djContentView.undoAll(true));

        btnAccomplish.setOnClickListener(v -> {
            if (action == 1) {
                // In handwriting mode the bitmap is captured from the view at the moment of
                // finishing, replacing any earlier camera or album image.
                signBitmap = djContentView.getHandWriteBitmap(true, false);
                sealType = 1;
            } else {
                // For camera and album modes the last image held in signBitmap is used; if no
                // result ever arrived it is still null and no record is written.
                sealType = 2;
            }

            if (signBitmap != null) {
                String imageBase64 = FileUtil.bitmapToBase64(signBitmap);
                SealDao sealDao = new SealDao(CreateSignActivity.this);
                // Each seal gets a snowflake id, and a name made from a fixed prefix plus the
                // current time in milliseconds.
                SealBean sealBean = new SealBean(SnowflakeIdWorker.getInstance().nextId(),
                        1, "印章" + System.currentTimeMillis(), sealType,
                        imageBase64, "来源HWSEAL用户", 0, 0, 0,
                        "HWSEALDEMO", "HWSEALDEMO");
                sealDao.insertSeal(sealBean);
            }
            // Runs whether or not a seal was inserted, so leaving without an image just closes the
            // screen.
            finish();
        });

        btnSign.setOnClickListener(v -> {
            action = 1;
            // Hides the preview so the drawing view is visible again; an earlier image stays in
            // signBitmap until finish overwrites it.
            signImage.setVisibility(View.GONE);
        });

        btnPhoto.setOnClickListener(v -> {
            action = 2;
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Request 1002: without an output Uri the camera returns a small bitmap in the "data"
            // extra, which onActivityResult reads.
            startActivityForResult(intent, 1002);
        });

        btnPicture.setOnClickListener(v -> {
            action = 3;
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            // Request 1001: the picked image comes back as a content Uri in the result data.
            startActivityForResult(intent, 1001);
        });
    }

    private void initView(){
        contentLayout = findViewById(R.id.layout_create_sign);
        btnSign = findViewById(R.id.layout_sign_create_sign);
        btnPhoto = findViewById(R.id.layout_photo_create_sign);
        btnPicture = findViewById(R.id.layout_album_create_sign);
        btnAccomplish = findViewById(R.id.layout_accomplish_create_sign);
        btnSetting = findViewById(R.id.layout_setting_create_sign);
        btnClean = findViewById(R.id.layout_clean_create_sign);
        signImage = findViewById(R.id.image_sign_create_sign);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (djContentView != null) {
            // saveFile is called before disposeResource, and the field is then cleared so later
            // callbacks find null.
            djContentView.saveFile("");
            djContentView.disposeResource();
            djContentView = null;
        }

        if (signBitmap != null) {
            signBitmap = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, so signBitmap and the preview keep their earlier values.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Album pick from btnPicture. If decoding throws, signBitmap is dropped and the
                // user is told.
                case 1001:
                    if (data != null) {
                        Log.d(TAG, "onActivityResult: " + data.getDataString());
                        Uri uri = data.getData();
                        if (uri != null) {
                            try {
                                signBitmap = FileUtil.getBitmapFormUri(context, uri);
                                signImage.setVisibility(View.VISIBLE);
                                signImage.setImageBitmap(signBitmap);
                            } catch (IOException e) {
                                e.printStackTrace();
                                signBitmap = null;
                                Toast.makeText(context, "图片读取失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    break;
                case 1002:
                    Log.e(TAG, "onActivityResult: " + data.getExtras().get("data"));
                    // The camera thumbnail is compressed before being kept in signBitmap and
                    // shown.
                    signBitmap = FileUtil.compressImage((Bitmap) data.getExtras().get("data"));
                    signImage.setVisibility(View.VISIBLE);
                    signImage.setImageBitmap(signBitmap);
                    break;
                // Request code 1003 is the one startImageZoom uses; the cropped bitmap goes only
                // to the preview, and signBitmap is left as it was.
                case 1003:
                    if (data == null) {
                        return;
                    }
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        Bitmap photo = extras.getParcelable("data");
                        signImage.setVisibility(View.VISIBLE);
                        signImage.setImageBitmap(photo);
                    }
                    break;
            }
        }
    }

    /**
     * Asks a crop activity for a 1:1 crop scaled to 150 by 150 pixels, returned inline as the
     * "data" extra under request 1003.
     */
    private void startImageZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", true);
        intent.putExtra("aspectX", 1); // X方向上的比例
        intent.putExtra("aspectY", 1); // Y方向上的比例
        intent.putExtra("outputX", 150); // 裁剪区的宽
        intent.putExtra("outputY", 150); // 裁剪区的高
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 1003);
    }

}
