/*
 * Bottom sheet for choosing an annotation tool over a DJContentView: text, add-sale or write. Each
 * tool button swaps the three icons so that only the chosen one shows its checked image. It also
 * posts a CheckDialogOKEvent on the default EventBus carrying the selected position and action
 * code. The add-sale and write buttons keep the dialog open and reveal a settings panel driven by
 * a freshly built helper, while the text button dismisses at once. Views are looked up in onCreate
 * before any listener is attached.
 */
package com.caltemex.dj_ofd_reader.customviews;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.caltemex.dj_ofd_reader.R;
import com.caltemex.dj_ofd_reader.events.CheckDialogOKEvent;
import com.caltemex.dj_ofd_reader.utils.helper.AddSaleSettingHelper;
import com.caltemex.dj_ofd_reader.utils.helper.PostilSettingHelper;
import com.caltemex.dj_ofd_reader.utils.helper.WriteSettingHelper;
import com.caltemex.showpdf.DJContentView;

import org.greenrobot.eventbus.EventBus;

public class BottomFountionDialog extends Dialog {


    private final String TAG = "BottomFountionDialog";
    private Activity context;
    private DJContentView djContentView;

    private RadiusImageWidget btnTextSetting, btnAddSale, btnWrite;
    private FontTextView btnCancel, btnOk;
    private View textSettingLayout,writeSettingLayout,addSaleSettingLayout;

    private AddSaleSettingHelper addSaleSettingHelper;
    private WriteSettingHelper writeSettingHelper;
    private PostilSettingHelper postilSettingHelper;

    /**
     * Which tool was chosen last: 0 for none yet, 1 for text, 2 for add-sale and 3 for write.
     */
    private int position=0;
    /**
     * Action code sent with the event. The text button sets 6 and the write button sets 4, while
     * the add-sale button keeps the current value, which starts at 0.
     */
    private int currAction=0;


    public BottomFountionDialog(Activity context,DJContentView djContentView) {
        super(context);
        this.context=context;
        this.djContentView=djContentView;
        // Constructor window setup: no decor padding, full width, content height, anchored to the
        // bottom edge, with the Popupwindow animation style and the write_lucency background.
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setWindowAnimations(R.style.Popupwindow);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        window.setAttributes(lp);
        window.setBackgroundDrawableResource(R.color.write_lucency);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_bottom_function);
        // initView must run before initData, because the listeners in initData dereference the
        // views that initView finds.
        initView();
        initData();
    }

    private void initData() {
        // The text tool only resets the icons and leaves the panels' visibility untouched, then
        // posts position 1 with action 6 and closes the dialog.
        btnTextSetting.setOnClickListener(v -> {
            btnAddSale.setImageResource(R.mipmap.bottom_dialog_add_sale);
            btnWrite.setImageResource(R.mipmap.bottom_dialog_write);
            btnTextSetting.setImageResource(R.mipmap.bottom_dialog_text);

            currAction = 6;
            position=1;

            EventBus.getDefault().post(new CheckDialogOKEvent(true, position, currAction));
            dismiss();
        });

        btnAddSale.setOnClickListener(v -> {
            btnAddSale.setImageResource(R.mipmap.bottom_dialog_add_sale_check);
            btnWrite.setImageResource(R.mipmap.bottom_dialog_write);
            btnTextSetting.setImageResource(R.mipmap.bottom_dialog_text);

            textSettingLayout.setVisibility(View.GONE);
            writeSettingLayout.setVisibility(View.GONE);
            addSaleSettingLayout.setVisibility(View.VISIBLE);
            // A new helper is created and initialised on every click, replacing the earlier one
            // that updateSealList would have used.
            addSaleSettingHelper = new AddSaleSettingHelper(context,djContentView);
            addSaleSettingHelper.init(addSaleSettingLayout);

            position=2;
            // currAction is not changed here; e.g. after choosing write (4) and then add-sale, the
            // event carries position 2 with action 4.
            EventBus.getDefault().post(new CheckDialogOKEvent(true, position, currAction));
        });

        btnWrite.setOnClickListener(v -> {
            btnAddSale.setImageResource(R.mipmap.bottom_dialog_add_sale);
            btnWrite.setImageResource(R.mipmap.bottom_dialog_write_check);
            btnTextSetting.setImageResource(R.mipmap.bottom_dialog_text);

            textSettingLayout.setVisibility(View.GONE);
            writeSettingLayout.setVisibility(View.VISIBLE);
            addSaleSettingLayout.setVisibility(View.GONE);
            // As with add-sale, each click rebuilds the write helper against the same layout and
            // content view.
            writeSettingHelper= new WriteSettingHelper(context,djContentView);
            writeSettingHelper.init(writeSettingLayout);

            currAction = 4;
            position=3;
            EventBus.getDefault().post(new CheckDialogOKEvent(true, position, currAction));
        });

        btnOk.setOnClickListener(v -> {

        });

        btnCancel.setOnClickListener(v -> {

        });


    }

    private void initView() {
        btnTextSetting = findViewById(R.id.text_image_dialog);
        btnAddSale = findViewById(R.id.sale_image_dialog);
        btnWrite = findViewById(R.id.write_image_dialog);
        textSettingLayout=findViewById(R.id.text_setting_layout);
        writeSettingLayout=findViewById(R.id.write_setting_layout);
        addSaleSettingLayout=findViewById(R.id.addsale_setting_layout);

        btnCancel = findViewById(R.id.cancel_action_dialog);
        btnOk = findViewById(R.id.ok_action_dialog);
    }

    /**
     * Refreshes the seal list only after the add-sale panel has been opened at least once; before
     * that the helper is null and the call does nothing.
     */
    public void updateSealList(){
        if (null!=addSaleSettingHelper)
        addSaleSettingHelper.updateSealList();
    }

}
