/*
 * Deprecated entry point for organization data. getInstance returns Organization.getInstance for
 * the application context when that context implements IOrgContext, and throws otherwise. The
 * overrides declared in this class return null or false, or do nothing.
 */
package com.branoro.bean;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.fragment.app.FragmentActivity;

import com.branoro.IOrgContext;
import com.branoro.core.OrganizationCoreCompat;
import com.branoro.core.impl.Organization;
import com.branoro.model.OrganizationNode;
import com.branoro.model.OrganizationUser;

import app.org.OrgDaoScope;

import java.sql.SQLException;
import java.util.List;
import java.util.Set;

@Deprecated
public final class OrganizationBean implements OrganizationCoreCompat {

    public static OrganizationCoreCompat getInstance(){
        // A null context also fails the instanceof test and throws.
        Context context = OrgDaoScope.appContext;
        if(context instanceof IOrgContext){
            return Organization.getInstance(context);
        }
        throw new IllegalArgumentException("AppContext must implements IOrgContext");
    }

    /**
     * getInstance never returns an OrganizationBean, so these overrides are reached only through
     * an OrganizationBean object created elsewhere.
     */
    @Override
    public SharedPreferences config() {
        return null;
    }

    @Override
    public String getConfigContactAccess() {
        return null;
    }

    @Override
    public OrganizationNode getRoot() {
        return null;
    }

    @Override
    public void showProgressDialog(FragmentActivity activity) {

    }

    @Override
    public void showProgressDialog(FragmentActivity activity, boolean cancel) {

    }

    @Override
    public void syncOrganization(boolean updateDb) {


    }

    @Override
    public void reset() {

    }

    @Override
    public List<OrganizationNode> getChildren(OrganizationNode node) throws SQLException {
        return null;
    }

    @Override
    public List<OrganizationNode> getChildrenDepart(OrganizationNode node) throws SQLException {
        return null;
    }

    @Override
    public List<OrganizationNode> getCurUserDeptList(String uid, String empNo) {
        return null;
    }

    @Override
    public Set<String> getParentIds() {
        return null;
    }

    @Override
    public void unzipLocalOrgPackage() {

    }

    @Override
    public List<OrganizationNode> getDeptParents(String id) {
        return null;
    }

    @Override
    public boolean orgHasNew() {
        return false;
    }

    @Override
    public List<OrganizationUser> getUsersByIds(String... ids) {
        return null;
    }
}
