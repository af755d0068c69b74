/*
 * Adapter that shows a thumbnail for each Image in a list, inflating whatever item layout the
 * caller passes in; that layout must contain iv_selected_image, which the ViewHolder looks up.
 * SelectImageActivity's grid also uses decodeThumbnail.
 */
package com.caltemex.dj_ofd_reader.selectImage.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.caltemex.dj_ofd_reader.R;
import com.caltemex.dj_ofd_reader.selectImage.model.Image;

import java.util.List;

/**
 * Thumbnails of the picked images. It shows the list it is given, so moves and removals made on
 * that list show after the matching notify call.
 */
public class SelectedImageAdapter extends RecyclerView.Adapter<SelectedImageAdapter.ViewHolder> {

    private Context mContext;
    private List<Image> mImages;
    private int mLayoutRes;

    public SelectedImageAdapter(Context context, List<Image> images, int layoutRes) {
        this.mContext = context;
        this.mImages = images;
        this.mLayoutRes = layoutRes;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(mLayoutRes, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // A third of the screen width, worked out at each bind; a 1080 px screen gives 360.
        int size = mContext.getResources().getDisplayMetrics().widthPixels / 3;
        holder.imageView.setImageBitmap(decodeThumbnail(mImages.get(position).getPath(), size));
    }

    @Override
    public int getItemCount() {
        return mImages.size();
    }

    /**
     * Decodes the image scaled down by a power of two to about size pixels; null if unreadable.
     */
    public static Bitmap decodeThumbnail(String path, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size into outWidth and outHeight. An unreadable file
        // leaves them at -1, so sample stays 1 and the second decode returns null.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles only while both sides would still be at least size after halving: 4000x3000 with
        // size 360 steps to 2, 4, then 8 and stops, decoding to 500x375.
        while (options.outWidth / (sample * 2) >= size && options.outHeight / (sample * 2) >= size) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_selected_image);
        }
    }
}
