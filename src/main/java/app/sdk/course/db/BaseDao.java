/*
 * Subclasses supply the ORMLite Dao and a key lookup. saveEntity writes through that Dao with
 * createOrUpdate, so an entity whose id already exists is updated rather than inserted.
 */
package app.sdk.course.db;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.branoro.commonui.CommonApplication;

import java.sql.SQLException;
import java.util.List;

/**
 * Base class for ORMLite-backed DAOs.
 */
public abstract class BaseDao <T,ID>{

    public abstract List<T> queryByKey(String key) throws SQLException;
    public abstract Dao<T,ID> getDao() throws SQLException;
    public Context context;
    public void saveEntity(T entity) throws SQLException {
        Dao<T, ID> dao=getDao();
        dao.createOrUpdate(entity);

    }
    public CommonApplication getApplication(){
        if(context != null){
            // The cast throws ClassCastException if the application object is not a
            // CommonApplication.
            return (CommonApplication)context.getApplicationContext();
        }
        return null;
    }
}
