package com.branoro.map.sdk.database.dao;

import android.content.Context;

import com.drarezo.log.MLog;
import com.drarezo.mam.MamSdk;
import com.branoro.map.sdk.database.MamOpenHelper;
import com.branoro.map.sdk.model.ModuleInfo;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.List;

/** The modules of ModuleTable, in the database of the logged-in employee. */
public class ModuleDao {
    private final Context context;

    private ModuleDao(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The table in the database of the employee logged in now. */
    private Dao<ModuleInfo, String> dao() {
        try {
            return MamOpenHelper.getByEmpId(context, MamSdk.empId()).getDao(ModuleInfo.class);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public static ModuleDao getInstance(Context context) {
        return new ModuleDao(context);
    }

    public Dao<ModuleInfo, String> getDao() {
        return dao();
    }

    /** The modules the server still lists, in its order. */
    public List<ModuleInfo> queryAll() throws SQLException {
        return dao().queryBuilder().orderBy("sort", true).where().eq("deprecated", false).query();
    }

    /** The user's favourite (common) modules: the ones kept up to date automatically. */
    public List<ModuleInfo> queryForFavorite() throws SQLException {
        return dao().queryBuilder().orderBy("sort", true).where().eq("deprecated", false).and().eq("favorite", true).query();
    }

    /** The modules the app store offers: listed by the server and not hidden from the user. */
    public List<ModuleInfo> queryForEffective() throws SQLException {
        return dao().queryBuilder().orderBy("sort", true).where().eq("deprecated", false).and().eq("hidden", false).query();
    }

    public List<ModuleInfo> queryForAutoUpdate() throws SQLException {
        return queryForFavorite();
    }

    public ModuleInfo queryForIdentifier(String identifier) throws SQLException {
        return identifier == null ? null : dao().queryForId(identifier);
    }

    public List<ModuleInfo> queryByKeyword(String keyword, long offset, long limit) throws SQLException {
        QueryBuilder<ModuleInfo, String> qb = dao().queryBuilder();
        qb.where().raw("name LIKE ? ESCAPE '/'", new SelectArg(SqlType.STRING, keyword)).and().eq("deprecated", false);
        return qb.offset(offset).limit(limit).query();
    }

    public void create(ModuleInfo module) throws SQLException {
        dao().create(module);
    }

    public void update(ModuleInfo module) throws SQLException {
        dao().update(module);
    }

    /**
     * Stores a module as the server lists it. A module already known keeps what is local to the device
     * (installed version and build, state); everything else is taken from the server.
     */
    public void insertOrUpdate(ModuleInfo module) throws SQLException {
        ModuleInfo old = dao().queryForId(module.getIdentifier());
        if (old != null) {
            module.setOldVersion(old.getOldVersion());
            module.setOldBuildNo(old.getOldBuildNo());
            module.setState(old.getState());
        }
        module.setDeprecated(false);
        dao().createOrUpdate(module);
    }

    /** A newer version the server offers for a module already known. */
    public void updateVersion(ModuleInfo module) throws SQLException {
        UpdateBuilder<ModuleInfo, String> ub = dao().updateBuilder();
        ub.updateColumnValue("version", new SelectArg(module.getVersion()))
                .updateColumnValue("buildNo", new SelectArg(module.getBuildNo()))
                .updateColumnValue("bundle", new SelectArg(module.getBundle()))
                .updateColumnValue("releaseNote", new SelectArg(module.getReleaseNote()));
        ub.where().eq("identifier", new SelectArg(module.getIdentifier()));
        ub.update();
    }

    /** The version just installed becomes the installed one. */
    public void convertVersion(ModuleInfo module) throws SQLException {
        UpdateBuilder<ModuleInfo, String> ub = dao().updateBuilder();
        ub.updateColumnValue("oldVersion", new SelectArg(module.getVersion()))
                .updateColumnValue("oldBuildNo", new SelectArg(module.getBuildNo()));
        ub.where().eq("identifier", new SelectArg(module.getIdentifier()));
        ub.update();
    }

    public void setState(String identifier, int state) {
        update(identifier, "state", state);
    }

    public void addFavorite(ModuleInfo module) {
        update(module.getIdentifier(), "favorite", true);
        module.setFavorite(true);
    }

    public void removeFavorite(ModuleInfo module) {
        update(module.getIdentifier(), "favorite", false);
        module.setFavorite(false);
    }

    public void updateBadgeCount(String identifier, int count) {
        update(identifier, "taskCount", count);
    }

    /** Marks every module as no longer listed; the next list from the server revives the ones it names. */
    public void deprecateAll() throws SQLException {
        UpdateBuilder<ModuleInfo, String> ub = dao().updateBuilder();
        ub.updateColumnValue("deprecated", true);
        ub.update();
    }

    public void deprecate(String identifier) {
        update(identifier, "deprecated", true);
    }

    private void update(String identifier, String column, Object value) {
        try {
            UpdateBuilder<ModuleInfo, String> ub = dao().updateBuilder();
            ub.updateColumnValue(column, value);
            ub.where().eq("identifier", new SelectArg(identifier));
            ub.update();
        } catch (SQLException e) {
            MLog.e(e);
        }
    }
}
