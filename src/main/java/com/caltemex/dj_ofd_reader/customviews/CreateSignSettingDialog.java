/*
 * Bottom-anchored settings dialog for choosing the pen width and colour used to draw on a
 * DJContentView. A seek bar and five colour swatches both call djContentView.setPenAttr with the
 * current width and parsed colour, so every change applies at once. The selected swatch is tracked
 * by its index into textColors and highlighted with a fixed background colour, while the highlight
 * on the previous swatch is cleared.
 */
package com.caltemex.dj_ofd_reader.customviews;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.caltemex.dj_ofd_reader.R;
import com.caltemex.showpdf.DJContentView;

public class CreateSignSettingDialog extends Dialog {

    private final String TAG = "CreateSignSettingDialog";
    private Activity context;
    private DJContentView djContentView;

    private SeekBar penWidthSeekBar;
    private FontTextView penWidthText;

    private LinearLayout layoutBlack,layoutRed,layoutBlue,layoutGreen,layoutYellow;
    private LinearLayout[] textColors;

    /**
     * Current pen colour as a hex string, parsed with Color.parseColor on each apply; the pen
     * starts as black with width 10.
     */
    private String penColor="#000000";

    /**
     * Index of the highlighted swatch in textColors, from 0 (black) to 4 (yellow); oldTextColor
     * holds the prior index so that its highlight can be cleared.
     */
    private int currTextColor = 0;
    private int oldTextColor = 0;
    private int penWidth=10;

    public CreateSignSettingDialog(Activity context, DJContentView djContentView) {
        super(context);
        this.context = context;
        this.djContentView = djContentView;
        // No decor padding, full width, content height, bottom-centre gravity and the
        // write_lucency background make the window sit as a strip along the bottom edge.
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        window.setAttributes(lp);
        window.setBackgroundDrawableResource(R.color.write_lucency);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_setting_create_sign);
        initView();
        initData();
    }

    private void initData() {
        // Array order must match the indices that the swatch listeners assign: 0 black, 1 red, 2
        // blue, 3 green, 4 yellow. It is built here because the views only exist after initView.
        textColors=new LinearLayout[]{layoutBlack,layoutRed,layoutBlue,layoutGreen,layoutYellow};
        penWidthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                penWidthText.setText(progress + "  px");
                penWidth=progress;
                djContentView.setPenAttr(penWidth,Color.parseColor(penColor));
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Every swatch follows the same steps: remember the old index, clear its background,
        // highlight the new one, then reapply the pen. Clicking the swatch that is already
        // selected clears and then re-sets the same view, so it stays highlighted.
        layoutBlack.setOnClickListener(v -> {
            oldTextColor = currTextColor;
            currTextColor = 0;
            penColor="#000000";
            textColors[oldTextColor].setBackgroundColor(Color.TRANSPARENT);
            textColors[currTextColor].setBackgroundColor(Color.parseColor("#FF80FF"));
            djContentView.setPenAttr(penWidth,Color.parseColor(penColor));
        });
        layoutRed.setOnClickListener(v -> {
            oldTextColor = currTextColor;
            currTextColor = 1;
            penColor="#ff0000";
            textColors[oldTextColor].setBackgroundColor(Color.TRANSPARENT);
            textColors[currTextColor].setBackgroundColor(Color.parseColor("#FF80FF"));
            djContentView.setPenAttr(penWidth,Color.parseColor(penColor));
        });

        layoutBlue.setOnClickListener(v -> {
            oldTextColor = currTextColor;
            currTextColor = 2;
            penColor="#0000ff";
            textColors[oldTextColor].setBackgroundColor(Color.TRANSPARENT);
            textColors[currTextColor].setBackgroundColor(Color.parseColor("#FF80FF"));
            djContentView.setPenAttr(penWidth,Color.parseColor(penColor));
        });
        layoutGreen.setOnClickListener(v -> {
            oldTextColor = currTextColor;
            currTextColor = 3;
            penColor="#00ff00";
            textColors[oldTextColor].setBackgroundColor(Color.TRANSPARENT);
            textColors[currTextColor].setBackgroundColor(Color.parseColor("#FF80FF"));
            djContentView.setPenAttr(penWidth,Color.parseColor(penColor));
        });

        layoutYellow.setOnClickListener(v -> {
            oldTextColor = currTextColor;
            currTextColor = 4;
            penColor="#FFFF00";
            textColors[oldTextColor].setBackgroundColor(Color.TRANSPARENT);
            textColors[currTextColor].setBackgroundColor(Color.parseColor("#FF80FF"));
            djContentView.setPenAttr(penWidth,Color.parseColor(penColor));
        });
    }

    private void initView() {
        // Finds the seek bar, its label and the five swatch layouts in dialog_setting_create_sign;
        // onCreate calls this before initData, which needs them to be non-null.
        penWidthSeekBar=findViewById(R.id.penwidth_seekbar_setting);
        penWidthText=findViewById(R.id.penwidth_tv_setting);
        layoutBlack= findViewById(R.id.layout_black);
        layoutRed=findViewById(R.id.layout_red);
        layoutBlue=findViewById(R.id.layout_blue);
        layoutGreen=findViewById(R.id.layout_green);
        layoutYellow=findViewById(R.id.layout_yellow);
    }
}
