/*
 * Runs a pen settings panel in which a seek bar sets the pen width and five colour chips set the
 * pen colour; each change goes to DJContentView through setPen. The width is saved in shared
 * preferences under "penWidth" and restored by initWriteData. The colour lives only in the
 * penColor field, as a hex string. init must run first to find the views, and initWriteData then
 * applies the saved width with the current colour and attaches the listeners.
 */
package com.caltemex.dj_ofd_reader.utils.helper;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.caltemex.dj_ofd_reader.R;
import com.caltemex.dj_ofd_reader.customviews.FontTextView;
import com.caltemex.dj_ofd_reader.utils.ClfUtil;
import com.caltemex.showpdf.DJContentView;

public class WriteSettingHelper {

    private SeekBar penWidthSeekBar;

    private FontTextView penWidthText;

    private LinearLayout layoutBlack;

    private LinearLayout layoutRed;

    private LinearLayout layoutBlue;

    private LinearLayout layoutGreen;

    private LinearLayout layoutYellow;

    private LinearLayout[] textColors;

    /**
     * Hex string that Color.parseColor parses on every pen update; getPenColor returns it
     * unparsed.
     */
    private String penColor = "#000000";

    /**
     * Index into textColors of the highlighted chip, in the order black, red, blue, green, yellow;
     * oldTextColor keeps the previous index so that its highlight can be cleared.
     */
    private int currTextColor = 0;

    private int oldTextColor = 0;

    private Context context;

    private DJContentView djContentView;

    public WriteSettingHelper(Context context, DJContentView djContentView) {
        this.context = context;
        this.djContentView = djContentView;
    }

    public void init(View view) {
        penWidthSeekBar = view.findViewById(R.id.penwidth_seekbar_setting);
        penWidthText = view.findViewById(R.id.penwidth_tv_setting);

        layoutBlack = view.findViewById(R.id.layout_black);
        layoutRed = view.findViewById(R.id.layout_red);
        layoutBlue = view.findViewById(R.id.layout_blue);
        layoutGreen = view.findViewById(R.id.layout_green);
        layoutYellow = view.findViewById(R.id.layout_yellow);

        initWriteData();
    }

    public void initWriteData() {

        textColors = new LinearLayout[]{layoutBlack, layoutRed, layoutBlue, layoutGreen, layoutYellow};

        // Defaults to 10 when no width has been saved.
        int penWidth = ClfUtil.getSPInt(context, "penWidth", 10);

        penWidthText.setText(penWidth + "  px");
        // The progress is set before the listener is attached, so restoring it neither saves it
        // again nor calls setPen a second time.
        penWidthSeekBar.setProgress(penWidth);

        // Applies the restored width right away with the starting colour, black ("#000000").
        setPen(Color.parseColor(penColor), penWidth);

        penWidthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                penWidthText.setText(progress + "  px");
                // Every progress step while dragging is saved and sent to the view, not only the
                // final value.
                ClfUtil.addSP(context, "penWidth", progress);
                setPen(Color.parseColor(penColor), progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        // All five chip listeners work the same way with their own index and hex colour. The old
        // highlight is cleared before the new one is set, so a second tap on the same chip keeps
        // it highlighted, and the pen keeps the seek bar's current width.
        layoutBlack.setOnClickListener(view -> {
            oldTextColor = currTextColor;
            currTextColor = 0;
            penColor = "#000000";
            textColors[oldTextColor].setBackgroundColor(Color.TRANSPARENT);
            textColors[currTextColor].setBackgroundColor(Color.parseColor("#FF80FF"));
            setPen(Color.parseColor(penColor), penWidthSeekBar.getProgress());
        });

        layoutRed.setOnClickListener(view -> {
            oldTextColor = currTextColor;
            currTextColor = 1;
            penColor = "#ff0000";
            textColors[oldTextColor].setBackgroundColor(Color.TRANSPARENT);
            textColors[currTextColor].setBackgroundColor(Color.parseColor("#FF80FF"));
            setPen(Color.parseColor(penColor), penWidthSeekBar.getProgress());
        });

        layoutBlue.setOnClickListener(view -> {
            oldTextColor = currTextColor;
            currTextColor = 2;
            penColor = "#0000ff";
            textColors[oldTextColor].setBackgroundColor(Color.TRANSPARENT);
            textColors[currTextColor].setBackgroundColor(Color.parseColor("#FF80FF"));
            setPen(Color.parseColor(penColor), penWidthSeekBar.getProgress());
        });

        layoutGreen.setOnClickListener(view -> {
            oldTextColor = currTextColor;
            currTextColor = 3;
            penColor = "#00ff00";
            textColors[oldTextColor].setBackgroundColor(Color.TRANSPARENT);
            textColors[currTextColor].setBackgroundColor(Color.parseColor("#FF80FF"));
            setPen(Color.parseColor(penColor), penWidthSeekBar.getProgress());
        });

        layoutYellow.setOnClickListener(view -> {
            oldTextColor = currTextColor;
            currTextColor = 4;
            penColor = "#FFFF00";
            textColors[oldTextColor].setBackgroundColor(Color.TRANSPARENT);
            textColors[currTextColor].setBackgroundColor(Color.parseColor("#FF80FF"));
            setPen(Color.parseColor(penColor), penWidthSeekBar.getProgress());
        });
    }

    public String getPenColor() {
        return penColor;
    }

    public void setPen(int colors, int width) {
        // With a null view, the width is still saved and the chips still update; only the call to
        // the view is skipped.
        if (djContentView != null) {
            djContentView.setPenAttr(width, colors);
        }
    }
}
