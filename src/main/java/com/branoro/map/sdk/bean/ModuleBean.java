/*
 * Exposes module management as one process-wide ModuleBean that forwards every ModuleCore call
 * unchanged to the ModuleCoreImpl held in IMPL. getInstance builds it once under a class lock with
 * the application context, runs init through IMPL and only then publishes it. release shuts down
 * IMPL and clears INSTANCE, so the next getInstance builds and initialises a fresh pair. Login,
 * widget fetching, local queries, favorites, downloads, installs and file checks all pass through
 * this object, so any change to the ModuleCore contract must be mirrored here.
 */
package com.branoro.map.sdk.bean;

import android.content.Context;

import androidx.annotation.Nullable;

import com.drarezo.http.result.Result;
import com.branoro.map.sdk.core.ModuleCoreImpl;
import com.branoro.map.sdk.core.ModuleUpdateListener;
import com.branoro.map.sdk.model.CategoryInfo;
import com.branoro.map.sdk.model.ModuleHistoryInfo;
import com.branoro.map.sdk.model.ModuleInfo;
import com.branoro.map.sdk.rest.result.PwdLogin;

import io.reactivex.Observable;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

/**
 * @see ModuleCoreImpl 接口实现看这里
 */
public class ModuleBean implements ModuleCore {
    /**
     * It is null before the first getInstance and again after release.
     */
    public static volatile ModuleBean INSTANCE;
    /**
     * Target of every delegated call; it is set only in getInstance, so a ModuleBean made with new
     * has a null IMPL and any call on it throws NullPointerException.
     */
    public ModuleCore IMPL;

    public static ModuleBean getInstance(Context context) {
        // Double-checked creation; INSTANCE is volatile and is assigned only after IMPL is set
        // and init has run.
        if (INSTANCE == null) {
            synchronized (ModuleBean.class) {
                if (INSTANCE == null) {
                    ModuleBean bean = new ModuleBean();
                    // Keeps the application context rather than the caller's; the context passed
                    // to later getInstance calls is ignored once INSTANCE exists.
                    bean.IMPL = new ModuleCoreImpl(context.getApplicationContext());
                    // init runs before INSTANCE is assigned, so no caller can get a bean whose
                    // core has not been initialised.
                    bean.init();
                    INSTANCE = bean;
                }
            }
        }
        return INSTANCE;
    }

    @Override
    public void init() {
        IMPL.init();
    }

    @Override
    public Observable<Result<PwdLogin>> getAutoLoginObservable() {
        return IMPL.getAutoLoginObservable();
    }

    @Override
    public void pwdLogin(String tenantId, String authCode) {
        // tenantId and authCode fill ModuleCore's clientId and clientSecret positions in the same
        // order.
        IMPL.pwdLogin(tenantId, authCode);
    }

    @Override
    public void getWidgets() {
        IMPL.getWidgets();
    }

    @Override
    public void getWidgets(AfterGetWidgets afterGetWidgets, boolean checkHasLongTimeTask) {
        // The callback and flag go to IMPL as given; the no-argument getWidgets calls IMPL's own
        // no-argument version, not this one with defaults.
        IMPL.getWidgets(afterGetWidgets, checkHasLongTimeTask);
    }

    @Override
    public void getWidgetsWithCardInfo() {
        IMPL.getWidgetsWithCardInfo();
    }

    @Override
    public void getWidgetsWithoutToken() {
        IMPL.getWidgetsWithoutToken();
    }

    @Override
    public void getWidgetsWithoutToken(AfterGetWidgets afterGetWidgets, boolean checkHasLongTimeTask) {
        IMPL.getWidgetsWithoutToken(afterGetWidgets, checkHasLongTimeTask);
    }

    @Override
    public void fixState() {
        IMPL.fixState();
    }

    @Override
    public boolean hasLongTimeTask() {
        // Asked of IMPL on each call; no value is cached in this bean.
        return IMPL.hasLongTimeTask();
    }

    @Override
    public void release() {
        IMPL.release();
        // Only the static reference is cleared; references already handed out still point at this
        // bean and its released IMPL, while the next getInstance creates a new one.
        INSTANCE = null;
    }

    @Override
    public List<CategoryInfo> category() throws SQLException {
        return IMPL.category();
    }

    @Nullable
    @Override
    public List<ModuleInfo> queryModuleByKeyword(String keyword, long offset, long limit) throws SQLException {
        // May return null as well as a list, and may throw SQLException; offset and limit are
        // passed through untouched.
        return IMPL.queryModuleByKeyword(keyword, offset, limit);
    }

    @Nullable
    @Override
    public ModuleInfo getModuleByIdentifier(String identifier) {
        return IMPL.getModuleByIdentifier(identifier);
    }

    @Override
    public List<ModuleHistoryInfo> queryModuleHistory(int count) {
        return IMPL.queryModuleHistory(count);
    }

    @Override
    public void update(ModuleInfo newInfo, ModuleUpdateListener updateListener) {
        // Listener variant; the one-argument update below forwards to IMPL's overload without a
        // listener.
        IMPL.update(newInfo, updateListener);
    }

    @Override
    public void addFavorite(Collection<ModuleInfo> moduleInfo, boolean moduleStats) {
        IMPL.addFavorite(moduleInfo, moduleStats);
    }

    @Override
    public void removeFavorite(Collection<ModuleInfo> moduleInfo, boolean moduleStats) {
        IMPL.removeFavorite(moduleInfo, moduleStats);
    }

    @Override
    public void addFavorite(ModuleInfo moduleInfo) {
        IMPL.addFavorite(moduleInfo);
    }

    @Override
    public void removeFavorite(List<ModuleInfo> favList) {
        IMPL.removeFavorite(favList);
    }

    @Override
    public void removeFavorite(ModuleInfo moduleInfo) {
        IMPL.removeFavorite(moduleInfo);
    }

    @Override
    public Observable<Result> updateFavorite(List<ModuleInfo> oldFavList, List<ModuleInfo> newFavList) {
        return IMPL.updateFavorite(oldFavList, newFavList);
    }

    @Override
    public void updateSort(String[] ids) {
        IMPL.updateSort(ids);
    }

    @Override
    public void preUpdate(ModuleInfo moduleInfo) {
        IMPL.preUpdate(moduleInfo);
    }

    @Override
    public void getUserInfo(String id, List<String> flags) {
        IMPL.getUserInfo(id, flags);
    }

    @Override
    public void update(ModuleInfo newInfo) {
        IMPL.update(newInfo);
    }

    @Override
    public void install(ModuleInfo moduleInfo) {
        IMPL.install(moduleInfo);
    }

    @Override
    public void unzipApp() {
        IMPL.unzipApp();
    }


    /**
     * web组件是否存在
     */
    @Override
    public boolean isH5ModuleExits(String identifier) {
        return IMPL.isH5ModuleExits(identifier);
    }

    /**
     * 已下载的压缩包是否存在
     */
    @Override
    public boolean isDownloadedPackExits(ModuleInfo moduleInfo) {
        return IMPL.isDownloadedPackExits(moduleInfo);
    }

    /**
     * 组件是否存在
     */
    @Override
    public boolean isExits(ModuleInfo moduleInfo) {
        return IMPL.isExits(moduleInfo);
    }

    @Override
    public Observable<Result<ModuleInfo>> getWidget(String guid) {
        return IMPL.getWidget(guid);
    }

    @Override
    public Observable<Result<ModuleInfo>> getWidgetDetail(String guid) {
        return IMPL.getWidgetDetail(guid);
    }
}
