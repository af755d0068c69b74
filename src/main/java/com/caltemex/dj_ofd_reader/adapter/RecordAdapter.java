/*
 * Backs a list of saved search records. Each row shows a record's name; a tap on the row passes
 * that name to the query handler, and a tap on the delete icon passes it to the delete handler.
 * The public constructor takes both handlers from a DocLookupFragment, while the protected one
 * lets a subclass supply its own.
 */
package com.caltemex.dj_ofd_reader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.util.Consumer;

import com.caltemex.dj_ofd_reader.R;
import com.caltemex.dj_ofd_reader.db.bean.RecordBean;
import com.caltemex.dj_ofd_reader.fragment.DocLookupFragment;

import java.util.List;

/**
 * Search record rows for a DocLookupFragment. A tap on a row searches its name again; the delete
 * icon removes the record. The list is kept as given, so the caller refills it and notifies.
 */
public class RecordAdapter extends BaseAdapter {
    private Context mContext;
    private List<RecordBean> list;
    private Consumer<String> onQuery;
    private Consumer<String> onDel;

    public RecordAdapter(Context context, List<RecordBean> list, DocLookupFragment fragment) {
        this(context, list, fragment::queryFile, fragment::del);
    }

    /**
     * Both handlers receive only the record's name string, never the RecordBean or its position.
     */
    protected RecordAdapter(Context context, List<RecordBean> list, Consumer<String> onQuery, Consumer<String> onDel) {
        mContext = context;
        this.list = list;
        this.onQuery = onQuery;
        this.onDel = onDel;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_record, viewGroup, false);
        }
        String name = list.get(position).getName();
        ((TextView) convertView.findViewById(R.id.tv_record_name)).setText(name);
        // Listeners are set again on every bind, since a recycled row would otherwise keep acting
        // on the name it showed before.
        convertView.setOnClickListener(v -> onQuery.accept(name));
        convertView.findViewById(R.id.iv_record_del).setOnClickListener(v -> onDel.accept(name));
        return convertView;
    }
}
