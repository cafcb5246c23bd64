package com.branoro.database.dao;

import com.j256.ormlite.dao.Dao;
import com.branoro.model.OrganizationDepart;
import com.branoro.model.OrganizationNode;
import com.branoro.model.OrganizationUser;
import com.branoro.model.pb.PbOrganizationDept;

import java.sql.SQLException;
import java.util.List;

/**
 * The department DAO of the organization part, as {@link OrganizationDepartDao#getInstance()} hands
 * it out (the store {@link com.branoro.database.factory.OrgDaoFactory} gives for the current scope).
 */
public interface DepartmentDaoCompat {
    Dao<OrganizationDepart, String> getDao();

    int insertDepartment(PbOrganizationDept.Dept dept, Boolean force) throws SQLException;

    int deleteDepartment(String deptCode) throws SQLException;

    int deleteAll() throws SQLException;

    List<OrganizationNode> getRoot(OrganizationNode node) throws SQLException;

    List<OrganizationNode> queryChildrenDepart(OrganizationNode node) throws SQLException;

    List<OrganizationDepart> queryChildDeparts(OrganizationNode node) throws SQLException;

    List<OrganizationNode> queryChildrenForId(OrganizationNode node) throws SQLException;

    OrganizationDepart queryForId(String id) throws SQLException;

    long queryDepartmentUserCount(OrganizationNode department) throws SQLException;

    List<OrganizationUser> queryDepartmentUsers(OrganizationNode department) throws SQLException;

    List<OrganizationUser> queryDepartmentAllUsers(OrganizationNode department) throws SQLException;
}
