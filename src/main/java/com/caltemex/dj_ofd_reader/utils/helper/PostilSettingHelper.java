/*
 * Runs a text-annotation settings panel with font size and font spinners, bold, slant and
 * background toggles, and a row of five colour chips. The two spinner choices are saved to shared
 * preferences under "textSize" and "textFont" and are restored when the panel is built. The
 * toggles and the chosen colour stay in fields that callers read through the getters. init must
 * run first: it finds the views and calls initTextData, which fills the spinners and attaches the
 * listeners. Colours are stored with red and blue swapped by getBGR.
 */
package com.caltemex.dj_ofd_reader.utils.helper;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import com.caltemex.dj_ofd_reader.R;
import com.caltemex.dj_ofd_reader.customviews.RadiusImageWidget;
import com.caltemex.dj_ofd_reader.utils.ClfUtil;
import com.caltemex.dj_ofd_reader.utils.Constant;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PostilSettingHelper {

    private Spinner textSizeSpinner;

    private Spinner fontSpinner;

    private boolean isBold = false;

    private boolean isSlant = false;

    private boolean isBack = false;

    private RadiusImageWidget btnBold;

    private RadiusImageWidget btnSlant;

    private RadiusImageWidget btnTextColor;

    private RadiusImageWidget btnBackground;

    private LinearLayout textColorLayout;

    /**
     * Index into textColors (0 black, 1 red, 2 blue, 3 green, 4 yellow) of the highlighted chip;
     * oldTextColor keeps the previous index so that its highlight can be cleared.
     */
    private int currTextColor = 0;

    private int oldTextColor = 0;

    private LinearLayout layoutBlack;

    private LinearLayout layoutRed;

    private LinearLayout layoutBlue;

    private LinearLayout layoutGreen;

    private LinearLayout layoutYellow;

    private LinearLayout[] textColors;

    /**
     * The chosen colour with red and blue swapped by getBGR, returned as is by getTextColor.
     */
    private int textColor;

    private Context context;

    public PostilSettingHelper(Context context){
        this.context = context;
    }

    public void init(View view) {
        textSizeSpinner = view.findViewById(R.id.textsize_spinner_setting);
        fontSpinner = view.findViewById(R.id.font_spinner_setting);
        btnBold = view.findViewById(R.id.blod_image_setting);
        btnSlant = view.findViewById(R.id.slant_image_setting);
        btnTextColor = view.findViewById(R.id.textColor_image_setting);
        btnBackground = view.findViewById(R.id.back_image_setting);
        textColorLayout = view.findViewById(R.id.layout_text_color);

        layoutBlack = view.findViewById(R.id.layout_black);
        layoutRed = view.findViewById(R.id.layout_red);
        layoutBlue = view.findViewById(R.id.layout_blue);
        layoutGreen = view.findViewById(R.id.layout_green);
        layoutYellow = view.findViewById(R.id.layout_yellow);

        initTextData();
    }

    public void initTextData() {
        // Black has equal red and blue parts (both 0), so swapping them leaves it unchanged.
        textColor = getBGR(Color.BLACK);

        // The array order must match the indices that the chip listeners assign to currTextColor.
        textColors = new LinearLayout[]{layoutBlack, layoutRed, layoutBlue, layoutGreen, layoutYellow};
        // Black starts highlighted, which matches currTextColor's initial value of 0.
        textColors[0].setBackgroundResource(R.color.text_select_back);
        // 实例化字号选项子项列表
        List<String> textSizeList = new ArrayList<>();
        // Entries run from "10  px" to "49  px", forty items, each with a two-digit number that
        // the listener's substring(0, 2) relies on.
        for (int i = 10; i < 50; i++) {

            textSizeList.add(i + "  px");
        }
        // 实例化下拉列表的适配器作用是将要显示的内容显示在Spinner中
        ArrayAdapter<String> adapterStyle = new ArrayAdapter<>(context, R.layout.simple_spinner_dropdown_item, textSizeList);
        // 为Spinner指定之前配置好的适配器，就可以显示适配器中的内容了
        textSizeSpinner.setAdapter(adapterStyle);

        // The size is saved without its suffix, so "N  px" is rebuilt here to match an entry; if
        // nothing matches, the spinner keeps its first item.
        String textSize = ClfUtil.getSPString(context, "textSize", "10");
        setSpinnerDefaultValue(textSizeSpinner, textSize + "  px");

        //实现item选中事件监听器
        textSizeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String str = textSizeList.get(position);
                // For "24  px", substring(0, 2) gives "24", which is saved as the string "24".
                int textSize = Integer.parseInt(str.substring(0, 2));
                ClfUtil.addSP(context, "textSize", "" + textSize);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // 字体选项列表：字体目录中的文件名去掉扩展名
        List<String> fontList = new ArrayList<>();
        File file = new File(Constant.getFontsPath(context));

        File[] files = file.listFiles();

        for (int i = 0; i < files.length; i++) {
            // Drops the last four characters of each file name, so "Name.ttf" becomes "Name".
            String str = files[i].getName().substring(0, files[i].getName().length() - 4);
            fontList.add(str);
            Log.i(getClass().getName(), "onClick: str = " + str);
        }
        // 实例化下拉列表的适配器作用是将要显示的内容显示在Spinner中
        ArrayAdapter<String> adapterFont = new ArrayAdapter<>(context, R.layout.simple_spinner_dropdown_item, fontList);

        // 为Spinner指定之前配置好的适配器，就可以显示适配器中的内容了
        fontSpinner.setAdapter(adapterFont);

        // The stored name must equal a file name minus its last four characters for
        // setSpinnerDefaultValue to select it.
        String textFont = ClfUtil.getSPString(context, "textFont", "宋体");
        setSpinnerDefaultValue(fontSpinner, textFont);

        //实现item选中事件监听器
        fontSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                String item = fontList.get(position);
                ClfUtil.addSP(context, "textFont", item);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The bold, slant and background buttons each hide the colour row, flip their flag and
        // show the new state as a red (on) or white (off) border.
        btnBold.setOnClickListener(v -> {
            textColorLayout.setVisibility(View.GONE);
            isBold = !isBold;
            btnBold.setBorderWidthDP(8);
            setBold(isBold);
        });

        btnSlant.setOnClickListener(v -> {
            textColorLayout.setVisibility(View.GONE);
            isSlant = !isSlant;
            btnSlant.setBorderWidthDP(8);
            setSlant(isSlant);
        });

        // Only reveals the colour row; the colour itself changes when a chip is tapped.
        btnTextColor.setOnClickListener(v -> {
            textColorLayout.setVisibility(View.VISIBLE);
        });

        layoutBlack.setOnClickListener(v -> {
            // Every chip listener follows these steps with its own index and colour. It saves the
            // old index, stores the swapped colour, borders the colour button in the plain colour,
            // clears the old chip's highlight, then sets the new one. Clearing first means a
            // repeated tap on the same chip keeps its highlight.
            oldTextColor = currTextColor;
            currTextColor = 0;
            textColor = getBGR(Color.BLACK);
            btnTextColor.setBorderWidthDP(8);
            btnTextColor.setBorderColor(Color.BLACK);
            textColors[oldTextColor].setBackgroundColor(Color.TRANSPARENT);
            textColors[currTextColor].setBackgroundResource(R.color.text_select_back);

        });

        layoutRed.setOnClickListener(v -> {
            oldTextColor = currTextColor;
            currTextColor = 1;
            // Color.RED swapped gives 0xFF0000FF, the same value as Color.BLUE; getTextColor
            // returns this swapped form.
            textColor = getBGR(Color.RED);
            btnTextColor.setBorderWidthDP(8);
            btnTextColor.setBorderColor(Color.RED);
            textColors[oldTextColor].setBackgroundColor(Color.TRANSPARENT);
            textColors[currTextColor].setBackgroundResource(R.color.text_select_back);
        });

        layoutBlue.setOnClickListener(v -> {
            oldTextColor = currTextColor;
            currTextColor = 2;
            textColor = getBGR(Color.BLUE);
            btnTextColor.setBorderWidthDP(8);
            btnTextColor.setBorderColor(Color.BLUE);
            textColors[oldTextColor].setBackgroundColor(Color.TRANSPARENT);
            textColors[currTextColor].setBackgroundResource(R.color.text_select_back);
        });

        layoutGreen.setOnClickListener(v -> {
            oldTextColor = currTextColor;
            currTextColor = 3;
            textColor = getBGR(Color.GREEN);
            btnTextColor.setBorderWidthDP(8);
            btnTextColor.setBorderColor(Color.GREEN);
            textColors[oldTextColor].setBackgroundColor(Color.TRANSPARENT);
            textColors[currTextColor].setBackgroundResource(R.color.text_select_back);
        });

        layoutYellow.setOnClickListener(v -> {
            oldTextColor = currTextColor;
            currTextColor = 4;
            textColor = getBGR(Color.YELLOW);
            btnTextColor.setBorderWidthDP(8);
            btnTextColor.setBorderColor(Color.YELLOW);
            textColors[oldTextColor].setBackgroundColor(Color.TRANSPARENT);
            textColors[currTextColor].setBackgroundResource(R.color.text_select_back);
        });

        btnBackground.setOnClickListener(v -> {
            textColorLayout.setVisibility(View.GONE);
            isBack = !isBack;
            btnBackground.setBorderWidthDP(8);
            setBack(isBack);
        });

    }

    private void setBack(boolean selected) {
        if (selected)
            btnBackground.setBorderColor(Color.RED);
        else
            btnBackground.setBorderColor(Color.WHITE);
    }

    public int getTextColor() {
        return textColor;
    }

    private void setSlant(boolean selected) {
        if (selected)
            btnSlant.setBorderColor(Color.RED);
        else
            btnSlant.setBorderColor(Color.WHITE);
    }

    public boolean getIsBack() {
        return isBack;
    }

    public boolean getIsSlant() {
        return isSlant;
    }

    public void setBold(boolean selected) {
        if (selected)
            btnBold.setBorderColor(Color.RED);
        else
            btnBold.setBorderColor(Color.WHITE);

    }

    public boolean getIsBold() {
        return isBold;
    }

    /**
     * Compares each adapter item's toString with value in a linear search and selects only the
     * first match.
     */
    private void setSpinnerDefaultValue(Spinner spinner, String value) {
        SpinnerAdapter adapter = spinner.getAdapter();
        int n = adapter.getCount();

        for (int i = 0; i < n; i++) {
            if (TextUtils.equals(value, adapter.getItem(i).toString())) {
                spinner.setSelection(i, true);
                break;
            }
        }

    }

    /**
     * Resets the bold and slant flags and borders, sets the colour back to black with a white
     * border on the colour button, and clears every chip highlight, including the black one set by
     * initTextData.
     */
    public void restoreToInitialState() {
        setBold(false);
        setSlant(false);
        isSlant = false;
        isBold = false;
        textColor = getBGR(Color.BLACK);
        btnTextColor.setBorderColor(Color.WHITE);
        for (int i = 0; i < textColors.length; i++) {
            textColors[i].setBackgroundColor(Color.TRANSPARENT);
        }
    }

    // 交换红、蓝分量，得到BGR顺序的颜色值
    public int getBGR(int colors) {
        // Color.rgb(10, 20, 30) becomes Color.rgb(30, 20, 10); the input's alpha is dropped,
        // because Color.rgb always sets alpha to 255.
        int B = Color.red(colors);
        int G = Color.green(colors);
        int R = Color.blue(colors);


        return Color.rgb(R, G, B);
    }

}
