/*
 * Caches each service account's custom menu as one JSON string in a ServiceMenuLocalInfo row,
 * found by the sid string. saveMenu turns the list into JSON with Gson and creates or updates the
 * row, and getMenu reads it back into a list. Both convert the Integer id to text the same way, so
 * id 12 is stored and looked up as "12". Errors are printed and swallowed rather than thrown.
 */
package com.branoro.serviceno.dao;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.branoro.serviceno.info.ServiceMenuInfo;
import com.branoro.serviceno.info.ServiceMenuLocalInfo;

import serviceno.core.db.BaseDao;
import com.branoro.serviceno.dao.db.ServiceDatabaseHelper;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.List;

public class ServiceMenuDao extends BaseDao<ServiceMenuLocalInfo, String> {
    public Context context;

    public ServiceMenuDao(Context context) {
        this.context = context;
    }

    @Override
    public Dao<ServiceMenuLocalInfo, String> getDao() {

        return ServiceDatabaseHelper.getHelper(context).getServiceMenuLocalDao();
    }

    public void saveMenu(Integer id, List<ServiceMenuInfo> info) {
        try {
            // Reusing the existing row means createOrUpdate replaces its content instead of adding
            // a second row for the same sid.
            ServiceMenuLocalInfo local = findBySid(id + "");
            if (local == null){
                local = new ServiceMenuLocalInfo();
                local.setServiceId(id+"");
            }
            Gson gson = new Gson();
            String menu = gson.toJson(info);
            local.setContent(menu);
            getDao().createOrUpdate(local);
        } catch (SQLException e) {
            // A failed save is only logged; the caller is not told the menu was not stored.
            e.printStackTrace();
        }
    }

    public List<ServiceMenuInfo> getMenu(Integer id){
        try {
            ServiceMenuLocalInfo local = findBySid(id + "");
            // The TypeToken captures List<ServiceMenuInfo> at runtime so Gson builds
            // ServiceMenuInfo elements rather than untyped maps.
            Type menuType = new TypeToken<List<ServiceMenuInfo>>() {
            }.getType();
            List<ServiceMenuInfo> info = null;
            if (local != null){
                Gson gson = new Gson();
                info = gson.fromJson(local.getContent(), menuType);
            }
            // Null when no row exists for this sid; also null if the stored content is absent.
            return info;
        }catch (Exception e) {
            e.printStackTrace();
            // Any exception, including malformed JSON, ends as null, the same result as a missing
            // menu.
            return null;
        }
    }

    public ServiceMenuLocalInfo findBySid(String sid) throws SQLException {
        QueryBuilder<ServiceMenuLocalInfo, String> builder = getDao().queryBuilder();
        builder.where().eq("sid", sid);
        return builder.queryForFirst();
    }


}
