/*
 * Gives remote callers access to module data: local resource paths, favourites, click counts,
 * widgets and login. Paths come from URL; storage and network go through ModuleBean and the DAOs,
 * using the application context stored at construction. Click counting and task-count refreshes
 * are also posted as EventBus events. getWidget waits a bounded time for the server and falls back
 * to the local database. login stores the username, asks for runtime permissions and only then
 * connects the IM client on the app pool.
 */
package com.branoro.web.impl;

import android.Manifest;
import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.drarezo.http.error.AccessTokenExpiredException;
import com.drarezo.http.error.ErrorHandler;
import com.drarezo.http.result.Result;
import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.MIMSdkOption;
import com.drarezo.log.MLog;
import com.drarezo.mam.MamSdk;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.util.ToastUtils;
import com.branoro.bean.ConfigBean;
import com.branoro.common.sdk.util.URL;
import com.branoro.common.sdk.util.rxpermissions.RxPermissionsUtils;
import com.branoro.commonui.CommonApplication;
import com.branoro.events.ModuleClickEvent;
import com.branoro.events.RefreshModuleTaskCountEvent;
import com.branoro.map.sdk.bean.ModuleBean;
import com.branoro.map.sdk.database.dao.ModuleDao;
import com.branoro.map.sdk.database.dao.ModuleHistoryDao;
import com.branoro.map.sdk.model.ModuleInfo;
import com.branoro.utils.AppUtil;
import com.branoro.web.IModule;
import com.branoro.web.cb.IAfterGetWidgets;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.sql.SQLException;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class IModuleImpl extends IModule.Stub {
    /**
     * Holds the application context, not the context passed in, so every ModuleBean and DAO call
     * uses one long-lived context.
     */
    public Context appContext;


    public IModuleImpl(Context context) {
        this.appContext = context.getApplicationContext();
    }

    /**
     * 获取模块资源文件本地地址
     * @param identifier 模块id
     * @return
     * @throws RemoteException
     */
    @Override
    public String getSDFile(String identifier) throws RemoteException {
        return URL.getSDFile(identifier);
    }

    /**
     * 获取模块资源文件本地地址
     * @param identifier 模块identifier
     * @param filePath 资源文件在模块上的路径，如目录images
     * @return
     * @throws RemoteException
     */
    @Override
    public String getSDFile2(String identifier, String filePath) throws RemoteException {
        // An empty or null filePath falls back to getSDFile, so both methods agree when no
        // sub-path is given.
        if(TextUtils.isEmpty(filePath)){
            return getSDFile(identifier);
        }
        StringBuilder sb = new StringBuilder();
        sb.append("file://").append(URL.getModulePath(identifier)).append(filePath);
        return sb.toString();
    }

    /**
     * 获取模块上 资源文件的路径
     * @param identifier 模块identifier
     * @return
     * @throws RemoteException
     */
    @Override
    public String getModulePath(String identifier) throws RemoteException {

        return URL.getModulePath(identifier);
    }

    @Override
    public void update(ModuleInfo moduleInfo) throws RemoteException {
        ModuleBean.getInstance(appContext).update(moduleInfo);
    }

    @Override
    public void add(ModuleInfo moduleInfo) throws RemoteException {
        // add stores the module as a favourite through ModuleBean.
        ModuleBean.getInstance(appContext).addFavorite(moduleInfo);
    }

    @Override
    public int increaseCount(ModuleInfo moduleInfo) throws RemoteException {
        try {
            // A SQLException becomes a RemoteException that carries only its message, so the
            // remote caller sees the failure.
            return ModuleHistoryDao.getInstance(appContext).increaseCount(moduleInfo);
        } catch (SQLException e) {
            throw new RemoteException(e.getMessage());
        } finally {
            // Posted in finally, so listeners get the click event even when the count update
            // failed.
            EventBus.getDefault().post(new ModuleClickEvent(moduleInfo));
        }
    }

    @Override
    public ModuleInfo queryForIdentifier(String identifier) throws RemoteException {
        try {
            // Database errors are logged and reported as null, the same as a module that is not
            // found.
            return ModuleDao.getInstance(appContext).queryForIdentifier(identifier);
        } catch (SQLException e) {
            MLog.e(e);
            return null;
        }
    }


    @Override
    public boolean isExits(ModuleInfo moduleInfo) throws RemoteException {
        return ModuleBean.getInstance(appContext).isExits(moduleInfo);
    }

    @Override
    public void refreshModule(ModuleInfo moduleInfo) throws RemoteException {
        // The refresh event is posted only for modules that have a task count URL; a null module
        // or empty URL does nothing.
        if (moduleInfo != null && !TextUtils.isEmpty(moduleInfo.getTaskCountUrl())) {
            EventBus.getDefault().post(new RefreshModuleTaskCountEvent(moduleInfo.getIdentifier()));
        }
    }

    @Nullable
    @Override
    public ModuleInfo getWidget(String identifier) throws RemoteException {
        try {
            // Blocks the binder thread for up to 3000 ms; a timeout, network error or any other
            // exception leads to the local lookup below.
            Result<ModuleInfo> result = ModuleBean.getInstance(appContext).getWidget(identifier)
                    .toFuture().get(3000, TimeUnit.MILLISECONDS);
            // An expired token comes back as a result rather than an exception, so it is thrown
            // here to reach the same catch and fallback.
            AccessTokenExpiredException tokenExpiredException = ErrorHandler.parseResult(result);
            if (tokenExpiredException != null) {
                throw tokenExpiredException;
            }
            return result.getData();
        } catch (Exception e) {
            MLog.e(e);
        }
        // Fall back to the locally stored module
        return queryForIdentifier(identifier);
    }

    @Override
    public void getWidgets(final IAfterGetWidgets afterGetWidgets, boolean forceRefresh) throws RemoteException {
        // The remote callback runs after ModuleBean finishes loading; a RemoteException from it is
        // printed and not passed back to ModuleBean.
        ModuleBean.getInstance(appContext).getWidgets(() -> {
            if(afterGetWidgets != null){
                try {
                    afterGetWidgets.doAfter();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }, forceRefresh);
    }

    @Override
    public void getWidgetsWithoutToken(final IAfterGetWidgets afterGetWidgets, boolean forceRefresh) throws RemoteException {
        // Same flow as getWidgets but through ModuleBean's token-free loader.
        ModuleBean.getInstance(appContext).getWidgetsWithoutToken(() -> {
            if(afterGetWidgets != null){
                try {
                    afterGetWidgets.doAfter();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }, forceRefresh);
    }

    @Override
    public void login(final String username, String password) throws RemoteException {
        // Both fields must be non-empty; otherwise the user sees a toast and nothing is stored or
        // requested.
        if(TextUtils.isEmpty(username) || TextUtils.isEmpty(password)){
            ToastUtils.showShort(appContext, "username password can't be null");
            return;
        }
        // The username is saved before the permission request, so it is kept even if permissions
        // are refused.
        ConfigBean.getInstance().config("sys_last_login_page_username", username);
        // All four permissions are requested together and a single Boolean comes back; false means
        // at least one was not granted.
        RxPermissionsUtils.request(CommonApplication.getAppContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean permission) throws Exception {
                        if(!permission) {
                            ToastUtils.showShort(appContext, "Permissions grant failed , please go to setting");
                        } else {
                            // Marks the login as coming from the web page and updates MamSdk's uid
                            // before connecting.
                            ConfigBean.getInstance().config("sys_login_from_h5", true);
                            MamSdk.refreshUid(username);
                            // An empty Observable completes at once on the app pool, so
                            // doOnTerminate runs the connect off the current thread; connect
                            // errors are only logged.
                            Observable.empty()
                                    .subscribeOn(AppUtil.appPool())
                                    .doOnTerminate(() -> {
                                        try{
                                            MIMClient.connect(MIMSdkOption.builder().username(username).empId(MucSdk.empId()).accessToken(MucSdk.accessToken()).build());
                                        }catch (Exception e){
                                            MLog.e(e.getMessage());
                                        }
                                    })
                                    .subscribe();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.e(throwable);
                    }
                });



    }

    @Override
    public void pwdLogin(String username, String password) throws RemoteException {
        //暂不支持密码登录
    }
}
