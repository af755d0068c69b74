/*
 * Runs a settings panel that switches one RecyclerView between a two-column grid of seals and a
 * single-column list of signatures, both read from the local SQLite store through SealService.
 * init finds the views and opens the database once so that it exists. It then calls initData,
 * which shows the seal grid and wires the two tab layouts and a button that opens
 * CreateSignActivity. The active tab gets a white background and the other tab is set transparent.
 * djContentView is passed through to each adapter.
 */
package com.caltemex.dj_ofd_reader.utils.helper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caltemex.dj_ofd_reader.CreateSignActivity;
import com.caltemex.dj_ofd_reader.R;
import com.caltemex.dj_ofd_reader.adapter.SealAdapter;
import com.caltemex.dj_ofd_reader.adapter.SignAdapter;
import com.caltemex.dj_ofd_reader.db.OFDSqliteOpenHelper;
import com.caltemex.dj_ofd_reader.db.bean.SealBean;
import com.caltemex.dj_ofd_reader.db.service.SealService;
import com.caltemex.dj_ofd_reader.utils.Constant;
import com.caltemex.showpdf.DJContentView;

import java.util.ArrayList;
import java.util.List;

public class AddSaleSettingHelper {

    private LinearLayout layoutSale;

    private LinearLayout layoutSign;

    private RecyclerView dataList;

    private LinearLayout layoutCreatSignature;

    private Activity context;

    private SealService sealService;

    private DJContentView djContentView;

    /**
     * Only stores references; init must run before any other method, because the views and
     * sealService are null until then.
     */
    public AddSaleSettingHelper(Activity context, DJContentView djContentView) {
        this.context = context;
        this.djContentView = djContentView;
    }

    /**
     * Views must be found and sealService built before initData, which queries the database and
     * attaches listeners to these layouts.
     */
    public void init(View view) {
        layoutSale = view.findViewById(R.id.layout_sale_setting);
        layoutSign = view.findViewById(R.id.layout_sign_setting);
        layoutCreatSignature = view.findViewById(R.id.layout_create_signature);
        dataList = view.findViewById(R.id.list_sale_setting);
        initSqlite();
        initData();
    }

    /**
     * sqlite图章初始化
     */
    void initSqlite() {
        // The database is opened (and so created) once here and closed again, before SealService is
        // created and queried by initData.
        OFDSqliteOpenHelper helper = new OFDSqliteOpenHelper(context);
        helper.getWritableDatabase();
        helper.close();
        sealService = new SealService(context);
    }


    public void initData() {
        updateSealList();

        // Each tap on the seal tab queries the database again, so the grid reflects the current
        // rows.
        layoutSale.setOnClickListener(v -> {
            updateSealList();
        });

        layoutSign.setOnClickListener(v -> {
            layoutSign.setBackgroundColor(Color.parseColor("#ffffff"));
            layoutSale.setBackgroundColor(Color.TRANSPARENT);
            initSignList(Constant.SIGN_PATH);
        });

        // Starting CreateSignActivity does not reload the list here; the signature list is rebuilt
        // only when the sign tab is tapped.
        layoutCreatSignature.setOnClickListener(v -> {
            Intent intent = new Intent(context, CreateSignActivity.class);
            context.startActivity(intent);
        });


    }

    /**
     * 初始化签名列表显示
     *
     * @param path
     */
    public void initSignList(String path) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        dataList.setLayoutManager(layoutManager);

        // Records are split by type: type 1 fills this signature list, type 2 fills the seal grid
        // in initSaleList, and other types appear in neither.
        List<SealBean> sealBeans = sealService.queryByAccount("HWSEALDEMO");
        List<SealBean> signBeans = new ArrayList<>();
        for (int i = 0; i < sealBeans.size(); i++) {
            if (sealBeans.get(i).getType() == 1) {
                signBeans.add(sealBeans.get(i));
            }
        }
        SignAdapter signAdapter = new SignAdapter(context, signBeans, djContentView);
        dataList.setAdapter(signAdapter);
    }

    /**
     * 初始化印章列表显示
     *
     * @param path
     */
    public void initSaleList(String path) {
        GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
        dataList.setLayoutManager(layoutManager);
        List<SealBean> sealBeans = sealService.queryByAccount("HWSEALDEMO");
        List<SealBean> saleBeans = new ArrayList<>();
        for (int i = 0; i < sealBeans.size(); i++) {
            if (sealBeans.get(i).getType() == 2) {
                saleBeans.add(sealBeans.get(i));
            }
        }
        // A new adapter is built on every call, so the grid shows exactly the rows from this
        // query.
        SealAdapter sealAdapter = new SealAdapter(saleBeans, context, djContentView);
        dataList.setAdapter(sealAdapter);
    }

    /**
     * 更新
     */
    public void updateSealList() {
        // White marks the active tab; the sign tab's click listener uses the opposite pairing.
        layoutSale.setBackgroundColor(Color.parseColor("#ffffff"));
        layoutSign.setBackgroundColor(Color.TRANSPARENT);
        initSaleList(Constant.SALE_PATH);
    }

}
