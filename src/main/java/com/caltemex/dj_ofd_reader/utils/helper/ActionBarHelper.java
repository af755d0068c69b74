/*
 * Lets callers change an inflated action bar's title text, title colour and background colour, or
 * find any child view by ID. The two-argument constructor stores the root view and caches the
 * title view, and the other methods work on those two fields.
 */
package com.caltemex.dj_ofd_reader.utils.helper;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.caltemex.dj_ofd_reader.R;
import com.caltemex.dj_ofd_reader.customviews.FontTextView;

public class ActionBarHelper {

    private Context mContext;

    private View actionBarLayout;

    private FontTextView titleView;

    public ActionBarHelper() {

    }

    /**
     * Only this constructor sets the views; after the no-argument constructor, every other method
     * would dereference null fields.
     */
    public ActionBarHelper(Context context, View actionBarLayout) {
        this.actionBarLayout = actionBarLayout;
        this.mContext = context;
        initActionBar(actionBarLayout);
    }

    private void initActionBar(View actionBarLayout) {
        titleView = actionBarLayout.findViewById(R.id.tv_action_bar_title);
    }

    /**
     * @param title
     * @说明：修改当前控件的文字
     */
    public void setActionBarTitle(String title) {
        titleView.setText(title);
    }

    /**
     * @param color
     * @说明：修改当前控件的背景色
     */
    public void setActionBarBackcolor(String color) {
        // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
        // IllegalArgumentException on a string it cannot parse.
        actionBarLayout.setBackgroundColor(Color.parseColor(color));
    }

    /**
     * @param color
     * @说明：修改当前控件的文字颜色
     */
    public void setActionBarTitleColor(String color) {
        titleView.setTextColor(Color.parseColor(color));
    }

    /**
     * @param id
     * @return
     * @说明：通过ID获得当前控件下的任何子控件
     */
    public View getView(int id) {
        return actionBarLayout.findViewById(id);
    }

}
