package com.caltemex.dj_ofd_reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.caltemex.dj_ofd_reader.selectImage.activitys.SelectImageActivity;
import com.caltemex.dj_ofd_reader.selectImage.model.Image;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** Feedback from the Me tab: description required, images picked, reordered and swiped away, then sent. */
public class FeedbackTest extends BackendTestBase {

    private static RecyclerView.ViewHolder holder(RecyclerView list, int position) {
        // Idling lets the RecyclerView lay out pending changes. findViewHolderForAdapterPosition
        // returns null for a position that is not laid out.
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void feedbackNeedsDescriptionAndSendsPickedImages() throws Exception {
        MainActivity main = openMeTab();
        clickForToast(content(main), R.id.layout_advice_feedback, "用户未登录");
        app.setAccount("13800000001");
        main.findViewById(R.id.layout_advice_feedback).performClick();
        // Robolectric only records started intents, so the feedback activity is built from the
        // intent MainActivity started.
        ContainerActivity feedback = Robolectric.buildActivity(ContainerActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        clickForToast(content(feedback), R.id.btn_submit, "请填写您的意见/问题描述");
        assertFalse(feedback.isFinishing());

        for (String name : new String[]{"a.png", "b.png", "c.png"}) {
            ContentValues image = new ContentValues();
            image.put(MediaStore.Images.Media.DISPLAY_NAME, name);
            image.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            // Each insert adds one row to the shadow MediaStore, so the picker's grid shows three
            // images.
            app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
        }
        feedback.findViewById(R.id.image_select_advice_feedback).performClick();
        Intent pick = shadowOf(feedback).getNextStartedActivityForResult().intent;
        SelectImageActivity select = Robolectric.buildActivity(SelectImageActivity.class, pick).setup().get();
        RecyclerView grid = select.findViewById(R.id.rv_select_image);
        for (int i = 0; i < 3; i++) {
            // Tapping the first three cells selects all three images.
            holder(grid, i).itemView.performClick();
        }
        select.findViewById(R.id.tv_select_done).performClick();
        Intent result = shadowOf(select).getResultIntent();
        List<Image> images = result.getParcelableArrayListExtra("EXTRA_RESULT");
        assertEquals(3, images.size());
        // Hands the picker's result intent back to the feedback activity as the reply to the pick
        // request.
        shadowOf(feedback).receiveResult(pick, Activity.RESULT_OK, result);

        RecyclerView picked = feedback.findViewById(R.id.rv_selected_image_advice_feedback);
        assertEquals(3, picked.getAdapter().getItemCount());
        // ItemTouchHelper attaches itself as an item decoration, here at index 1. Its private
        // mCallback is read so that onMove and onSwiped can be called directly instead of
        // simulating drags.
        ItemTouchHelper.Callback touch = ReflectionHelpers.getField(picked.getItemDecorationAt(1), "mCallback");
        // Moving 0 to 2 turns the order [0,1,2] into [1,2,0]. Swiping position 0 then removes 1,
        // leaving [2,0], which is the path order asserted below.
        touch.onMove(picked, holder(picked, 0), holder(picked, 2));
        touch.onSwiped(holder(picked, 0), ItemTouchHelper.LEFT);
        assertEquals(2, picked.getAdapter().getItemCount());

        type(content(feedback), R.id.et_description_advice_feedback, "打不开文件");
        clickForToast(content(feedback), R.id.btn_submit, feedback.getString(R.string.submit_success));
        assertTrue(feedback.isFinishing());
        // The upload finishes off the main thread, so the test waits until the server has recorded
        // exactly one entry.
        waitFor(() -> server.operationalData().size() == 1);
        JSONObject sent = new JSONObject(server.operationalData().get(0));
        assertEquals("打不开文件", sent.getString("description"));
        JSONArray paths = sent.getJSONArray("images");
        assertEquals(2, paths.length());
        assertEquals(images.get(2).getPath(), paths.getString(0));
        assertEquals(images.get(0).getPath(), paths.getString(1));
    }

    @Test
    public void pickerOpensOnceStorageIsGrantedAfterRecreation() {
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        shadowOf(app).denyPermissions(storage);
        Intent intent = new Intent(app, ContainerActivity.class).putExtra("contentFlag", ContainerActivity.ADVICEFEEDBACK_FLAG);
        // recreate rebuilds the activity from saved state. Exactly one fragment means the restored
        // fragment was not added a second time.
        ContainerActivity feedback = Robolectric.buildActivity(ContainerActivity.class, intent).setup().recreate().get();
        assertEquals(1, feedback.getSupportFragmentManager().getFragments().size());
        feedback.findViewById(R.id.image_select_advice_feedback).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(feedback).getLastRequestedPermission();
        shadowOf(app).grantPermissions(storage);
        // 0 is PackageManager.PERMISSION_GRANTED for both permissions.
        feedback.onRequestPermissionsResult(request.requestCode, storage, new int[]{0, 0});
        Intent pick = shadowOf(feedback).getNextStartedActivityForResult().intent;
        assertEquals(SelectImageActivity.class.getName(), pick.getComponent().getClassName());
    }
}
