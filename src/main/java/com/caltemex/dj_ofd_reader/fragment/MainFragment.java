/*
 * Hosts a three-tab shell of home, documents and me, with an action bar and a bottom tab strip.
 * onCreateView builds the views, then either reuses the three child fragments restored by the
 * child FragmentManager or adds new ones, showing only home. switchTab moves the tab highlight and
 * the visible child, and tapping the current tab asks that page to refresh. initTab must run
 * before switchTab because it builds the view lists that switchTab indexes.
 */
package com.caltemex.dj_ofd_reader.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.caltemex.dj_ofd_reader.R;
import com.caltemex.dj_ofd_reader.bases.BaseFragment;
import com.caltemex.dj_ofd_reader.customviews.FontTextView;
import com.caltemex.dj_ofd_reader.events.CheckTabEvent;
import com.caltemex.dj_ofd_reader.utils.helper.ActionBarHelper;
import com.caltemex.dj_ofd_reader.utils.helper.TabBarHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainFragment extends BaseFragment {

    private static String TAG = "MainFragment";
    private View rootView;
    private RelativeLayout actionBarLayout;
    private RelativeLayout contentLayout;

    private ActionBarHelper actionBarHelper;

    private TabBarHelper tabBarHelper;

    private BaseFragment homeFragment;//首页
    private BaseFragment documentFragment;//文档
    private BaseFragment meFragment;//我的
    /**
     * Holds the three pages in tab order 0 to 2, the same indices used by the tab view lists and
     * the two icon arrays.
     */
    private BaseFragment[] fragments;
    private LinearLayout tabLayout;
    private Context mContext;

    private LinearLayout tabLayout0, tabLayout1, tabLayout2;
    private ImageView tabImage0, tabImage1, tabImage2;
    private FontTextView tabTv0, tabTv1, tabTv2;
    private List<FontTextView> tabTvList;
    private List<ImageView> tabIvList;
    /**
     * A value of 1 opens the me tab right after creation; it is also passed to MeFragment's
     * constructor.
     */
    private int fragmentCheckFlag = 0;

    public static MainFragment newInstance(Context context, int fragmentCheckFlag) {
        Bundle args = new Bundle();
        MainFragment fragment = new MainFragment();
        fragment.setArguments(args);
        fragment.mContext = context;
        fragment.fragmentCheckFlag = fragmentCheckFlag;
        return fragment;
    }

    /**
     * Track the previous and current selection; both start at 0, which matches the home page shown
     * first.
     */
    private int oldTab = 0;
    private int currTab = 0;
    /**
     * Indexed by tab number: btnImageChecks holds the selected icons and btnImages the plain ones.
     */
    private int[] btnImageChecks = {R.mipmap.home_home_check, R.mipmap.home_document_check, R.mipmap.home_me_check};
    private int[] btnImages = {R.mipmap.home_home, R.mipmap.home_document, R.mipmap.home_me};


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_main, container, false);
        // Registered here and unregistered in onDestroy.
        EventBus.getDefault().register(this);
        initView(rootView);
        setActionBar();
        initTab();
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // After a recreation the child manager has restored the three pages: they are kept, not
        // added again.
        List<Fragment> restored = getChildFragmentManager().getFragments();
        // The check relies on the restored list being exactly the three pages, in the order they
        // were first added.
        boolean isRestored = restored.size() == 3;
        homeFragment = isRestored ? (BaseFragment) restored.get(0) : new HomeFragment();
        documentFragment = isRestored ? (BaseFragment) restored.get(1) : new DocumentFragment();
        meFragment = isRestored ? (BaseFragment) restored.get(2) : new MeFragment(fragmentCheckFlag);
        fragments = new BaseFragment[]{homeFragment, documentFragment, meFragment};
        if (isRestored) {
            transaction.hide(documentFragment).hide(meFragment);
        } else {
            // Each new page is added and hidden in the same transaction, and home alone is shown
            // at commit.
            transaction.add(R.id.layout_content, homeFragment).hide(homeFragment);
            transaction.add(R.id.layout_content, documentFragment).hide(documentFragment);
            transaction.add(R.id.layout_content, meFragment).hide(meFragment);
        }

        transaction.show(homeFragment).commit();
        // switchTab(2) runs after the lists from initTab and the fragments array exist, which it
        // needs.
        if (fragmentCheckFlag == 1) {
            switchTab(2);
        }
        return rootView;
    }

    private void setActionBar() {
        // Uses actionBarLayout, so initView must have run first.
        actionBarHelper = new ActionBarHelper(mContext, actionBarLayout);
        actionBarHelper.setActionBarBackcolor("#ff0000");
        actionBarHelper.setActionBarTitle("首页");
        actionBarHelper.setActionBarTitleColor("#000000");
    }

    private void initView(View rootView) {
        actionBarLayout = rootView.findViewById(R.id.layout_actionBar);
        contentLayout = rootView.findViewById(R.id.layout_content);
        tabLayout = rootView.findViewById(R.id.layout_tablayout);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void checkTabEvent(CheckTabEvent event) {

    }


    private void setTabBar(int position) {
    }

    public void initTab() {
        tabImage0 = tabLayout.findViewById(R.id.tab0_iv);
        tabImage1 = tabLayout.findViewById(R.id.tab1_iv);
        tabImage2 = tabLayout.findViewById(R.id.tab2_iv);
        tabTv0 = tabLayout.findViewById(R.id.tab0_tv);
        tabTv1 = tabLayout.findViewById(R.id.tab1_tv);
        tabTv2 = tabLayout.findViewById(R.id.tab2_tv);

        tabIvList = new ArrayList<>();
        tabIvList.add(tabImage0);
        tabIvList.add(tabImage1);
        tabIvList.add(tabImage2);

        tabTvList = new ArrayList<>();
        tabTvList.add(tabTv0);
        tabTvList.add(tabTv1);
        tabTvList.add(tabTv2);
        // Marks the initial tab, 0, as selected before any click.
        tabTvList.get(currTab).setTextColor(Color.parseColor("#4C84FD"));
        tabIvList.get(currTab).setImageResource(btnImageChecks[currTab]);

        tabLayout0 = tabLayout.findViewById(R.id.tab0_layout);
        tabLayout1 = tabLayout.findViewById(R.id.tab1_layout);
        tabLayout2 = tabLayout.findViewById(R.id.tab2_layout);

        tabLayout0.setOnClickListener(view -> {
            switchTab(0);
        });

        tabLayout1.setOnClickListener(view -> {
            switchTab(1);
        });

        tabLayout2.setOnClickListener(view -> {
            switchTab(2);
        });
    }

    /**
     * The old tab is reset before the current one is highlighted, so when tab equals currTab it
     * still ends up selected. For example, on tab 0, switchTab(2) greys tab 0, highlights tab 2,
     * hides page 0 and shows page 2; calling switchTab(2) again hides and reshows page 2 and calls
     * its refresh(true).
     */
    public void switchTab(int tab) {
        oldTab = currTab;
        currTab = tab;

        tabTvList.get(oldTab).setTextColor(Color.parseColor("#34465A"));
        tabTvList.get(currTab).setTextColor(Color.parseColor("#4C84FD"));
        tabIvList.get(oldTab).setImageResource(btnImages[oldTab]);
        tabIvList.get(currTab).setImageResource(btnImageChecks[currTab]);

        //切换显示的页面，重复点击当前tab时刷新数据
        getChildFragmentManager().beginTransaction().hide(fragments[oldTab]).show(fragments[currTab]).commit();
        if (oldTab == currTab) {
            fragments[tab].refresh(true);
        }
    }

    //获取当前的tab位置
    public int getCurrTab() {
        return currTab;
    }

}
