/*
 * Stores TeamInfo rows through an ORMLite Dao keyed by team_id and keeps an LRU cache of up to 200
 * of them in step with every write. Reads go through getById, which fills the cache on a miss, and
 * list queries can optionally cache their results. The batch methods create and replaceAll pack
 * their arguments and a join point into closure objects and pass them to
 * TransactionSingleThreadAspect.aroundTransaction. Those closures call back into the static bodies
 * createWithCache and replaceAllInTransaction. Checked exceptions on those paths are rethrown
 * unchanged through sneakyThrow.
 */
package com.drarezo.im.database.dao;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.DatabaseConnection;
import com.drarezo.im.api.model.TeamInfo;
import com.drarezo.im.api.utils.LruCache;
import com.drarezo.im.utils.IMTransactionSingleThread;

import app.im.manager.LogManagerAccessor;
import app.aspect.TransactionSingleThreadAspect;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

public class TeamInfoDao {
    /**
     * Join-point static parts for create and replaceAll, filled once by the static initializer and
     * passed to Factory.makeJP on each batch call.
     */
    public static JoinPoint.StaticPart createStaticPart = null;
    public static JoinPoint.StaticPart replaceAllStaticPart = null;
    /**
     * Shared by every method and keyed by team_id; each write path puts, removes or evicts
     * entries, so later getById calls see the written rows.
     */
    public LruCache<String, TeamInfo> cache = new LruCache<>(200);
    public Dao<TeamInfo, String> dao;

    static {
        initStaticParts();
    }

    public TeamInfoDao(Dao<TeamInfo, String> dao) {
        this.dao = dao;
    }

    public static void initStaticParts() {
        Factory factory = new Factory("TeamInfoDao.java", TeamInfoDao.class);
        createStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "create", "com.drarezo.im.database.dao.TeamInfoDao", "java.util.Collection",
                "teamInfoCollection", "java.sql.SQLException", "int"), 49);
        replaceAllStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "replaceAll", "com.drarezo.im.database.dao.TeamInfoDao",
                "java.util.Collection", "teams", "java.sql.SQLException", "int"), 58);
    }

    /**
     * Marks the team valid and calls modifyTime before inserting. The cache is filled only after
     * dao.create returns, and the insert's row count is returned.
     */
    public int createTeamInfo(@NonNull TeamInfo teamInfo) throws SQLException {
        teamInfo.setValid(true);
        teamInfo.modifyTime();
        int result = getDao().create(teamInfo);
        cache.put(teamInfo.getTeam_id(), teamInfo);
        return result;
    }


    @IMTransactionSingleThread
    public int create(@NonNull Collection<TeamInfo> teamInfoCollection) throws SQLException {
        // Packs this, the collection and the join point into the closure state. The aspect's
        // result comes back boxed and is unboxed with Conversions.intValue, and any throwable,
        // checked or not, is rethrown unchanged.
        try {
            JoinPoint joinPoint = Factory.makeJP(createStaticPart, this, this, teamInfoCollection);
            TransactionSingleThreadAspect aspect = TransactionSingleThreadAspect.aspectOf();
            Object[] state = {this, teamInfoCollection, joinPoint};
            return Conversions.intValue(aspect.aroundTransaction(new TeamInfoDao$AjcClosure1(state).linkClosureAndJoinPoint(69648)));
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Entries go into the cache only after the batch insert succeeds.
     */
    public static final int createWithCache(TeamInfoDao teamInfoDao, Collection teamInfoCollection, JoinPoint joinPoint) {
        try {
            // A single batch insert covers the whole collection; if the same team_id appears
            // twice, the later element is the one left in the cache.
            int result = teamInfoDao.getDao().create(teamInfoCollection);
            for (TeamInfo teamInfo : (Collection<TeamInfo>) teamInfoCollection)
                teamInfoDao.cache.put(teamInfo.getTeam_id(), teamInfo);
            return result;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @IMTransactionSingleThread
    public int replaceAll(@NonNull Collection<TeamInfo> teams) throws SQLException {
        try {
            JoinPoint joinPoint = Factory.makeJP(replaceAllStaticPart, this, this, teams);
            TransactionSingleThreadAspect aspect = TransactionSingleThreadAspect.aspectOf();
            Object[] state = {this, teams, joinPoint};
            return Conversions.intValue(aspect.aroundTransaction(new TeamInfoDao$AjcClosure3(state).linkClosureAndJoinPoint(69648)));
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    public static final int replaceAllInTransaction(TeamInfoDao teamInfoDao, Collection teams, JoinPoint joinPoint) {
        try {
            // An empty collection returns 0 before deleteAll runs, so existing rows and cache
            // entries stay as they are.
            if (teams.isEmpty())
                return 0;
            int size = 0;
            // More than 20 teams use an explicit thread connection with auto-commit off. For
            // example, 21 teams take this branch and 20 take the plain one below.
            if (teams.size() > 20) {
                DatabaseConnection connection = teamInfoDao.dao.startThreadConnection();
                try {
                    LogManagerAccessor.getLogManager().i("teamInfo createOrUpdate transaction");
                    teamInfoDao.dao.setAutoCommit(connection, false);
                    // deleteAll also empties the cache, and each createTeamInfo refills it, so the
                    // cache follows the work done before commit.
                    teamInfoDao.deleteAll();
                    for (TeamInfo teamInfo : (Collection<TeamInfo>) teams)
                        size += teamInfoDao.createTeamInfo(teamInfo);
                    teamInfoDao.dao.commit(connection);
                } catch (Exception ex) {
                    // Rolls the table back, then evicts the whole cache, because entries put by
                    // createTeamInfo no longer match the rolled-back rows. The original exception
                    // is then rethrown.
                    teamInfoDao.dao.rollBack(connection);
                    teamInfoDao.cache.evictAll();
                    throw ex;
                } finally {
                    teamInfoDao.dao.endThreadConnection(connection);
                }
            } else {
                teamInfoDao.deleteAll();
                for (TeamInfo teamInfo : (Collection<TeamInfo>) teams)
                    size += teamInfoDao.createTeamInfo(teamInfo);
            }
            return size;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Synchronized, so two createOrUpdate calls on this instance cannot both find the team absent
     * and both insert it. getById consults the cache first and then the table.
     */
    public synchronized int createOrUpdate(@NonNull TeamInfo team) throws SQLException {
        TeamInfo cacheTeam = getById(team.getTeam_id());
        if (cacheTeam != null) {
            return update(team);
        } else {
            return createTeamInfo(team);
        }
    }

    public int delete(@NonNull TeamInfo teamInfo) throws SQLException{
        int status = getDao().delete(teamInfo);
        if (status > 0) {
            cache.remove(teamInfo.getTeam_id());
        }
        return status;
    }

    public int deleteByTeamId(@NonNull String teamId) throws SQLException {
        // The cache entry is removed before the delete runs, so it is gone even if the delete
        // fails or matches nothing.
        cache.remove(teamId);
        DeleteBuilder<TeamInfo, String> deleteBuilder = getDao().deleteBuilder();
        deleteBuilder.where().eq("team_id", teamId);
        return deleteBuilder.delete();
    }

    public int deleteAll() throws SQLException {
        // Evicts the cache before deleting and returns the number of rows removed, which is 0 for
        // an empty table.
        cache.evictAll();
        return this.dao.deleteBuilder().delete();
    }


    public List<TeamInfo> queryAndCache(@NonNull QueryBuilder<TeamInfo, String> builder, boolean cache) throws SQLException {
        List<TeamInfo> teamInfos = builder.query();
        // A null result is returned as is; with cache false, the list is returned without touching
        // the cache.
        if (teamInfos != null) {
            if (cache) {
                for (TeamInfo teamInfo : teamInfos) {
                    this.cache.put(teamInfo.getTeam_id(), teamInfo);
                }
            }
        }
        return teamInfos;
    }

    public TeamInfo getById(@NonNull String teamId) throws SQLException {
        // A cache hit returns at once; on a miss, the first row with that team_id is read and
        // cached. Unknown ids return null and are not cached, so each lookup of one goes to the
        // table.
        TeamInfo cacheTeam = cache.get(teamId);
        if (cacheTeam == null) {
            cacheTeam = getDao().queryBuilder().where().eq("team_id", teamId).queryForFirst();
            if (cacheTeam != null)
                cache.put(teamId, cacheTeam);
        }
        return cacheTeam;
    }

    @Nullable
    /**
     * getById for callers that cannot handle SQLException (listener lambdas): a failed read gives
     * null.
     */
    public TeamInfo queryTeam(@NonNull String teamId) {
        try {
            return getById(teamId);
        } catch (SQLException e) {
            return null;
        }
    }

    /**
     * Reads only the cache and never the table, so it returns null for teams that were never
     * loaded or were evicted.
     */
    public TeamInfo getCached(@NonNull final String teamId) {
        return cache.get(teamId);
    }

    private Dao<TeamInfo, String> getDao() {
        return dao;
    }

    public List<TeamInfo> queryGroups() throws SQLException {
        QueryBuilder<TeamInfo, String> queryBuilder = getDao().queryBuilder();
        // Matches rows whose type is the literal "group" and caches each result.
        queryBuilder.where().eq("type", "group");
        return queryAndCache(queryBuilder, true);
    }

    /**
     * Paging applies only when at least two values are passed: [0] is the limit and [1] the
     * offset.
     */
    public List<TeamInfo> queryByName(final String key, final long... offsetLimit) throws SQLException {
        QueryBuilder<TeamInfo, String> queryBuilder = getDao().queryBuilder();
        // The key goes to LIKE as given, so callers add their own wildcards. For example,
        // ("%dev%", 10, 20) returns at most 10 rows, skipping the first 20. Results are not
        // cached.
        if (null != offsetLimit && offsetLimit.length >= 2) {
            queryBuilder
                    .limit(offsetLimit[0]).offset(offsetLimit[1])
                    .where().like("name", key);
        } else {
            queryBuilder.where().like("name", key).query();
        }
        return queryAndCache(queryBuilder, false);
    }

    public int update(@NonNull TeamInfo team) throws SQLException {
        team.modifyTime();
        UpdateBuilder<TeamInfo, String> updateBuilder = this.dao.updateBuilder();
        updateBuilder.where().eq("team_id", team.getTeam_id());

        // A field is written only if updateColumnIfValid accepts it, so a null field leaves its
        // column as stored instead of clearing it. Primitive getters arrive boxed, so, for
        // example, valid false is still written.
        updateColumnIfValid(updateBuilder, "team_id", team.getTeam_id());
        updateColumnIfValid(updateBuilder, "type", team.getType());
        updateColumnIfValid(updateBuilder, "name", team.getName());
        updateColumnIfValid(updateBuilder, "intro", team.getIntro());
        updateColumnIfValid(updateBuilder, "announcement", team.getAnnouncement());
        updateColumnIfValid(updateBuilder, "join_mode", team.getJoin_mode());
        updateColumnIfValid(updateBuilder, "owner", team.getOwner());
        updateColumnIfValid(updateBuilder, "level", team.getLevel());
        updateColumnIfValid(updateBuilder, "member_num", team.getMember_num());
        updateColumnIfValid(updateBuilder, "headinfo", team.getHeadinfo());
        updateColumnIfValid(updateBuilder, "custom", team.getCustom());
        updateColumnIfValid(updateBuilder, "server_sustom", team.getServer_custom());
        updateColumnIfValid(updateBuilder, "created_at", team.getCreated_at());
        updateColumnIfValid(updateBuilder, "inviterule", team.getInviterule());
        updateColumnIfValid(updateBuilder, "member_updated_at", team.getMember_updated_at());
        updateColumnIfValid(updateBuilder, "updated_at", team.getUpdated_at());
        updateColumnIfValid(updateBuilder, "valid", team.isValid());
        updateColumnIfValid(updateBuilder, "enable_member_invite", team.isEnable_member_invite());
        updateColumnIfValid(updateBuilder, "max_admin_count", team.getMax_admin_count());
        updateColumnIfValid(updateBuilder, "taskmng_id", team.getTaskmng_id());
        updateColumnIfValid(updateBuilder, "hideTeamTips", team.isHideTeamTips());
        updateColumnIfValid(updateBuilder, "ownerApp", team.getOwnerApp());
        updateColumnIfValid(updateBuilder, "queryMembersTimestamp", team.getQueryMembersTimestamp());
        updateColumnIfValid(updateBuilder, "topAccount", team.getTopAccount());
        updateColumnIfValid(updateBuilder, "topAppkey", team.getTopAppkey());
        updateColumnIfValid(updateBuilder, "client_custom", team.getClient_custom());

        // After updating, the row is read back and cached, so the cache holds the full stored row,
        // including the columns this update skipped.
        int status = updateBuilder.update();
        cache.put(team.getTeam_id(), getDao().queryBuilder().where().eq("team_id", team.getTeam_id()).queryForFirst());
        return status;
    }

    private void updateColumnIfValid(final UpdateBuilder<TeamInfo, String> updateBuilder, final String column, final Object value) throws SQLException {
        // Accepts values whose runtime class is String, Integer, Long or Boolean, or a non-empty
        // ArrayList. Anything else, such as an empty list, a Double or a LinkedList, is skipped.
        if (value == null) return;
        Class<?> clazz = value.getClass();
        if (clazz.isAssignableFrom(String.class) ||
                clazz.isAssignableFrom(Integer.class) ||
                clazz.isAssignableFrom(Long.class) ||
                clazz.isAssignableFrom(Boolean.class) ||
                (clazz.isAssignableFrom(List.class) && !((List<?>) value).isEmpty()) ||
                (clazz.isAssignableFrom(ArrayList.class) && !((ArrayList<?>) value).isEmpty())) {
            updateBuilder.updateColumnValue(column, value);
        }
    }


    /**
     * Sets headinfo to the given url and updated_at to the current time in whole seconds as a
     * string; for example, 12345678 ms gives "12345".
     */
    public int updateHeadinfo(String teamId, String url) throws SQLException {
        UpdateBuilder<TeamInfo, String> updateBuilder = this.dao.updateBuilder();
        updateBuilder.updateColumnValue("headinfo", url);
        updateBuilder.updateColumnValue("updated_at", String.valueOf(System.currentTimeMillis() / 1000));
        updateBuilder.where().eq("team_id", teamId);
        int status = updateBuilder.update();
        cache.put(teamId, getDao().queryBuilder().where().eq("team_id", teamId).queryForFirst());
        return status;
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // The unchecked cast lets the throwable leave as it is. The RuntimeException return type
        // only lets callers write throw sneakyThrow(t); the method never returns.
        throw (T) throwable;
    }
}
