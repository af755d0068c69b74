/*
 * Binds path strings to item_doc_folder rows for a SearchActivity; each row shows an icon for the
 * file type and the file's name, and a tap opens that path. Rows always use the file block of the
 * layout, with the folder label GONE and the star and trailing images INVISIBLE, so the layout
 * keeps their space while nothing is drawn there. CommonUtil.getFileType decides the icon: values
 * 1, 2 and 3 map to the ofd, pdf and aip images, and anything else to the generic image.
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

import com.caltemex.dj_ofd_reader.OpenFileActivity;
import com.caltemex.dj_ofd_reader.R;
import com.caltemex.dj_ofd_reader.activity.search.SearchActivity;
import com.caltemex.dj_ofd_reader.utils.CommonUtil;

import java.io.File;
import java.util.List;

public class DocSearchAdapter extends BaseAdapter {
    private List<String> list;
    private Context mContext;
    private SearchActivity activity;

    public DocSearchAdapter(Context context, List<String> list, SearchActivity activity) {
        mContext = context;
        this.activity = activity;
        // The caller's list is stored by reference, not copied, so a refresh after changing it
        // shows the change.
        this.list = list;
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_doc_folder, viewGroup, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String path = list.get(position);
        holder.image2.setVisibility(View.INVISIBLE);
        holder.image1.setVisibility(View.INVISIBLE);

        int type = CommonUtil.getFileType(path);
        if (type == 1) {
            holder.image0.setImageResource(R.mipmap.ofd);
        } else if (type == 2) {
            holder.image0.setImageResource(R.mipmap.pdf);
        } else if (type == 3) {
            holder.image0.setImageResource(R.mipmap.aip);
        } else {
            holder.image0.setImageResource(R.mipmap.no_defile);
        }

        holder.itemLayFile.setVisibility(View.VISIBLE);
        holder.tvfoler.setVisibility(View.GONE);

        // new File(path).getName() keeps only the last segment, so "in/x.pdf" shows as "x.pdf";
        // the file need not exist for this.
        File file = new File(path);
        holder.tvfile.setText(file.getName());

        // At click time the path is taken from the list by position and opened through
        // OpenFileActivity.openFile with 1 as its int argument; rebinding the listener each time
        // keeps recycled rows on their current entry.
        holder.btnItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpenFileActivity.openFile(mContext, list.get(position), 1);
            }
        });
        return convertView;
    }

    class ViewHolder {
        LinearLayout btnItem;
        ImageView image0;
        TextView tvfoler;
        LinearLayout itemLayFile;
        TextView tvfile;
        TextView tvfileTime;
        TextView tvfileSize;
        ImageView image1;
        ImageView image2;
        ViewHolder(View v) {
            btnItem = v.findViewById(R.id.btn_item);
            image0 = v.findViewById(R.id.item_image0);
            tvfoler = v.findViewById(R.id.item_tv_folder);
            itemLayFile = v.findViewById(R.id.item_lay_file);
            tvfile = v.findViewById(R.id.item_tv_file);
            tvfileTime = v.findViewById(R.id.item_tv_file_time);
            tvfileSize = v.findViewById(R.id.item_tv_file_size);
            image1 = v.findViewById(R.id.item_image1);
            image2 = v.findViewById(R.id.item_image2);
        }
    }
}
