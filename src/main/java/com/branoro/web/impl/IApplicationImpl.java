/*
 * Binder-side implementation of IApplication that answers another process's questions about the
 * current login, tokens, app metadata and organisation data. Most methods delegate to SDK
 * singletons and the CommonApplication instance. Organisation lookups go through the DAOs and come
 * back as Gson JSON strings of maps keyed chooseDepart, children and users. Both logout paths post
 * LogoutEvent on the EventBus only after the logout completes or fails, through doFinally.
 * Incoming AIDL calls run on binder threads, so the blocking lookups here block the calling
 * process.
 */
package com.branoro.web.impl;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.drarezo.im.api.MIMClient;
import com.drarezo.log.MLog;
import com.drarezo.mam.MamSdk;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.muc.api.model.LoginInfo;
import com.drarezo.util.LocaleHelper;
import com.branoro.ConnectApplication;
import com.branoro.IApplication;
import com.branoro.common.sdk.util.URL;
import com.branoro.commonui.CommonApplication;
import com.branoro.core.impl.Organization;
import com.branoro.database.dao.OrganizationDepartDao;
import com.branoro.database.factory.OrgDaoFactory;
import com.branoro.map.sdk.event.LogoutEvent;
import com.branoro.map.sdk.event.UpdateAppEvent;
import com.branoro.map.sdk.model.VersionInfo;
import com.branoro.model.BaseOrganizationUser;
import com.branoro.model.OrganizationDepart;
import com.branoro.model.OrganizationUser;
import com.branoro.rest.OrgRequestHeaderBuilder;

import http.web.cookie.CookieHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class IApplicationImpl extends IApplication.Stub {

    public IApplicationImpl() {
    }

    @Override
    public String getUserPassword() {
        MucSdk masApi = MucSdk.getInstance();
        return masApi.lastPassword();
    }

    @Override
    public String getLanguage() {
        return LocaleHelper.getLanguage(CommonApplication.getAppContext());
    }

    @Override
    public void restartMainProgressWebService() {
        MLog.d("IApplicationImpl restartMainProgressWebService");
    }


    @Override
    public String getAppkey() {
        return CommonApplication.getApp().getBaseAppKey();
    }

    @Override
    public String getLastUid() {
        return CommonApplication.getApp().getLastUid();
    }

    @Override
    public String getAccessToken() {
        return MucSdk.accessToken();
    }

    @Override
    public String getExtraToken() {
        return MucSdk.getInstance().idmToken();
    }

    @Override
    public VersionInfo getVersionInfo() {
        return MamSdk.appVersion();
    }

    @Override
    public String getAvatar(String addressDao, String type) {
        // An unknown user gives an empty string rather than null.
        BaseOrganizationUser user = OrgDaoFactory.getUserDao(CommonApplication.getApp()).searchUserByUid(addressDao, type);
        if (null != user) {
            return user.getPhoto();
        } else {
            return "";
        }

    }

    @Override
    public void exitToLoginPage() throws RemoteException {
        // Captured before logout so the activity that was current at call time is the one finished
        // in doFinally.
        AppCompatActivity currentActivity = (AppCompatActivity) ConnectApplication.getInstance().getCurrentActivity();
        CommonApplication.getApp().logout()
                .doFinally(() -> {
                    EventBus.getDefault().post(new LogoutEvent());
                    currentActivity.finish();
                })
                .subscribe();
    }

    @Override
    public String getOrgUserExtras5(String uid) {
        String extra = "";
        try {
            String appkey = MIMClient.getAppKey();
            // Looks in the local database first and makes a request only when the user is not
            // stored there.
            BaseOrganizationUser user = OrgDaoFactory.getUserDao(CommonApplication.getApp())
                    .searchUserByEmpId(uid);
            if (null == user) {
                Organization organization = Organization.getInstance(CommonApplication.getApp());
                // blockingFirst waits on the binder thread for the first emitted user; the expire
                // time is 6 × 60 × 60 × 1000 = 21,600,000 ms, i.e. six hours.
                user = organization.getUser5(OrgRequestHeaderBuilder.max().setExpireTime(6 * 60 * 60 * 1000), uid, appkey, null).blockingFirst();
            }
            if (null != user) {
                extra = user.getExtras();
            }
        } catch (Exception e) {

        }
        // Any exception, including one from the request, leaves the empty-string default.
        return extra;
    }

    @Override
    public String getFetchDepart(String domain, boolean depart, boolean user) throws RemoteException {
        if (TextUtils.isEmpty(domain)) {
            throw new RuntimeException("departId is null");
        }
        Map map = new HashMap();
        OrganizationDepart chooseDepart;
        try {
            // A SQLException is treated like a missing row, so it ends in the "depart not exist"
            // exception below.
            chooseDepart = OrgDaoFactory.getDepartmentDao(CommonApplication.getApp()).queryForId(domain);
        } catch (SQLException e) {
            e.printStackTrace();
            chooseDepart = null;
        }

        if (chooseDepart == null) {
            throw new RuntimeException("depart not exist");
        }
        map.put("chooseDepart", chooseDepart);
        List<OrganizationDepart> children;
        List<OrganizationUser> users;
        // The children key is added only when depart is true; if the query fails its value is
        // null, and Gson's default omits null map values, so the JSON then holds only
        // chooseDepart.
        if (depart) {
            children = null;

            try {
                children = OrganizationDepartDao.getInstance().queryChildDeparts(chooseDepart);
            } catch (SQLException e) {
                e.printStackTrace();
            }

            map.put("children", children);
        }

        if (user) {
            users = null;

            try {
                users = OrganizationDepartDao.getInstance().queryDepartmentUsers(chooseDepart);
            } catch (SQLException e) {
                e.printStackTrace();
            }

            map.put("users", users);
        }

        Gson gson = new Gson();
        String res = gson.toJson(map);
        MLog.i("chooseDepart : " + res);
        return res;
    }

    @Override
    public String fillDepart(String chooseDepartStr, boolean hasLower, boolean department) throws RemoteException {
        Gson gson = new Gson();
        // Expects a JSON array of departments; an unparseable string makes fromJson throw before
        // the checks below.
        OrganizationDepart[] chooseDepart = gson.fromJson(chooseDepartStr, OrganizationDepart[].class);

        if (chooseDepart != null && chooseDepart.length > 0) {
            try {
                List<Map<String, Object>> returnlist = new ArrayList<>();

                // Each input department yields one map in input order; for example, with hasLower
                // true and department false, each map has chooseDepart and children.
                for (OrganizationDepart depart : chooseDepart) {
                    Map map = new HashMap();
                    map.put("chooseDepart", depart);
                    if (hasLower) {
                        List<OrganizationDepart> children = OrganizationDepartDao.getInstance().queryChildDeparts(depart);
                        map.put("children", children);
                    }

                    if (department) {
                        List<OrganizationUser> users = OrganizationDepartDao.getInstance().queryDepartmentUsers(depart);
                        map.put("users", users);
                    }

                    returnlist.add(map);
                }
                return gson.toJson(returnlist);
            } catch (Exception e) {
                e.printStackTrace();
                // One failing query discards all results: with three departments, an exception on
                // the second returns "no choose" instead of a partial list.
                return "no choose";
            }
        } else {
            return "no choose";
        }
    }

    @Override
    public int getAppBuild() {
        return URL.APP_BUILD;
    }

    @Override
    public String getAppVersion() {
        return URL.APP_VERSION;
    }

    @Override
    public String getAppName() {
        // Falls back to an empty string when the package lookup fails.
        String appName = "";
        try {
            Context mContext = CommonApplication.getApp();
            PackageManager packageManager = mContext.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    mContext.getPackageName(), 0);
            appName = packageInfo.applicationInfo.loadLabel(packageManager).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appName;
    }


    @Override
    public void postUpdateAppEvent() {
        EventBus.getDefault().post(new UpdateAppEvent());
    }

    @Override
    public void logout() {
        // Unlike exitToLoginPage, this posts LogoutEvent without finishing any activity.
        CommonApplication.getApp().logout()
                .doFinally(()-> EventBus.getDefault().post(new LogoutEvent()))
                .subscribe();
    }

    @Override
    public String getDownloadUrl(String downloadUrl) {
        return URL.getDownloadUrl(downloadUrl);
    }

    @Override
    public String getMapUid() throws RemoteException {
        return MucSdk.uid();
    }

    @Override
    public Map getCookies() throws RemoteException {
        return CookieHelper.getCookies();
    }

    /**
     * Intentionally empty; the call has no effect in this process.
     */
    @Override
    public void doWebFinish() {

    }

    @Override
    public LoginInfo getCurrentUser5() {
        MucSdk masApi = MucSdk.getInstance();
        return masApi.getLoginInfo();
    }

    @Override
    public boolean isMapLogin() {
        // Login state is taken solely from whether current user info is non-null.
        return MucSdk.curUserInfo() != null;
    }
}
