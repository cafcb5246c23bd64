/*
 * Queries and deletes push records for service accounts in the ServicePushInfo table, using the
 * DAO that ServiceDatabaseHelper returns for the stored context. Lookups are by sid or by pushId.
 * queryPage gives a time-bounded, de-duplicated page for one sid, newest first. findLatestBySid
 * returns the single newest push.
 */
package com.branoro.serviceno.dao;

import android.content.Context;
import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.branoro.serviceno.info.ServicePushInfo;

import serviceno.core.db.BaseDao;
import com.branoro.serviceno.dao.db.ServiceDatabaseHelper;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Description：
 * 公众号网络请求后返回的推送消息
 */
public class ServicePushDao extends BaseDao<ServicePushInfo, Integer> {
    public Context context;
    public ServicePushDao(Context context) {
        this.context = context;
    }

    @Override
    public Dao<ServicePushInfo, Integer> getDao() {

        return ServiceDatabaseHelper.getHelper(context).getServicePushDao();
    }

    public void deleteBySid(Integer sid) throws SQLException {
        DeleteBuilder<ServicePushInfo,Integer> builder=getDao().deleteBuilder();
        builder.where().eq("sid",sid);
        builder.delete();
    }

    public ServicePushInfo findLatestBySid(Integer sid) throws SQLException {
        QueryBuilder<ServicePushInfo,Integer> builder=getDao().queryBuilder();
        builder.where().eq("sid",sid);
        // Descending pushTime makes queryForFirst return the newest push for the sid, or null if
        // it has none.
        builder.orderBy("pushTime",false);
        return builder.queryForFirst();
    }

    public List<ServicePushInfo> queryPage(Integer sid, int startPos, int size) throws SQLException {
        QueryBuilder<ServicePushInfo,Integer> builder=getDao().queryBuilder();
        Date date = new Date();
        // 当前时间加8小时
        long time = date.getTime() + 1000*60*60*8;
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        // Only pushes with pushTime earlier than the current time plus eight hours are kept.
        builder.where().eq("sid",sid).and().lt("pushTime", c.getTime());
        // Grouping by pushId leaves one row per pushId in the page.
        builder.groupBy("pushId");
        builder.orderBy("pushTime",false);
        // Example: startPos 20 and size 10 skip the 20 newest rows and return the next 10 at most.
        builder.offset((long)startPos);
        builder.limit((long)size);
        return builder.query();
    }

    public ServicePushInfo findByPushId(String pushId) throws Exception {
        // Empty, "0" and "-1" return null without querying; -1 is the default pushId in
        // ServiceMessageInfo.
        if (TextUtils.isEmpty(pushId) || TextUtils.equals(pushId, "0") || TextUtils.equals(pushId, "-1"))
            return  null;

        QueryBuilder<ServicePushInfo,Integer> builder=getDao().queryBuilder();
        builder.where().eq("pushId",pushId);
        return builder.queryForFirst();
    }

}
