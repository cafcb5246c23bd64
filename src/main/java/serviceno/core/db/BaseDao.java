package serviceno.core.db;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

/** A table of the service-number database; the subclass names its ORMLite Dao. */
public abstract class BaseDao<T, ID> {

    public abstract Dao<T, ID> getDao() throws SQLException;

    public void save(T entity) throws SQLException {
        getDao().createOrUpdate(entity);
    }

    public void delete(T entity) throws SQLException {
        getDao().delete(entity);
    }

    public List<T> queryAll() throws SQLException {
        return getDao().queryForAll();
    }

    public T queryById(ID id) throws SQLException {
        return getDao().queryForId(id);
    }
}
