/*
 * Shows a floating handwriting pad as its own window and returns what the user wrote. Extras
 * choose the result type and pen color, and shared preferences choose transparency, dragging and a
 * background image. After the first layout pass it works out the range the window may be dragged
 * over and places the window. On the first draw it builds a DJContentView sized to the pad
 * container. OK returns result code 1, and onDestroy saves and releases the drawing view.
 */
package com.caltemex.dj_ofd_reader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caltemex.dj_ofd_reader.application.MyApp;
import com.caltemex.dj_ofd_reader.utils.ClfUtil;
import com.caltemex.dj_ofd_reader.utils.CommonUtil;
import com.caltemex.dj_ofd_reader.utils.Constant;
import com.caltemex.showpdf.DJContentView;

import java.io.File;

public class PopWriteActivity extends Activity {


    private Button btnCancel;
    private Button btnClean;
    private Button btnOK;
    private TextView titleDrag;
    private Context context;
    /**
     * "1"/"0" settings flags; onCreate overwrites these defaults with the stored values.
     */
    private String isTransparent="0";
    private String isDrag="0";
    private String isPic="0";
    private LinearLayout popLayout;
    private WindowManager.LayoutParams lp;
    private DJContentView popContentView;
    Drawable drawable;
    /**
     * One-shot guard so the drawing view is built on the first pre-draw only; flag does the same
     * for the layout listener.
     */
    private boolean isListener;
    /**
     * Alpha on the 0 to 255 scale used by Drawable.setAlpha, so 120 is about 47% opaque.
     */
    private int transValue=120;
    private boolean flag;
    int padWidth=0;
    int padHeight=0;
    int screenWidth=0;
    int screenHeight=0;
    /**
     * Previous and latest raw screen coordinates of a drag on the title bar; each move applies the
     * difference between them.
     */
    float oldX = 0;
    float oldY = 0;
    float newX = 0;
    float newY = 0;
    /**
     * Lower and upper bounds for the window offset, as in the onGlobalLayout example. They stay
     * null until the first layout pass.
     */
    Point startPoint = null;
    Point endPoint = null;
    private String type="";
    private String penColor;
    private View view;
    LinearLayout signPad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context=PopWriteActivity.this;
        isListener=true;
        flag=true;
        // A missing extra gives null. A null or empty type is handled at OK, but penColor must be
        // a string Color.parseColor accepts, such as "#FF0000", or building the pad throws.
        type = getIntent().getStringExtra("type");
        penColor = getIntent().getStringExtra("penColor");
        //获取相关设置的数据
        isTransparent= ClfUtil.getSPString(context, "SIGN_ISTRANSPARENT","1");
        isDrag= ClfUtil.getSPString(context,"SIGN_ISMOVE","1");
        isPic= ClfUtil.getSPString(context,"SIGN_ISBACK","0");

        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touches outside the window do not close the pad.
        setFinishOnTouchOutside(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(ClfUtil.getTransparentColor("#ffffff",1)));
        setContentView(R.layout.activity_pop_write);
        btnCancel=findViewById(R.id.btnCancel1);
        btnClean=findViewById(R.id.btnClean1);
        btnOK=findViewById(R.id.btnOK1);
        titleDrag=findViewById(R.id.title_drag);
        popLayout=findViewById(R.id.popLayout);
        signPad=findViewById(R.id.signPad);

        //获取屏幕宽度和高度
        Point windowWH= ClfUtil.getScreenSize(this);
        screenWidth=windowWH.x;
        screenHeight=windowWH.y;

        LinearLayout layout=findViewById(R.id.signCon);
        layout.setBackgroundColor(Color.parseColor("#707070"));
        if ("1".equals(isTransparent)){
            // Only the backgrounds are made translucent; in the opaque case the buttons keep their
            // own alpha.
            layout.getBackground().setAlpha(transValue);
            btnCancel.getBackground().setAlpha(transValue);
            btnClean.getBackground().setAlpha(transValue);
            btnOK.getBackground().setAlpha(transValue);
        }else {
            layout.getBackground().setAlpha(255);
        }
        if ("1".equals(isDrag)){
            //可以拖动
            titleDrag.setOnTouchListener(new View.OnTouchListener() {
                // Raw coordinates are relative to the screen, so moving the window under the
                // finger does not distort the next delta. Returning true consumes ACTION_DOWN,
                // which is needed to receive the following ACTION_MOVE events.
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch(event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            newX = event.getRawX();
                            newY = event.getRawY();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            oldX = newX;
                            oldY = newY;
                            newX = event.getRawX();
                            newY = event.getRawY();
                            updatePosition(oldX,oldY, newX,newY);
                            break;
                    }
                    return true;
                }
            });
        }else {
            //不可以拖动
            titleDrag.setVisibility(View.GONE);
        }

        signPad.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener stays registered, but after the first call flag makes it do
                // nothing.
                if (flag) {
                    flag = false;
                    //获取窗口的宽和高
                    padWidth = signPad.getWidth();
                    padHeight = signPad.getHeight();
                    //获取活动区域左上角的点Point(x,y)
                    int x = (padWidth - screenWidth)/2 ;
                    int y = (padHeight - screenHeight)/2 ;
                    startPoint = new Point(x, y);
                    //获取活动区域右下角的点Point(x,y)
                    int x2 = (screenWidth - padWidth)/2;
                    int y2 = (screenHeight - padHeight)/2;
                    endPoint = new Point(x2, y2);
                    //同步控件位置和大小
                    view = getWindow().getDecorView();
                    lp = (WindowManager.LayoutParams) view.getLayoutParams();
                    lp.x = endPoint.x;
                    lp.y = endPoint.y;
                    //更新当前的布局
                    getWindowManager().updateViewLayout(view,lp);
                }
            }
        });

        popLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if(isListener) {
                    isListener=false;
                    if ("1".equals(isTransparent)){
                        //透明
                        if ("1".equals(isPic)){
                            //展示背景图片
                            Bitmap bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.signspan);
                            // The view is built here rather than in onCreate because popLayout has
                            // no width or height until it is laid out. isTransparent and isPic
                            // together pick one of four constructor calls.
                            popContentView =new DJContentView(context,true,popLayout.getWidth(),popLayout.getHeight(),0,true,bitmap,transValue);
                        }else {
                            //不展示背景
                            popContentView =new DJContentView(context,true,popLayout.getWidth(),popLayout.getHeight(),0,transValue,false);
                        }
                    }else {
                        //不透明
                        if ("1".equals(isPic)){
                            //展示背景图片
                            Bitmap bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.signspan);
                            popContentView =new DJContentView(context,true,popLayout.getWidth(),popLayout.getHeight(),0,true,bitmap);
                        }else {
                            //不展示背景
                            popContentView =new DJContentView(context,true,popLayout.getWidth(),popLayout.getHeight(),0,false,null);
                        }
                    }
                    // MyApp.getCurrAccount supplies the name only when LOGIN_NAME has never been
                    // stored.
                    String loginName=ClfUtil.getSPString(context, "LOGIN_NAME", MyApp.getCurrAccount(PopWriteActivity.this));
                    // Any reply other than "ok" is shown as a toast, but the pad is still set up
                    // and added.
                    String msg = CommonUtil.login(context, popContentView, loginName);
                    if (!"ok".equals(msg)) {
                        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                    }
                    // Pen width defaults to 10 when the preference is unset.
                    int writeWidth = ClfUtil.getSPInt(context, "penWidth", 10);//笔宽
                    popContentView.setPenAttr(writeWidth, Color.parseColor(penColor));//设置笔的颜色
                    popLayout.addView(popContentView);
                }
                return true;
            }
        });

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                // An empty type or "SIGN_AUTO" returns the strokes. "SIGN_AUTO_PFX" writes a PNG
                // and adds no extra. Any other type returns an empty intent.
                if (!TextUtils.isEmpty(type)&&!"SIGN_AUTO".equals(type)){
                    if ("SIGN_AUTO_PFX".equals(type)){
                        //获取图片,并保存为png
                        File file = new File(Constant.PNG_PATH);
                        // The old file is deleted first, so when no bitmap is produced no earlier
                        // PNG is left at PNG_PATH.
                        if(file.exists()){
                            file.delete();
                        }
                        //获取图片
                        Bitmap bitmap = popContentView.getHandWriteBitmap(true, false);
                        if (bitmap != null) {
                            //保存图片
                            popContentView.savePng(bitmap, Constant.PNG_PATH);
                        }
                    }
                } else {
                    //未指定类型或自动签名时，返回writeData
                    intent.putExtra("writeData",popContentView.getNodes());
                }
                // Result code 1 is not RESULT_OK (-1), so callers must test for 1. Cancel finishes
                // without a result, which the caller receives as RESULT_CANCELED.
                setResult(1,intent);
                finish();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnClean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears everything drawn so far.
                popContentView.undoAll(true);
            }
        });
    }

    /**
     * 根据滑动的距离，更新布局的位置
     */
    private void updatePosition(float oX, float oY, float nX, float nY) {
        // Example: from raw (500,800) to (530,790) gives dx=30 and dy=-10. Each axis moves only if
        // its new offset stays strictly between startPoint and endPoint. A step that would cross a
        // bound is dropped rather than shortened, and the float result is truncated to int.
        float dx = nX - oX;
        float dy = nY - oY;
        view = getWindow().getDecorView();
        lp = (WindowManager.LayoutParams) view.getLayoutParams();
        if (isMoveX(lp.x, dx)){
            lp.x = (int) (lp.x + dx);
        }
        if (isMoveY(lp.y, dy)){
            lp.y = (int) (lp.y + dy);
        }
        getWindowManager().updateViewLayout(view,lp);
    }
    /**
     * 判断x是否可以移动
     */
    private boolean isMoveX(int x, float dx){
        // The comparison is strict, so from the first offset, which equals endPoint, only movement
        // toward startPoint is accepted. The same holds for y.
        float cx = x + dx;
        if(cx > startPoint.x && cx < endPoint.x){
            return true;
        }
        return false;
    }
    /**
     * 判断y是否可以移动
     */
    private boolean isMoveY(int y, float dy){
        float cy = y + dy;
        if(cy > startPoint.y && cy < endPoint.y){
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        // The view exists only after the first pre-draw, so a pad closed before drawing has
        // nothing to save or release.
        if (popContentView !=null){
            popContentView.saveFile("");//销毁时保存路径
            popContentView.disposeResource();//进行资源释放
            popContentView =null;
        }
        super.onDestroy();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key, not only back, closes the pad without setting a result.
        finish();
        return super.onKeyDown(keyCode, event);
    }
}
