/*
 * Keeps an old static entry point for user data access. getInstance hands back the user DAO that
 * the factory builds for the application context. Every method implemented here returns 0, null or
 * nothing and does no database work. Code holding an instance of this class directly gets no
 * users, no names and no counts.
 */
package com.branoro.database.dao;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.j256.ormlite.dao.Dao;
import com.branoro.database.factory.OrgDaoFactory;
import com.branoro.model.OrganizationUser;
import com.branoro.model.pb.PbOrganizationUser;

import com.branoro.commonui.CommonApplication;

import java.sql.SQLException;
import java.util.List;

/**
 * 已废弃：各方法均为空实现，实际实例由 {@link OrgDaoFactory} 提供
 */
@Deprecated
public final class OrganizationUserDao implements UserDaoCompat {

    public static UserDaoCompat getInstance() {
        // The factory result is cast to UserDaoCompat, so callers only see the interface, whatever
        // concrete class the factory builds.
        return (UserDaoCompat) OrgDaoFactory.getUserDao(CommonApplication.getApp());
    }

    @Override
    public Dao<OrganizationUser, String> getDao() {
        return null;
    }

    @Override
    public int insertUser(PbOrganizationUser.User user, boolean force) throws SQLException {
        return 0;
    }

    @Override
    public int deleteAll() throws SQLException {
        return 0;
    }

    @Override
    public int deleteUser(String userId, String tenantId) throws SQLException {
        return 0;
    }

    /**
     * Does nothing, so there is never any cached state to clear on this class.
     */
    @Override
    public void clearCache() {

    }

    @Override
    @Deprecated
    public OrganizationUser queryForId(@NonNull String userId) {
        return null;
    }

    @Override
    @Deprecated
    public @Nullable
    OrganizationUser queryForId(@NonNull String userId, @Nullable String tenantId) {
        return null;
    }

    @Override
    public @Nullable
    OrganizationUser searchUserByUid(@NonNull String userId, @Nullable String tenantId) {
        // Both user lookups and searchUserByUid return null for every uid and tenant, as their
        // @Nullable marks allow.
        return null;
    }

    @Override
    public List<OrganizationUser> searchUserByName(String name) {
        return null;
    }

    @Override
    public OrganizationUser queryForPhoneNumber(String phoneNumber) throws SQLException {
        return null;
    }

    @Override
    public List<OrganizationUser> queryListByKeyword(String prefix, String uid) throws SQLException {
        return null;
    }

    @Override
    public List<OrganizationUser> queryListByKeyword(String prefix, String postfix, long currentPage, long PageSize) throws SQLException {
        return null;
    }

    @Override
    public @Nullable
    String[] queryNamesForIds(String... userids) throws SQLException {
        // Returns null rather than an array of names, even when userids is empty.
        return null;
    }
}
