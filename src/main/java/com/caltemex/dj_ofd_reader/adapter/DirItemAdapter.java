/*
 * Binds a list of DirItemBean entries to doc_dir_item rows for a DocFolderFragment, which it calls
 * back when a row is tapped. Each row shows the item name, or, for the row whose name equals the
 * back-label string, a back image that calls the fragment's onBackPressed. Tapping a row asks the
 * fragment to load the item's path through freshSubFolder, unless the fragment's currDir is one of
 * the recent or favorites root markers. Each inflated row keeps its ViewHolder in the view tag, so
 * child lookups happen once per inflated view and not on every bind.
 */
package com.caltemex.dj_ofd_reader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltemex.dj_ofd_reader.R;
import com.caltemex.dj_ofd_reader.bean.DirItemBean;
import com.caltemex.dj_ofd_reader.fragment.DocFolderFragment;

import java.util.ArrayList;
import java.util.List;

public class DirItemAdapter extends BaseAdapter {
    private List<DirItemBean> list;
    private Context mContext;
    private DocFolderFragment fragment;

    /**
     * A null list becomes an empty one, so getCount returns 0 instead of throwing; a non-null list
     * is kept by reference, so the caller's later edits show once the view is refreshed.
     */
    public DirItemAdapter(Context context, List<DirItemBean> list, DocFolderFragment fragment) {
        mContext = context;
        this.fragment = fragment;
        if (list == null) {
            this.list = new ArrayList<DirItemBean>();
        } else {
            this.list = list;
        }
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
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.doc_dir_item, viewGroup, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv0.setText(list.get(position).getName());
        // The listener is replaced on every bind, so a recycled view acts on its current position
        // rather than the one it was inflated for.
        holder.btnL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!"DJ_ROOT_RECENT".equals(fragment.currDir)
                    && !"DJ_ROOT_FAVORITES".equals(fragment.currDir)) {
                    fragment.freshSubFolder(list.get(position).getPath());
                }
            }
        });
        if ("返回上一层".equals(list.get(position).getName())) {
            holder.imageback.setVisibility(View.VISIBLE);
            holder.tv0.setVisibility(View.GONE);
            holder.imagenext.setVisibility(View.GONE);
            holder.imageback.setOnClickListener(v -> fragment.onBackPressed());
        } else {
            // a recycled back row shows a folder again
            holder.imageback.setVisibility(View.GONE);
            holder.tv0.setVisibility(View.VISIBLE);
            holder.imagenext.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    class ViewHolder {
        LinearLayout btnL;
        TextView tv0;
        ImageView imageback;
        ImageView imagenext;
        ViewHolder(View v) {
            btnL = v.findViewById(R.id.btnL);
            tv0 = v.findViewById(R.id.tv0);
            imageback = v.findViewById(R.id.back);
            imagenext = v.findViewById(R.id.next);
        }
    }
}
