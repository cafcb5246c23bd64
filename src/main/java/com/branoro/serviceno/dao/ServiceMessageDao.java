/*
 * Gives BaseDao access to the ServiceMessageTable rows by returning the ServiceMessageInfo DAO
 * from ServiceDatabaseHelper for the context passed to the constructor.
 */
package com.branoro.serviceno.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.branoro.serviceno.info.ServiceMessageInfo;

import serviceno.core.db.BaseDao;
import com.branoro.serviceno.dao.db.ServiceDatabaseHelper;

/**
 * Description：
 * 数据库操作接口实现类
 * 服务号消息数据库
 */
public class ServiceMessageDao extends BaseDao<ServiceMessageInfo, Integer> {

    public Context context;
    public ServiceMessageDao(Context context) {
        this.context = context;
    }


    @Override
    public Dao<ServiceMessageInfo, Integer> getDao() {

        return ServiceDatabaseHelper.getHelper(context).getServiceMessageDao();
    }

}
