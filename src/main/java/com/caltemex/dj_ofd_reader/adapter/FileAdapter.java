/*
 * Binds EFileBean entries to item_doc_folder rows for a DocFolderFragment, drawing type 0 entries
 * as files and type 1 entries as folders. File rows get an icon from CommonUtil.getFileType, or
 * the no_exist icon, plus the name, a formatted time and a formatted size; folder rows get the
 * folder icon, the name and a right arrow. Tapping a file row opens it through the fragment's
 * openFileForResult once the file is found on disk and CommonUtil.checkFileType accepts it, while
 * tapping any other row asks the fragment to load its path with freshSubFolder. The trailing image
 * opens a folder on type 1 rows and otherwise calls the fragment's showFilePopWindow for the
 * entry.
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
import android.widget.Toast;

import com.caltemex.dj_ofd_reader.R;
import com.caltemex.dj_ofd_reader.bean.EFileBean;
import com.caltemex.dj_ofd_reader.fragment.DocFolderFragment;
import com.caltemex.dj_ofd_reader.utils.CommonUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileAdapter extends BaseAdapter {
    private List<EFileBean> list;
    private Context mContext;
    private DocFolderFragment fragment;

    /**
     * A null list is replaced by an empty one, so the adapter shows no rows; a given list is kept
     * by reference.
     */
    public FileAdapter(Context context, List<EFileBean> list, DocFolderFragment fragment) {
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

        if (0 == fileType) {
            // Entries with local 1 skip the disk check and always get a type icon; others need
            // CommonUtil.exists to pass, or they get the no_exist icon.
            if(bean.getLocal() == 1 || CommonUtil.exists(bean.getPath())) {
                int type = CommonUtil.getFileType(bean.getPath());
                if (type == 1) {
                    holder.image0.setImageResource(R.mipmap.ofd);
                } else if (type == 2) {
                    holder.image0.setImageResource(R.mipmap.pdf);
                } else if (type == 3) {
                    holder.image0.setImageResource(R.mipmap.aip);
                } else {
                    holder.image0.setImageResource(R.mipmap.no_defile);
                }
            } else {
                holder.image0.setImageResource(R.mipmap.no_exist);
            }

            holder.image2.setImageResource(R.mipmap.p_3);
            holder.itemLayFile.setVisibility(View.VISIBLE);
            holder.tvfoler.setVisibility(View.GONE);
            holder.tvfile.setText(bean.getName());
            // The time shown depends on local: 3 shows the creation time, while 2 and every other
            // value show the last-open time.
            if (bean.getLocal() == 2) {
                holder.tvfileTime.setText(CommonUtil.getFormatTime(bean.getLastOpenTime()));
            } else if (bean.getLocal() == 3) {
                holder.tvfileTime.setText(CommonUtil.getFormatTime(bean.getCreateTime()));
            } else {
                holder.tvfileTime.setText(CommonUtil.getFormatTime(bean.getLastOpenTime()));
            }
            holder.tvfileSize.setText(CommonUtil.getFormatSize(bean.getLength()));
        } else if (1 == fileType) {
            holder.image0.setImageResource(R.mipmap.wjj);
            holder.image2.setImageResource(R.mipmap.right_arrow);
            holder.itemLayFile.setVisibility(View.GONE);
            holder.tvfoler.setVisibility(View.VISIBLE);
            holder.tvfoler.setText(bean.getName());
        }

        // INVISIBLE keeps the star's space reserved, unlike GONE.
        if (1 == bean.getStar()) {
            holder.image1.setVisibility(View.VISIBLE);
        } else {
            holder.image1.setVisibility(View.INVISIBLE);
        }

        // The type is read from the entry again at click time, so this check uses the list's
        // current entry at this position; any non-zero type goes to freshSubFolder.
        holder.btnItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EFileBean bean = list.get(position);
                if (bean.getType() == 0) {  // 文件
                    // Existence is checked on disk here for every file row, local 1 included, so a
                    // row drawn with a type icon can still refuse to open.
                    File f = new File(bean.getPath());
                    if (!f.exists()) {
                        Toast.makeText(mContext, "不存在的文件路径" +  bean.getPath(), Toast.LENGTH_LONG).show();
                    } else if (!CommonUtil.checkFileType(bean.getPath())) {
                        Toast.makeText(mContext, "未支持的文件格式", Toast.LENGTH_LONG).show();
                    } else {
                        fragment.openFileForResult(bean);
                    }
                } else {
                    fragment.freshSubFolder(list.get(position).getPath());
                }
            }
        });

        // Unlike the row tap, this uses fileType as captured at bind time, and a non-folder value
        // opens the entry's popup rather than the file.
        holder.image2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fileType == 1) {
                    fragment.freshSubFolder(list.get(position).getPath());
                } else {
                    fragment.showFilePopWindow(list.get(position));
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
