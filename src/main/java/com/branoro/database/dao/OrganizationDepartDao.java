/*
 * Keeps an old static entry point for department data access. getInstance returns whatever
 * DepartmentDaoCompat the factory builds for the application context. Every interface method on
 * this class returns 0 or null and touches no database. An instance of this class used directly
 * therefore yields zero counts and null lists and entities.
 */
package com.branoro.database.dao;

import com.j256.ormlite.dao.Dao;
import com.branoro.database.factory.OrgDaoFactory;
import com.branoro.model.OrganizationDepart;
import com.branoro.model.OrganizationNode;
import com.branoro.model.OrganizationUser;
import com.branoro.model.pb.PbOrganizationDept;

import com.branoro.commonui.CommonApplication;

import java.sql.SQLException;
import java.util.List;

/**
 * 已废弃：各方法均为空实现，实际实例由 {@link OrgDaoFactory} 提供
 */
@Deprecated
public final class OrganizationDepartDao implements DepartmentDaoCompat {

    /**
     * Callers get the department DAO from the factory for the current scope, not an instance of
     * this class.
     */
    public static DepartmentDaoCompat getInstance() {
        // Uses the application-wide context from CommonApplication, so the result does not depend
        // on any activity being alive.
        return OrgDaoFactory.getDepartmentDao(CommonApplication.getApp());
    }

    @Override
    public Dao<OrganizationDepart, String> getDao() {
        // No ORMLite Dao is returned, so a caller of getDao() on this class must check for null
        // before building queries.
        return null;
    }

    @Override
    public int insertDepartment(PbOrganizationDept.Dept dept, Boolean force) throws SQLException {
        // Nothing is inserted whatever force says; 0 reads as zero rows affected.
        return 0;
    }

    @Override
    public int deleteDepartment(String deptCode) throws SQLException {
        return 0;
    }

    @Override
    public int deleteAll() throws SQLException {
        return 0;
    }

    @Override
    public List<OrganizationNode> getRoot(OrganizationNode node) throws SQLException {
        // The list methods return null rather than an empty list, so iterating the result without
        // a null check throws.
        return null;
    }

    @Override
    public List<OrganizationNode> queryChildrenDepart(OrganizationNode node) throws SQLException {
        return null;
    }

    @Override
    public List<OrganizationDepart> queryChildDeparts(OrganizationNode node) throws SQLException {
        return null;
    }

    @Override
    public List<OrganizationNode> queryChildrenForId(OrganizationNode node) throws SQLException {
        return null;
    }

    @Override
    public OrganizationDepart queryForId(String id) throws SQLException {
        return null;
    }

    @Override
    public long queryDepartmentUserCount(OrganizationNode department) throws SQLException {
        return 0;
    }

    @Override
    public List<OrganizationUser> queryDepartmentUsers(OrganizationNode department) throws SQLException {
        return null;
    }

    @Override
    public List<OrganizationUser> queryDepartmentAllUsers(OrganizationNode department) throws SQLException {
        return null;
    }
}
