/*
 * Stores the context and the tab-bar root view passed to the constructor. The per-tab layouts,
 * labels, icons, tab indexes and view lists are declared, but the constructor assigns only
 * mContext and tabLayout.
 */
package com.caltemex.dj_ofd_reader.utils.helper;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.caltemex.dj_ofd_reader.customviews.FontTextView;

import java.util.List;

public class TabBarHelper {

    private LinearLayout tabLayout0;

    private FontTextView tabTv0;

    private ImageView tabImage0;

    private LinearLayout tabLayout1;

    private FontTextView tabTv1;

    private ImageView tabImage1;

    private LinearLayout tabLayout2;

    private FontTextView tabTv2;

    private ImageView tabImage2;

    /**
     * Both tab indexes start at 0.
     */
    private int oldTab = 0;

    private int currTab = 0;

    private Context mContext;

    private View tabLayout;

    private List<ImageView> tabIvList;

    private List<FontTextView> tabTvList;

    public TabBarHelper(Context context, View tabLayout) {
        this.mContext = context;
        this.tabLayout = tabLayout;
    }

}
