/*
 * Shows a feedback screen where the user types a description and picks images, then posts both as
 * JSON. Picking goes through a storage-permission check and then a picker activity, whose result
 * replaces the selection and rebuilds the grid adapter. Drag reorders and swipe removes, both
 * editing mSelectImages in place, so the submitted order follows the grid. Submitting with empty
 * text only shows a message; otherwise the request is sent and the host activity is finished
 * without waiting for the reply.
 */
package com.caltemex.dj_ofd_reader.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.caltemex.dj_ofd_reader.R;
import com.caltemex.dj_ofd_reader.bases.BaseFragment;
import com.caltemex.dj_ofd_reader.customviews.FontEditText;
import com.caltemex.dj_ofd_reader.customviews.FontTextView;
import com.caltemex.dj_ofd_reader.httpProxy.HttpProxy;
import com.caltemex.dj_ofd_reader.httpProxy.callback.PostJsonCallback;
import com.caltemex.dj_ofd_reader.selectImage.activitys.SelectImageActivity;
import com.caltemex.dj_ofd_reader.selectImage.adapter.SelectedImageAdapter;
import com.caltemex.dj_ofd_reader.selectImage.model.Image;
import com.caltemex.dj_ofd_reader.selectImage.utils.TDevice;
import com.caltemex.dj_ofd_reader.selectImage.widget.recyclerview.SpaceGridItemDecoration;
import com.caltemex.dj_ofd_reader.utils.CommonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;

public class AdviceFeedbackFragment extends BaseFragment {

    private static final int PERMISSION_REQUEST_CODE=0;
    private ImageView imageBack;
    private FontTextView textBack;
    private FontEditText etDescription;
    private RecyclerView imageRecycleView;
    private SelectedImageAdapter mAdapter;
    private ImageView imageSelect;
    /**
     * Shared by the picker intent, the JSON payload and the touch callback, and handed to each new
     * adapter; every edit here is followed by a matching notify call.
     */
    private ArrayList<Image> mSelectImages=new ArrayList<>();
    private View contentView;
    private Button btnSubmit;
    private Activity mActivity;
    /**
     * Distinct from PERMISSION_REQUEST_CODE, so onActivityResult can tell a picker reply apart.
     */
    private static final int SELECT_IMAGE_REQUEST = 0x11;

    /**
     * The Bundle stays empty; the fragment needs no arguments.
     */
    public static AdviceFeedbackFragment newInstance(Activity activity){
        Bundle bundle=new Bundle();
        AdviceFeedbackFragment fragment=new AdviceFeedbackFragment();
        fragment.setArguments(bundle);
        // mActivity is not in the Bundle; onCreateView sets it again when the system recreates
        // the fragment.
        fragment.mActivity=activity;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        contentView = inflater.inflate(R.layout.fragment_advice_feedback, container, false);
        mActivity = getActivity();
        initView(contentView);
        return contentView;
    }
    private void initView(View view){
        imageBack = view.findViewById(R.id.image_back_advice_feedback);
        textBack = view.findViewById(R.id.tv_back_advice_feedback);
        etDescription = view.findViewById(R.id.et_description_advice_feedback);
        imageRecycleView = view.findViewById(R.id.rv_selected_image_advice_feedback);
        imageSelect = view.findViewById(R.id.image_select_advice_feedback);

        // Three columns in a vertical grid; because this is a GridLayoutManager, getMovementFlags
        // below allows dragging in all four directions.
        imageRecycleView.setLayoutManager(new GridLayoutManager(mActivity, 3, GridLayoutManager.VERTICAL, false));
        // One dp of spacing, converted to pixels for the current screen density.
        imageRecycleView.addItemDecoration(new SpaceGridItemDecoration((int) TDevice.dipToPx(getResources(), 1)));

        btnSubmit = view.findViewById(R.id.btn_submit);
        imageSelect.setOnClickListener(v -> selectImage());
        imageBack.setOnClickListener(v -> back());
        textBack.setOnClickListener(v -> back());
        btnSubmit.setOnClickListener(v -> {
            // Only zero-length text is rejected, so text of spaces alone passes; images are
            // optional.
            if (TextUtils.isEmpty(etDescription.getText().toString())){
                Toast.makeText(mActivity, "请填写您的意见/问题描述", Toast.LENGTH_SHORT).show();
            } else {
                // The success message is shown before submit runs, so it appears even if the JSON
                // cannot be built.
                Toast.makeText(mActivity, R.string.submit_success, Toast.LENGTH_SHORT).show();
                submit();
                // finish is called right after submit returns, without waiting for the HTTP
                // callbacks.
                mActivity.finish();
            }
        });
    }
    private void selectImage(){
        int permission_read = ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE);
        int permission_write = ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Both permissions are re-requested if either is missing (0 is PERMISSION_GRANTED).
        // Asked through the fragment, so that the answer reaches onRequestPermissionsResult below.
        if (permission_read!=PackageManager.PERMISSION_GRANTED||permission_write!=PackageManager.PERMISSION_GRANTED){
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
        }else {
            startSelectImageActivity();
        }
    }
    private void startSelectImageActivity(){
        Intent intent = new Intent(mActivity, SelectImageActivity.class);
        // The current selection goes out under "selected_images"; the picker's answer comes back
        // under "EXTRA_RESULT".
        intent.putParcelableArrayListExtra("selected_images", mSelectImages);
        // Started from the fragment, so the result arrives in this fragment's onActivityResult.
        startActivityForResult(intent, SELECT_IMAGE_REQUEST);
    }

    private void back() {
        mActivity.finish();
    }
    private void submit() {
        //提交
        JSONArray paths = new JSONArray();
        for (Image image : mSelectImages) {
            paths.put(image.getPath());
        }
        String data;
        // Builds for example {"description":"slow load","images":["/a.jpg"]}; if building fails,
        // nothing is sent.
        try {
            data = new JSONObject().put("description", etDescription.getText().toString()).put("images", paths).toString();
        } catch (JSONException e) {
            return;
        }
        // A successful reply is ignored; an error shows its exception message to the user.
        HttpProxy.operationalData(data, new PostJsonCallback() {
            @Override
            public void onSuccess(String msg) {
            }

            @Override
            public void onError(Exception e) {
                CommonUtil.makeText(mActivity, e.getMessage());
            }
        });
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or any other result code leaves the selection as it was.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SELECT_IMAGE_REQUEST && data != null) {
                ArrayList<Image> resultImages = data.getParcelableArrayListExtra("EXTRA_RESULT");
                // The returned list replaces the old selection instead of being merged into it.
                mSelectImages.clear();
                mSelectImages.addAll(resultImages);
                // A new adapter is made per pick; mAdapter stays null until the first pick, and
                // the touch callbacks run only after the attach below.
                mAdapter = new SelectedImageAdapter(mActivity, mSelectImages, R.layout.selected_image_item);
                imageRecycleView.setAdapter(mAdapter);
                // ItemTouchHelper ignores a repeat attach to the same RecyclerView, so only the
                // first pick wires drag and swipe.
                mItemTouchHelper.attachToRecyclerView(imageRecycleView);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode==PERMISSION_REQUEST_CODE){
            // An empty result array, as when the request is interrupted, counts as a denial; only
            // the first entry, the read permission, is checked.
            if (grantResults.length>0&&grantResults[0]==PackageManager.PERMISSION_GRANTED){
                startSelectImageActivity();
            }else{
                // On denial the request is made again at once, this time through the activity,
                // alongside a toast.
                ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
                Toast.makeText(mActivity, "需要您的存储权限!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Built as a field initializer, so it exists before any view does; its callbacks edit
     * mSelectImages and notify mAdapter.
     */
    private ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {


        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            int dragFlags = 0;
            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            } else {
                dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            }
            // Either swipe direction enables removal in onSwiped.
            return makeMovementFlags(dragFlags, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            int fromPosition = viewHolder.getAdapterPosition();
            int toPosition = target.getAdapterPosition();
            // Neighbour swaps shift the item one step at a time: moving 0 to 2 in [A,B,C] gives
            // [B,A,C] then [B,C,A], which matches what notifyItemMoved expects.
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(mSelectImages, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(mSelectImages, i, i - 1);
                }
            }
            mAdapter.notifyItemMoved(fromPosition, toPosition);
            // Returning true tells ItemTouchHelper the move was applied.
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
            // The position is read before removal, and the direction argument is not checked, so
            // both swipes delete.
            int position = viewHolder.getAdapterPosition();
            mSelectImages.remove(position);
            mAdapter.notifyItemRemoved(position);
        }

    });
}
