/*
 * Declares the module-management contract that ModuleBean forwards and ModuleCoreImpl implements:
 * setup and release, login, fetching widget lists with or without a token, local category, keyword
 * and history queries, favorites and sort order, download, install and unpacking, and existence
 * checks. Only getAutoLoginObservable, updateFavorite, getWidget and getWidgetDetail return
 * Observable streams of Result; the others return void or plain values.
 */
package com.branoro.map.sdk.bean;

import androidx.annotation.Nullable;

import com.drarezo.http.result.Result;
import com.branoro.map.sdk.core.ModuleUpdateListener;
import com.branoro.map.sdk.model.CategoryInfo;
import com.branoro.map.sdk.model.ModuleHistoryInfo;
import com.branoro.map.sdk.model.ModuleInfo;
import com.branoro.map.sdk.rest.result.PwdLogin;

import io.reactivex.Observable;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

public interface ModuleCore {

    void init();

    Observable<Result<PwdLogin>> getAutoLoginObservable();

    /**
     * ModuleBean names these tenantId and authCode; only the order of the two strings carries
     * over.
     */
    void pwdLogin(String clientId, String clientSecret);

    void getWidgets();

    void getWidgets(AfterGetWidgets afterGetWidgets, boolean checkHasLongTimeTask);

    void getWidgetsWithCardInfo();

    void getWidgetsWithoutToken();

    void getWidgetsWithoutToken(AfterGetWidgets afterGetWidgets, boolean checkHasLongTimeTask);

    void fixState();

    boolean hasLongTimeTask();

    void release();

    /**
     * Local queries that may fail with SQLException, which callers must catch or declare.
     */
    List<CategoryInfo> category() throws SQLException;

    @Nullable
    List<ModuleInfo> queryModuleByKeyword(String keyword, long offset, long limit) throws SQLException;

    @Nullable
    ModuleInfo getModuleByIdentifier(String identifier);

    List<ModuleHistoryInfo> queryModuleHistory(int count);

    /**
     * Same update as the one-argument overload below, plus a ModuleUpdateListener.
     */
    void update(ModuleInfo newInfo, ModuleUpdateListener updateListener);

    void addFavorite(Collection<ModuleInfo> moduleInfo, boolean moduleStats);

    void removeFavorite(Collection<ModuleInfo> moduleInfo, boolean moduleStats);

    void addFavorite(ModuleInfo moduleInfo);

    void removeFavorite(List<ModuleInfo> favList);

    /**
     * @deprecated 使用 {@link ModuleBean#removeFavorite(Collection, boolean)} 代替
     */
    @Deprecated
    void removeFavorite(ModuleInfo moduleInfo);

    Observable<Result> updateFavorite(List<ModuleInfo> oldFavList, List<ModuleInfo> newFavList);

    void updateSort(String[] ids);

    /**
     * 预下载组件资源
     */
    void preUpdate(ModuleInfo moduleInfo);

    /**
     * 获取用户信息
     */
    void getUserInfo(String id, List<String> flags);

    /**
     * 更新组件信息
     */
    void update(ModuleInfo newInfo);

    /**
     * 安装组件
     */
    void install(ModuleInfo moduleInfo);

    /**
     * 解压应用资源
     */
    void unzipApp();

    /**
     * web组件是否存在
     */
    boolean isH5ModuleExits(String identifier);

    /**
     * 已下载的压缩包是否存在
     */
    boolean isDownloadedPackExits(ModuleInfo moduleInfo);

    /**
     * Takes the whole ModuleInfo, unlike isH5ModuleExits, which checks by identifier only.
     */
    boolean isExits(ModuleInfo moduleInfo);

    /**
     * Both look up one module by guid and emit a Result wrapping a ModuleInfo.
     */
    Observable<Result<ModuleInfo>> getWidget(String guid);

    Observable<Result<ModuleInfo>> getWidgetDetail(String guid);
}
