/*
 * Shows the current account's document folders and lets the user browse into one, list its files,
 * sort them, and star, rename, delete or share a file. Navigation state lives in three fields:
 * rootName and rootPath, set by freshFolder, and currDir, which freshSubFolder moves within that
 * root. Empty rootPath and currDir mean the folder list is shown; otherwise the file panel with
 * its breadcrumb bar is shown. freshData reloads whichever view that state selects, and it is the
 * single refresh path used after sorting, starring, deleting, returning from the viewer, or an
 * EventBus RegisterEvent with FLAG_FRESHDATA. The sort choice is a two-character code kept in
 * shared preferences under "DOC_SORT_TYPE", with "20" as the default.
 */
package com.caltemex.dj_ofd_reader.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.caltemex.dj_ofd_reader.MainActivity;
import com.caltemex.dj_ofd_reader.OpenFileActivity;
import com.caltemex.dj_ofd_reader.R;
import com.caltemex.dj_ofd_reader.adapter.DirItemAdapter;
import com.caltemex.dj_ofd_reader.adapter.DocFolderAdapter;
import com.caltemex.dj_ofd_reader.adapter.FileAdapter;
import com.caltemex.dj_ofd_reader.application.MyApp;
import com.caltemex.dj_ofd_reader.bases.BaseFragment;
import com.caltemex.dj_ofd_reader.bean.DirItemBean;
import com.caltemex.dj_ofd_reader.bean.EFileBean;
import com.caltemex.dj_ofd_reader.db.OFDSqliteOpenHelper;
import com.caltemex.dj_ofd_reader.db.service.FileService;
import com.caltemex.dj_ofd_reader.events.RegisterEvent;
import com.caltemex.dj_ofd_reader.utils.ClfUtil;
import com.caltemex.dj_ofd_reader.utils.CommonUtil;
import com.caltemex.dj_ofd_reader.utils.HorizontalListView;
import com.caltemex.dj_ofd_reader.utils.helper.ShareHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DocFolderFragment extends BaseFragment {

    private String userId = "1";

    private Context mContext;

    private PopupWindow sortPopupWindow;
    private PopupWindow filePopupWindow;
    /**
     * One view inflated once and reused by every showFilePopWindow call, which rebinds its texts
     * and click listeners to the bean being shown each time.
     */
    private View filePopView;

    // 延迟关闭排序弹窗
    private Runnable sortPopupWindowDismiss = new Runnable() {
        @Override
        public void run() {
            // Runs from setSortPopWindow through view.postDelayed, so the popup closes about 100
            // ms after the new sort state has been drawn into it.
            sortPopupWindow.dismiss();
        }
    };

    //排序状态icon的布局
    private LinearLayout btnSort;

    // 底端排序组（4个字段）
    private List<ImageView> sortMarkList;
    /**
     * Index i in the mark, label and arrow lists belongs to sort item i+1, the first digit of the
     * sort code. initSortPopWindow fills all three lists in row order 0 to 3.
     */
    private List<TextView> sortLabelList;
    // 元素升降：上下
    private List<ImageView> sortArrowList;

    /**
     * 收到刷新事件时回到根目录并刷新数据
     *
     * @param event
     */
    @Subscribe
    public void register(RegisterEvent event) {
        // Only refresh events are handled; a null event or any other flag is ignored.
        if (event != null && event.flag == RegisterEvent.FLAG_FRESHDATA) {
            Log.d("caltemex", "DocFolderFragment_freshData");
            // Clearing both rootPath and currDir makes freshData take its folder-list branch, so a
            // refresh always lands back on the top-level folders.
            rootPath = "";
            currDir = "";
            freshData();
        }
    }

    // 当前目录
    public String currDir;
    /**
     * rootName and rootPath are set only by freshFolder and form the first real entry of the
     * breadcrumb. They are null until a folder is opened, which freshData treats like empty.
     */
    private String rootName;
    private String rootPath;

    private View view;
    private ListView folderListView;

    /**
     * The same list instance is handed to DocFolderAdapter, so freshData refills it in place and
     * then notifies the adapter instead of replacing it.
     */
    private List<EFileBean> folderList;

    private ListView fileListView;

    private LinearLayout fileListPanel;

    private HorizontalListView hlistView;

    /**
     * Created in initSqlite, which must run before anything that queries files.
     */
    private FileService fileService;

    private FileAdapter fileAdapter;

    private BaseAdapter folderAdapter;

    private DirItemAdapter dirItemAdapter;

    //当前目录 与 根目录的之中目录对象列表,作为目录树
    private List<DirItemBean> dirList;

    //子目录对象列表
    private List<EFileBean> fileList;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The root view is also stored in a field, because showFilePopWindow anchors its popup to
        // it and setSortPopWindow posts the delayed dismiss through it.
        view = inflater.inflate(R.layout.fragment_doc_folder, container, false);

        // Registering here lets register(RegisterEvent) receive refresh events, until onDestroyView.
        EventBus.getDefault().register(this);

        // Setup runs before the view is returned, so the lists and popups exist before any adapter
        // callback or event can reach this fragment.
        initView(view);
        return view;
    }

    void initView(View view) {
        // mContext must be set first, because both popups are inflated from it in initPopWindow.
        mContext = getContext();
        initPopWindow();

        btnSort = view.findViewById(R.id.btn_sort);
        btnSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no stored choice this opens the popup as "20", which is sort item 2 (the
                // name row) with direction 0 (up arrow).
                String sortType = ClfUtil.getSPString(mContext, "DOC_SORT_TYPE", "20");
                showSortPopWindow(sortType);
            }
        });
        // The order matters: initSqlite creates fileService, and initListView immediately calls it
        // to load the folder list.
        initSqlite();
        initListView(view);
        //子文件夹列表的布局集
        initSubListView(view);
    }

    /**
     * 初始化两个popwindow
     */
    void initPopWindow() {
        initSortPopWindow();
        initFilePopWindow();
    }

    /**
     * 初始化文件操作的popwindow
     */
    void initFilePopWindow() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        filePopView = inflater.inflate(R.layout.doc_folder_file_pop, null);

        filePopupWindow = new PopupWindow(filePopView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        filePopupWindow.setFocusable(true);
        // A fully transparent drawable gives the focusable popup a background without any visible
        // colour, so only the inflated layout shows.
        filePopupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00ffffff")));//设置透明背景
        filePopupWindow.setAnimationStyle(R.style.Popupwindow);
        // Undoes the gray() call made in showFilePopWindow whenever the popup closes, including
        // when it is closed by a button handler. Both calls assume the host activity is
        // MainActivity.
        filePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ((MainActivity) getActivity()).light();
            }
        });

    }

    /**
     * 初始化排序草帽的popwindow
     */
    void initSortPopWindow() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.doc_folder_sort_pop, null);
        sortPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        sortPopupWindow.setFocusable(true);
        sortPopupWindow.setBackgroundDrawable(new PaintDrawable());
        // 排序项目
        sortMarkList = new ArrayList<ImageView>();
        sortLabelList = new ArrayList<TextView>();
        sortArrowList = new ArrayList<ImageView>();

        // The four rows use ids with suffixes 0 to 3 and are added to the lists in that order,
        // which fixes the item-to-index mapping.
        ImageView sort_iv0 = view.findViewById(R.id.sort_iv0);
        TextView sort_tv0 = view.findViewById(R.id.sort_tv0);
        ImageView sort_iv_d0 = view.findViewById(R.id.sort_iv_d0);

        ImageView sort_iv1 = view.findViewById(R.id.sort_iv1);
        TextView sort_tv1 = view.findViewById(R.id.sort_tv1);
        ImageView sort_iv_d1 = view.findViewById(R.id.sort_iv_d1);

        ImageView sort_iv2 = view.findViewById(R.id.sort_iv2);
        TextView sort_tv2 = view.findViewById(R.id.sort_tv2);
        ImageView sort_iv_d2 = view.findViewById(R.id.sort_iv_d2);

        ImageView sort_iv3 = view.findViewById(R.id.sort_iv3);
        TextView sort_tv3 = view.findViewById(R.id.sort_tv3);
        ImageView sort_iv_d3 = view.findViewById(R.id.sort_iv_d3);

        sortMarkList.add(sort_iv0);
        sortMarkList.add(sort_iv1);
        sortMarkList.add(sort_iv2);
        sortMarkList.add(sort_iv3);

        sortLabelList.add(sort_tv0);
        sortLabelList.add(sort_tv1);
        sortLabelList.add(sort_tv2);
        sortLabelList.add(sort_tv3);

        sortArrowList.add(sort_iv_d0);
        sortArrowList.add(sort_iv_d1);
        sortArrowList.add(sort_iv_d2);
        sortArrowList.add(sort_iv_d3);
        // 排序按钮
        LinearLayout btn_sort_date = view.findViewById(R.id.btn_sort_date);
        LinearLayout btn_sort_name = view.findViewById(R.id.btn_sort_name);
        LinearLayout btn_sort_size = view.findViewById(R.id.btn_sort_size);
        LinearLayout btn_sort_recent = view.findViewById(R.id.btn_sort_recent);

        btn_sort_date.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each sort button re-reads the stored code on click. Pressing the row that is
                // already active flips its direction, and pressing any other row starts that row
                // at direction 0. For example, "10" becomes "11", while "21" becomes "10".
                String sortType = ClfUtil.getSPString(mContext, "DOC_SORT_TYPE", "20");
                if ("10".equals(sortType)) {
                    setSortPopWindow(sortType, "11");
                } else if ("11".equals(sortType)) {
                    setSortPopWindow(sortType, "10");
                } else {
                    setSortPopWindow(sortType, "10");
                }

            }
        });
        // 按首字母排序
        btn_sort_name.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String sortType = ClfUtil.getSPString(mContext, "DOC_SORT_TYPE", "20");
                if ("20".equals(sortType)) {
                    setSortPopWindow(sortType, "21");
                } else if ("21".equals(sortType)) {
                    setSortPopWindow(sortType, "20");
                } else {
                    setSortPopWindow(sortType, "20");
                }

            }
        });
        // 按大小排序
        btn_sort_size.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String sortType = ClfUtil.getSPString(mContext, "DOC_SORT_TYPE", "20");
                if ("30".equals(sortType)) {
                    setSortPopWindow(sortType, "31");
                } else if ("31".equals(sortType)) {
                    setSortPopWindow(sortType, "30");
                } else {
                    setSortPopWindow(sortType, "30");
                }

            }
        });
        // 按最近操作时间排序
        btn_sort_recent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String sortType = ClfUtil.getSPString(mContext, "DOC_SORT_TYPE", "20");
                if ("40".equals(sortType)) {
                    setSortPopWindow(sortType, "41");
                } else if ("41".equals(sortType)) {
                    setSortPopWindow(sortType, "40");
                } else {
                    setSortPopWindow(sortType, "40");
                }

            }
        });
        inflater.inflate(R.layout.doc_folder_sort_pop, null);

    }

    /**
     * 文件操作弹窗
     */
    public void showFilePopWindow(final EFileBean bean) {
        ((MainActivity) getActivity()).gray();

        // These views come from the shared filePopView, so their contents and listeners are
        // overwritten on every call and always refer to the latest bean.
        final ImageView file_ico = filePopView.findViewById(R.id.file_ico);
        final TextView name = filePopView.findViewById(R.id.name);
        final TextView time = filePopView.findViewById(R.id.time);
        final TextView size = filePopView.findViewById(R.id.size);

        TextView tv_favarite = filePopView.findViewById(R.id.tv_favarite);

        //操作按钮集
        LinearLayout btn_rename = filePopView.findViewById(R.id.btn_rename);
        LinearLayout btn_favarite = filePopView.findViewById(R.id.btn_favarite);
        LinearLayout btn_del_file = filePopView.findViewById(R.id.btn_del_file);
        LinearLayout btn_share_file = filePopView.findViewById(R.id.btn_share_file);

        name.setText(bean.getName());
        time.setText(CommonUtil.getFormatTime(bean.getLastOpenTime()));
        size.setText(CommonUtil.getFormatSize(bean.getLength()));

        // A star value of 1 means the file is starred. Any other value is treated as not starred.
        int isFavorite = bean.getStar();
        if (isFavorite == 1) {
            tv_favarite.setText("取消星标");
        } else {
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
                // The star state is read again at click time rather than taken from the value
                // captured when the popup opened.
                int isFavorite = bean.getStar();
                if (isFavorite == 1) {
                    DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            fileService.unFavorite(MyApp.getCurrAccount(getActivity()), bean);
                            filePopupWindow.dismiss();
                            freshData();
                        }
                    };

                    // Removing a star asks for confirmation first, whereas adding one below
                    // happens at once. Both paths close the popup and reload through freshData.
                    ClfUtil.popDialog(mContext, "取消收藏", "确认取消收藏?", "确定", "取消", confirmListener, null);

                } else {
                    fileService.favorite(MyApp.getCurrAccount(getActivity()), bean);
                    filePopupWindow.dismiss();
                    freshData();
                }
            }
        });
        btn_del_file.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 本地文件直接删除，否则删除db记录
                        if (bean.getLocal() == 1) {
                            // For local files (local == 1) only the file on disk is removed, and
                            // only when the path is a regular file. Other entries lose their
                            // database record instead.
                            File file = new File(bean.getPath());
                            if (file.isFile()) {
                                file.delete();
                            }
                        } else {
                            fileService.delFile(bean);
                            System.out.println(bean);
                        }

                        // Closing the popup first and then calling freshData reloads whichever
                        // view is current, so the deleted entry disappears.
                        filePopupWindow.dismiss();
                        freshData();
                    }
                };
                String content = "确认删除文件" + bean.getName() + "?";
                ClfUtil.popDialog(mContext, "删除文件", content, "确定", "取消", confirmListener, null);

            }
        });
        btn_share_file.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is closed before sharing starts, and ShareHelper receives only the
                // file path.
                filePopupWindow.dismiss();
                String path = bean.getPath();
                ShareHelper.shareFile(mContext, path);
            }
        });

        int[] location = new int[2];
        // 获取在整个屏幕内的绝对坐标
        view.getLocationOnScreen(location);

        // The popup is pinned to the bottom-left of the screen, and its vertical offset is the
        // negated on-screen top of the fragment's root view.
        filePopupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.LEFT, 0, -location[1]);

    }

    /**
     * 分类方式草帽
     *
     * @param oldSortType
     */
    void showSortPopWindow(String oldSortType) {
        // The code is split into item digit and direction, so "21" gives item 2 and direction "1".
        // Row index 1 is then highlighted with a down arrow and the other three rows are hidden
        // and greyed. The first character must be a digit, otherwise parseInt throws, and an item
        // outside 1 to 4 highlights no row.
        String sortItem = oldSortType.substring(0, 1);
        String ascField = oldSortType.substring(1);

        for (int i = 0; i < 4; i++) {
            if (Integer.parseInt(sortItem) == i + 1) {
                sortMarkList.get(i).setVisibility(View.VISIBLE);
                sortLabelList.get(i).setTextColor(getResources().getColor(R.color.doc_tab_check_color));
                if ("0".equals(ascField)) {
                    sortArrowList.get(i).setImageResource(R.mipmap.doc_sort_pop_up);
                } else {
                    sortArrowList.get(i).setImageResource(R.mipmap.doc_sort_pop_down);
                }
                sortArrowList.get(i).setVisibility(View.VISIBLE);
            } else {
                sortMarkList.get(i).setVisibility(View.INVISIBLE);
                //取色
                sortLabelList.get(i).setTextColor(getResources().getColor(R.color.doc_tab_uncheck_color));
                sortArrowList.get(i).setVisibility(View.INVISIBLE);
            }
        }
        // Drops the popup down below the sort button in the toolbar.
        sortPopupWindow.showAsDropDown(btnSort);
    }

    /**
     * 设置分类方式
     *
     * @param oldSortType
     * @param newSortType
     */
    void setSortPopWindow(String oldSortType, String newSortType) {
        // The new code is saved before freshData runs, because the reload reads the sort order
        // back from preferences.
        if (!(oldSortType.equals(newSortType))) {
            ClfUtil.addSP(mContext, "DOC_SORT_TYPE", newSortType);
            freshData();
            //分类字段
            int oldSortItem = Integer.parseInt(oldSortType.substring(0, 1));
            //正序或者倒序
            int oldAscField = Integer.parseInt(oldSortType.substring(1));

            int newSortItem = Integer.parseInt(newSortType.substring(0, 1));
            int newAscField = Integer.parseInt(newSortType.substring(1));

            // When only the direction changed, just that row's arrow is swapped. When the item
            // changed, the old row is cleared and the new row is highlighted with an up arrow,
            // since a code for a newly chosen item always ends in 0. For example, "21" to "10"
            // clears row 1 and lights row 0.
            if (oldSortItem == newSortItem) {
                if (newAscField == 0) {
                    sortArrowList.get(newSortItem - 1).setImageResource(R.mipmap.doc_sort_pop_up);

                } else {
                    sortArrowList.get(newSortItem - 1).setImageResource(R.mipmap.doc_sort_pop_down);
                }
            } else {

                sortMarkList.get(oldSortItem - 1).setVisibility(View.INVISIBLE);
                sortLabelList.get(oldSortItem - 1).setTextColor(getResources().getColor(R.color.doc_tab_uncheck_color));
                sortArrowList.get(oldSortItem - 1).setVisibility(View.INVISIBLE);

                sortMarkList.get(newSortItem - 1).setVisibility(View.VISIBLE);
                sortLabelList.get(newSortItem - 1).setTextColor(getResources().getColor(R.color.doc_tab_check_color));
                sortArrowList.get(newSortItem - 1).setImageResource(R.mipmap.doc_sort_pop_up);
                sortArrowList.get(newSortItem - 1).setVisibility(View.VISIBLE);
            }
            // The dismiss is deferred so the updated highlight is visible briefly before the popup
            // closes. It is posted only when the code actually changed.
            view.postDelayed(sortPopupWindowDismiss, 100);
        }

    }

    /**
     * 初始化列表
     *
     * @param view
     */
    void initListView(View view) {
        // Loads the current account's folders once. freshData later refills this same list, and
        // the adapter is given this fragment so its rows can call back into it.
        folderList = fileService.queryFoldersByAccount(MyApp.getCurrAccount(getActivity()));
        folderListView = view.findViewById(R.id.folderListView);
        folderAdapter = new DocFolderAdapter(mContext, folderList, this);
        folderListView.setAdapter(folderAdapter);
    }

    /**
     * 初始化子文件列表
     *
     * @param view
     */
    void initSubListView(View view) {
        // Only looks the views up. The file and breadcrumb adapters are created lazily on the
        // first freshFolder or freshSubFolder call.
        fileListPanel = view.findViewById(R.id.fileListPanel);

        fileListView = view.findViewById(R.id.fileListView);

        hlistView = view.findViewById(R.id.hlistView);

    }

    /**
     * 点击文件夹时调用
     * 文件夹列表布局就消失，显示子文件列表
     */
    public void freshFolder(String rootName, String rootPath) {
        Log.d("caltemex", "rootName=" + rootName + ";rootPath=" + rootPath);
        // Opening a folder switches from the folder list to the file panel. onBackPressed and
        // freshData switch it back.
        folderListView.setVisibility(View.GONE);
        fileListPanel.setVisibility(View.VISIBLE);

        // fileList is created once and then cleared and refilled, so the reference held by
        // FileAdapter stays valid and notifyDataSetChanged is enough.
        if (fileList == null) {
            fileList = new ArrayList<EFileBean>();
        }

        fileList.clear();
        //判断是否是虚文件夹
        if (CommonUtil.isVirtualFolder(rootPath)) {
            // Entries of a virtual folder come from the database, queried by account and path. A
            // null result leaves the list empty.
            List<EFileBean> vfolders = fileService.queryFiles(MyApp.getCurrAccount(getActivity()), rootPath);
            if (vfolders != null) {
                fileList.addAll(vfolders);
            }
        } else {  //真实文件系统
            // For a real directory, getFileList fills fileList itself rather than returning a new
            // list.
            fileService.getFileList(rootPath, fileList, MyApp.getCurrAccount(getActivity()));
        }


        // Sorting happens in place with the stored code, so the adapter shows the new order after
        // the notify below.
        CommonUtil.sortFolder(fileList, rootPath, ClfUtil.getSPString(mContext, "DOC_SORT_TYPE", "20"));

        if (fileAdapter == null) {
            fileAdapter = new FileAdapter(mContext, fileList, this);
            fileListView.setAdapter(fileAdapter);
        } else {
            Log.d("caltemex", "刷新数据notifyDataSetChanged");
            fileAdapter.notifyDataSetChanged();
        }

        // Opening a folder resets the navigation state, so currDir starts at the root and the
        // breadcrumb holds only the root entry.
        this.rootName = rootName;
        this.rootPath = rootPath;
        currDir = rootPath;

        freshDirItem(this.rootName, this.rootPath, currDir);
    }

    /**
     * 点击文件夹列表的文件夹
     *
     * @param currDir
     */
    public void freshSubFolder(String currDir) {

        if (fileList == null) {
            fileList = new ArrayList<EFileBean>();
        }
        fileList.clear();
        // Always lists the file system, even for a directory under a virtual root. freshData sends
        // virtual roots to freshFolder instead.
        fileService.getFileList(currDir, fileList, MyApp.getCurrAccount(getActivity()));

        CommonUtil.sortFolder(fileList, currDir, ClfUtil.getSPString(mContext, "DOC_SORT_TYPE", "20"));

        if (fileAdapter == null) {
            fileAdapter = new FileAdapter(mContext, fileList, this);
            fileListView.setAdapter(fileAdapter);
        } else {
            fileAdapter.notifyDataSetChanged();
        }

        // Assumes currDir was already set by freshFolder, since it is dereferenced here. A refresh
        // of the same directory keeps the scroll position and the breadcrumb. Moving to a
        // different directory scrolls back to the top and rebuilds the breadcrumb.
        if (!this.currDir.equals(currDir)) {
            fileListView.setSelection(0);

            this.currDir = currDir;
            freshDirItem(rootName, rootPath, this.currDir);
        }
    }

    /**
     * 导航条更新数据
     *
     * @param rootName
     * @param rootPath
     * @param currDir
     */
    void freshDirItem(String rootName, String rootPath, String currDir) {
        // The breadcrumb is built only when currDir lies under rootPath by string prefix.
        // Otherwise the old breadcrumb is left unchanged.
        if (!currDir.startsWith(rootPath)) {
            return;
        }
        if (dirList == null) {
            dirList = new ArrayList<>();
        }

        dirList.clear();

        // At the root the bar holds just the root entry, plus the back entry that is added at
        // index 0 below.
        if (rootPath.equals(currDir)) { //只有根目录
            DirItemBean item = new DirItemBean(rootName, rootPath);
            dirList.add(item);
        } else {
            //添加根目录
            DirItemBean rootItem = new DirItemBean(rootName, rootPath);
            dirList.add(rootItem);

            //根目录和当前目录之间的所有目录
            File parent = new File(currDir);
            // Climbs from currDir toward rootPath, inserting each ancestor at index 1 so they end
            // up in root-to-leaf order. For root /a and current /a/b/c/d, "c" is inserted and then
            // "b", giving [a, b, c]; "d" is appended after the loop. The stop test is an exact
            // string match with File.getParent.
            while (!parent.getParent().equals(rootPath)) {
                String parentPath = parent.getParent();
                parent = new File(parentPath);

                DirItemBean tempItem = new DirItemBean(parent.getName(), parentPath);
                dirList.add(1, tempItem);//需要翻转
            }
            File curr = new File(currDir);
            //当前目录
            DirItemBean currItem = new DirItemBean(curr.getName(), currDir);
            dirList.add(currItem);
        }
        //添加返回上一层操作滑动项
        dirList.add(0, new DirItemBean("返回上一层", "返回"));

        // The adapter keeps this same dirList, so later rebuilds only notify it. The final order
        // is: the back entry, the root, any intermediate folders, and the current directory.
        if (dirItemAdapter == null) {
            dirItemAdapter = new DirItemAdapter(mContext, dirList, this);
            hlistView.setAdapter(dirItemAdapter);
        } else {
            dirItemAdapter.notifyDataSetChanged();
        }
    }

    void freshData() {
        // With no open folder the top-level folder list is reloaded and shown. Otherwise the open
        // location is reloaded: a virtual root through freshFolder, which also resets currDir to
        // the root, and a real directory through freshSubFolder at the current currDir.
        if (TextUtils.isEmpty(currDir) && TextUtils.isEmpty(rootPath)) {

            if (folderListView.getVisibility() != View.VISIBLE) {
                folderListView.setVisibility(View.VISIBLE);
                fileListPanel.setVisibility(View.GONE);
            }
            // Casting mContext to Activity assumes the fragment's context is its hosting activity.
            List<EFileBean> list = fileService.queryFoldersByAccount(MyApp.getCurrAccount((Activity) mContext));
            folderList.clear();
            folderList.addAll(list);
            folderAdapter.notifyDataSetChanged();

        } else {
            if (CommonUtil.isVirtualFolder(rootPath)) {
                freshFolder(rootName, rootPath);
            } else {
                freshSubFolder(currDir);
            }
        }
    }

    void initSqlite() {
        // Opening and immediately closing a writable database forces the helper to create or
        // upgrade the schema before FileService runs any queries.
        new OFDSqliteOpenHelper(mContext).getWritableDatabase().close();
        fileService = new FileService(mContext);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in onCreateView. Without it, a recreated view would
        // register the same subscriber a second time, which EventBus rejects.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void refresh(boolean success) {
        super.refresh(success);

        // Only logs the folder list, so folderList must already have been loaded by initListView.
        Log.d("caltemex", "con=" + folderList.toString());
    }

    /**
     * 当点击返回键的时候调用，主要是层级关系的处理
     *
     * @return 该fragment是否已处理back键: true, 已处理; false, 未处理
     */
    public boolean onBackPressed() {
        boolean hasHandled = false;
        // Returning false while the folder list is visible leaves the back press to the host.
        if (folderListView.getVisibility() == View.VISIBLE) {
            return false;
        } else {
            // From the root, back returns to the folder list without clearing rootPath or currDir.
            // From deeper down it moves to the parent directory, and freshSubFolder then rebuilds
            // the breadcrumb because the directory differs.
            if (rootPath.equals(currDir)) {
                hasHandled = true;
                folderListView.setVisibility(View.VISIBLE);
                fileListPanel.setVisibility(View.GONE);
            } else {
                hasHandled = true;
                freshSubFolder(new File(currDir).getParent());
            }
        }
        return hasHandled;
    }


    void showScreenPopWindow() {
    }


    /**
     * 弹出更改文件名输入框
     *
     * @param bean
     */
    void showUpdateNameDialog(final EFileBean bean) {
        // Dismissing the file popup here also triggers its dismiss listener, which restores the
        // activity's brightness before the rename dialog appears.
        filePopupWindow.dismiss();
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view1 = inflater.inflate(R.layout.doc_folder_updatename, null);
        final EditText fileNameET = view1.findViewById(R.id.filename);
        Button btnCancel = view1.findViewById(R.id.btnCancel);
        Button btnOk = view1.findViewById(R.id.btnOk);
        fileNameET.setText(bean.getName());
        // The dialog body is the custom rename layout. Tapping outside does not close it, so only
        // the two buttons do.
        final AlertDialog dialog = ClfUtil.popDialog(mContext, null, null, null, null, null, view1);

        dialog.setCanceledOnTouchOutside(false);

        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setBackgroundDrawableResource(R.drawable.shape_dialog);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty name is refused with a toast and the dialog stays open. An unchanged
                // name just closes the dialog without touching the file or the database.
                if (TextUtils.isEmpty(fileNameET.getText().toString())) {
                    Toast.makeText(mContext, "文件名不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (fileNameET.getText().toString().equals(bean.getName())) {
                    dialog.dismiss();
                    return;
                }
                // 本地文件直接重命名，否则更新db记录
                if (bean.getLocal() == 1) {
                    // For local files the rename happens on disk. Result 1 means success, and the
                    // bean's name and path are then rebuilt from the parent directory and the new
                    // name. Result -1 reports a missing file and closes the dialog, while -2
                    // reports a name clash and keeps the dialog open for another try.
                    int code = CommonUtil.updateFileName(bean.getPath(), fileNameET.getText().toString());
                    if (code == 1) {
                        File targetFile = new File(bean.getPath());
                        File newFile = new File(targetFile.getParent(), fileNameET.getText().toString());
                        bean.setName(newFile.getName());
                        bean.setPath(newFile.getAbsolutePath());
                        dialog.dismiss();
                        fileAdapter.notifyDataSetChanged();
                    } else if (code == -1) {
                        Toast.makeText(mContext, "不存在的文件", Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    } else if (code == -2) {
                        Toast.makeText(mContext, "名称已被使用", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Non-local entries only change their stored name in the database, and the
                    // bean is updated first so the list shows the new name at once.
                    bean.setName(fileNameET.getText().toString());
                    fileService.updateFileName(bean);
                    dialog.dismiss();
                    fileAdapter.notifyDataSetChanged();
                }
            }
        });

        // Opens the soft keyboard on the name field as soon as the dialog is shown.
        CommonUtil.showInput(getActivity(), fileNameET);
    }

    /**
     * 打开文件，返回后刷新数据
     *
     * @param bean
     */
    public void openFileForResult(EFileBean bean) {
        Intent intent = new Intent(getActivity(), OpenFileActivity.class);
        // The viewer receives the path, index 1, the type "SIGN_FILE" and the bean itself.
        intent.putExtra("filePath1", bean.getPath());
        intent.putExtra("index", 1);
        intent.putExtra("type", "SIGN_FILE");
        intent.putExtra("EFileBean", bean);
        // Request code 2001 is the one onActivityResult checks for to reload after the viewer
        // closes.
        startActivityForResult(intent, 2001);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result for 2001 triggers a reload, whatever the result code, so changes made in the
        // viewer show up.
        if (requestCode == 2001) {

            freshData();
        }
    }

}
