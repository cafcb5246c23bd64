/*
 * Reads and writes service-account rows in the ServiceInfo table through an ORMLite DAO obtained
 * from ServiceDatabaseHelper, filtering on the sid, isBlock and isDeleted columns. The other
 * queries here call getDao, so the context set in the constructor must be usable before any of
 * them runs. saveIfAbsent first calls countBySid and only inserts when no row has that sid, so an
 * existing row is never overwritten.
 */
package com.branoro.serviceno.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.branoro.serviceno.info.ServiceInfo;

import serviceno.core.db.BaseDao;
import com.branoro.serviceno.dao.db.ServiceDatabaseHelper;

import java.sql.SQLException;
import java.util.List;

/**
 * Description：
 * 数据库操作接口实现类
 * 操作服务号信息表
 */
public class ServiceDao extends BaseDao<ServiceInfo, Integer> {

    public Context context;
    public ServiceDao(Context context) {
        this.context=context;
    }

    /**
     * Asks ServiceDatabaseHelper for its ServiceInfo DAO on every call instead of caching it, so
     * each query here goes through the helper bound to this context.
     */
    @Override
    public Dao<ServiceInfo, Integer> getDao() {

        return ServiceDatabaseHelper.getHelper(context).getServiceDao();
    }

    /**
     * 查询该sid的服务号记录数量
     * @param sid 服务号id
     * @return 记录数量
     * @throws SQLException
     */
    public long countBySid(Integer sid) throws SQLException {
        QueryBuilder<ServiceInfo, Integer> builder = getDao().queryBuilder();
        builder.where().eq("sid", sid);

        return builder.countOf();
    }

    /**
     * 删除这个sid的服务号记录
     * @param sid 服务号id
     * @throws SQLException
     */
    public void deleteBySid(Integer sid) throws SQLException {
        DeleteBuilder<ServiceInfo, Integer> builder = getDao().deleteBuilder();
        builder.where().eq("sid", sid);
        builder.delete();
    }

    /**
     * 保存表中还没有该sid的服务号信息
     * @param serviceInfo sid为serviceInfo的id
     */
    public void saveIfAbsent(ServiceInfo serviceInfo) throws SQLException {
        // The sid doubles as the table's id column, so counting by sid is the same as checking
        // whether the primary key exists.
        int id = serviceInfo.getSid();
        long count = countBySid(id);

        // 如果服务号信息表里有该服务号，则不更新
        if (count > 0) {
            // Returning here keeps the stored row unchanged, so newer fields in serviceInfo are
            // dropped when the sid is already present.
            return;
        }
        // 服务号信息表里没有该服务号，则保存
        getDao().createIfNotExists(serviceInfo);
    }

    /**
     * 查找sid的未屏蔽和未删除的服务号信息
     * @param sid 服务号id
     * @return 服务号信息，没有则为null
     * @throws SQLException
     */
    public ServiceInfo findActiveBySid(Integer sid) throws SQLException {
        QueryBuilder<ServiceInfo, Integer> builder = getDao().queryBuilder();
        // Only rows whose isBlock and isDeleted are both 0 qualify; queryForFirst yields null when
        // none match.
        builder.where().eq("sid", sid).and().eq("isBlock", 0).and().eq("isDeleted", 0);
        return builder.queryForFirst();
    }

    /**
     * 返回所有未屏蔽和未删除的服务号信息
     * @return 服务号信息列表
     * @throws SQLException
     */
    public List<ServiceInfo> findAllActive() throws SQLException {
        QueryBuilder<ServiceInfo, Integer> builder = getDao().queryBuilder();
        builder.where().eq("isBlock", 0).and().eq("isDeleted", 0);
        return builder.query();
    }

}
