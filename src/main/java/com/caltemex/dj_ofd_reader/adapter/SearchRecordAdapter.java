/*
 * Reuses RecordAdapter's row layout and click wiring through its protected constructor. Row taps
 * go to SearchActivity.queryFile and delete taps go to SearchActivity.del.
 */
package com.caltemex.dj_ofd_reader.adapter;

import android.content.Context;

import com.caltemex.dj_ofd_reader.activity.search.SearchActivity;
import com.caltemex.dj_ofd_reader.db.bean.RecordBean;

import java.util.List;

/**
 * Search record rows for a SearchActivity; see RecordAdapter.
 */
public class SearchRecordAdapter extends RecordAdapter {

    public SearchRecordAdapter(Context context, List<RecordBean> list, SearchActivity activity) {
        super(context, list, activity::queryFile, activity::del);
    }
}
