/*
 * Returns the seals that belong to an account by handing the lookup straight to SealDao, which is
 * built from the context given at construction.
 */
package com.caltemex.dj_ofd_reader.db.service;

import android.content.Context;

import com.caltemex.dj_ofd_reader.db.bean.SealBean;
import com.caltemex.dj_ofd_reader.db.dao.SealDao;

import java.util.List;

/**
 * @description 印章
 */

public class SealService {
    private Context mContext;
    private SealDao sealDao;

    public SealService(Context context) {
        mContext = context;
        sealDao = new SealDao(mContext);
    }

    public List<SealBean> queryByAccount(String account){
        return sealDao.queryByAccount(account);
    }
}
