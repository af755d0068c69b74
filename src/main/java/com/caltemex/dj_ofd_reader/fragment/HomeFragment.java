/*
 * Shows a home screen with an image banner, a local web page that has a JavaScript bridge, and a
 * list of documents found on external storage, plus a bottom popup of actions for one file. A
 * refresh comes from onResume, from refresh(true) or from an EventBus refresh event. Each refresh
 * starts a thread that empties the list through the handler, scans storage with SearchEngine for
 * pdf, aip and ofd files, and appends each batch as EFileBean rows, starring those in the current
 * account's favorites. When the scan ends, the handler sorts the list, sizes the ListView to hold
 * every row inside the ScrollView, and shows or hides the empty-state layout. The popup actions
 * rename, star, delete or share a file, then rescan or redraw the same shared list.
 */
package com.caltemex.dj_ofd_reader.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.caltemex.dj_ofd_reader.MainActivity;
import com.caltemex.dj_ofd_reader.OpenFileActivity;
import com.caltemex.dj_ofd_reader.R;
import com.caltemex.dj_ofd_reader.adapter.RecentFileAdapter;
import com.caltemex.dj_ofd_reader.application.MyApp;
import com.caltemex.dj_ofd_reader.bases.BaseFragment;
import com.caltemex.dj_ofd_reader.bean.EFileBean;
import com.caltemex.dj_ofd_reader.db.service.FileService;
import com.caltemex.dj_ofd_reader.events.RegisterEvent;
import com.caltemex.dj_ofd_reader.filemanager.filter.FileFilter;
import com.caltemex.dj_ofd_reader.filemanager.searchengine.FileItem;
import com.caltemex.dj_ofd_reader.filemanager.searchengine.SearchEngine;
import com.caltemex.dj_ofd_reader.js.JavascriptInterface;
import com.caltemex.dj_ofd_reader.utils.ClfUtil;
import com.caltemex.dj_ofd_reader.utils.CommonUtil;
import com.caltemex.dj_ofd_reader.utils.helper.ShareHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class HomeFragment extends BaseFragment {

    private ListView mListView;
    /**
     * The adapter holds this same list instance, so the list is cleared and appended in place and
     * never replaced; assigning a new list would leave the adapter showing the old rows.
     */
    private List<EFileBean> recentlist = new ArrayList<>();
    /**
     * Root of the scan. It is set to external storage on the first refresh and reused after that.
     */
    private File path;
    private FileService fileService;
    private WebView webView;
    private ScrollView scrollView;
    private Context mContext;
    private View contentView;
    private View filePopView;
    private LinearLayout layout;
    private RecentFileAdapter recentAdapter;
    private  FileFilter filter;
    private BGABanner bga_banner;
    /**
     * The scan started by the latest refresh, kept so that the next refresh and onDestroy can stop
     * it.
     */
    private SearchEngine searchEngine;
    /**
     * Built once in initFilePopWindow and reused for every file; showFilePopWindow binds its views
     * and listeners to the chosen bean each time it opens.
     */
    private PopupWindow filePopupWindow;

    //广播刷新
    @Subscribe
    public void register(RegisterEvent event){
        // Null events and events with any other flag are ignored.
        if(event!=null&&event.flag==RegisterEvent.FLAG_FRESHDATA){
            Log.d("ofdreader","HomeFragment_freshData");
            freshData();
        }
    }



    @Override
    public void onResume() {
        Log.e("ofdreader", "-----------=加载1111");
        // Reloads on each resume so that changes made while another activity was in front appear
        // in the list.
        freshData();
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host activity. freshList casts it to Activity, so the fragment must be attached to
        // an activity.
        mContext = getActivity();
        contentView=inflater.inflate(R.layout.fragment_home, container, false);
        // Registered here and unregistered in onDestroy, so events arrive only while the fragment
        // exists. A view created again for the same fragment finds it registered already.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        // initView leads to initWebView and then to initListView, which creates recentAdapter; the
        // popup and later refreshes use what these set up.
        initView(contentView);
        initFilePopWindow();
        return contentView;
    }

    void initView(View v){
        scrollView = v.findViewById(R.id.scroll_home);
        layout=v.findViewById(R.id.layout_no_data);
        initWebView(v);
        bga_banner=v.findViewById(R.id.bga_banner);
        bga_banner.setAutoPlayAble(true);
        bga_banner.setAdapter(new BGABanner.Adapter() {
            @Override
            public void fillBannerItem(BGABanner banner, View itemView, Object model, int position) {

            }
        });
        // Three drawable resources make up the banner pages.
        bga_banner.setData(new int[]{R.drawable.banner_1 ,R.drawable.banner_2 ,R.drawable.banner_3});
        bga_banner.setDelegate(new BGABanner.Delegate() {
            @Override
            public void onBannerItemClick(BGABanner banner, View itemView, Object model, int position) {
                // Every banner page opens the same web address in an outside app, whatever its
                // position.
                Intent intent=new Intent(Intent.ACTION_VIEW,Uri.parse("http://www.ofdreader.example"));
                startActivity(intent);
            }
        });
    }

    void initWebView(View v){
        webView = v.findViewById(R.id.webview);
        // A transparent background lets the layout behind the page show through.
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");///设置编码格式
        webView.getSettings().setAllowFileAccess(true);///设置可以访问文件
        webView.getSettings().setJavaScriptEnabled(true);///设置支持javaScript脚本
        //显示javascript Alert弹框
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });

        //绑定javascript类
        webView.addJavascriptInterface(new JavascriptInterface(), "DJClient");
        // The result of getAppZipPath is joined with no separator, so it must end with one. A
        // result of "base/" gives "base/ofd/ofd.html".
        String homePage = CommonUtil.getAppZipPath(getContext())+"ofd" + File.separator + "ofd.html";
        Log.d("ofdreader","homePage="+homePage);
        //webview加载页面
        webView.loadUrl("file://"+homePage);

        //用于shouldOverrideUrlLoading拦截url
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A null URL is left to the WebView itself.
                if (url == null) return false;
                // Any non-null URL, whether web or another scheme, goes to an outside app through
                // ACTION_VIEW, and the WebView stays on its page. If no app can take it,
                // startActivity throws, and returning false lets the WebView load it instead.
                try {
                    if (url.startsWith("http:") || url.startsWith("https:")) {
                        Intent intent=new Intent(Intent.ACTION_VIEW,Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                    Intent intent=new Intent(Intent.ACTION_VIEW,Uri.parse(url));
                    startActivity(intent);
                    return true;
                } catch (Exception e) {
                    return false;
                }
            }
        });

        // This runs after scrollView is found in initView, because initListView scrolls it.
        initListView(v);
    }

    void initListView(View v){
        // Uses the same sort key as the handler, so rows kept from an earlier view stay in the
        // same order.
        CommonUtil.sortFolder(recentlist, "DJ_ROOT_RECENT", null);
        mListView =v.findViewById(R.id.mListView);
        recentAdapter = new RecentFileAdapter(mContext, recentlist,this);
        // This needs recentAdapter to exist. A ListView inside a ScrollView cannot size itself, so
        // its height is fixed from its rows.
        measureListHeight();
        mListView.setAdapter(recentAdapter);
        scrollView.scrollTo(0,0);
        // The list is kept from taking focus, so it does not pull the ScrollView down to it.
        mListView.setFocusable(false);
    }

    /**
     * Adds up each row's natural height and the dividers between rows, then fixes the ListView to
     * that height so the ScrollView holds every row. For example, 3 rows of 120 px with 2 px
     * dividers give 360 + 2 × 2 = 364. An empty adapter gives 0, because max stops the divider
     * count from reaching -1.
     */
    private void measureListHeight() {
        int totalHeight = 0;
        for (int i = 0; i < recentAdapter.getCount(); i++) {
            View listItem = recentAdapter.getView(i, null, mListView);
            // With UNSPECIFIED specs each row reports its natural height.
            listItem.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = mListView.getLayoutParams();
        params.height = totalHeight + (mListView.getDividerHeight() * Math.max(0, recentAdapter.getCount() - 1));
        mListView.setLayoutParams(params);
    }

    @Override
    public void refresh(boolean visible) {
        super.refresh(visible);
        // Only a refresh to visible reloads; hiding does nothing beyond the base class.
        if (visible) {
            freshData();
        }
    }

    /**
     * The scan runs off the calling thread. freshList is synchronized, so overlapping refreshes
     * enter it one after another.
     */
    void freshData(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                freshList();
            }
        }).start();
    }

    private synchronized void freshList() {
        Log.e("ofdreader", "-----------=加载22222");
        // A new FileService is made on each refresh. The popup actions use this field, so a
        // refresh must run before they do.
        fileService = new FileService(mContext);
        // The list is emptied before the scan, on the main thread where the adapter reads it, so
        // onFind only appends. It may deliver several batches before onFinish.
        handler.post(() -> {
            recentlist.clear();
            recentAdapter.notifyDataSetChanged();
        });

        // Matches files whose extension is one of pdf, aip or ofd, from a semicolon-separated
        // list, with an empty keyword and hidden files left out.
        filter = new FileFilter();
        filter.withKeyword("");
        filter.withExtension("pdf;aip;ofd");
        filter.withSizeLimit(0L,-1L);
        filter.showHidden(false);

        if (path==null){
            path= Environment.getExternalStorageDirectory();
        }

        // Favorites are read once, before the scan starts, so starring a file during a scan shows
        // only after the next refresh.
        final List<String> favorites = fileService.queryFavorites(MyApp.getCurrAccount((Activity) mContext));
        // A scan still running from an earlier refresh is stopped, so its files are not added too.
        if (searchEngine != null) searchEngine.stop();
        searchEngine = new SearchEngine(path, filter);
        searchEngine.setCallback(new SearchEngine.SearchEngineCallback() {
            @Override
            public void onFind(List<FileItem> items) {
                // A null or empty batch adds nothing and redraws nothing.
                int count = items != null ? items.size() : 0;
                if (count > 0) {
                    for (FileItem item : items) {
                        EFileBean fileBean = new EFileBean();
                        fileBean.setName(item.getFile().getName());
                        fileBean.setPath(item.getFile().getAbsolutePath());
                        // Type 0 marks a file and 1 a directory; only files get a time and a
                        // length.
                        int type = item.getFile().isFile() ? 0 : 1;
                        fileBean.setType(type);
                        // A row is starred (1) only when its absolute path is among the favorites;
                        // a null or empty favorites list leaves every row at 0.
                        if (favorites != null && favorites.size() > 0) {
                            if (favorites.contains(item.getFile().getAbsolutePath())) {
                                fileBean.setStar(1);
                            } else {
                                fileBean.setStar(0);
                            }
                        } else {
                            fileBean.setStar(0);
                        }
                        if (type == 0) {
                            // Converts milliseconds to seconds, so 1,700,000,000,000 ms becomes
                            // 1,700,000,000.
                            fileBean.setLastOpenTime((int) (item.getFile().lastModified() / 1000L));
                            fileBean.setLength((int) item.getFile().length());
                        }
                        // Marks the row as a file on disk. Delete and rename check this flag to
                        // act on the file rather than on the database.
                        fileBean.setLocal(1);
                        recentlist.add(fileBean);
                    }
                    recentAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onSearchDirectory(File path) {

            }

            @Override
            public void onFinish() {
                // Sorting, sizing and the empty state are left to the handler and run once, after
                // every batch has arrived.
                handler.sendEmptyMessage(1001);
            }

        });
        searchEngine.start();
    }

    /**
     * The no-argument Handler is bound to the looper of the thread that constructs the fragment.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==1001){
                //文件列表显示
                CommonUtil.sortFolder(recentlist,"DJ_ROOT_RECENT",null);
                recentAdapter.notifyDataSetChanged();

                // Measured again because the row count changed since the last sizing.
                measureListHeight();
                // The empty-state layout shows only when the scan found no files.
                if(recentlist!=null&&recentlist.size()==0){
                    layout.setVisibility(View.VISIBLE);
                }else{
                    layout.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * Opens OpenFileActivity with the path, index 1, type SIGN_FILE and the bean, under request
     * code 2002.
     */
    public void openFileForResult(EFileBean eFileBean){
        Intent intent = new Intent(getActivity(), OpenFileActivity.class);
        intent.putExtra("filePath1", eFileBean.getPath());
        intent.putExtra("index", 1);
        intent.putExtra("type", "SIGN_FILE");
        intent.putExtra("EFileBean",eFileBean);
        startActivityForResult(intent, 2002);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreateView, and stops the current scan if there is one.
        EventBus.getDefault().unregister(this);
        if(searchEngine!=null)
            searchEngine.stop();
    }

    void initFilePopWindow(){
        filePopView =LayoutInflater.from(mContext) .inflate(R.layout.doc_folder_file_pop, null);
        // Full width and only as tall as its content. Being focusable with a background lets a tap
        // outside or Back dismiss it.
        filePopupWindow = new PopupWindow(filePopView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        filePopupWindow.setFocusable(true);
        filePopupWindow.setBackgroundDrawable(new ColorDrawable( Color.parseColor("#00ffffff")));
        filePopupWindow.setAnimationStyle(R.style.Popupwindow);
        filePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ((MainActivity) getActivity()).light();
            }
        });
    }

    /**
     * Dims the activity, fills the popup from the bean, and sets fresh listeners so each action
     * works on this bean.
     */
    public void showFilePopWindow(final EFileBean bean){
        ((MainActivity) getActivity()).gray();
        final ImageView file_ico=filePopView.findViewById(R.id.file_ico);
        TextView fileName=filePopView.findViewById(R.id.name);
        TextView fileTime=filePopView.findViewById(R.id.time);
        TextView fileSize=filePopView.findViewById(R.id.size);

        TextView tv_favarite =filePopView.findViewById(R.id.tv_favarite);//收藏／取消收藏文字

        LinearLayout btn_rename=filePopView.findViewById(R.id.btn_rename);//重命名
        LinearLayout btn_favarite=filePopView.findViewById(R.id.btn_favarite);//收藏／取消收藏
        LinearLayout btn_del_file=filePopView.findViewById(R.id.btn_del_file);//删除文件
        LinearLayout btn_share_file=filePopView.findViewById(R.id.btn_share_file);///分享文件
        fileName.setText(bean.getName());
        fileTime.setText(CommonUtil.getFormatTime(bean.getLastOpenTime()));
        fileSize.setText(CommonUtil.getFormatSize(bean.getLength()));

        // The label offers to remove the star when the file is starred and to add one when it is
        // not.
        if(bean.getStar()==1){
            tv_favarite.setText("取消星标");
        }else{
            tv_favarite.setText("添加星标");
        }

        btn_rename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUpdateNameDialog(bean);
            }
        });
        btn_favarite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing a star asks for confirmation first, while adding one happens at once.
                // Both then dismiss the popup and rescan, so the star flags are read again.
                if(bean.getStar()==1){
                    DialogInterface.OnClickListener unFavoriteListener =new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            fileService.unFavorite(MyApp.getCurrAccount(getActivity()),bean);
                            filePopupWindow.dismiss();
                            freshData();
                        }
                    };
                    ClfUtil.popDialog(mContext, "取消收藏", "确认取消收藏?", "确定", "取消",unFavoriteListener, null);
                }else{
                    fileService.favorite(MyApp.getCurrAccount(getActivity()),bean);
                    filePopupWindow.dismiss();
                    freshData();
                }
            }
        });
        btn_del_file.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogInterface.OnClickListener confirmListener =new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // A local row deletes its file from disk, and only when the path is a
                        // regular file; other rows are removed from the database.
                        if (bean.getLocal() == 1) {
                            File file = new File(bean.getPath());
                            if (file.isFile()) {
                                file.delete();
                            }
                        } else {
                            //删除数据库
                            fileService.delFile(bean);
                            System.out.println(bean);
                        }
                        filePopupWindow.dismiss();
                        freshData();
                    }
                };

                String msg = "确认删除文件" + bean.getName()+"?";
                ClfUtil.popDialog(mContext, "删除文件", msg, "确定", "取消",confirmListener, null);
            }
        });
        btn_share_file.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is dismissed before the share flow starts.
                filePopupWindow.dismiss();
                ShareHelper.shareFile(mContext,bean.getPath());
            }
        });
        int[] location = new int[2];
        contentView.getLocationOnScreen(location);
        // The y offset is the negated top of contentView on screen, so a view that starts 200 px
        // down gives y = -200.
        filePopupWindow.showAtLocation(contentView, Gravity.BOTTOM | Gravity.LEFT, 0, -location[1]);
    }

    /**
     * Closes the popup and opens a bottom dialog with an editable copy of the name.
     */
    void showUpdateNameDialog(final EFileBean bean){
        filePopupWindow.dismiss();
        View view = LayoutInflater.from(mContext).inflate(R.layout.doc_folder_updatename, null);
        final EditText fileNameET = view.findViewById(R.id.filename);
        Button btnCancel = view.findViewById(R.id.btnCancel);
        Button btnOk = view.findViewById(R.id.btnOk);
        fileNameET.setText(bean.getName());
        final AlertDialog dialog= ClfUtil.popDialog(mContext, null, null, null, null,null, view);
        // A tap outside the dialog does not close it; only the buttons do.
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setBackgroundDrawableResource(R.drawable.shape_dialog);

        //取消 按钮监听
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        //修改 按钮监听
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty name is refused and the dialog stays open.
                if (TextUtils.isEmpty(fileNameET.getText().toString())) {
                    Toast.makeText(mContext, "文件名不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                // An unchanged name closes the dialog without doing anything.
                if (fileNameET.getText().toString().equals(bean.getName())) {
                    dialog.dismiss();
                    return;
                }
                if (bean.getLocal() == 1) {
                    // Code 1 updates the bean in place and redraws without a rescan. Code -1 (file
                    // missing) closes the dialog. Code -2 (name taken) keeps the dialog open for
                    // another try. Any other code does nothing.
                    int code = CommonUtil.updateFileName(bean.getPath(),
                            fileNameET.getText().toString());
                    if (code == 1) {
                        File file = new File(bean.getPath());
                        // The new path is the old parent folder plus the typed name, so renaming
                        // /docs/a.pdf to b.pdf gives /docs/b.pdf.
                        File newFile = new File(file.getParent(), fileNameET.getText().toString());
                        bean.setName(newFile.getName());
                        bean.setPath(newFile.getAbsolutePath());
                        dialog.dismiss();
                        recentAdapter.notifyDataSetChanged();
                    } else if (code == -1) {
                        Toast.makeText(mContext, "不存在的文件", Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    } else if (code == -2) {
                        Toast.makeText(mContext, "名称已被使用", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // For a database row, the bean's name is changed first and then saved through
                    // fileService.
                    bean.setName(fileNameET.getText().toString());
                    fileService.updateFileName(bean);
                    dialog.dismiss();
                    recentAdapter.notifyDataSetChanged();
                }
            }
        });
        // Brings up the keyboard for the name field as the dialog opens.
        CommonUtil.showInput(getActivity(), fileNameET);
    }
}
