/*
 * Shows a PDF or other document in a DJContentView viewer and lets the user read, search,
 * annotate, stamp, favourite, share and save it. onCreate reads the launching intent's extras and
 * builds the toolbar views, then calls initData directly or after the storage permission is
 * granted. initData resolves the file path and registers a pre-draw listener that creates the
 * viewer, opens the file and adds the viewer to the layout. The viewer reports page changes
 * through MyHandler, and touches reach externalEvent after the viewer has handled them. EventBus
 * events from the bottom tool dialog set editTag and the viewer action, and accomplish returns the
 * screen to the reading state.
 */
package com.caltemex.dj_ofd_reader;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.caltemex.dj_ofd_reader.application.MyApp;
import com.caltemex.dj_ofd_reader.bases.BaseActivity;
import com.caltemex.dj_ofd_reader.bean.EFileBean;
import com.caltemex.dj_ofd_reader.customviews.BottomFountionDialog;
import com.caltemex.dj_ofd_reader.customviews.FontEditText;
import com.caltemex.dj_ofd_reader.customviews.FontTextView;
import com.caltemex.dj_ofd_reader.customviews.RadiusImageWidget;
import com.caltemex.dj_ofd_reader.db.service.FileService;
import com.caltemex.dj_ofd_reader.events.CheckDialogOKEvent;
import com.caltemex.dj_ofd_reader.events.CheckSealEvent;
import com.caltemex.dj_ofd_reader.utils.ClfUtil;
import com.caltemex.dj_ofd_reader.utils.CommonUtil;
import com.caltemex.dj_ofd_reader.utils.Constant;
import com.caltemex.dj_ofd_reader.utils.FileUtil;
import com.caltemex.dj_ofd_reader.utils.PathUtils;
import com.caltemex.dj_ofd_reader.utils.helper.PostilSettingHelper;
import com.caltemex.dj_ofd_reader.utils.helper.ShareHelper;
import com.caltemex.showpdf.DJContentView;
import com.caltemex.showpdf.PageMode;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/****
 * 打开文件界面
 */
public class OpenFileActivity extends BaseActivity {
	/**
	 * Tag for the error-level logs written while the viewer is set up.
	 */
	public final String TAG = OpenFileActivity.class.getSimpleName();

	/**
	 * Base directory that the seal and certificate paths below are built on.
	 */
	private static final String SDPATH = Constant.PROJECT_PATH;
	FileService fileService;
	/**
	 * Path of the open document, taken from the VIEW intent's URI or the "filePath1" extra.
	 * Opening, saving, sharing, favourites and the recent list all use it.
	 */
	private String filePath = "";
	/**
	 * Result of opening the file, where values of 0 or less mean failure and -6 marks an empty
	 * path. back records the file as recently read only when this is positive.
	 */
	private int openRes = 0;
	/**
	 * Holds the "index" extra. It stays -1 when the activity is started by a VIEW intent.
	 */
	private int index = -1;
    /**
     * externalEvent launches the handwriting screen for action 13 only when this equals
     * "SIGN_AUTO".
     */
    private String autoHandleType = "";
	/**
	 * Pen colour handed to PopWriteActivity as the "penColor" extra.
	 */
	private String penColor;

	/** 当前页码组件 **/
	private FontTextView pageNum;
	DJContentView contentView;
	private PopupWindow mPopupWindow;
	// 阅读模式，默认连续模式
	private PageMode pageMode = PageMode.MultiPage;
	Activity context;
	private RelativeLayout contentLayout;
    private RelativeLayout actionBarLayout, editActBarLayout;//阅读状态下actionBar
    private Button btnNext, btnLast;/**搜索下一个、上一个button**/
	private Button btnTextSure, btnTextCancel;/**文本批注编辑**/
    private ImageView btnEditTag, btnEdit, btnErasure, btnSign;/**阅读模式对应底部编辑tag按钮**/
    private ImageView btnAccomplish;/**完成按钮**/
    private FontTextView btnClose;/**搜索界面关闭按钮**/
    private FontEditText editSearch, editArea;/** 编辑文本区域，搜索输入框 **/
	private LinearLayout editLayout, layoutSearch;
    private BottomFountionDialog bottomFountionDialog;
    //底部编辑状态 0-正常电子书状态，1-文本编辑，2-印章，3-手写批注
    int editTag = 0;
	private InputMethodManager imm;//系统输入键盘
    private RadiusImageWidget btnBack, btnRead, btnShare, btnSearch, btnCollector, btnSuspension, btnSave, btnMore;

	String sealPath = SDPATH+"djtest.sel";//印章路径
	String pfxPath =SDPATH+"123456.pfx";//证书
	String pfxPwd="YOUR_PFX_PASSWORD";//证书密码

	private View view;
	private int penWidth;
    /**
     * Database record for the open file. It is null for VIEW intents and whenever the extras carry
     * no "EFileBean". The favourite button creates it on demand.
     */
    EFileBean bean;
	// 判断是否是点击了阅读模式
	private boolean isClickRead = true;
	/**
	 * Passed to the viewer through setMyhandler. It is created with the activity on the main
	 * thread, so its messages run there and may touch views.
	 */
	private MyHandler handler = new MyHandler();
	/**
	 * Turns viewer messages into page-counter updates, a jump to the last reading position, and
	 * repaints of the node named by xukuangnode.
	 */
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// After onDestroy the viewer is gone: messages still queued for it are dropped.
			if (contentView == null) return;
			switch (msg.what) {
				case 10001:
					// 控件显示的页码变更，如有最后阅读位置，则打开到最后阅读位置
					if (msg.arg1==1&&contentView!=null&&bean!=null&&bean.getLastReadPosition()>0) {
						if (ClfUtil.getSPInt(context, "LAST_READ_P", 1)==1) {
							contentView.gotoPage(bean.getLastReadPosition());
						}
					}
					// The counter shows the zero-based current page plus one, so page index 4 of
					// 12 is shown as "5/12".
					pageNum.setText((contentView.getCurrPage() + 1)
							+ "/" + contentView.getPageCount());
					break;
				case 10005:
				case 10006:
					// 更新当前页码及总页数
					pageNum.setText((contentView.getCurrPage() + 1)
							+ "/" + contentView.getPageCount());
					break;
				// Codes 10012 and 10013 run the same steps: if the viewer has a non-empty
				// xukuangnode, it is checked with mode 2 and the page is repainted.
				case 10012:
					// 虚框节点
					if(!TextUtils.isEmpty(contentView.xukuangnode)){
						contentView.check(contentView.xukuangnode,2);
						contentView.freshPDF();
					}
					break;
				case 10013:
					// 虚框节点
					if(!TextUtils.isEmpty(contentView.xukuangnode)){
						contentView.check(contentView.xukuangnode,2);
						contentView.freshPDF();
					}
					break;
			}
		}
	}

    //露出外接事件触发接口，用于弹出文本批注编辑框，图片批注等
	final void externalEvent(MotionEvent e) {
		// Masking with ACTION_MASK leaves only the action type, so the custom popups open only on
		// a finger-up. They also need the viewer to be unlocked and not using its own default
		// popup.
		if ((e.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP &&!contentView.isLockScreen()&&!contentView.isUseDefaultPopView())//自定义弹框显示处理必须要在这个地方处理
		{
			// Action 6 opens an empty text box and locks the viewer so gestures stop. The OK
			// button in initEditLayout unlocks it again.
			if (contentView.getCurrAction() == 6) {//添加自定义文字弹框
                editArea.setText("");
                editLayout.setVisibility(View.VISIBLE);
				editArea.requestFocus();
                imm.showSoftInput(editArea, InputMethodManager.SHOW_FORCED);//自动顶起输入法
                contentView.lockScreen();//锁定控件手势操作
			} else if (contentView.getCurrAction() == 13) {//添加图片批注，进行签批操作
                contentView.getClickNodeX();
                contentView.getClickNodeY();
                contentView.getClickNodeWidth();
                contentView.getClickNodeHeight();
				// Request code 501 sends the result to the handwriting branch of onActivityResult,
				// which places the note at the clicked node's position.
				if("SIGN_AUTO".equals(autoHandleType)){
                    Intent i = new Intent();
                    i.setClass(this, PopWriteActivity.class);
                    i.putExtra("type", "SIGN_AUTO");
                    i.putExtra("penColor", penColor);
                    startActivityForResult(i, 501);
                    contentView.lockScreen();
				}
			} else if(contentView.getCurrAction() == 7&&!TextUtils.isEmpty(contentView.currNodeName)){
				if (contentView.isEditBoxNode(contentView.currNodeName)) {
					// The role code is the "LOGIN_NAME" setting, falling back to the current
					// account.
					String rolecode = ClfUtil.getSPString(context, "LOGIN_NAME", MyApp.getCurrAccount(context));
					String envalue = contentView.getValueEx(contentView.currNodeName, 2, rolecode, 0, "");
					if(envalue.startsWith("errorcode")){
						envalue = "";
					}
					editArea.setText(envalue);
					editLayout.setVisibility(View.VISIBLE);
					imm.showSoftInput(editArea, InputMethodManager.SHOW_FORCED);//自动顶起输入法
					contentView.lockScreen();
				}
			}

		}
	}

	/**
	 * 打开文件
	 * @param context
	 * @param filePath
	 * @param index
	 */
	public static void openFile(Context context, String filePath, int index) {
		// initData reads back "filePath1" and "index". No "EFileBean" extra is added here, so a
		// file opened this way starts without a database record.
		Intent intent = new Intent(context, OpenFileActivity.class);
		intent.putExtra("filePath1", filePath);
		intent.putExtra("index", index);
		intent.putExtra("type", "SIGN_FILE");
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_open_file);
		// Registration lets checkSeal and checkBottomDialog receive events. onDestroy unregisters.
		EventBus.getDefault().register(this);
		// extras must be set before initData, which reads it for any intent that is not
		// ACTION_VIEW.
		extras = getIntent().getExtras();
		context = this;
		fileService = new FileService(context);
		// initView must run before initData, which uses contentLayout and btnCollector.
		initView();

		// On API 23 and up, storage access is granted at run time. initData is deferred until
		// onRequestPermissionsResult reports the grant.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			int writePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if (writePermission != PackageManager.PERMISSION_GRANTED){
				// Request code 1 is the one onRequestPermissionsResult checks. All four
				// permissions are requested, but only the write permission is tested here.
				ActivityCompat.requestPermissions(this, permissionparams, 1);
			}else {
				initData();
			}
		}else {
			initData();
		}
	}

	/**
	 * Resolves which file to show and loads its record. It then schedules creation of the viewer
	 * for the first pre-draw and sets up the edit bar and the favourite icon.
	 */
	private void initData() {
		Intent intent = getIntent();
		// A VIEW intent supplies a URI, which PathUtils converts to a path. No record exists then,
		// so the favourite button and addRecent build fresh ones.
		if(Intent.ACTION_VIEW.equals(intent.getAction())){
			Uri uri = intent.getData();
			filePath = PathUtils.getFilePath(context,uri);
			Log.d("caltemex", "filePath="+filePath);
			this.bean = null;
		}
		else{
			filePath = extras.getString("filePath1");
			index = extras.getInt("index");
			extras.getString("type");

			// A record passed as the "EFileBean" extra supplies the star state and the last
			// reading position.
			bean = (EFileBean) extras.getSerializable("EFileBean");
		}

		// The viewer is created at pre-draw, once contentLayout has been laid out. The listener
		// stays registered, so isListener limits the body to the first call. Returning true lets
		// each draw proceed.
		contentLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				if (isListener) {
					isListener = false;
					contentView = new DJContentView(context);
					contentView.setMyhandler(handler);
					String verifyUc = "YOUR_VERIFY_CODE";
					// The verification result is only logged, and opening continues whatever it
					// returns.
					int verifyResult = contentView.verifyUc(verifyUc);
					Log.e(TAG, "onCreate:verifyCode =  " + verifyResult);
					// Gestures are disabled unless the "ALL_GUESTURE" setting (default 1) is 1.
					// Finger writing follows "HAND_WRITE" (default 1) only when gestures are on.
					if (ClfUtil.getSPInt(context, "ALL_GUESTURE", 1) != 1) {
						contentView.setAllowGesture(false);
					} else {//启用手势操作
						contentView.setAllowGesture(true);
						if (ClfUtil.getSPInt(context, "HAND_WRITE", 1) == 1) {
							contentView.setUseFingerWrite(true);//设置开启全局手写开关
						} else {
							contentView.setUseFingerWrite(false);
						}
					}

					// On an empty path, openRes becomes -6 and a toast is shown. The listener
					// returns before the viewer is added to the layout.
					openRes = 0;
					if (TextUtils.isEmpty(filePath)) {
						openRes = -6;
						Toast.makeText(context, "filePath=不存在的文件路径" + filePath, Toast.LENGTH_LONG).show();
						return true;
					}

					// The ".pdf" suffix test is case-sensitive, so any other name, including
					// "X.PDF", goes through openTempFile.
					if (filePath.endsWith(".pdf")) {
						openRes = contentView.openFile(filePath);
					} else {
						openRes = contentView.openTempFile(filePath);
					}
					Log.d("caltemex", "filePath="+filePath);
					// On failure, the viewer is never added to the layout and back skips the
					// recent-file entry.
					if (openRes <= 0) {
						Toast.makeText(context, "文件打开失败openRes=" + openRes, Toast.LENGTH_LONG).show();
						return true;
					}
					//用户登录
					String loginRes = CommonUtil.login(context, contentView, MyApp.getCurrAccount(context));
					Log.e(TAG, "onCreate:loginRes =  " + loginRes);

					//控件是否绘制页码
					contentView.needDrawPageNum = false;
					// 文字批注
					contentView.canMoveWriteArea = true;
					contentView.canZoomWriteArea = true;
					// 印章
					contentView.canZoomFSHW = true;
					contentView.canMoveFSHW = true;
					// 其它
					contentView.canZoomNormalNode = true;
					contentView.canMoveNormalNode = true;


					// The viewer handles each event first, so its current action and clicked node
					// are up to date when externalEvent reads them. Returning true consumes the
					// event.
					contentView.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							contentView.onTouchEvent(event);
							externalEvent(event);
							return true;
						}
					});
					// The viewer joins the layout only when the file opened successfully.
					contentLayout.addView(contentView);
				}
				return true;
			}
		});

		initEditLayout();//初始化底部编辑状态栏

		// The star icon appears only when a record exists and its star value is 1. Otherwise the
		// plain favourite icon is shown.
		if (bean == null || bean.getStar() != 1) {
			btnCollector.setImageResource(R.mipmap.doc_favarite);
		} else {
			btnCollector.setImageResource(R.mipmap.star);
		}
		btnCollector.setColorFilter(Color.parseColor("#323232"));
	}

	/**
	 * Wires the text-annotation box. Its OK button either writes the text into the selected node
	 * (action 7) or inserts a new text note at the clicked point, styled from PostilSettingHelper.
	 */
	private void initEditLayout() {
		editArea = findViewById(R.id.editArea);
		btnTextSure = findViewById(R.id.btn_ok);
		editLayout = findViewById(R.id.editLayout);

		LinearLayout ll_setting = findViewById(R.id.text_setting_layout);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		/** 这个是文本批注操作中设置文字属性的控件 可自定义大小颜色等等，也可以自己写控件然后设置对应属性即可**/
		// 文本批注信息
		PostilSettingHelper helper = new PostilSettingHelper(context);
		helper.init(ll_setting);


		btnTextSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Under action 7, a type 10 edit-box node gets setValue and a type 2 node gets
				// setValueEx. Any other type is left unchanged, but the box still closes and
				// accomplish leaves edit mode.
				if(contentView.getCurrAction()==7){
					if(contentView.getCurrNodeType()==10 && contentView.isEditBoxNode(contentView.currNodeName)){//表单
						contentView.setValue(contentView.currNodeName, editArea.getText().toString());
					}else if(contentView.getCurrNodeType()==2){
						contentView.setValueEx(contentView.currNodeName, 2, 0, editArea.getText().toString());
					}

					contentView.freshPDF();//刷新页面
					editArea.setText("");
					editLayout.setVisibility(View.GONE);
					imm.hideSoftInputFromWindow(editArea.getWindowToken(), 0);
					contentView.freshPDF();
					contentView.unLockScreen();
					helper.restoreToInitialState();

					accomplish();
				}else{
					// New notes take the current time in milliseconds as their id.
					String id = "" + System.currentTimeMillis();
					// Font name and size come from the "textFont" and "textSize" settings, with
					// defaults "宋体" and "10".
					String faceName = ClfUtil.getSPString(context, "textFont", "宋体");//获取保存在sp的数据
					String fontSize = ClfUtil.getSPString(context,"textSize","10");
					boolean bolder = helper.getIsBold();
					boolean slant = helper.getIsSlant();
					int fontColor = helper.getTextColor();
					boolean backgroundColor = helper.getIsBack();

					// Inserts note type 4 at the clicked page and point, with width 49000 minus
					// the click X and height 1000. For example, a click X of 12000 gives a width
					// of 37000.
					contentView.insertNote(id,4, contentView.getClickPage(),
							contentView.getClickNodeX(),contentView.getClickNodeY(),49000- contentView.getClickNodeX(),1000 );
					// Style properties are set as ":PROP:" strings before the content. Bold,
					// italic and background are added only when chosen, and the background uses
					// helper.getBGR of #FFDDEE.
					contentView.setValue(id, ":PROP:FACENAME:"+faceName);//字体样式
					contentView.setValue(id, ":PROP:FONTSIZE:"+fontSize);//字体大小
					if(bolder)//是否加粗
						contentView.setValue(id, ":PROP:FONTBOLD:1");//字体粗
					if(slant)//是否添加斜体
						contentView.setValue(id, ":PROP:FONTITALIC:1");//字体斜
					if(backgroundColor)//是否添加背景色
						contentView.setValue(id, ":PROP:BACKCOLOR:"+ helper.getBGR(Color.parseColor("#FFDDEE")));
					contentView.setValue(id, ":PROP:FRONTCOLOR:"+fontColor);//字体颜色
					contentView.setValue(id, editArea.getText().toString());//批注内容
					// After the new note is checked, the box is cleared and hidden, the keyboard
					// closes, the page repaints and gestures are unlocked.
					contentView.check(id,2);

					editArea.setText("");
					editLayout.setVisibility(View.GONE);
					imm.hideSoftInputFromWindow(editArea.getWindowToken(), 0);
					contentView.freshPDF();
					contentView.unLockScreen();
				}
			}
		});


	}

    /**
     * 功能描述: 阅读界面初始化
     **/
    private void initView() {
        // Finds the toolbar, edit bar and search bar views and attaches their click handlers. Most
        // handlers call contentView, which exists only after initData's pre-draw listener has run.
        view = findViewById(R.id.layout_openfile);
        contentLayout = findViewById(R.id.content_layout_openfile);
        btnBack = findViewById(R.id.back_image_openfile);
        btnRead = findViewById(R.id.read_image_openfile);
        btnShare = findViewById(R.id.share_image_openfile);
        btnSearch = findViewById(R.id.search_image_openfile);
        btnMore = findViewById(R.id.more_image_openfile);
        btnSave = findViewById(R.id.save_image_openfile);
        btnCollector = findViewById(R.id.collector_image_openfile);
        btnSuspension = findViewById(R.id.suspension_image_openfile);
        actionBarLayout = findViewById(R.id.actionbar_layout_openfile);
        editActBarLayout = findViewById(R.id.edit_actionbar_openfile);
        btnAccomplish = findViewById(R.id.accomplish_text_openfile);
        btnEditTag = findViewById(R.id.edittag_image_openfile);
        btnErasure = findViewById(R.id.erasure_image_openfile);
        btnEdit = findViewById(R.id.edit_image_openfile);
        btnSign = findViewById(R.id.sign_image_openfile);
        pageNum = findViewById(R.id.tv_page_opemfile);
        layoutSearch = findViewById(R.id.layout_search);
        btnNext = findViewById(R.id.btn_next_search);
        btnLast = findViewById(R.id.btn_last_search);
        btnClose = findViewById(R.id.image_close_search);
        editSearch = findViewById(R.id.edit_search_search);


        btnBack.setOnClickListener(view -> back());

        btnRead.setOnClickListener(view -> {
            showPopWindow(view, R.layout.popwindow_setting_read_pattern);
        });

        // Sharing is allowed only when the viewer reports isSaved() == 1.
        btnShare.setOnClickListener(view -> {
            if(contentView.isSaved() == 1){
                ShareHelper.shareFile(context, filePath);
            }else{
                Toast.makeText(this, "请保存您的编辑再执行该操作", Toast.LENGTH_SHORT).show();
            }
        });

        btnSearch.setOnClickListener(view -> {
            layoutSearch.setVisibility(View.VISIBLE);//显示搜索编辑窗口
            imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        });

        btnMore.setOnClickListener(view -> {

        });

        // Writes the viewer's document back to filePath with flag 0.
        btnSave.setOnClickListener(view -> {
            contentView.saveFileEx(filePath, 0);
            Toast.makeText(context, "保存成功", Toast.LENGTH_SHORT).show();
        });

        //收藏
        btnCollector.setOnClickListener(view -> {
            if (this.bean == null) {
                final File file = new File(filePath);
                this.bean = new EFileBean();
                this.bean.setPath(file.getAbsolutePath());
                this.bean.setName(file.getName());
                this.bean.setLocal(-1);
                // The length is cast to int, so sizes above Integer.MAX_VALUE (about 2 GB) wrap to
                // a wrong value.
                this.bean.setLength((int) file.length());
                this.bean.setLastReadPosition(contentView.getCurrPage());
            }
            if (this.bean.getStar() == 1) {
                ClfUtil.popDialog(context, "取消收藏", "确认取消收藏?", "确定", "取消",
                        new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                fileService.unFavorite(MyApp.getCurrAccount(context), bean);
                                btnCollector.setImageResource(R.mipmap.doc_favarite);
                                bean.setStar(0);
                            }
                            
                        }, null);
            } else {
                fileService.favorite(MyApp.getCurrAccount(context), bean);
                bean.setStar(1);
                btnCollector.setImageResource(R.mipmap.star);
                Toast.makeText(context, "收藏成功", Toast.LENGTH_SHORT).show();
            }
        });

        //悬浮窗
        btnSuspension.setOnClickListener(view -> {
            // A logged-in user gets the bottom tool dialog and the floating button is hidden.
            // Cancelling shows the button again only in reading state (editTag 0). A user who is
            // not logged in is sent to MainActivity with intentFlag 1.
            if (MyApp.isLogin(this)) {
                bottomFountionDialog = new BottomFountionDialog(context, contentView);
                bottomFountionDialog.show();
                btnSuspension.setVisibility(View.GONE);//隐藏悬浮按钮
                bottomFountionDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if(editTag == 0){//若处于阅读状态则重新显示悬浮按钮
                            btnSuspension.setVisibility(View.VISIBLE);
                        }
                    }
                });
            } else {
                Toast.makeText(this, "您没有登录暂不允许该操作", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("intentFlag", 1);
                startActivity(intent);
            }
        });

        /*编辑模式下底部编辑状态栏事件处理*/
        //完成按钮
        btnAccomplish.setOnClickListener(view -> {
            accomplish();
        });

        /***编辑状态下橡皮擦按钮***/
        btnErasure.setOnClickListener(view -> {
            // #4c84fb marks the active tool. A transparent colour filter clears the other two.
            btnErasure.setColorFilter(Color.parseColor("#4c84fb"));
            btnEditTag.setColorFilter(Color.TRANSPARENT);
            btnEdit.setColorFilter(Color.TRANSPARENT);
            // Action 3 is the eraser. Colour filter #4c84fb highlights the active tool.
            contentView.setCurrAction(3);//橡皮
        });

        /***编辑状态下文本批注或插图按钮***/
        btnEditTag.setOnClickListener(view -> {
            // The tool follows editTag: text mode sets action 6 and handwriting sets action 4.
            // Seal mode (2) only changes the icon and keeps the current action.
            if(editTag == 1){
                contentView.setCurrAction(6);//文本批注
                btnEditTag.setImageResource(R.mipmap.edit_tag_text);
            }else if(editTag == 2){
                btnEditTag.setImageResource(R.mipmap.edit_tag_sale);
            } else if(editTag == 3){
                btnEditTag.setImageResource(R.mipmap.edit_tag_write);
                contentView.setCurrAction(4);//手写批注
            }
            btnEditTag.setColorFilter(Color.parseColor("#4c84fb"));
            btnErasure.setColorFilter(Color.TRANSPARENT);
            btnEdit.setColorFilter(Color.TRANSPARENT);
        });

        /***编辑状态下自由编辑按钮***/
        btnEdit.setOnClickListener(view -> {
            btnEdit.setColorFilter(Color.parseColor("#4c84fb"));
            btnErasure.setColorFilter(Color.TRANSPARENT);
            btnEditTag.setColorFilter(Color.TRANSPARENT);
            // Action 7 is the mode in which externalEvent and the text box's OK button edit an
            // existing node.
            contentView.setCurrAction(7);//自由编辑
        });

        //关闭搜索栏
        btnClose.setOnClickListener(view -> {
            editSearch.setText("");
            layoutSearch.setVisibility(View.GONE);//隐藏搜索窗口
            imm.hideSoftInputFromWindow(editArea.getWindowToken(), 0);//关闭键盘
        });

        btnNext.setOnClickListener(view -> {
            int type = 0;// 整字 0, 分字 1
            int pagerange = 0;// 查找范围：全文 0,本页 1
            int pageCount = contentView.getPageCount();
            int direction = 0;// 查找方向：上 1,下 0
            int count = 20;
            // Searches the whole document for the typed text, moving down. The viewer returns
            // "page,x,y" or an empty string.
            String result = contentView.findTextEx(editSearch.getText().toString(), type, pagerange, pageCount, direction, count);
            if (!TextUtils.isEmpty(result)) {
                String[] value = result.split(",");
                // For example, "3,1200,4500" moves to page 3 at x 1200, y 4500, and the page is
                // repainted.
                int pageIndex = Integer.parseInt(value[0]);
                int x = Integer.parseInt(value[1]);
                int y = Integer.parseInt(value[2]);
                contentView.gotoPostion(pageIndex, 0, 0, x, y);
                contentView.freshClearPDF();
            } else {
                Toast.makeText(context, "无匹配项", Toast.LENGTH_SHORT).show();
            }
        });

        btnLast.setOnClickListener(view -> {
            int type = 0;// 整字 0, 分字 1
            int pagerange = 0;// 查找范围：全文 0,本页 1
            int endpage = contentView.getPageCount();
            int direction = 1;// 查找方向：上 1,下 0
            int count = 20;
            // Same as the next-match search, but direction 1 searches upward.
            String result = contentView.findTextEx(editSearch.getText().toString(), type,pagerange, endpage, direction, count);
            if (!TextUtils.isEmpty(result)) {
                String[] value = result.split(",");
                int pageIndex = Integer.parseInt(value[0]);
                int x = Integer.parseInt(value[1]);
                int y = Integer.parseInt(value[2]);
                contentView.gotoPostion(pageIndex, 0, 0, x, y);
                contentView.freshClearPDF();
            } else {
                Toast.makeText(context, "无匹配项", Toast.LENGTH_SHORT).show();
            }
        });
    }

	/***
	 * 功能描述：编辑过程点击完成按钮操作
	 */
	private void accomplish(){
        // Resets the viewer to action 0, swaps the edit bar back to the reading bar and clears all
        // tool highlights. It also closes the text box in text mode and shows the eraser again,
        // which seal mode hides.
        contentView.setCurrAction(0);
        editActBarLayout.setVisibility(View.GONE);
        actionBarLayout.setVisibility(View.VISIBLE);
        btnSuspension.setVisibility(View.VISIBLE);
        if(editTag == 1){
            editArea.setText("");
            editLayout.setVisibility(View.GONE);
            imm.hideSoftInputFromWindow(editArea.getWindowToken(), 0);
        }
        btnErasure.setColorFilter(Color.TRANSPARENT);
        btnEditTag.setColorFilter(Color.TRANSPARENT);
        btnEdit.setColorFilter(Color.TRANSPARENT);
        btnErasure.setVisibility(View.VISIBLE);
        editTag = 0;
	}

	/***
	 * 功能描述：返回上一界面操作
	 */
	private void back(){
		//添加到最近打开
		if (openRes > 0) {
			// Only a successful open is recorded as recent, together with the current page.
			addRecent(MyApp.getCurrAccount(context),filePath,bean,contentView.getCurrPage());
		}
		//编辑内容保存提醒
		if (contentView.isSaved()==0) {
			// Shown when isSaved() returns 0. "取消" keeps the user on the page, "保存" saves to
			// filePath and closes, and "不保存" closes without saving.
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage("是否将编辑的文件保存?");
			builder.setPositiveButton("取消", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface di, int position) {
					di.dismiss();
				}

			});
			builder.setNeutralButton("保存", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface di, int position) {
					contentView.saveFileEx(filePath, 0);
					di.dismiss();
					context.finish();
				}

			});
			builder.setNegativeButton("不保存", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface di, int position) {
					di.dismiss();
					context.finish();
				}
			});
			builder.show();
		} else {
			// With nothing pending to save, the activity closes at once.
			context.finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The viewer is saved and its resources released only if it was created. Nulling it lets
		// later handler messages see it as gone, and handleMessage drops them.
		if (contentView != null) {
			contentView.saveFile("");
			contentView.disposeResource();
			contentView = null;
		}
		if(mPopupWindow != null)mPopupWindow = null;
		EventBus.getDefault().unregister(this);//解除注册eventbus
	}

	/***
	 * 功能描述：收到EventBus订阅个人签章对象CheckSealEvent,执行添加个人签章方法
	 * @param checkSealEvent CheckSealEvent对象
	 */
    @Subscribe
    public void checkSeal(CheckSealEvent checkSealEvent){
        if(checkSealEvent != null){
	        // The seal arrives as Base64 in sealDate and is added through addHandSeal with
	        // arguments 2 and 100. bottomFountionDialog must already exist, so the suspension
	        // button must have opened it first.
	        String sealBase64 = checkSealEvent.sealDate;
            contentView.addHandSeal(sealBase64,"","",2,100);
            bottomFountionDialog.dismiss();
        }
    }

    /***
     * 功能描述：收到EventBus订阅“点击确定”弹窗事件对象CheckDialogOKEvent,切换对应的编辑状态
     * @param checkDialogOKEvent CheckDialogOKEvent对象
     */
    @Subscribe
    public void checkBottomDialog(CheckDialogOKEvent checkDialogOKEvent){
        if(checkDialogOKEvent != null){

            // On OK, the event's action goes to the viewer, and editTag takes the event's
            // position. A non-zero position swaps in the edit bar, while 0 shows the floating
            // button again.
            if(checkDialogOKEvent.isOK){//确定
                contentView.setCurrAction(checkDialogOKEvent.currAction);
                if(checkDialogOKEvent.position != 0){//非阅读模式
                    actionBarLayout.setVisibility(View.GONE);
                    editActBarLayout.setVisibility(View.VISIBLE);
                }else{
                    btnSuspension.setVisibility(View.VISIBLE);
                }

                editTag = checkDialogOKEvent.position;

                switch (checkDialogOKEvent.position){
                    case 1://文本批注
                        btnErasure.setVisibility(View.VISIBLE);
                        btnEditTag.setImageResource(R.mipmap.edit_tag_text);
                        break;
                    case 2://印章、插图
                        btnErasure.setVisibility(View.GONE);
                        btnEditTag.setImageResource(R.mipmap.edit_tag_sale);
	                    // Seal mode immediately stamps the bundled sign_test image, encoded to
	                    // Base64, with arguments 2 and 50. The eraser is hidden in this mode.
	                    Bitmap b = BitmapFactory.decodeResource(getResources(), R.mipmap.sign_test);
                        contentView.addHandSeal(FileUtil.bitmapToBase64(b),"","",2,50);
                        break;
                    case 3://手写批注
                        btnErasure.setVisibility(View.VISIBLE);
                        btnEditTag.setImageResource(R.mipmap.edit_tag_write);
                        break;
                    default:break;
                }

                btnEditTag.setColorFilter(Color.parseColor("#4c84fb"));
            }else{//取消
                // On cancel, the viewer returns to action 0 and the floating button reappears.
                contentView.setCurrAction(0);
                btnSuspension.setVisibility(View.VISIBLE);
            }

        }
    }


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		//无返回数据时取消当前操作
        if(requestCode != 7 && data == null){
            contentView.setCurrAction(0);
            contentView.unLockScreen();
            return;
		}

        //手写批注
        if (requestCode == 501) {
            // Result code 1 with non-empty writeData inserts a type 2 note at the clicked point
            // and pastes the strokes into it. The viewer is unlocked for any result code.
            if (resultCode == 1) {
                String writeData = data.getStringExtra("writeData");//手写数据
                data.getStringExtra("getLastpic");
                if (!TextUtils.isEmpty(writeData)) {
                    String id = "" + System.currentTimeMillis();
                    int nodeW = contentView.getClickNodeWidth();
                    int nodeH = contentView.getClickNodeHeight();
                    // The clicked size is replaced only when both sides are under 5000. For
                    // example, 2000x1000 becomes 5000x3000, while 3000x8000 is kept.
                    if(nodeW < 5000&& nodeH < 5000){
                        nodeW = 5000;
                        nodeH = 3000;
                    }
	                contentView.insertNoteByWH(id, 2,
                            contentView.getClickPage(),
                            contentView.getClickNodeX(),
                            contentView.getClickNodeY(), nodeW, nodeH);
                    //将 writeData 保存到 批注中
                    contentView.pasteNodesToArea(id, writeData);
                    contentView.freshPDF();
                }
            }

			contentView.unLockScreen();
		}
	}

	/**
	 * Shows the reading-mode popup, whose radio buttons switch the viewer between continuous and
	 * single-page mode. The window is built only on the first call, and later calls toggle that
	 * same window.
	 */
	private void showPopWindow(View view, int layout) {
		View popView = LayoutInflater.from(this).inflate(layout, null);
		RadioGroup rgReadPattern = popView.findViewById(R.id.rg_read_pattern);
		RadioButton rbContinuous = popView.findViewById(R.id.rb_continuous);
		RadioButton rbSingle = popView.findViewById(R.id.rb_single);

		// Preselects the radio button from the remembered pageMode.
		if (pageMode == PageMode.SinglePage) {
			rbSingle.setChecked(true);
		} else {
			rbContinuous.setChecked(true);
		}

		rgReadPattern.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {

				if (checkedId == R.id.rb_continuous) {

					// The viewer and the remembered pageMode change together so that the next
					// opening preselects the right button.
					contentView.setPageMode(PageMode.MultiPage);
					pageMode = PageMode.MultiPage;

				} else if (checkedId == R.id.rb_single) {

					contentView.setPageMode(PageMode.SinglePage);
					pageMode = PageMode.SinglePage;

				}

			}
		});

		if (mPopupWindow == null) {
			// The popup is 100 by 190 dp, converted to pixels. The window alpha is reset to 1
			// before showing and again on dismiss.
			mPopupWindow = new PopupWindow(popView, ClfUtil.dip2px(this, 100), ClfUtil.dip2px(this, 190));
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.alpha = 1f;
			getWindow().setAttributes(lp);
			// Focusable together with outside-touchable lets a touch outside the popup dismiss it.
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow.setFocusable(true);
			mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					WindowManager.LayoutParams lp =
							getWindow().getAttributes();
					lp.alpha = 1f;
					getWindow().setAttributes(lp);
				}

			});
			mPopupWindow.showAtLocation(view, Gravity.TOP, 0, 0);
		} else {
			if (mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			} else {
				WindowManager.LayoutParams lp =
						getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
				mPopupWindow.showAtLocation(view, Gravity.TOP, 0, 0);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// The back key follows the same route as the back icon, including the save prompt and the
		// recent-file entry.
		back();
	}


	/**
	 * 添加或更新最近阅读的文档信息
	 * @param account
	 * @param path
	 * @param bean
	 * @param position
	 */
	void addRecent(String account,String path,EFileBean bean,int position) {
		Log.d("caltemex", "1111111111111111111111111133filePath="+path);

		// With no record, a temporary one is built from the file. When the activity's record is
		// passed in, that same object has its last position updated.
		if (null==bean) {
			final File file = new File(path);
			bean = new EFileBean();
			bean.setPath(file.getAbsolutePath());
			bean.setName(file.getName());
			bean.setLocal(-1);
			bean.setLength((int) file.length());
		}
		bean.setLastReadPosition(position);
		// Stores or updates the entry under the given account.
		fileService.updateDB(account,bean);
	}
	
	/**
	 * Assigned in onCreate before initData reads it.
	 */
	private Bundle extras =null;
	/**
	 * Cleared on the first pre-draw so the viewer is created only once.
	 */
	private boolean isListener = true;

	@Override
	protected void onResume() {
		super.onResume();
		// Returning while the bottom dialog is open, for example after adding a new seal, reloads
		// its seal list.
		if (bottomFountionDialog != null && bottomFountionDialog.isShowing())//若电子印章添加一个新的印章返回时，刷新Sealist数据
			bottomFountionDialog.updateSealList();
	}

	/**
	 * Passed to requestPermissions in onCreate with request code 1.
	 */
	String[] permissionparams = new String[]{
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.INTERNET,
			Manifest.permission.ACCESS_NETWORK_STATE,
	};

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only the first result, the write permission, is tested. A denial or an empty result
		// array, as after a cancelled request, closes the activity.
		if (requestCode==1&&grantResults.length>0&&grantResults[0]== PackageManager.PERMISSION_GRANTED){
			initData();
		}else{
			this.finish();
		}
	}
}
