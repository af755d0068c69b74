/*
 * Image picker screen. onCreate copies the preselected list, queries the media store for every
 * image path, then fills a three-column grid whose cells decode their own thumbnails. mSelected is
 * the one shared state: each bind reads it to set the check boxes, taps change it, and the done
 * button returns it whole. The back button finishes without setting a result, so the caller sees
 * RESULT_CANCELED.
 */
package com.caltemex.dj_ofd_reader.selectImage.activitys;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caltemex.dj_ofd_reader.R;
import com.caltemex.dj_ofd_reader.bases.BaseActivity;
import com.caltemex.dj_ofd_reader.selectImage.adapter.SelectedImageAdapter;
import com.caltemex.dj_ofd_reader.selectImage.model.Image;
import com.caltemex.dj_ofd_reader.selectImage.utils.TDevice;
import com.caltemex.dj_ofd_reader.selectImage.widget.recyclerview.SpaceGridItemDecoration;

import java.util.ArrayList;

/**
 * Grid of the device's images, newest first. Those passed in "selected_images" start checked, a
 * tap toggles an image, and "完成" returns the checked ones in "EXTRA_RESULT".
 */
public class SelectImageActivity extends BaseActivity {

    private ArrayList<Image> mImages = new ArrayList<>();
    /**
     * Checked images in order, with preselected ones first and then the rest in tap order; the
     * result carries this same order.
     */
    private ArrayList<Image> mSelected = new ArrayList<>();
    private int mItemSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_image);
        // A missing extra gives null, so the grid then starts with nothing checked.
        ArrayList<Image> selected = getIntent().getParcelableArrayListExtra("selected_images");
        if (selected != null) {
            mSelected.addAll(selected);
        }
        loadImages();
        // Thumbnail target size in pixels; a 1080 px wide screen gives 360.
        mItemSize = getResources().getDisplayMetrics().widthPixels / 3;

        RecyclerView recyclerView = findViewById(R.id.rv_select_image);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.addItemDecoration(new SpaceGridItemDecoration((int) TDevice.dipToPx(getResources(), 1)));
        recyclerView.setAdapter(new ImageAdapter());

        findViewById(R.id.tv_select_back).setOnClickListener(v -> finish());
        findViewById(R.id.tv_select_done).setOnClickListener(v -> {
            Intent data = new Intent();
            data.putParcelableArrayListExtra("EXTRA_RESULT", mSelected);
            setResult(RESULT_OK, data);
            finish();
        });
    }

    private void loadImages() {
        // Only the DATA path column is requested, so index 0 below is that column.
        // Try-with-resources closes the cursor even if reading fails.
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            // A null cursor leaves the list empty, so the grid shows no cells.
            while (cursor != null && cursor.moveToNext()) {
                mImages.add(new Image(cursor.getString(0)));
            }
        }
    }

    /**
     * Matches by path rather than by object. Preselected images are rebuilt from a parcel and
     * Image defines no equals, so they are different objects from those read from the cursor.
     */
    private int indexOfSelected(String path) {
        for (int i = 0; i < mSelected.size(); i++) {
            if (mSelected.get(i).getPath().equals(path)) {
                return i;
            }
        }
        return -1;
    }

    private class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(SelectImageActivity.this)
                    .inflate(R.layout.item_select_image, parent, false));
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            final Image image = mImages.get(position);
            // Decodes at every bind, with the scale halved only while both sides stay at least
            // mItemSize.
            holder.imageView.setImageBitmap(SelectedImageAdapter.decodeThumbnail(image.getPath(), mItemSize));
            holder.checkBox.setChecked(indexOfSelected(image.getPath()) >= 0);
            holder.itemView.setOnClickListener(v -> {
                // Looked up at tap time rather than at bind time, since earlier taps on this cell
                // have changed mSelected since the bind.
                int index = indexOfSelected(image.getPath());
                if (index >= 0) {
                    mSelected.remove(index);
                } else {
                    mSelected.add(image);
                }
                // A negative index means the image was not selected and has just been added, so
                // the box turns on.
                holder.checkBox.setChecked(index < 0);
            });
        }

        @Override
        public int getItemCount() {
            return mImages.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView;
            CheckBox checkBox;

            ViewHolder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.iv_select_image);
                checkBox = itemView.findViewById(R.id.cb_select_image);
                // The whole cell toggles, so the box only shows the state.
                checkBox.setClickable(false);
            }
        }
    }
}
