/*
 * Hosts two child fragments in layout_content, a DocFolderFragment at index 0 and a
 * DocLookupFragment at index 1, and shows one at a time from two tab buttons. currTab and oldTab
 * track the selection and index fragments, tabTvList and tabIvList alike, so all three must keep
 * the same order. Tapping the search area opens SearchActivity.
 */
package com.caltemex.dj_ofd_reader.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.caltemex.dj_ofd_reader.R;
import com.caltemex.dj_ofd_reader.activity.search.SearchActivity;
import com.caltemex.dj_ofd_reader.bases.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description:  文件
 */
public class DocumentFragment extends BaseFragment {

    private Context mContext;
    private BaseFragment[] fragments;
    private int oldTab = 0;
    private int currTab = 0;

    private LinearLayout btnTab1, btnTab2;
    private List<TextView> tabTvList;
    private List<View> tabIvList;
    private RelativeLayout search_rl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_document, container, false);

        initView(view);

        return view;
    }

    void initView(View view) {
        mContext = getContext();

        View tab0Image = view.findViewById(R.id.tab0_iv);
        View tab1Image = view.findViewById(R.id.tab1_iv);
        tabIvList = new ArrayList<>();
        tabIvList.add(tab0Image);
        tabIvList.add(tab1Image);

        TextView tab0Text = view.findViewById(R.id.tab0_tv);
        TextView tab1Text = view.findViewById(R.id.tab1_tv);

        tabTvList = new ArrayList<>();
        tabTvList.add(tab0Text);
        tabTvList.add(tab1Text);


        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        // After a recreation the child manager has restored both children: they are kept, not
        // added again.
        List<Fragment> restored = getChildFragmentManager().getFragments();
        // Exactly two restored children are taken to be the folder and lookup fragments in the
        // order they were first added, and are cast by position; any other count builds fresh
        // ones.
        boolean isRestored = restored.size() == 2;
        DocFolderFragment docFolderFragment = isRestored ? (DocFolderFragment) restored.get(0) : new DocFolderFragment();
        DocLookupFragment docLookupFragment = isRestored ? (DocLookupFragment) restored.get(1) : new DocLookupFragment();

        fragments = new BaseFragment[]{docFolderFragment, docLookupFragment};
        for (int i = 0; i < fragments.length; i++) {
            if (isRestored) {
                fragmentTransaction.hide(fragments[i]);
                continue;
            }
            // Fresh children are all added hidden, and the same transaction then shows only the
            // folder fragment, matching currTab's initial 0.
            fragmentTransaction.add(R.id.layout_content, fragments[i]).hide(fragments[i]);
        }
        fragmentTransaction.show(docFolderFragment).commit();

        btnTab1 = view.findViewById(R.id.document_btn_tab1);
        btnTab1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTab(0);
            }
        });

        btnTab2 = view.findViewById(R.id.document_btn_tab2);
        btnTab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTab(1);
            }
        });

        //跳转搜索
        search_rl=view.findViewById(R.id.search_rl);
        search_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SearchActivity.class);
                startActivity(intent);
            }
        });
    }



    private void switchTab(int tab) {
        // With currTab 0 and tab 1, oldTab becomes 0, tab 0's text turns black and its indicator
        // hides, tab 1 gets the checked color and indicator, and fragment 0 is hidden while
        // fragment 1 is shown.
        oldTab = currTab;
        currTab = tab;

        tabTvList.get(oldTab).setTextColor(Color.BLACK);
        tabTvList.get(currTab).setTextColor(getResources().getColor(R.color.doc_tab_check_color));
        tabIvList.get(oldTab).setVisibility(View.INVISIBLE);
        tabIvList.get(currTab).setVisibility(View.VISIBLE);

        getChildFragmentManager().beginTransaction().hide(fragments[oldTab]).show(fragments[currTab]).commit();

        // Tapping the tab already selected leaves oldTab equal to currTab: the color and indicator
        // calls end in the checked state, hide-then-show keeps the same fragment visible, and that
        // fragment is asked to refresh with true.
        if(oldTab==currTab)
            fragments[tab].refresh(true);
    }




    @Override
    public void refresh(boolean showProgress) {
        super.refresh(showProgress);
    }


    /**
     * Returns 0 while the folder tab is selected and 1 for the lookup tab.
     */
    public int getCurrTab(){
        return currTab;
    }
}
