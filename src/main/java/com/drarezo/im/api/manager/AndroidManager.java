package com.drarezo.im.api.manager;

import io.reactivex.Scheduler;

import java.io.File;

/**
 * AndroidManager是对底层android操作的抽象
 */
public interface AndroidManager {

    /**
     * Scheduler.io()
     */
    Scheduler io();

    /**
     * 主线程Scheduler
     */
    Scheduler mainScheduler();

    /**
     * Combines the given values into one int hash.
     */
    int hash(Object... values);

    int sdkInt();

    int sdkKitkat();
    int sdkN();

    boolean networkAvailable();

    /**
     * 获取string
     */
    String string(String key);

    //<editor-fold desc="Android 一些属性查询">
    int stringId(String key);

    /**
     * 短toast
     */
    void toastShort(String msg);

    String androidId();

    //</editor-fold>

    String roProductModel();

    String buildVersionRelease();


    @Deprecated
    void preferencesPut(String key, String value);

    @Deprecated
    String preferencesGet(String key);

    /**
     * 获得package name
     */
    String packageName();

    /**
     * 手机language
     */
    String language();

    //<editor-fold desc="version code name 获取数据">

    /**
     * app版本 code
     */
    int versionCode();

    /**
     * Schema version for the common database, separate from the per-user database version.
     */
    int commontDbVersion();

    int userDbVersion();

    /**
     * app版本名字
     */
    String versionName();

    //</editor-fold>

    //<editor-fold desc="动态语言包字符串">

    /**
     * app 注册activity lifecycle
     */
    void registerActivityLifecycle();

    /**
     * 根据id获取字符串
     */
    String string(int id, Object... formatArgs);
    //</editor-fold>

    /**
     * 获取android磁盘可用大小
     */
    long availableSize(String path);

    /**
     * Block size used for file transfers, in bytes as the name suggests.
     */
    int FILE_BLOCK_SIZE = 50000;

    /**
     * 数据库文件路径
     */
    File databasePath(String name);

    /**
     * Returns a value used by the caller, with no further contract shown here.
     */
    String emk();
    String r123();

    /**
     * 一般的上传字符集
     */
    String CHARSET_UTF_8 = "UTF-8";
    /**
     * Suffix added to files still being downloaded, to tell them apart from completed files.
     */
    String DOWNLOAD_TEMP_SUFFIX = ".download";

    /**
     * 录音文件目录
     */
    String recFileDir();

    /**
     * 初始化文件下载目录
     */
    void initFileDownloadPath();


    /**
     * emm公共库
     */
    boolean emm();


    /**
     * @param filePath  路径（绝对路径）
     * @return 图片宽高
     */
    int[] imageWH(String filePath);

    /**
     * Returns the app signature string.
     */
    String getSignature();

}
