/*
 * Backs an AdapterView of recent files and folders built from a caller-owned List<EFileBean>,
 * drawing each row from item_doc_folder and passing user actions back to the owning HomeFragment.
 * getView reuses rows through ViewHolder tags, then sets the icon, texts and visibility from the
 * bean's type (0 file, 1 folder) and star flag. Tapping a file row checks the path and format
 * before fragment.openFileForResult is called. Tapping the trailing icon opens
 * fragment.showFilePopWindow, for files only.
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
import com.caltemex.dj_ofd_reader.fragment.HomeFragment;
import com.caltemex.dj_ofd_reader.utils.CommonUtil;

import java.io.File;
import java.util.List;

public class RecentFileAdapter extends BaseAdapter {
    private Context mContext;
    private HomeFragment fragment;
    /**
     * Kept by reference, not copied, so getCount, getItem and the click handlers all read the
     * caller's current contents.
     */
    private List<EFileBean> list;

    public RecentFileAdapter(Context mContext,List<EFileBean> list,HomeFragment fragment){
        this.mContext=mContext;
        this.fragment=fragment;
        this.list=list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        RecentFileAdapter.ViewHolder holder = null;
        // Inflates and looks up child views only when no recycled row is offered; a recycled row
        // brings back its ViewHolder through the tag set below.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_doc_folder, parent, false);
            holder = new RecentFileAdapter.ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (RecentFileAdapter.ViewHolder) convertView.getTag();
        }

        final EFileBean eFileBean = list.get(position);
        final int fileType=eFileBean.getType();

        if(fileType==0) { // 文件类型处理
            // A local value of 1 skips the existence check and always gets a format icon; any
            // other value needs CommonUtil.exists on the path, or the no_exist icon is shown.
            if (eFileBean.getLocal()==1||CommonUtil.exists(eFileBean.getPath())) {
                // getFileType codes 1, 2 and 3 pick the ofd, pdf and aip icons; any other code
                // gets no_defile.
                int type = CommonUtil.getFileType(eFileBean.getPath());
                if (type == 1) holder.image0.setImageResource(R.mipmap.ofd);
                else if (type == 2) holder.image0.setImageResource(R.mipmap.pdf);
                else if (type == 3) holder.image0.setImageResource(R.mipmap.aip);
                else holder.image0.setImageResource(R.mipmap.no_defile);
            } else {
                holder.image0.setImageResource(R.mipmap.no_exist);
            }

            holder.image2.setImageResource(R.mipmap.p_3);

            holder.itemLayFile.setVisibility(View.VISIBLE);
            holder.tvfoler.setVisibility(View.GONE);
            holder.tvfile.setText(eFileBean.getName());
            // Local 3 shows the creation time; 2 and every other value show the last open time.
            if(eFileBean.getLocal()==2) {
                holder.tvfileTime.setText(CommonUtil.getFormatTime(eFileBean.getLastOpenTime()));
            }else if(eFileBean.getLocal()==3){
                holder.tvfileTime.setText(CommonUtil.getFormatTime(eFileBean.getCreateTime()));
            }else{
                holder.tvfileTime.setText(CommonUtil.getFormatTime(eFileBean.getLastOpenTime()));
            }

            holder.tvfileSize.setText(CommonUtil.getFormatSize(eFileBean.getLength()));
        }else  if(fileType==1){ // 文件夹类型处理
            // Folder rows show only the name label and a right arrow; hiding the file sub-layout
            // stops a recycled file row's time and size from showing through.
            holder.image0.setImageResource(R.mipmap.wjj);
            holder.image2.setImageResource(R.mipmap.right_arrow);
            holder.itemLayFile.setVisibility(View.GONE);
            holder.tvfoler.setVisibility(View.VISIBLE);
            holder.tvfoler.setText(eFileBean.getName());
        }

        // INVISIBLE rather than GONE keeps the star's space, so rows line up whether starred or
        // not.
        if(eFileBean.getStar()==1){
            holder.image1.setVisibility(View.VISIBLE);
        }else{
            holder.image1.setVisibility(View.INVISIBLE);
        }


        holder.btnItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-reads the bean when the tap happens. Only type 0 reacts, so folder rows do
                // nothing here. A missing file or a format that CommonUtil.checkFileType rejects
                // ends in a long toast and returns before the fragment is called.
                EFileBean fileBean=list.get(position);
                if(fileBean.getType()==0){
                    File file=new File(fileBean.getPath());
                    if(!file.exists()){
                        Toast.makeText(mContext,"不存在的文件路径"+fileBean.getPath(),Toast.LENGTH_LONG).show();
                        return;
                    }
                    if(!CommonUtil.checkFileType(fileBean.getPath())){
                        Toast.makeText(mContext,"未支持的文件格式",Toast.LENGTH_LONG).show();
                        return;
                    }
                    fragment.openFileForResult(fileBean);
                }
            }
        });

        holder.image2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the type captured at bind time, so the popup opens only for file rows.
                if(fileType==1) return;
                fragment.showFilePopWindow(list.get(position));
            }
        });

        return convertView;
    }

    /**
     * Holds one row's child views, found once when the row is inflated, so rebinding avoids
     * repeated findViewById calls.
     */
    class ViewHolder {
        LinearLayout btnItem;
        ImageView image0,image1,image2;
        TextView tvfoler;
        LinearLayout itemLayFile;
        TextView tvfile;
        TextView tvfileTime;
        TextView tvfileSize;

        ViewHolder(View view) {
            btnItem = view.findViewById(R.id.btn_item);
            image0 = view.findViewById(R.id.item_image0);
            tvfoler = view.findViewById(R.id.item_tv_folder);
            itemLayFile = view.findViewById(R.id.item_lay_file);
            tvfile = view.findViewById(R.id.item_tv_file);
            tvfileTime = view.findViewById(R.id.item_tv_file_time);
            tvfileSize = view.findViewById(R.id.item_tv_file_size);
            image1 = view.findViewById(R.id.item_image1);
            image2 = view.findViewById(R.id.item_image2);
        }
    }
}
