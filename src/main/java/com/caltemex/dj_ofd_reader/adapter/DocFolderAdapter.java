/*
 * Binds EFileBean entries to item_doc_folder rows for a DocFolderFragment, drawing type 0 entries
 * as file rows and every other type as folder rows. Folder rows take their icon from the entry
 * path, which is compared against the local, recent and favorites root markers, and show a right
 * arrow; file rows show the ofd icon and put the name in the file block. A star flag of 1 reveals
 * the star image. On a type 1 row, tapping the row or its trailing image sends the entry's name
 * and path to the fragment's freshFolder; on other rows both taps do nothing.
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
import com.caltemex.dj_ofd_reader.bean.EFileBean;
import com.caltemex.dj_ofd_reader.fragment.DocFolderFragment;
import com.caltemex.dj_ofd_reader.utils.Constant;

import java.util.ArrayList;
import java.util.List;

public class DocFolderAdapter extends BaseAdapter {
    private List<EFileBean> list;
    private Context mContext;
    private DocFolderFragment fragment;

    /**
     * Null input is swapped for an empty list so the count is 0; otherwise the list is held by
     * reference, and later changes appear on the next redraw.
     */
    public DocFolderAdapter(Context context, List<EFileBean> list, DocFolderFragment fragment) {
        mContext = context;
        this.fragment = fragment;
        if (list == null) {
            this.list = new ArrayList<EFileBean>();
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_doc_folder, viewGroup, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        EFileBean bean = list.get(position);
        int fileType = bean.getType();

        // Type 0 is the file case: the folder label is hidden and the file block shown, so a
        // recycled folder row is switched back to the file form.
        if (0 == fileType) {
            holder.image0.setImageResource(R.mipmap.ofd);
            holder.image2.setImageResource(R.mipmap.p_3);
            holder.itemLayFile.setVisibility(View.VISIBLE);
            holder.tvfoler.setVisibility(View.GONE);
            holder.tvfile.setText(bean.getName());

        } else {
            if (Constant.DJ_ROOT_LOCAL.equals(bean.getPath())) {
                holder.image0.setImageResource(R.mipmap.wjj);
            } else if ("DJ_ROOT_RECENT".equals(bean.getPath())) {
                holder.image0.setImageResource(R.mipmap.wjj_recent);
            } else if ("DJ_ROOT_FAVORITES".equals(bean.getPath())) {
                holder.image0.setImageResource(R.mipmap.wjj_favarite);
            }
            holder.image2.setImageResource(R.mipmap.right_arrow);
            holder.itemLayFile.setVisibility(View.GONE);
            holder.tvfoler.setVisibility(View.VISIBLE);
            holder.tvfoler.setText(bean.getName());
        }

        if (1 == bean.getStar()) {
            holder.image1.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the star's layout space reserved, unlike GONE.
            holder.image1.setVisibility(View.INVISIBLE);
        }

        // fileType is captured when the row is bound, while the entry is read again from the list
        // by position at click time; both listeners are rebound on every getView, so a recycled
        // view uses its new position.
        holder.btnItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fileType == 1) {
                    EFileBean bean = list.get(position);
                    bean.getId();
                    String docName = bean.getName();
                    String docPath = bean.getPath();
                    fragment.freshFolder(docName, docPath);
                }
            }
        });

        // The trailing image repeats the row tap, so on a folder row either target opens the
        // folder.
        holder.image2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fileType == 1) {
                    EFileBean bean = list.get(position);
                    bean.getId();
                    String docName = bean.getName();
                    String docPath = bean.getPath();
                    fragment.freshFolder(docName, docPath);
                }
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
