package com.branoro.database.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.branoro.core.impl.Organization;
import com.branoro.model.OrganizationDepart;
import com.branoro.model.OrganizationNode;
import com.branoro.model.OrganizationUser;
import com.branoro.model.pb.PbOrganizationDept;
import com.branoro.rest.OrgClient;
import com.branoro.rest.OrgRequestHeaderBuilder;
import com.drarezo.http.result.Result;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The department DAO of {@link com.branoro.database.factory.OrgDaoFactory}: no department table is
 * kept on the device, so each query asks the organization server through the Organization facade
 * and waits for its answer (callers run off the main thread, e.g. on binder threads).
 */
public final class OrgDeptStore implements DepartmentDaoCompat {
    private final Context context;

    public OrgDeptStore(Context context) {
        this.context = context.getApplicationContext();
    }

    private OrgClient.Children children(OrganizationNode node, boolean withUsers) throws SQLException {
        String deptId = node instanceof OrganizationDepart ? ((OrganizationDepart) node).getDeptId() : node.getId();
        try {
            Result<OrgClient.Children> result = Organization.getInstance(context).getOrgClient()
                    .getChildren(OrgRequestHeaderBuilder.max().build(), deptId, withUsers).blockingFirst();
            if (result == null || !result.isSuccess() || result.getData() == null) {
                throw new SQLException(result == null ? "no answer" : result.getMsg());
            }
            return result.getData();
        } catch (RuntimeException e) {
            throw new SQLException(e);
        }
    }

    /** No database stands behind this store. */
    @Override
    public Dao<OrganizationDepart, String> getDao() {
        return null;
    }

    /** Departments live on the server; nothing is inserted or deleted here. */
    @Override
    public int insertDepartment(PbOrganizationDept.Dept dept, Boolean force) {
        return 0;
    }

    @Override
    public int deleteDepartment(String deptCode) {
        return 0;
    }

    @Override
    public int deleteAll() {
        return 0;
    }

    @Override
    public List<OrganizationNode> getRoot(OrganizationNode node) {
        List<OrganizationNode> roots = new ArrayList<>();
        OrganizationDepart root = Organization.getInstance(context).getRoot();
        if (root != null) {
            roots.add(root);
        }
        return roots;
    }

    @Override
    public List<OrganizationNode> queryChildrenDepart(OrganizationNode node) throws SQLException {
        return new ArrayList<OrganizationNode>(queryChildDeparts(node));
    }

    @Override
    public List<OrganizationDepart> queryChildDeparts(OrganizationNode node) throws SQLException {
        List<OrganizationDepart> depts = children(node, false).depts;
        return depts != null ? depts : new ArrayList<OrganizationDepart>();
    }

    /** The department's people, then its sub-departments. */
    @Override
    public List<OrganizationNode> queryChildrenForId(OrganizationNode node) throws SQLException {
        OrgClient.Children children = children(node, true);
        List<OrganizationNode> nodes = new ArrayList<>();
        if (children.users != null) nodes.addAll(children.users);
        if (children.depts != null) nodes.addAll(children.depts);
        return nodes;
    }

    /** The department with this id: the last step of its path from the top, null when unknown. */
    @Override
    public OrganizationDepart queryForId(String id) throws SQLException {
        try {
            List<OrganizationDepart> path = Organization.getInstance(context).getDepartments(id).blockingFirst();
            return path == null || path.isEmpty() ? null : path.get(path.size() - 1);
        } catch (RuntimeException e) {
            throw new SQLException(e);
        }
    }

    @Override
    public long queryDepartmentUserCount(OrganizationNode department) throws SQLException {
        return queryDepartmentUsers(department).size();
    }

    @Override
    public List<OrganizationUser> queryDepartmentUsers(OrganizationNode department) throws SQLException {
        List<OrganizationUser> users = children(department, true).users;
        return users != null ? users : new ArrayList<OrganizationUser>();
    }

    /** The people of the department and of all its sub-departments. */
    @Override
    public List<OrganizationUser> queryDepartmentAllUsers(OrganizationNode department) throws SQLException {
        OrgClient.Children children = children(department, true);
        List<OrganizationUser> users = new ArrayList<>();
        if (children.users != null) users.addAll(children.users);
        if (children.depts != null) {
            for (OrganizationDepart d : children.depts) {
                users.addAll(queryDepartmentAllUsers(d));
            }
        }
        return users;
    }
}
