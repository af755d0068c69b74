/*
 * Feeds a RecyclerView of signature images from a list of SealBean, with each row inflated from
 * layout_sign_item. Binding turns each bean's base64 data into a bitmap and shows its source text.
 * A tap publishes a CheckSealEvent holding the raw base64 string on the default EventBus, so the
 * selection reaches any registered subscriber and the adapter holds no selection state of its own.
 */
package com.caltemex.dj_ofd_reader.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.caltemex.dj_ofd_reader.R;
import com.caltemex.dj_ofd_reader.customviews.FontTextView;
import com.caltemex.dj_ofd_reader.customviews.RadiusImageWidget;
import com.caltemex.dj_ofd_reader.db.bean.SealBean;
import com.caltemex.dj_ofd_reader.events.CheckSealEvent;
import com.caltemex.dj_ofd_reader.utils.FileUtil;
import com.caltemex.showpdf.DJContentView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SignAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    public Activity activity;
    public List<SealBean> list;
    public DJContentView djContentView;

    public SignAdapter( Activity activity, List<SealBean> list,DJContentView djContentView) {
        if(this.list!=null)
            this.list.clear();

        this.activity=activity;
        // Stored as given, not copied; a null list makes getItemCount throw.
        this.list=list;
        this.djContentView=djContentView;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SignViewHolder(activity.getLayoutInflater().inflate(R.layout.layout_sign_item,null,false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int pos) {
        // A null or empty list makes the bind a no-op, so the row keeps whatever it last showed.
        if(list==null || list.size()<=0) return;
        SealBean sealBean=list.get(pos);

        final RadiusImageWidget saleImage=holder.itemView.findViewById(R.id.sign_image_signitem);
        // Decoding is repeated on each bind; nothing caches the bitmap between scrolls.
        Bitmap bitmap= FileUtil.base64ToBitmap(sealBean.getData());
        saleImage.setImageBitmap(bitmap);

        FontTextView info=holder.itemView.findViewById(R.id.info_tv_signitem);
        info.setText(sealBean.getSource());

        // The tap sends the data of the bean captured here, not a fresh lookup by position.
        holder.itemView.setOnClickListener(v -> {
            EventBus.getDefault().post(new CheckSealEvent(sealBean.getData()));
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class SignViewHolder extends RecyclerView.ViewHolder{
        public RelativeLayout item;
        public RadiusImageWidget saleImage;
        public FontTextView info;

        public SignViewHolder(View view){
            super(view);
            item=view.findViewById(R.id.layout_sign_item);
            saleImage=view.findViewById(R.id.sign_image_signitem);
            info=view.findViewById(R.id.info_tv_signitem);
        }
    }
}
