/*
 * Manages modules: it syncs the module catalogue from the REST client into local DAO tables, keeps
 * favourites in step on the server and locally, downloads module packages while posting progress
 * on EventBus, installs them by unzipping or by recording the version, and handles password and
 * automatic login. init must run first because it creates the DAOs, the update-event sink, the
 * disposable container and the unzip counter, and release nulls most of them again. The integer
 * state stored per module in the DAO is shared by the favourite, download, install and getWidgets
 * flows, and update will not start while it is 2, 5 or 6. Most requests are subscribed on io
 * threads, and most subscriptions are added to mCompositeDisposable so release can cancel them.
 * mZipCount counts running install pipelines; together with pending downloads, it makes getWidgets
 * only post a refresh event instead of rewriting the tables.
 */
package com.branoro.map.sdk.core;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.j256.ormlite.misc.TransactionManager;
import com.drarezo.http.result.Result;
import com.drarezo.log.MLog;
import com.drarezo.mam.MamSdk;
import com.drarezo.util.AlgorithmUtils;
import com.branoro.utils.FileUtil;
import com.drarezo.util.FileUtils;
import com.drarezo.util.SqlUtils;
import com.branoro.common.sdk.util.DeviceInfoUtil;
import com.branoro.common.sdk.util.FileCopeTool;
import com.branoro.common.sdk.util.URL;
import com.branoro.common.sdk.util.ZipUtils;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.bean.AfterGetWidgets;
import com.branoro.map.sdk.bean.ModuleBean;
import com.branoro.map.sdk.bean.ModuleCore;
import com.branoro.map.sdk.bean.ModuleUpdateEvent;
import com.branoro.map.sdk.database.MamOpenHelper;
import com.branoro.map.sdk.database.dao.CategoryDao;
import com.branoro.map.sdk.database.dao.ModuleDao;
import com.branoro.map.sdk.database.dao.ModuleHistoryDao;
import com.branoro.map.sdk.database.dao.UserDao;
import com.branoro.map.sdk.event.LoginEvent;
import com.branoro.map.sdk.event.MdEvent;
import com.branoro.map.sdk.event.RefreshModuleFailEvent;
import com.branoro.map.sdk.event.RefreshModuleProgressEvent;
import com.branoro.map.sdk.model.CategoryInfo;
import com.branoro.map.sdk.model.IncPatchInfo;
import com.branoro.map.sdk.model.MapUserInfo;
import com.branoro.map.sdk.model.ModuleHistoryInfo;
import com.branoro.map.sdk.model.ModuleInfo;
import com.branoro.map.sdk.rest.result.GetWidgets;
import com.branoro.map.sdk.rest.result.MapObserver;
import com.branoro.map.sdk.rest.result.PwdLogin;
import com.branoro.map.sdk.util.SystemUtil;
import com.branoro.update.entity.PatchEvent;
import com.branoro.update.exception.IncUpdateException;

import app.config.rx.transformer.BindingTransformer;
import app.filedownloader.FileDownloaderManager;
import app.update.patch.PatchDownloader;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;
import org.reactivestreams.Subscription;

/**
 * 组件core实现类
 */
public class ModuleCoreImpl implements ModuleCore {
    /**
     * Used to build the REST client and the DAOs, to resolve string resources, and (through its
     * application context) to show toasts.
     */
    public Context context;
    public CategoryDao mCategoryDao;
    /**
     * Number of install pipelines currently subscribed. installOther and unZipH5 increment it on
     * subscribe and decrement it on cancel or terminate, never going below 0. hasLongTimeTask
     * reads it. It is null until init and again after release.
     */
    public AtomicInteger mZipCount;
    /**
     * Collects the observers and disposables started by this class so release can dispose them
     * together. It is created in init, so any method that adds to it must be called between init
     * and release.
     */
    public CompositeDisposable mCompositeDisposable;
    public ModuleDao mModuleDao;
    /**
     * Read once from MapSDK in init. When true, executeAutoDownload walks every stored module;
     * otherwise it walks only the DAO's auto-update list.
     */
    public boolean autoUpdateAll;

    /**
     * Receives the download and install lifecycle callbacks (start, full-patch start, success with
     * sizes, failure) that this class reports.
     */
    public ModuleUpdateEvent moduleUpdateEvent;

    public ModuleHistoryDao mModuleHistoryDao;

    /**
     * Only the context is stored here. The DAOs, counter, disposable container and event sink are
     * created in init, so init has to run before any other method.
     */
    public ModuleCoreImpl(Context context) {
        this.context = context;
    }

    /**
     * 执行自动下载
     */
    private void executeAutoDownload() {
        try {
            // autoUpdateAll decides the source list. This runs from the getWidgets terminate
            // action, after the catalogue transaction has stored the fresh module rows.
            List<ModuleInfo> list = autoUpdateAll ? mModuleDao.queryAll() : mModuleDao.queryForAutoUpdate();
            // Downloads are only started on Wi-Fi. On other networks nothing happens and no event
            // is posted.
            if (SystemUtil.isWifiConnected(context)) {
                for (ModuleInfo moduleInfo : list) {
                    // A module is updated when the DAO marks it updatable or when isExits reports
                    // its files missing. Example: a type-0 H5 module without index.html is updated
                    // even if it is not updatable. A module with a modType other than 0 counts as
                    // existing, so it is updated only when it is updatable.
                    if (moduleInfo.isUpdatable() || !isExits(moduleInfo)) {
                        update(moduleInfo);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, including a SQLException from the query, is logged and ends the loop.
            // Modules later in the list are not processed in that pass.
            MLog.e(e);
        }
    }

    /**
     * 全量补丁下载任务
     *
     * @param module 下载的模型
     * @return 全量补丁Flowable
     */
    @NotNull
    private Flowable<PatchEvent> getFullPatchTask(ModuleInfo module) {
        // The download URL comes from the module's bundle. The target zip path is keyed by
        // identifier and version, so each version gets its own zip file and isDownloadedPackExits
        // can check for it by version.
        String fullPatchUrl = URL.getDownloadUrl(module.getBundle());
        String zipPatchPath = URL.getModuleZipPath(module.getIdentifier(), module.getVersion());
        MLog.i(module.getName() + " 开始全量下载" + "\n" + "fullPatchUrl=" + fullPatchUrl + "\n" + "targetPatchPath=" + zipPatchPath);
        // The full-patch start callback fires when the task is built, which is before anything
        // subscribes to the returned Flowable.
        moduleUpdateEvent.onFullPatchStart(module);
        // Callers switch on each emitted PatchEvent's state value (0, 1, 2 or 3) to drive progress
        // events and database state.
        return PatchDownloader.downloadFileWithRetry(fullPatchUrl, zipPatchPath);
    }

    /**
     * 获取增量更新任务
     *
     * @param module 下载的模型
     * @return 增量更新任务Flowable
     */
    @NotNull
    private Flowable<PatchEvent> getIncPatchTask(ModuleInfo module) {
        //旧版本zip路径
        String oldZipPath = URL.getModuleZipPath(module.getIdentifier(), module.getOldVersion());
        String oldVersion = module.getOldVersion();
        String newVersion = module.getVersion();
        if (oldVersion == null || oldVersion.isEmpty()) {
            return Flowable.error(new IncUpdateException(0, "没有检查到本地版本信息"));
        }

        if (oldVersion.equals(newVersion)) {
            return Flowable.error(new IncUpdateException(1, "本地已经是最新的版本"));
        }

        if (!FileUtil.isExist(oldZipPath)) {
            return Flowable.error(new IncUpdateException(2, "本地没有旧版本文件包"));
        }

        return MapSDK.provideMapRestClient(context).getIncrementalPatch(oldVersion, module.getVersion(), module.getWidgetId()).toFlowable(BackpressureStrategy.BUFFER).flatMap(new Function<Result<IncPatchInfo>, Flowable<PatchEvent>>() {
            @Override
            public Flowable<PatchEvent> apply(@NonNull Result<IncPatchInfo> incPatchInfoResult) throws Exception {
                IncPatchInfo incPatchInfo = incPatchInfoResult.getData();
                if (incPatchInfo == null) {
                    throw new IncUpdateException(3, "后端没有可用的增量包");
                }

                String patchPath = incPatchInfo.getPatchPath();
                String md5 = incPatchInfo.getMd5ForWidget();
                if (patchPath == null || md5 == null || md5.isEmpty() || patchPath.isEmpty()) {
                    throw new IncUpdateException(3, "后端返回增量信息缺失");
                }

                //本地存放增量的zipPath
                String zipPatchPath = URL.getModuleZipPath(module.getIdentifier(), module.getOldVersion() + "-" + module.getVersion());
                //新版本的全量包zip存放地
                String newFullZipPath = URL.getModuleZipPath(module.getIdentifier(), module.getVersion());

                //每次下载都先删除本地缓存增量包 newFullZipPath。
                FileUtil.deleteFile(zipPatchPath);
                FileUtil.deleteFile(newFullZipPath);

                MLog.i(module.getName() + " 开始增量下载" + "\n" + "patchPath=" + patchPath + "\n" + "patchZipPath=" + zipPatchPath);
                return PatchDownloader.downloadAndPatch(patchPath, zipPatchPath, oldZipPath, newFullZipPath, md5);
            }
        });
    }

    /**
     * 获取组件的state属性
     */
    private int getModuleUpdateState(String moduleId) {
        // Reads the state straight from the database instead of the in-memory ModuleInfo, so
        // update sees writes made by other flows.
        ModuleInfo moduleInfo = null;
        try {
            moduleInfo = mModuleDao.queryForIdentifier(moduleId);
        } catch (SQLException e) {
            // A query failure is only logged and treated the same as "not found".
            MLog.e(e.getMessage());
        }
        if (null != moduleInfo) {
            return moduleInfo.getState();
        }
        // -1 is returned when there is no stored record or the query failed. It matches none of
        // the busy states checked in update, so that update goes ahead.
        return -1;
    }

    /**
     * 添加module到常用
     */
    @Override
    public void addFavorite(ModuleInfo module) {
        // The observer is built first so the same instance can be both subscribed and added to
        // mCompositeDisposable.
        MapObserver<Result> observer = new MapObserver<Result>() {
            @Override
            public void onFailed(Throwable e) {
                MLog.e(e);
                // Hidden modules get no failure toast, matching the false that showToast returns
                // for them below.
                if (!module.isHidden()) {
                    toast(context.getString(com.drarezo.mam.R.string.tips_module_favorite_fail, module.getName()));
                }
                // On failure, listeners get state 0 and the stored state is set back to 0, undoing
                // the 6 written when the request was subscribed.
                EventBus.getDefault().post(new RefreshModuleProgressEvent(0, module));
                mModuleDao.setState(module.getIdentifier(), 0);
            }

            @Override
            public boolean showToast(Throwable e) {
                // Tells MapObserver whether a toast is wanted for this error: false for hidden
                // modules.
                return !module.isHidden();
            }

            @Override
            public void onSuccess(Result result) throws Exception {
                // On success, the local record is flagged as a favourite and the in-memory display
                // type is set to 2. Listeners are then told to refresh before update starts the
                // package download.
                MLog.i(module.getName() + " add to favorite success");
                mModuleDao.addFavorite(module);
                module.setDisplayType(2);
                EventBus.getDefault().post(new MdEvent.RefreshModuleEvent());
                update(module);
            }
        };
        // The single identifier is sent as a one-element array, the same form the batch
        // addFavorite uses.
        MapSDK.provideMapRestClient(context).addFavorite(new String[]{module.getIdentifier()})
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // Runs before the request goes out. State 6 is posted, set on the object
                        // and written to the database, so the UI reflects the pending operation at
                        // once.
                        EventBus.getDefault().post(new RefreshModuleProgressEvent(6, module));
                        module.setState(6);
                        mModuleDao.setState(module.getIdentifier(), 6);
                    }
                })
                .subscribeOn(Schedulers.io())
                .compose(new BindingTransformer<Result>())
                .subscribe(observer);
        // Registered so release can dispose a request that is still in flight.
        mCompositeDisposable.add(observer);
    }

    @Override
    public List<CategoryInfo> category() throws SQLException {
        return mCategoryDao.queryAll();
    }

    /**
     * 修复下载中状态的组件
     */
    @Override
    public void fixState() {
        try {

            // Iterates the raw DAO's full table rather than a filtered query, so every stored
            // module is examined.
            List<ModuleInfo> moduleInfoList = mModuleDao.getDao().queryForAll();
            for (ModuleInfo moduleInfo : moduleInfoList) {
                // The presence check comes first, so a module whose files exist is set to 3
                // whatever state it held. Otherwise stored state 2 becomes 1, and 5 or 6 become 0.
                // Any other state is left alone. Example: an H5 module stored as 5 without
                // index.html becomes 0, while any module with a modType other than 0 becomes 3.
                if (isExits(moduleInfo)) {
                    mModuleDao.setState(moduleInfo.getIdentifier(), 3);
                } else if (moduleInfo.getState() == 2) {
                    mModuleDao.setState(moduleInfo.getIdentifier(), 1);
                } else if (moduleInfo.getState() == 5) {
                    mModuleDao.setState(moduleInfo.getIdentifier(), 0);
                } else if (moduleInfo.getState() == 6) {
                    mModuleDao.setState(moduleInfo.getIdentifier(), 0);
                }
            }

        } catch (Exception e) {
            // An exception stops the loop; modules after the failing one keep their stored state.
            e.printStackTrace();
        }
    }

    /**
     * 自动登陆
     */
    @Override
    @SuppressWarnings("unchecked")
    public Observable<Result<PwdLogin>> getAutoLoginObservable() {
        // The comparator gives natural String order, so sign receives the parameters in a fixed
        // key order however they were inserted.
        TreeMap<String, String> params = new TreeMap<>(new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareTo(o2);
            }
        });
        params.put("appVersion", URL.APP_VERSION);
        params.put("osVersion", Build.VERSION.RELEASE);
        // The current secret key is part of the signed parameters. The sign entry itself is added
        // after sign runs, so it is not part of its own input.
        params.put("secretKey", MapSDK.getSecretKey());
        //签名
        params.put("sign", MapSDK.sign(params));
        // No scheduler is set here, so the caller chooses where the request runs when it
        // subscribes.
        return MapSDK.provideMapRestClient(context).autoLogin(params)
                .doOnNext(new Consumer<Result<PwdLogin>>() {
                    @Override
                    public void accept(Result<PwdLogin> pwdLoginResult) throws Exception {
                        // Only a successful result replaces the stored secret key and access token
                        // and saves the user. Unsuccessful results pass through to the subscriber
                        // unchanged.
                        if (pwdLoginResult.isSuccess()) {
                            MapSDK.setSecretKey(pwdLoginResult.getData().getSecretKey());
                            MapSDK.setAccessToken(pwdLoginResult.getData().getAccessToken());
                            // storeUserInfo posts a sticky success LoginEvent after writing the
                            // user row.
                            storeUserInfo(pwdLoginResult.getData().getUserInfo(), pwdLoginResult.getData().getPrivileges().getRoles());
                        }
                    }
                });
    }

    /**
     * 查询组件信息
     */
    @Override
    public ModuleInfo getModuleByIdentifier(String identifier) {
        // Returns null both when no module has this identifier and when the query fails, so
        // callers cannot tell the two apart.
        try {
            return mModuleDao.queryForIdentifier(identifier);
        } catch (SQLException e) {
            MLog.e(e);
            return null;
        }
    }

    @Override
    public void getUserInfo(String userInfo, List<String> roles) {
        Gson gson = new Gson();
        // userInfo is a JSON string parsed with Gson. A JSON null would give a null object and
        // fail on the next line.
        MapUserInfo mapUserInfo = gson.fromJson(userInfo, MapUserInfo.class);
        // The username doubles as the uid. storeUserInfo sets it again before saving.
        mapUserInfo.setUid(mapUserInfo.getUsername());
        MamOpenHelper.getByEmpId(context, MamSdk.empId());
        // The position name is taken from the extras payload, parsed as MapUserInfo.UserExtras.
        mapUserInfo.setPositionName(mapUserInfo.getExtras(MapUserInfo.UserExtras.class).getPositionName());
        // A SQLException is only printed. Because the user row is written before the event is
        // posted, a failed write also means no LoginEvent is posted.
        try {
            storeUserInfo(mapUserInfo, roles);
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    @Override
    public Observable<Result<ModuleInfo>> getWidget(String identifier) {
        // Merges the server's copy of one module into the local table as each result passes
        // through.
        return MapSDK.provideMapRestClient(context).getWidget(identifier)
                .compose(new BindingTransformer<Result<ModuleInfo>>())
                .doOnNext(new Consumer<Result<ModuleInfo>>() {
                    @Override
                    public void accept(Result<ModuleInfo> moduleInfoResult) throws Exception {
                        ModuleInfo result = moduleInfoResult.getData();
                        if (result != null) {
                            // When a local record exists, only build number, version, bundle,
                            // release note and name are copied from the server, and the deprecated
                            // flag is cleared. The merged local object then replaces the result's
                            // data, so subscribers receive the stored record with its local fields
                            // intact.
                            ModuleInfo old = mModuleDao.queryForIdentifier(result.getIdentifier());
                            if (old != null) {
                                old.setBuildNo(result.getBuildNo());
                                old.setVersion(result.getVersion());
                                old.setBundle(result.getBundle());
                                old.setReleaseNote(result.getReleaseNote());
                                old.setName(result.getName());
                                old.setDeprecated(false);
                                moduleInfoResult.setData(old);
                                mModuleDao.update(old);
                            } else {
                                // A module not yet stored is inserted exactly as the server
                                // returned it.
                                mModuleDao.create(result);
                            }
                        }

                    }
                });
    }

    /**
     * 获取组件详情
     *
     * @param identifier 组件id
     */
    @Override
    public Observable<Result<ModuleInfo>> getWidgetDetail(final String identifier) {
        // Subscribed on io, so the database work in map below also runs off the caller's thread.
        return MapSDK.provideMapRestClient(context).getWidgetDetail(identifier)
                .subscribeOn(Schedulers.io())
                .map(new Function<Result<ModuleInfo>, Result<ModuleInfo>>() {
                    @Override
                    public Result<ModuleInfo> apply(Result<ModuleInfo> moduleInfoResult) throws Exception {
                        // Only successful responses touch the database. Failed ones are returned
                        // untouched.
                        if (moduleInfoResult.isSuccess()) {
                            ModuleInfo moduleInfo = mModuleDao.queryForIdentifier(identifier);
                            ModuleInfo newModuleInfo = moduleInfoResult.getData();
                            // Three cases. If the server has the module and the local table does
                            // not, it is serialised with cardSerial and inserted. If only the
                            // local table has it, it is deprecated. If both have it, the version
                            // is updated only when the build numbers differ, for example local
                            // "12" and server "13". When neither has it nothing is written.
                            if (moduleInfo == null && newModuleInfo != null) {
                                newModuleInfo.cardSerial();
                                mModuleDao.insertOrUpdate(newModuleInfo);
                            } else if (newModuleInfo == null && moduleInfo != null) {
                                // 本地有，服务器没有, 废弃
                                mModuleDao.deprecate(identifier);
                                return moduleInfoResult;
                            } else if (newModuleInfo != null) {
                                // TextUtils.equals treats two nulls as equal, so a missing build
                                // number on both sides does not trigger a version update.
                                if (!TextUtils.equals(moduleInfo.getBuildNo(), newModuleInfo.getBuildNo())) {
                                    // 本地构建号与服务器构建号不同，更新版本
                                    mModuleDao.updateVersion(newModuleInfo);
                                }
                            }
                        }
                        return moduleInfoResult;
                    }
                }).compose(new BindingTransformer<Result<ModuleInfo>>());
    }

    @Override
    public void getWidgets() {
        // No callback and no auto-download; the plain widget endpoint is used.
        getWidgets(null, false);
    }

    @Override
    public void getWidgetsWithCardInfo() {
        // The returnSecretKey flag selects the V5 widget endpoint, with no callback and no
        // auto-download.
        getWidgets(null, false, false, true);
    }

    @Override
    public void getWidgetsWithoutToken() {
        // The needCheck endpoint, which sends platform 2, the base app key and the app version, is
        // used with auto-download after loading.
        getWidgets(null, true, true, false);
    }

    @Override
    public boolean hasLongTimeTask() {
        // True while the file downloader reports a task or any install pipeline is counted in
        // mZipCount. getWidgets and the batch addFavorite both check it.
        return MapSDK.hasDownloadTask() || mZipCount.get() > 0;
    }

    @Override
    public void init() {
        // All shared collaborators are created here. A second call replaces the container and
        // counter, so disposables held by the previous container are no longer reachable through
        // this object.
        moduleUpdateEvent = new ModuleUpdateEvent();
        this.mCompositeDisposable = new CompositeDisposable();
        mZipCount = new AtomicInteger(0);
        mModuleDao = ModuleDao.getInstance(context);
        mCategoryDao = CategoryDao.getInstance(context);
        mModuleHistoryDao = ModuleHistoryDao.getInstance(context);
        // Read once; a later change in MapSDK is not seen until init runs again.
        autoUpdateAll = MapSDK.isAuto_update_all();
    }

    @Override
    public void install(final ModuleInfo module) {
        // The whole module is serialised to JSON for the log before installing.
        MLog.i("install=" + new Gson().toJson(module));
        // State 2 is posted before dispatching, whichever install path follows.
        EventBus.getDefault().post(new RefreshModuleProgressEvent(2, module));
        // Dispatch: type-0 modules are installed according to isNative, with H5 packages unzipped
        // by unZipH5. All other types go to installOther, which only records the version.
        if (module.getModType() == 0) {
            if (module.isNative()) {
                unZipNative(module);
            } else {
                unZipH5(module);
            }
        } else {
            installOther(module);
        }
    }

    /**
     * 安装文件是否存在
     */
    @Override
    public boolean isDownloadedPackExits(ModuleInfo module) {
        // Native modules are checked at their native path and all others at the zip path. Both
        // paths include the version, so a package left over from an older version does not count.
        return module.isNative() ? FileUtil.isExist(URL.getModuleNativePath(module.getIdentifier(), module.getVersion()))
                : FileUtil.isExist(URL.getModuleZipPath(module.getIdentifier(), module.getVersion()));
    }

    /**
     * 组件是否存在
     *
     * @param module 组件
     * @return true  存在，否则不存在
     */
    @Override
    public boolean isExits(ModuleInfo module) {
        // Type-0 native modules never count as present here, type-0 H5 modules count when
        // index.html exists in their folder, and every other modType counts as present.
        // executeAutoDownload and other callers rely on this split.
        if (module.getModType() == 0) {
            if (module.isNative()) {
                return false;
            }
            return isH5ModuleExits(module.getIdentifier());
        } else {
            return true;
        }
    }

    @Override
    public boolean isH5ModuleExits(String moduleId) {
        // Only the presence of index.html is checked, not which version was extracted.
        return FileCopeTool.isFileExist(URL.getModulePath(moduleId), "index.html");
    }

    /**
     * 预更新
     *
     * @param module 组件
     */
    @Override
    public void preUpdate(final ModuleInfo module) {

        // The true flag marks this as a pre-download. Unlike update, no busy-state check is made
        // and no database state is written before starting.
        moduleUpdateEvent.onStartDownload(module, true);

        // Subscribes directly to the full-patch task with no scheduler change of its own.
        Disposable disposable = getFullPatchTask(module).subscribe(new Consumer<PatchEvent>() {
            @Override
            public void accept(PatchEvent patchEvent) {
                switch (patchEvent.getStateValue()) {
                    case 0:
                        MLog.d("预下载-" + module.getVersion() + " download waiting");
                        // The waiting state is only posted as 6; no database write happens on this
                        // path.
                        EventBus.getDefault().post(new RefreshModuleProgressEvent(6, module));
                        break;

                    case 1:
                        long progressTotal = patchEvent.getTotalBytesValue();
                        // The 100L makes the multiplication run in long before dividing, keeping
                        // precision and avoiding int overflow on large files. Example: 1,048,576
                        // of 4,194,304 bytes gives 104,857,600 / 4,194,304 = 25%.
                        int progress = (int) (patchEvent.getSoFarBytes() * 100L / progressTotal);
                        if (progress == 0) {
                            MLog.d("预下载-" + module.getVersion() + " download started");
                        } else if (progress > 0) {
                            MLog.d("预下载-" + module.getVersion() + " download progress " + progressTotal + "  " + progress + "%");
                        }

                        EventBus.getDefault().post(new RefreshModuleProgressEvent(module, progress));
                        break;

                    case 3:
                        MLog.d("预下载-" + module.getVersion() + " download pause");
                        // A pause is posted to listeners as state 0; the stored state is not
                        // changed.
                        EventBus.getDefault().post(new RefreshModuleProgressEvent(0, module));
                        break;

                    case 2:
                        MLog.d("预下载-" + module.getVersion() + " download completed");
                        // Completion only reports the expected and actual file sizes. Unlike
                        // update, install is not called, so the zip waits for a later install.
                        String targetPath = URL.getModuleZipPath(module.getIdentifier(), module.getVersion());
                        moduleUpdateEvent.onDownloadSuccess(module, patchEvent.getTotalBytesValue(), FileUtils.getFileLength(targetPath));
                        break;
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // On error the target zip is deleted so that isDownloadedPackExits does not report
                // a partial file as a finished package.
                FileUtil.deleteFile(URL.getModuleZipPath(module.getIdentifier(), module.getVersion()));
                moduleUpdateEvent.onUpdateFail(module, throwable.getMessage());
            }
        });

        mCompositeDisposable.add(disposable);
    }

    /**
     * 密码登陆
     */
    @Override
    public void pwdLogin(final String username, final String originalPwd) {
        // The login result reaches listeners as a sticky LoginEvent, both from here on failure and
        // from storeUserInfo on success.
        MapObserver<Result<PwdLogin>> observer = new MapObserver<Result<PwdLogin>>() {


            @Override
            public void onFailed(Throwable e) {
                // Posted sticky so a screen that registers after the failure still receives it.
                LoginEvent loginEvent = new LoginEvent(MdEvent.Status.Fail, e.getMessage());
                loginEvent.setMsg(e.getMessage());
                EventBus.getDefault().postSticky(loginEvent);
            }

            @Override
            public void onSuccess(Result<PwdLogin> pwdLoginResult) throws Exception {
                // The password is kept before the secret key and access token from the response
                // are stored. storeUserInfo then saves the user and posts the success event.
                MapSDK.setPassword(originalPwd);
                MapSDK.setSecretKey(pwdLoginResult.getData().getSecretKey());
                MapSDK.setAccessToken(pwdLoginResult.getData().getAccessToken());
                storeUserInfo(pwdLoginResult.getData().getUserInfo(), pwdLoginResult.getData().getPrivileges().getRoles());
            }
        };
        // The parameters are built on an io thread, so reading the device id and DES encryption
        // run off the caller's thread.
        Observable.just(username).subscribeOn(Schedulers.io())
                .map(new Function<String, Map<String, String>>() {
                    @Override
                    public Map<String, String> apply(String userName) throws Exception {
                        // Natural-order keys give sign a stable parameter order, matching
                        // getAutoLoginObservable.
                        TreeMap<String, String> params = new TreeMap<>(new Comparator<String>() {
                            @Override
                            public int compare(String o1, String o2) {
                                return o1.compareTo(o2);
                            }
                        });
                        params.put("appKey", MapSDK.getBaseAppKey());
                        params.put("appVersion", URL.APP_VERSION);
                        params.put("deviceId", DeviceInfoUtil.getDeviceId(context));
                        // encrypt is sent as the string "true" alongside the password
                        // DES-encrypted with the base app key.
                        params.put("encrypt", String.valueOf(true));
                        params.put("osVersion", Build.VERSION.RELEASE);
                        params.put("deviceName", Build.MODEL);
                        params.put("password", AlgorithmUtils.DES.encryptString(MapSDK.getBaseAppKey(), originalPwd));
                        // platform is sent as "2", the same value the needCheck widget request
                        // passes.
                        params.put("platform", String.valueOf(2));
                        params.put("username", userName);
                        //签名
                        params.put("sign", MapSDK.sign(params));
                        // 只记录参数名，避免密码等敏感值进入日志
                        MLog.i(params.keySet());
                        return params;
                    }
                })
                .flatMap(new Function<Map<String, String>, ObservableSource<Result<PwdLogin>>>() {
                    @Override
                    public ObservableSource<Result<PwdLogin>> apply(Map<String, String> stringStringMap) throws Exception {
                        // The signed map goes to the login endpoint. Any error in building or in
                        // the request reaches observer.onFailed.
                        return MapSDK.provideMapRestClient(context).pwdLogin(stringStringMap);
                    }
                })
                .subscribe(observer);
        // Registered so release can dispose a login still in flight.
        mCompositeDisposable.add(observer);
    }

    @Override
    @Nullable
    public List<ModuleInfo> queryModuleByKeyword(String keyword, long page, long count) throws SQLException {
        // The keyword goes through SqlUtils.sqliteEscape and is then wrapped in % on both sides,
        // giving a contains pattern. For example "map" becomes "%map%" when escaping leaves it
        // unchanged. page and count are passed to the DAO unchanged. A null result is allowed by
        // the annotation.
        return mModuleDao.queryByKeyword("%" + SqlUtils.sqliteEscape(keyword) + "%", page, count);
    }

    @Override
    public List<ModuleHistoryInfo> queryModuleHistory(int count) {
        try {
            // The DAO returns the count most recent openings.
            List<ModuleHistoryInfo> histories = mModuleHistoryDao.queryForLastTime(count);
            // Each opening is joined with its module; openings of modules no longer on the platform are dropped.
            for (java.util.Iterator<ModuleHistoryInfo> it = histories.iterator(); it.hasNext(); ) {
                ModuleHistoryInfo history = it.next();
                history.setModule(mModuleDao.queryForIdentifier(history.getIdentifier()));
                if (history.getModule() == null) {
                    // Removal goes through the iterator so entries can be dropped while iterating
                    // without a ConcurrentModificationException.
                    it.remove();
                }
            }
            return histories;
        } catch (SQLException e) {
            e.printStackTrace();
            // A SQL failure yields null rather than an empty list, so callers must check for null.
            return null;
        }
    }

    /**
     * 释放资源
     */
    @Override
    public void release() {
        // The DAO references and counter are dropped, so methods that use them must not run after
        // release until init runs again.
        this.mModuleDao = null;
        this.mCategoryDao = null;
        this.mZipCount = null;
        if (mCompositeDisposable != null) {
            // Disposing cancels every request, download and unzip still registered. Their error
            // consumers and state updates then do not run.
            mCompositeDisposable.dispose();
            mCompositeDisposable.clear();
            mCompositeDisposable = null;
        }

        // The shared downloader is stopped too, which also affects the download-task check in
        // hasLongTimeTask.
        FileDownloaderManager.getInstance().stop();
    }

    @Override
    public void removeFavorite(final ModuleInfo module) {
        // The single-module remove flag is always followed by uninstalling local files, unlike the
        // batch variant where that is optional.
        MapObserver<Result> observer = new MapObserver<Result>() {
            @Override
            public void onFailed(Throwable e) {
                // Failure is only logged; no event is posted.
                MLog.e(e);
            }

            @Override
            public void onSuccess(Result result) throws Exception {
                mModuleDao.removeFavorite(module);
                EventBus.getDefault().post(new MdEvent.RefreshModuleEvent());
                // The delete event carries a null collection here, unlike the batch variant which
                // passes the removed modules.
                EventBus.getDefault().post(new MdEvent.ModuleDeleteEvent(null, true));
                // unInstall deletes the module folder and current zip on an io thread, after the
                // events are already posted.
                ModuleCoreImpl.this.unInstall(module);
            }
        };
        MapSDK.provideMapRestClient(context).removeFavorite(new String[]{module.getIdentifier()})
                .subscribeOn(Schedulers.io())
                .compose(new BindingTransformer<Result>())
                .subscribe(observer);
        mCompositeDisposable.add(observer);
    }

    /**
     * 组件更新
     */
    @Override
    public void update(final ModuleInfo module) {
        MLog.i("module.getModType()=" + module.getModType());
        // Only type-0 modules download a package; every other modType goes straight to install.
        if (module.getModType() == 0) {
            final String identifier = module.getIdentifier();
            final String name = module.getName();
            final String oldVersion = module.getOldVersion();
            final String version = module.getVersion();
            final long widgetId = module.getWidgetId();
            // The busy check uses the stored state, not the in-memory module, so two calls for the
            // same identifier see each other's writes.
            int moduleUpdateState = getModuleUpdateState(identifier);
            MLog.i("组件更新:" + name + "," + widgetId + "," + identifier + "," + oldVersion + "," + version + ",moduleUpdateState=" + moduleUpdateState);
            // States 6, 5 and 2 mean another flow is already working on this module, so the call
            // is ignored. Example: a second tap while progress events are writing 5 returns here.
            if (6 == moduleUpdateState || 5 == moduleUpdateState || 2 == moduleUpdateState) {
                MLog.d("当前组件正在安装中:" + name + "moduleState:" + moduleUpdateState);
                return;
            }

            Disposable disposable = Flowable.just(module).subscribeOn(Schedulers.io())
                    .filter(new Predicate<ModuleInfo>() {
                        @Override
                        public boolean test(@NotNull ModuleInfo moduleInfo) {
                            // A module with an empty bundle has no download URL. It is filtered
                            // out, the stream completes with no events, and the stored state stays
                            // as it was.
                            return !TextUtils.isEmpty(moduleInfo.getBundle());
                        }
                    })
                    .doOnNext(new Consumer<ModuleInfo>() {
                        @Override
                        public void accept(ModuleInfo moduleInfo) {
                            // State 6 is posted and stored before the download starts, so a
                            // concurrent update call hits the busy check above.
                            EventBus.getDefault().post(new RefreshModuleProgressEvent(6, moduleInfo));
                            mModuleDao.setState(identifier, 6);
                        }
                    }).observeOn(Schedulers.single())
                    .flatMap(new Function<ModuleInfo, Flowable<PatchEvent>>() {
                        @Override
                        public Flowable<PatchEvent> apply(@NonNull ModuleInfo moduleInfo) {
                            // This runs after observeOn(Schedulers.single()), so building download
                            // tasks and the onStartDownload callbacks are serialised on one thread
                            // across all modules.
                            moduleUpdateEvent.onStartDownload(module, false);
                            return getFullPatchTask(module);
                        }
                    })
                    .onErrorResumeNext(new Function<Throwable, Flowable<? extends PatchEvent>>() {
                        @Override
                        public Flowable<? extends PatchEvent> apply(@NonNull Throwable throwable) {
                            // Any upstream error reaches this point, including a failure of the
                            // first full download.
                            MLog.i(name + "  " + version + " " + throwable.getMessage());

                            // An IncUpdateException with a code other than 4 is reported as type 0
                            // and leaves files in place. Any other error is reported as type 1 and
                            // deletes both the old-version and new-version zips. In both cases one
                            // fresh full download replaces the failed stream, and if that fails
                            // too the error consumer below runs.
                            if (throwable instanceof IncUpdateException && (((IncUpdateException) throwable).getCode() != 4)) {
                                moduleUpdateEvent.onIncUpdateFail(module, 0, throwable.getMessage());
                            } else {
                                moduleUpdateEvent.onIncUpdateFail(module, 1, throwable.getMessage());
                                FileUtil.deleteFile(URL.getModuleZipPath(module.getIdentifier(), module.getOldVersion()));
                                FileUtil.deleteFile(URL.getModuleZipPath(module.getIdentifier(), module.getVersion()));
                            }

                            //当增量包下载失败则进入全量包下载
                            return getFullPatchTask(module);
                        }
                    }).subscribe(new Consumer<PatchEvent>() {
                        @Override
                        public void accept(PatchEvent patchEvent) throws Exception {
                            // The numbered PatchEvent states drive both the posted progress states
                            // and the stored state.
                            switch (patchEvent.getStateValue()) {
                                case 0:
                                    MLog.i(version + " download waiting");
                                    EventBus.getDefault().post(new RefreshModuleProgressEvent(6, module));
                                    // The stored state is only rewritten when the in-memory module
                                    // is not already 6. The database was set to 6 above, but the
                                    // object was not.
                                    if (module.getState() != 6) {
                                        mModuleDao.setState(identifier, 6);
                                    }
                                    break;

                                case 1:
                                    long progressTotal = patchEvent.getTotalBytesValue();
                                    // Same long arithmetic as in preUpdate; for example 3 MB of 12
                                    // MB reports 25%.
                                    int progress = (int) (patchEvent.getSoFarBytes() * 100L / progressTotal);
                                    if (progress == 0) {
                                        MLog.i(version + " download started");
                                    } else if (progress > 0) {
                                        MLog.i(version + " download progress " + progressTotal + "  " + progress + "%");
                                    }

                                    EventBus.getDefault().post(new RefreshModuleProgressEvent(module, progress));
                                    // Every progress event writes state 5, which update's busy
                                    // check treats as in progress.
                                    mModuleDao.setState(identifier, 5);
                                    break;

                                case 3:
                                    MLog.i(version + " download pause");
                                    // A pause resets the stored state to 0 so a later update call
                                    // is allowed to start again.
                                    mModuleDao.setState(identifier, 0);
                                    EventBus.getDefault().post(new RefreshModuleProgressEvent(0, module));
                                    break;

                                case 2:
                                    MLog.i(version + " download completed");
                                    // Completion posts 7 and stores 1, reports expected against
                                    // actual size, then calls install on the same thread. install
                                    // immediately posts 2, and unZipH5 stores 2 once its work
                                    // starts.
                                    EventBus.getDefault().post(new RefreshModuleProgressEvent(7, module));
                                    mModuleDao.setState(identifier, 1);
                                    String targetPath = URL.getModuleZipPath(module.getIdentifier(), version);
                                    moduleUpdateEvent.onDownloadSuccess(module, patchEvent.getTotalBytesValue(), FileUtils.getFileLength(targetPath));
                                    install(module);
                                    break;

                                // Any other state value is only logged.
                                default:
                                    MLog.i(version + " download in error state");
                                    break;

                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            // Final failure handling: the partial zip is deleted, the failure is
                            // reported, a toast is shown unless the module is hidden, the state is
                            // reset to 0 so the user can retry, and a fail event carries the
                            // cause.
                            MLog.e(throwable.getMessage());
                            FileUtil.deleteFile(URL.getModuleZipPath(module.getIdentifier(), module.getVersion()));
                            moduleUpdateEvent.onUpdateFail(module, throwable.getMessage());
                            if (!module.isHidden()) {
                                toast(context.getString(com.drarezo.mam.R.string.tips_module_download_failed, version));
                            }
                            mModuleDao.setState(identifier, 0);
                            EventBus.getDefault().post(new RefreshModuleFailEvent(module, throwable));
                        }
                    });

            // Registered so release disposes an ongoing download.
            mCompositeDisposable.add(disposable);
        } else {
            // Non-type-0 modules skip the download and busy checks entirely.
            install(module);
        }
    }

    @Override
    public Observable<Result> updateFavorite(List<ModuleInfo> modules, final List<ModuleInfo> oldFavList) {
        // Collects the identifiers in the new favourite order; this order is what the sort request
        // sends.
        List<String> list = new ArrayList<>();
        Iterator<ModuleInfo> iterator = oldFavList.iterator();
        for (ModuleInfo l : modules) {
            list.add(l.getIdentifier());
        }
        // oldFavList is changed in place: modules that are still favourites are removed, leaving
        // only the dropped ones. Example: old [A, B, C] and new [A, C] leave oldFavList as [B].
        while (iterator.hasNext()) {
            ModuleInfo ol = iterator.next();
            if (list.contains(ol.getIdentifier())) {
                iterator.remove();
            }
        }
        // The server receives the new full order. The returned Observable is cold, so nothing
        // happens until the caller subscribes.
        return MapSDK.provideMapRestClient(context).sort(list.toArray(new String[]{}))
                .subscribeOn(Schedulers.io())
                .compose(new BindingTransformer<Result>())
                .doOnNext(new Consumer<Result>() {
                    @Override
                    public void accept(Result result) throws Exception {
                        // Only after a successful sort are the dropped non-native modules' folders
                        // and current-version zips deleted. Their database rows are not touched
                        // here.
                        if (result.isSuccess()) {
                            for (ModuleInfo module : oldFavList) {
                                if (!module.isNative()) {
                                    FileCopeTool.delAllFile(URL.getModulePath(module.getIdentifier()));
                                    String targetPath = URL.getModuleZipPath(module.getIdentifier(), module.getVersion());
                                    FileCopeTool.deleteFile(targetPath);
                                }
                            }
                        }
                    }
                });
    }

    @Override
    public void updateSort(final String[] identifiers) {
        // After a successful sort the widget list is reloaded through ModuleBean so the stored
        // order is refreshed from the server.
        MapObserver<Result> observer = new MapObserver<Result>() {
            @Override
            public void onFailed(Throwable e) {
                // Failure is only logged; the local order stays as it was.
                MLog.e(e);
            }

            @Override
            public void onSuccess(Result result) throws Exception {
                MLog.d("updateSort: " + result.toString());
                ModuleBean.getInstance(MapSDK.getContext()).getWidgets();
            }
        };
        MapSDK.provideMapRestClient(context).sort(identifiers)
                .subscribeOn(Schedulers.io())
                .compose(new BindingTransformer<Result>())
                .subscribe(observer);
        mCompositeDisposable.add(observer);
    }

    @Override
    public void getWidgets(final AfterGetWidgets callback, final boolean autoUpdate) {
        // The plain widget endpoint is used (needCheck and returnSecretKey both false).
        getWidgets(callback, autoUpdate, false, false);
    }

    @Override
    public void getWidgetsWithoutToken(AfterGetWidgets callback, boolean autoUpdate) {
        // The needCheck endpoint is used, which sends platform, base app key and app version
        // instead of relying on a token.
        getWidgets(callback, autoUpdate, true, false);
    }

    private void getWidgets(final AfterGetWidgets callback, final boolean autoUpdate, boolean needCheck, final boolean returnSecretKey) {
        //有耗时任务时只通知刷新
        if (hasLongTimeTask()) {
            EventBus.getDefault().post(new MdEvent.RefreshModuleEvent());
            return;
        }
        MapObserver<Result<GetWidgets>> observer = new MapObserver<Result<GetWidgets>>() {
            @Override
            public void onFailed(Throwable e) {
                MLog.e(e);
            }

            @Override
            public void onSuccess(final Result<GetWidgets> result) throws Exception {

                // The response data is assumed present; a null data object would throw here and
                // reach the error path.
                final List<CategoryInfo> categories = result.getData().getCategories();


                // The whole catalogue rewrite runs in one ORMLite transaction. If any insert
                // throws, the transaction is rolled back, including the deprecateAll.
                TransactionManager.callInTransaction(mModuleDao.getDao().getConnectionSource(), new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                        // Everything is deprecated first, then each module in the response is
                        // written again. Records the response does not include keep the deprecated
                        // mark set here.
                        mModuleDao.deprecateAll();
                        if (categories != null && !categories.isEmpty()) {
                            for (CategoryInfo category : categories) {
                                mCategoryDao.createOrUpdate(category);
                                // Each category is assumed to carry a non-null module list.
                                List<ModuleInfo> modules = category.getModules();
                                for (ModuleInfo module : modules) {
                                    // Each module is serialised with cardSerial and labelled with
                                    // its category's name before storage, the same preparation
                                    // getWidgetDetail applies to new modules.
                                    module.cardSerial();
                                    module.setCategoryName(category.getName());
                                    mModuleDao.insertOrUpdate(module);
                                }
                            }
                        }

                        return true;
                    }
                });
            }
        };

        Observable<Result<GetWidgets>> widgets;

        // needCheck selects getWidgets(2, base app key, app version). Otherwise returnSecretKey
        // picks the V5 endpoint, and the plain getWidgets is the default.
        if (needCheck) {
            widgets = MapSDK.provideMapRestClient(context).getWidgets(2, MapSDK.getBaseAppKey(), URL.APP_VERSION);
        } else {
            widgets = returnSecretKey ? MapSDK.provideMapRestClient(context).getWidgetsV5() : MapSDK.provideMapRestClient(context).getWidgets();
        }

        widgets.subscribeOn(Schedulers.io())
                .compose(new BindingTransformer<Result<GetWidgets>>())
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        // doOnTerminate runs on success and on error. Since the data is stored in
                        // onNext, listeners refreshing here see the new rows. The callback and
                        // auto-download also run after a failed request.
                        EventBus.getDefault().post(new MdEvent.RefreshModuleEvent());
                        if (callback != null) {
                            callback.doAfter();
                        }
                        if (autoUpdate) {
                            // The auto-download runs on the thread that terminated the stream, and
                            // it queries the freshly written tables.
                            executeAutoDownload();
                        }
                    }
                }).subscribe(observer);
        mCompositeDisposable.add(observer);
    }


    /**
     * 移除常用
     *
     * @param models 组件集合
     */
    @Override
    public void removeFavorite(final List<ModuleInfo> models) {
        // The list variant always uninstalls local files after removal.
        this.removeFavorite(models, true);
    }

    @Override
    public void addFavorite(final Collection<ModuleInfo> modules, final boolean downLoad) {
        // Identifiers are copied in the collection's iteration order into an array for the
        // request.
        String[] arr = new String[modules.size()];
        int index = 0;
        for (ModuleInfo moduleInfo : modules) {
            arr[index++] = moduleInfo.getIdentifier();
        }

        // When a long task is running, the modules are marked 6 in memory, in events and in the
        // database before the request. The request is still sent.
        if (hasLongTimeTask()) {
            MLog.i("modules waiting because has long time task");
            for (ModuleInfo moduleInfo : modules) {
                EventBus.getDefault().post(new RefreshModuleProgressEvent(6, moduleInfo));
                moduleInfo.setState(6);
                mModuleDao.setState(moduleInfo.getIdentifier(), 6);
            }

        }

        MapObserver<Result> observer = new MapObserver<Result>() {
            @Override
            public void onFailed(Throwable e) {
                MLog.e(e);
                // On failure every module gets a toast unless hidden, is posted as 0 and is reset
                // to 0 in the database, and one refresh event follows.
                for (ModuleInfo moduleInfo : modules) {
                    if (!moduleInfo.isHidden()) {
                        toast(context.getString(com.drarezo.mam.R.string.tips_module_favorite_fail, moduleInfo.getName()));
                    }
                    EventBus.getDefault().post(new RefreshModuleProgressEvent(0, moduleInfo));
                    mModuleDao.setState(moduleInfo.getIdentifier(), 0);
                }
                EventBus.getDefault().post(new MdEvent.RefreshModuleEvent());
            }

            @Override
            public boolean showToast(Throwable e) {
                // Unlike the single-module variant, a toast is requested even when the modules are
                // hidden.
                return true;
            }

            @Override
            public void onSuccess(Result result) throws Exception {
                MLog.i(" modules add to favorite success");
                for (ModuleInfo moduleInfo : modules) {
                    mModuleDao.addFavorite(moduleInfo);
                    moduleInfo.setDisplayType(2);

                    // downLoad decides whether each newly added favourite also starts update; the
                    // database favourite flag is written either way.
                    if (downLoad) {
                        update(moduleInfo);
                    }
                }
                EventBus.getDefault().post(new MdEvent.RefreshModuleEvent());
            }
        };
        MapSDK.provideMapRestClient(context).addFavorite(arr)
                .subscribeOn(Schedulers.io())
                .compose(new BindingTransformer<Result>())
                .subscribe(observer);
        mCompositeDisposable.add(observer);

    }


    /**
     * 移除常用
     *
     * @param models 组件集合
     */
    @Override
    public void removeFavorite(final Collection<ModuleInfo> models, final boolean uninstall) {
        MapObserver<Result> observer = new MapObserver<Result>() {
            @Override
            public void onFailed(Throwable e) {
                MLog.e(e);
                // Failure posts a delete event carrying the modules and the error so listeners can
                // undo optimistic UI.
                EventBus.getDefault().post(new MdEvent.ModuleDeleteEvent(models, e));
            }

            @Override
            public boolean showToast(Throwable e) {
                return true;
            }

            @Override
            public void onSuccess(Result result) throws Exception {
                // Each module is unflagged locally, and with uninstall true its files are deleted
                // asynchronously. One delete event for the whole collection is posted afterwards.
                for (ModuleInfo moduleInfo : models) {
                    mModuleDao.removeFavorite(moduleInfo);
                    if (uninstall) {
                        ModuleCoreImpl.this.unInstall(moduleInfo);
                    }
                }
                EventBus.getDefault().post(new MdEvent.ModuleDeleteEvent(models, true));
            }
        };

        // The identifiers are sent as one array, so the server removes all of them in a single
        // request.
        String[] widgets = new String[models.size()];
        int index = 0;
        for (ModuleInfo info : models) {
            widgets[index++] = info.getIdentifier();
        }
        MapSDK.provideMapRestClient(context).removeFavorite(widgets)
                .subscribeOn(Schedulers.io())
                .compose(new BindingTransformer<Result>())
                .subscribe(observer);
        mCompositeDisposable.add(observer);

    }

    /**
     * 更新组件
     */
    @Override
    public void update(ModuleInfo module, ModuleUpdateListener listener) {
        update(module);
    }

    private void installOther(final ModuleInfo module) {
        // trampoline runs the chain on the calling thread, so the version conversion and state
        // write finish before install returns.
        Disposable disposable = Flowable.just(module).subscribeOn(Schedulers.trampoline())
                .doOnNext(new Consumer<ModuleInfo>() {
                    @Override
                    public void accept(ModuleInfo moduleInfo) throws Exception {
                        try {
                            // convertVersion runs before the state is set to 3. If it throws, the
                            // catch stores 1 instead.
                            mModuleDao.convertVersion(moduleInfo);
                            mModuleDao.setState(moduleInfo.getIdentifier(), 3);
                            if (!moduleInfo.isHidden()) {
                                //TODO 提示
                            }
                            EventBus.getDefault().post(new RefreshModuleProgressEvent(3, moduleInfo));
                        } catch (Exception e) {
                            // The exception is handled here and not rethrown, so the stream still
                            // completes and the terminate action decrements the counter.
                            MLog.e(e);
                            mModuleDao.setState(moduleInfo.getIdentifier(), 1);
                            if (!moduleInfo.isHidden()) {
                                toast(context.getString(com.drarezo.mam.R.string.tips_module_install_fail, moduleInfo.getName()));
                            }
                            EventBus.getDefault().post(new RefreshModuleFailEvent(moduleInfo, e));
                        }
                    }
                }).doOnSubscribe(new Consumer<Subscription>() {
                    @Override
                    public void accept(Subscription subscription) throws Exception {
                        // Counted from subscription so hasLongTimeTask reports this install while
                        // it runs.
                        mZipCount.incrementAndGet();
                    }
                }).doOnCancel(new Action() {
                    @Override
                    public void run() throws Exception {
                        int zipCount = mZipCount.get();
                        // The max with 0 keeps the counter from going negative when both cancel
                        // and terminate run.
                        mZipCount.set(Math.max(zipCount - 1, 0));
                    }
                }).doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        int zipCount = mZipCount.get();
                        mZipCount.set(Math.max(zipCount - 1, 0));
                    }
                }).subscribe(Functions.emptyConsumer(), new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        int zipCount = mZipCount.get();
                        mZipCount.set(Math.max(zipCount, 0));
                        MLog.e(throwable);
                    }
                });
        mCompositeDisposable.add(disposable);
    }

    private void storeUserInfo(MapUserInfo userInfo, List<String> roles) throws SQLException {
        // The username doubles as the uid before the user becomes the current user.
        userInfo.setUid(userInfo.getUsername());
        MapSDK.setCurrentUser(userInfo);
        // Roles are stored as the list's toString, for example [admin, user] becomes "[admin,
        // user]". A null list is stored as the empty string.
        MapSDK.setRolesTag(roles != null ? roles.toString() : "");
        MapSDK.setLastUpdateTime(System.currentTimeMillis());
        // Two separate clock reads set the SDK update time and the login time, so they can differ
        // by a few milliseconds.
        userInfo.setLastLoginTime(System.currentTimeMillis());
        UserDao.getInstance(context).createOrUpdate(userInfo);
        // Posted sticky and only after the user row is written, so a failed write means no success
        // event.
        EventBus.getDefault().postSticky(new LoginEvent(MdEvent.Status.Success));
    }

    private void toast(final String message) {
        // Switches to the main thread before showing the toast, so callers on io or single threads
        // can use it. The application context keeps the toast from holding an activity.
        Observable.just(message).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                Toast.makeText(context.getApplicationContext(), s, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void unInstall(ModuleInfo moduleInfo) {
        // A null module is ignored without error.
        if (moduleInfo == null) {
            return;
        }
        Disposable disposable = Flowable.just(moduleInfo)
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<ModuleInfo>() {
                    @Override
                    public void accept(ModuleInfo module) throws Exception {
                        // Native modules have no files deleted. For others, the extracted folder
                        // and the zip of the module's current version are removed, but zips of
                        // other versions are not.
                        if (!module.isNative()) {
                            FileCopeTool.delAllFile(URL.getModulePath(module.getIdentifier()));
                            String targetPath = URL.getModuleZipPath(module.getIdentifier(), module.getVersion());
                            FileCopeTool.deleteFile(targetPath);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A deletion error is only logged.
                        MLog.e(throwable);
                    }
                });
        mCompositeDisposable.add(disposable);
    }

    /**
     * 解压(h5)
     */
    private void unZipH5(final ModuleInfo module) {
        MLog.i("解压H5包");
        // The new version's zip is the source for extraction and is also what the error paths
        // delete.
        final String newZipStr = URL.getModuleZipPath(module.getIdentifier(), module.getVersion());

        Disposable disposable = Flowable.just(module).subscribeOn(Schedulers.io())
                .doOnNext(new Consumer<ModuleInfo>() {
                    @Override
                    public void accept(ModuleInfo moduleInfo) {

                        MLog.i(moduleInfo.getName() + " unzipping");
                        // State 2 is stored before extraction so update's busy check rejects a
                        // download for this module during the unzip.
                        mModuleDao.setState(moduleInfo.getIdentifier(), 2);
                        String oldStr = URL.getModulePath(moduleInfo.getIdentifier());

                        // Without the new zip nothing is extracted and only a log line is written.
                        if (FileUtil.isExist(newZipStr)) {

                            String oldZipStr = URL.getModuleZipPath(moduleInfo.getIdentifier(), module.getOldVersion());

                            //删除前一版本zip
                            // 当旧版本文件存在，并且旧版本与新版本的zip路径不一致时删除旧版本zip文件
                            MLog.i("清空旧版本zip文件");
                            // The previous zip is deleted only when its path is non-empty, differs
                            // from the new one and exists. Example: reinstalling the same version
                            // gives identical paths, so the zip is kept.
                            if (!TextUtils.isEmpty(oldZipStr)
                                    && !newZipStr.equals(oldZipStr)
                                    && FileUtil.isExist(oldZipStr)) {
                                FileUtil.deleteFile(oldZipStr);
                            }

                            //删除解压目录
                            MLog.i("清空oldStr上的文件");
                            // The extraction folder is emptied first so files from the previous
                            // version cannot remain next to the new ones.
                            FileUtil.deleteFile(oldStr);

                            try {
                                MLog.i("开始解压H5包");
                                ZipUtils.unZipFile(newZipStr, oldStr);
                                // 更新旧的版本
                                MLog.i("更新旧版本号");
                                // After a good extraction, the stored version is converted, and
                                // the in-memory old build and version are set to the new ones, so
                                // a later update compares against what is now installed.
                                mModuleDao.convertVersion(moduleInfo);
                                moduleInfo.setOldBuildNo(module.getBuildNo());
                                moduleInfo.setOldVersion(module.getVersion());

                                MLog.i("设置状态为已安装");
                                // State 3 is stored only after extraction and version conversion
                                // both succeed.
                                mModuleDao.setState(moduleInfo.getIdentifier(), 3);

                                EventBus.getDefault().post(new RefreshModuleProgressEvent(3, moduleInfo));
                                MLog.i("解压成功");
                            } catch (Exception e) {
                                MLog.e(module.getIdentifier() + " 解压失败：" + e.getMessage());
                                MLog.e("删除解压目录和zip包 start");
                                // 因为解压失败了，所以无论如何也要删除
                                FileUtil.deleteFile(oldStr);
                                FileUtil.deleteFile(newZipStr);
                                MLog.e("删除解压目录和zip包 end");

                                MLog.e("oldStr=" + oldStr + " isExit=" + FileUtil.isExist(oldStr));
                                MLog.e("newZipStr=" + newZipStr + " isExit=" + FileUtil.isExist(newZipStr));

                                // 安装失败
                                mModuleDao.setState(moduleInfo.getIdentifier(), 1);
                                if (!moduleInfo.isHidden()) {
                                    toast(context.getString(com.drarezo.mam.R.string.tips_module_install_fail, moduleInfo.getName()));
                                }
                                EventBus.getDefault().post(new RefreshModuleFailEvent(moduleInfo, e));
                                moduleUpdateEvent.onUpdateFail(module, e.getMessage());
                            }
                        } else {
                            MLog.i("新H5包不存在");
                        }

                    }
                }).doOnSubscribe(new Consumer<Subscription>() {
                    @Override
                    public void accept(Subscription subscription) throws Exception {
                        // Counted from subscription, like installOther, so hasLongTimeTask is true
                        // while the unzip runs on the io thread.
                        mZipCount.incrementAndGet();
                    }
                }).doOnCancel(new Action() {
                    @Override
                    public void run() throws Exception {
                        int zipCount = mZipCount.get();
                        // Decrements without going below 0 when the subscription is cancelled, for
                        // example by release.
                        mZipCount.set(Math.max(zipCount - 1, 0));
                    }
                }).doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        int zipCount = mZipCount.get();
                        // Runs on completion or error; the same floor at 0 keeps cancel and
                        // terminate from pushing the count negative.
                        mZipCount.set(Math.max(zipCount - 1, 0));
                    }
                }).subscribe(Functions.emptyConsumer(), new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        int zipCount = mZipCount.get();
                        mZipCount.set(Math.max(zipCount, 0));
                        MLog.e(throwable.getMessage());
                        // An error escaping the step above deletes the zip and reports the
                        // failure, so the next update starts from a fresh download.
                        FileUtil.deleteFile(newZipStr);
                        moduleUpdateEvent.onUpdateFail(module, throwable.getMessage());
                    }
                });
        mCompositeDisposable.add(disposable);

    }

    @Deprecated
    private void unZipNative(ModuleInfo moduleInfo) {
    }

    @Override
    public void unzipApp() {

    }
}
