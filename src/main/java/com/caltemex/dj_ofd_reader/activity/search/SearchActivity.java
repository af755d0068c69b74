/*
 * Lets the user search for files by name under Constant.SEARCH_PATH and keeps a history of past
 * keywords in RecordService. Focusing the search box opens a history panel filtered by the box
 * text. Pressing Enter, or calling queryFile directly, saves a new keyword, starts a looping
 * progress animation and runs a QueryFileThread that is handed searchResList. The thread reports
 * through myHandler, and its end message stops the animation, drops the thread and refreshes the
 * results adapter. Both adapters hold the list instances created in onCreate, so the lists are
 * cleared and refilled in place rather than replaced.
 */
package com.caltemex.dj_ofd_reader.activity.search;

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
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.caltemex.dj_ofd_reader.R;
import com.caltemex.dj_ofd_reader.adapter.DocSearchAdapter;
import com.caltemex.dj_ofd_reader.adapter.SearchRecordAdapter;
import com.caltemex.dj_ofd_reader.bases.BaseActivity;
import com.caltemex.dj_ofd_reader.db.bean.RecordBean;
import com.caltemex.dj_ofd_reader.db.service.RecordService;
import com.caltemex.dj_ofd_reader.utils.Constant;
import com.caltemex.dj_ofd_reader.utils.QueryFileThread;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity {
    private EditText etSearch;
    private TextView tvTip;
    private TextView tvClear;
    private List<RecordBean> recordList;
    private List<String> searchResList;
    private LinearLayout searchSpan;
    private TextView btnCancel;
    private ListView listView;

    private ListView searchResListView;
    private ImageView resTip;
    private RecordService recordService;
    private SearchRecordAdapter adapter;
    private DocSearchAdapter docSearchAdapter;
    private LinearLayout tool_bar_back;
    private boolean flag = false;
    private QueryFileThread queryThread = null;
    /**
     * A message with arg1 0 means the search is still running and is only logged; any other arg1
     * ends the search. The results adapter is notified here at the end, not once per message.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == QueryFileThread.MSG_WHAT) {
                if (msg.arg1 == 0) { //查找中
                    Log.d("caltemex", "handleMessage开始查找");
                } else { //查找结束
                    closeP();
                    closeSearchThread();
                    docSearchAdapter.notifyDataSetChanged();
                    Log.d("caltemex", "handleMessage结束查找");
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        recordService = new RecordService(this);
        tool_bar_back = findViewById(R.id.tool_bar_back);
        // The toolbar back control stops any running search thread before finishing the screen.
        tool_bar_back.setOnClickListener((v) -> {
            closeSearchThread();
            finish();
        });
        etSearch = findViewById(R.id.et_search);
        tvTip = findViewById(R.id.tv_tip);
        tvClear = findViewById(R.id.tv_clear);
        searchSpan = findViewById(R.id.searchSpan);
        btnCancel = findViewById(R.id.btnCancel);
        resTip = findViewById(R.id.resTip);


        //搜索记录列表
        recordList = new ArrayList<>();
        listView = findViewById(R.id.listView);
        adapter = new SearchRecordAdapter(SearchActivity.this, recordList, this);
        listView.setAdapter(adapter);


        //文件搜索结果
        searchResList = new ArrayList<>();
        searchResListView = findViewById(R.id.searchResListView);
        docSearchAdapter = new DocSearchAdapter(SearchActivity.this, searchResList, this);
        searchResListView.setAdapter(docSearchAdapter);

        //TEXTVIEW图片
        Drawable drawable = getResources().getDrawable(R.mipmap.search);
        // setCompoundDrawables draws with the drawable's own bounds, so the bounds must be set
        // first; here the icon is drawn at 45 by 45 pixels.
        drawable.setBounds(0, 0, 45, 45);
        etSearch.setCompoundDrawables(drawable, null, null, null);


        //清空记录按钮
        tvClear.setOnClickListener((view) -> {
            recordService.delAll();
            freshRecordData(null);
        });

        btnCancel.setOnClickListener(view -> {
            // Clearing focus fires the focus listener below, which hides the history panel and
            // this button.
            etSearch.clearFocus();
        });


        etSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showRecord(etSearch.getText().toString());
                } else {
                    hideRecord();
                }
            }
        });


        // 回车键事件，搜索
        etSearch.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts only on key-down, so one Enter press, which also sends a key-up, starts one
                // search. Returning false in every case leaves the key to the default handling.
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_DOWN) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(SearchActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    String searchStr = etSearch.getText().toString().trim();
                    if (TextUtils.isEmpty(searchStr)) { //搜索条件为空
                        return false;
                    }
                    queryFile(searchStr);
                }
                return false;
            }
        });

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The history is refiltered on each edit only while the panel is open, so text set
                // while the panel is hidden does not query the database.
                if (searchSpan.getVisibility() == View.VISIBLE) {
                    String searchStr = etSearch.getText().toString();
                    freshRecordData(searchStr);
                }

            }
        });

    }

    /**
     * 删除
     */
    public void del(String name) {
        // Removes one keyword and refreshes with the current box text, so the panel keeps the
        // filter the user typed.
        recordService.del(name);
        freshRecordData(etSearch.getText().toString());
    }

    /**
     * 显示记录
     */
    public void showRecord(String key) {
        searchSpan.setVisibility(View.VISIBLE);
        btnCancel.setVisibility(View.VISIBLE);
        freshRecordData(key);
    }

    //隐藏记录
    public void hideRecord() {
        searchSpan.setVisibility(View.GONE);
        btnCancel.setVisibility(View.GONE);
    }


    /**
     * 刷新数据表
     */
    void freshRecordData(String key) {
        // A null or empty key lists every stored record, and any other key goes to queryData. A
        // null or empty result leaves the list empty. The list is refilled in place because the
        // adapter holds this same instance.
        recordList.clear();
        List<RecordBean> dataList;
        if (TextUtils.isEmpty(key)) {
            dataList = recordService.queryAll();
        } else {
            dataList = recordService.queryData(key);
        }
        if (dataList != null && dataList.size() > 0) {
            recordList.addAll(dataList);
        }

        adapter.notifyDataSetChanged();
    }


    public void queryFile(String key) {
        if (TextUtils.isEmpty(key)) { //搜索条件为空
            return;
        }
        // The box is rewritten only when key differs, since setText fires afterTextChanged.
        if (!key.equals(etSearch.getText().toString())) {
            etSearch.setText(key);
        }

        // Dropping focus triggers the focus listener, which hides the history panel while results
        // are shown.
        etSearch.clearFocus();
        // The keyword is stored only when queryByName finds none, which keeps one history entry
        // per keyword.
        RecordBean bean = recordService.queryByName(key);
        if (bean == null) {
            recordService.add(key);
        }
        showP();
        // A search that is still running is stopped before the shared list is cleared. The adapter
        // is notified right away, so old results disappear before the new thread starts.
        if (queryThread != null) {
            queryThread.stopT();
        }
        searchResList.clear();
        docSearchAdapter.notifyDataSetChanged();
        queryThread = new QueryFileThread(Constant.SEARCH_PATH, key, searchResList, myHandler);
        queryThread.start();

    }

    /**
     * removeCallbacks runs first so that repeated searches do not stack a second animation loop.
     * count is reset so the frames always start at p1.
     */
    void showP() {
        etSearch.removeCallbacks(runnable);
        count = 0;
        resTip.setVisibility(View.VISIBLE);
        etSearch.post(runnable);
    }

    /**
     * Stops the animation loop and hides the progress image. onBackPressed and onKeyDown use the
     * image's visibility to tell whether a search is running.
     */
    void closeP() {
        etSearch.removeCallbacks(runnable);
        resTip.setVisibility(View.GONE);
    }

    void closeSearchThread() {
        if (queryThread != null) {
            queryThread.stopT();
            queryThread = null;
        }
    }

    @Override
    public void onBackPressed() {
        // This does not call the superclass, so Back here only hides the animation, stops the
        // search thread and redraws the results gathered so far.
        if (resTip.getVisibility() == View.VISIBLE) {
            closeP();
        }
        closeSearchThread();
        docSearchAdapter.notifyDataSetChanged();

    }

    /**
     * count is the animation frame counter and delayTime is the step in milliseconds. count grows
     * on each tick, and only its remainder by 3 is used.
     */
    private int count = 0;
    private int delayTime = 500;
    //循环查找时动画切换
    private Runnable runnable = new Runnable() {

        // Frames cycle by count modulo 3, so counts 0, 1, 2 and 3 give p1, p2, p3 and p1. Each run
        // reposts itself, so the loop continues until closeP or showP removes it.
        @Override
        public void run() {
            //切换动图
            if (count % 3 == 0) {
                resTip.setImageResource(R.mipmap.p1);
            } else if (count % 3 == 1) {
                resTip.setImageResource(R.mipmap.p2);
            } else {
                resTip.setImageResource(R.mipmap.p3);
            }
            count++;
            //每隔500毫秒再次执行run方法
            btnCancel.postDelayed(runnable, delayTime);
        }

    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen unless a search runs: then onBackPressed only stops the search.
        // Other keys leave it open.
        if (keyCode == KeyEvent.KEYCODE_BACK && resTip.getVisibility() != View.VISIBLE) finish();
        return super.onKeyDown(keyCode, event);
    }
}
