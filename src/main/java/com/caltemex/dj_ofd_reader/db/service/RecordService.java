/*
 * Passes record operations straight through to RecordDao and adds no checks or caching; the
 * context is kept only to build that DAO. Records are addressed by url name, and queryData narrows
 * them to one account.
 */
package com.caltemex.dj_ofd_reader.db.service;

import android.content.Context;

import com.caltemex.dj_ofd_reader.db.bean.RecordBean;
import com.caltemex.dj_ofd_reader.db.dao.RecordDao;

import java.util.List;

public class RecordService {
    private Context mContext;
    private RecordDao recordDao;

    public RecordService(Context context) {
        mContext = context;
        recordDao = new RecordDao(mContext);
    }

    public void add(String url) {
        // The url is stored as given; any handling of duplicates is left to RecordDao.
        recordDao.add(url);
    }

    public void del(String url_name) {
        recordDao.del(url_name);
    }

    public void delAll() {
        recordDao.delAll();
    }

    public RecordBean queryByName(String url_name) {
        return recordDao.queryByName(url_name);
    }

    public List<RecordBean> queryAll(){
        return recordDao.queryAll();
    }

    public List<RecordBean> queryData(String account){
        return recordDao.queryData(account);
    }

}
