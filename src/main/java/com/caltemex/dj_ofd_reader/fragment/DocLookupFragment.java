/*
 * Drives a file-name search screen. Focusing the search box shows a history panel filtered by the
 * typed text. Pressing Enter, or calling queryFile, records the term and starts a QueryFileThread
 * over Constant.SEARCH_PATH. That worker fills the shared searchResList and reports through
 * myHandler, and a closing message stops the three-frame progress animation, drops the thread and
 * redraws the results. initView must run first, since every listener and helper uses the views and
 * adapters it sets up.
 */
package com.caltemex.dj_ofd_reader.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.caltemex.dj_ofd_reader.R;
import com.caltemex.dj_ofd_reader.adapter.DocLookupAdapter;
import com.caltemex.dj_ofd_reader.adapter.RecordAdapter;
import com.caltemex.dj_ofd_reader.bases.BaseFragment;
import com.caltemex.dj_ofd_reader.db.bean.RecordBean;
import com.caltemex.dj_ofd_reader.db.service.RecordService;
import com.caltemex.dj_ofd_reader.utils.Constant;
import com.caltemex.dj_ofd_reader.utils.QueryFileThread;

import java.util.ArrayList;
import java.util.List;

/**
 * 查阅文件
 */
public class DocLookupFragment extends BaseFragment {

    private boolean flag = false;

    private EditText etSearch;

    private TextView tvClear;
    private TextView tvTip;  //历史记录提示

    private ListView listView;
    private RecordAdapter adapter;
    private List<RecordBean> recordList;
    private RecordService recordService;

    private LinearLayout searchSpan;
    private TextView btnCancel; //取消按钮

    private ImageView resTip;

    private ListView searchResListView;
    private DocLookupAdapter docLookupAdapter;
    private List<String> searchResList;

    private QueryFileThread queryThread = null;



    /**
     * UI更新类
     */
    private Handler myHandler = new Handler() {
        // Only messages tagged QueryFileThread.MSG_WHAT are handled; an arg1 of 0 is logged as the
        // start of a search and any other value is treated as its end.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == QueryFileThread.MSG_WHAT) {

                if (msg.arg1 == 0) {
                    Log.d("caltemex", "handleMessage开始查找");

                } else {
                    // The worker has just handed its results into searchResList on this thread, so
                    // the list view is refreshed here, after the animation and thread are stopped.
                    closeP();
                    closeSearchThread();
                    docLookupAdapter.notifyDataSetChanged();
                    Log.d("caltemex", "handleMessage结束查找");
                }

            }
        }
    };

    //动画用的（开关动画）
    private int count = 0;
    private int delayTime = 500;
    /**
     * Picks a frame by count % 3, so count 0, 1, 2, 3 shows p1, p2, p3, p1, then reposts itself
     * every delayTime (500 ms) until showP or closeP removes it.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            switch (count % 3) {
                case 0:
                    resTip.setImageResource(R.mipmap.p1);
                    break;
                case 1:
                    resTip.setImageResource(R.mipmap.p2);
                    break;
                case 2:
                    resTip.setImageResource(R.mipmap.p3);
                    break;
                default:
                    resTip.setImageResource(R.mipmap.p3);
                    break;
            }
            count++;
            btnCancel.postDelayed(runnable,delayTime);
        }
    };


    /**
     * 删除搜索条目中的选项
     * @param name
     */
    public void del(String name){
        // After deleting, the history is rebuilt with the current box text as filter, so the list
        // stays narrowed to what is typed.
        recordService.del(name);
        freshRecordData(etSearch.getText().toString());
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_doc_lookup, container, false);



        recordService = new RecordService(getActivity());


        initView(view);

        return view;
    }

    void initView(View view) {
        etSearch = view.findViewById(R.id.et_search);
        tvTip = view.findViewById(R.id.tv_tip);
        tvClear = view.findViewById(R.id.tv_clear);
        searchSpan = view.findViewById(R.id.searchSpan);
        btnCancel = view.findViewById(R.id.btnCancel);
        resTip = view.findViewById(R.id.resTip);


        recordList = new ArrayList<>();
        listView = view.findViewById(R.id.listView);
        adapter = new RecordAdapter(getActivity(),recordList,this);
        listView.setAdapter(adapter);

        searchResList = new ArrayList<>();
        searchResListView = view.findViewById(R.id.searchResListView);
        docLookupAdapter = new DocLookupAdapter(getActivity(),searchResList,this);
        searchResListView.setAdapter(docLookupAdapter);


        //往搜索框中添加一个搜索图标
        Drawable drawable = getResources().getDrawable(R.mipmap.search);
        // setCompoundDrawables draws with the drawable's own bounds, so a 45 by 45 pixel box is
        // set here; without it the icon has no size.
        drawable.setBounds(0, 0, 45,45);
        etSearch.setCompoundDrawables(drawable,null,null,null);


        tvClear.setOnClickListener( v->{
            recordService.delAll();
            freshRecordData(null);
        });

        btnCancel.setOnClickListener(v -> {
            // Dropping focus fires the focus listener below with hasFocus false, which hides the
            // history panel and this button.
            etSearch.clearFocus();
        });


        //搜索框获取/失去焦点
        etSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showRecord(etSearch.getText().toString());
                }else{
                    hideRecord();
                }
            }
        });

        //输入完后按键盘上的回车键
        etSearch.setOnKeyListener(new View.OnKeyListener(){
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only the key-down half of Enter starts a search, so one press gives one query;
                // returning false in every case leaves the event to the box's default handling.
                if((keyCode == KeyEvent.KEYCODE_ENTER)&&(event.getAction() == KeyEvent.ACTION_DOWN)){

                    //隐藏软键盘
                    InputMethodManager imm =  (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    //按键时判断 输入框中的内容是否为空
                    String key = etSearch.getText().toString().trim();
                    // The text is trimmed first, so a box holding only spaces starts nothing; "
                    // abc " is searched as "abc", and queryFile writes "abc" back into the box.
                    if(TextUtils.isEmpty(key))
                        return false;

                    queryFile(key);

                }
                return false;
            }
        });


        //输入框中的文本有变化时刷新历史记录
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }


            @Override
            public void afterTextChanged(Editable s) {
                // History is refreshed only while the panel is visible, so text set while it is
                // hidden does not query the service.
                if(searchSpan.getVisibility() == View.VISIBLE){
                    String param = etSearch.getText().toString();
                    freshRecordData(param);
                }
            }


        });
    }


    /**
     * 显示历史记录
     * @param key
     */
    public void showRecord(String key){
        searchSpan.setVisibility(View.VISIBLE);
        btnCancel.setVisibility(View.VISIBLE);
        freshRecordData(key);
    }

    /**
     * 隐藏历史记录
     */
    public void hideRecord(){
        searchSpan.setVisibility(View.GONE);
        btnCancel.setVisibility(View.GONE);
    }

    /**
     * 刷新历史记录
     * @param key
     */
    void freshRecordData(String key){
        recordList.clear();
        List<RecordBean> datas;
        // A null or empty key loads every record, otherwise the service filters by key; recordList
        // was cleared first, so it stays empty when the service returns null or nothing.
        if(TextUtils.isEmpty(key)){
            datas = recordService.queryAll();
        }else{
            datas = recordService.queryData(key);
        }

        if(datas!=null && datas.size()>0)
            recordList.addAll(datas);
        adapter.notifyDataSetChanged();

    }


    /**
     * 根据文件名查找文件
     * @param key
     */
    public void queryFile(String key){

        if(TextUtils.isEmpty(key))
            return;

        //把搜索内容显示到输入框里
        if (!key.equals(etSearch.getText().toString()))
            etSearch.setText(key);

        //输入框失去焦点
        etSearch.clearFocus();

        //历史记录中没有该搜索内容时加入
        RecordBean rb = recordService.queryByName(key);
        // Adding only when queryByName finds nothing keeps a repeated term from being stored
        // twice.
        if (rb==null)
            recordService.add(key);


        // 显示进度条
        showP();

        // 停止原有检索并清空检索结果
        if(queryThread != null)
            queryThread.stopT();

        // Results are cleared and redrawn before the new worker starts, so rows from an earlier
        // query never show under the new one; the worker gets this same list and myHandler to
        // report into.
        searchResList.clear();
        docLookupAdapter.notifyDataSetChanged();
        queryThread = new QueryFileThread(Constant.SEARCH_PATH,key, searchResList, myHandler);
        queryThread.start();

    }

    /**
     * 显示进度条
     */
    void showP(){
        // Removing the pending runnable first stops repeated calls from running two cycles at
        // once; count restarts at 0 so each search opens on frame p1.
        etSearch.removeCallbacks(runnable);
        count = 0;
        resTip.setVisibility(View.VISIBLE);
        etSearch.post(runnable);

    }

    /**
     * 关闭进度条
     */
    void closeP(){
        etSearch.removeCallbacks(runnable);
        resTip.setVisibility(View.GONE);
    }

    /**
     * 关闭搜索
     */
    void closeSearchThread(){
        if (queryThread!=null){
            // Nulling the field after stopping makes later calls, such as from onDestroyView after
            // a finished search, do nothing.
            queryThread.stopT();
            queryThread = null;
        }
    }

    @Override
    public void refresh(boolean force) {
        super.refresh(force);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        closeP();
        closeSearchThread();
    }


    public boolean onBackPressed() {
        // resTip is visible from showP until closeP, so it marks a running search; back then
        // cancels it and returns true to consume the press, otherwise false lets it go on.
        if (resTip.getVisibility()== View.VISIBLE){
            closeP();
            closeSearchThread();
            docLookupAdapter.notifyDataSetChanged();
            return true;
        }
        return false;
    }
}
