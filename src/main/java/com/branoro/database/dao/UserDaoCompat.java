package com.branoro.database.dao;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.j256.ormlite.dao.Dao;
import com.branoro.model.OrganizationUser;
import com.branoro.model.pb.PbOrganizationUser;

import java.sql.SQLException;
import java.util.List;

/**
 * The user DAO of the organization part, as {@link OrganizationUserDao#getInstance()} hands it out
 * (the store {@link com.branoro.database.factory.OrgDaoFactory} gives for the current scope).
 */
public interface UserDaoCompat {
    Dao<OrganizationUser, String> getDao();

    int insertUser(PbOrganizationUser.User user, boolean force) throws SQLException;

    int deleteAll() throws SQLException;

    int deleteUser(String userId, String tenantId) throws SQLException;

    void clearCache();

    OrganizationUser queryForId(@NonNull String userId);

    @Nullable
    OrganizationUser queryForId(@NonNull String userId, @Nullable String tenantId);

    @Nullable
    OrganizationUser searchUserByUid(@NonNull String userId, @Nullable String tenantId);

    List<OrganizationUser> searchUserByName(String name);

    OrganizationUser queryForPhoneNumber(String phoneNumber) throws SQLException;

    List<OrganizationUser> queryListByKeyword(String prefix, String uid) throws SQLException;

    List<OrganizationUser> queryListByKeyword(String prefix, String postfix, long currentPage, long PageSize) throws SQLException;

    @Nullable
    String[] queryNamesForIds(String... userids) throws SQLException;
}
