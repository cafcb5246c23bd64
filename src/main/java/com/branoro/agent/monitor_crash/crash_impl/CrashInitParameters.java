/*
 * Mutable settings object for the crash module, grouped into Java-crash, ANR and native-crash
 * options plus a shared log directory, log-maintenance delay and placeholder settings. Each setter
 * and enable/disable call returns this, so calls chain, as in MonitorCrash.init's
 * setPlaceholderCountMax(0).setPlaceholderSizeKb(512). A few setters clamp their input to a floor,
 * while the logcat line setters and the callback and whitelist setters store the value unchanged.
 * Getters return fields as held, so null callbacks and whitelists reach readers as null.
 */
package com.branoro.agent.monitor_crash.crash_impl;

import android.content.Context;

import com.branoro.agent.common.constants.DirInfoConstants;
import com.branoro.agent.monitor_crash.handler.ICrashCallback;

public class CrashInitParameters {
    /**
     * Starts null, but the constructor replaces it with the tombstones directory. setLogDir can
     * overwrite it with any value, null included.
     */
    public String logDir = null;
    /**
     * Default 5000; setLogFileMaintainDelayMs turns a negative input into 0, so the value never
     * drops below zero through that setter.
     */
    public int logFileMaintainDelayMs = 5000;

    /**
     * Defaults to true, like the ANR and native switches; the enable/disable methods further down
     * flip it.
     */
    public boolean enableJavaCrashHandler = true; // 启用 Java 崩溃处理
    public boolean javaRethrow = true; // 再次抛出 java 崩溃异常
    /**
     * Default 10; setJavaLogCountMax raises inputs below 1 to 1, so 0 and -5 both store 1.
     */
    public int javaLogCountMax = 10; // 记录崩溃日志次数最大值
    /**
     * The logcat line counts here and in the ANR and native groups have no floor: their setters
     * store negative values as given.
     */
    public int javaLogcatSystemLines = 50; // 系统日志行数
    public int javaLogcatEventsLines = 50; // 事件日志行数
    public int javaLogcatMainLines = 200; // 主要日志行数
    /**
     * The fd, network and all-threads dump flags all default to true, and each has a plain setter
     * with no checks.
     */
    public boolean javaDumpFds = true; // 是否输出fd信息
    public boolean javaDumpNetworkInfo = true; // 是否输出网络信息
    public boolean javaDumpAllThreads = true; // 是否输出所有线程信息
    /**
     * Default 0; its setter turns negatives into 0, so -3 stores 0 while 7 stores 7.
     */
    public int javaDumpAllThreadsCountMax = 0;
    /**
     * Null by default. setJavaDumpAllThreadsWhiteList keeps the caller's array itself, not a copy,
     * so later edits to that array show through here.
     */
    public String[] javaDumpAllThreadsWhiteList = null;
    public ICrashCallback javaCallback = null; // crash 过程回调
    public boolean enableAnrHandler = true;
    public boolean anrRethrow = true;
    public boolean anrCheckProcessState = true;
    /**
     * Default 10, floored at 1 by setAnrLogCountMax, the same rule as the Java count.
     */
    public int anrLogCountMax = 10;
    public int anrLogcatSystemLines = 50;
    public int anrLogcatEventsLines = 50;
    public int anrLogcatMainLines = 200;
    public boolean anrDumpFds = true;
    public boolean anrDumpNetworkInfo = true;
    public ICrashCallback anrCallback = null;
    /**
     * A second ANR callback slot, separate from anrCallback, with its own setter and getter; both
     * slots start null.
     */
    public ICrashCallback anrFastCallback = null;
    /**
     * Default 0, with a floor of 0 in its setter; MonitorCrash.init sets it to 0 explicitly.
     */
    public int placeholderCountMax = 0;
    /**
     * Default 128, but MonitorCrash.init replaces it with 512; its setter turns negatives into 0.
     */
    public int placeholderSizeKb = 128;
    public boolean enableNativeCrashHandler = true;
    public boolean nativeRethrow = true;
    /**
     * Default 10, floored at 1 by setNativeLogCountMax.
     */
    public int nativeLogCountMax = 10;
    public int nativeLogcatSystemLines = 50;
    public int nativeLogcatEventsLines = 50;
    public int nativeLogcatMainLines = 200;
    /**
     * The native dump flags, including the ELF hash and map ones, default to true and have
     * unchecked setters.
     */
    public boolean nativeDumpElfHash = true;
    public boolean nativeDumpMap = true;
    public boolean nativeDumpFds = true;
    public boolean nativeDumpNetworkInfo = true;

    public boolean nativeDumpAllThreads = true;
    /**
     * Default 0; setNativeDumpAllThreadsCountMax stores negatives as 0.
     */
    public int nativeDumpAllThreadsCountMax = 0;
    /**
     * Null by default; its setter stores the caller's array reference as is.
     */
    public String[] nativeDumpAllThreadsWhiteList = null;
    public ICrashCallback nativeCallback = null;

    /**
     * The context argument is not read; logDir comes from DirInfoConstants.getTombstonesDir()
     * whichever context is passed.
     */
    public CrashInitParameters(Context context) {
        this.logDir = DirInfoConstants.getTombstonesDir();
    }

    /**
     * Each of the six enable/disable methods sets one of the three handler switches, which all
     * default to true. MonitorCrash.init calls exactly one method per switch, chosen by its three
     * flags.
     */
    public CrashInitParameters disableAnrCrashHandler() {
        this.enableAnrHandler = false;
        return this;
    }

    public CrashInitParameters disableJavaCrashHandler() {
        this.enableJavaCrashHandler = false;
        return this;
    }

    public CrashInitParameters disableNativeCrashHandler() {
        this.enableNativeCrashHandler = false;
        return this;
    }

    public CrashInitParameters enableAnrCrashHandler() {
        this.enableAnrHandler = true;
        return this;
    }

    public CrashInitParameters enableJavaCrashHandler() {
        this.enableJavaCrashHandler = true;
        return this;
    }

    public CrashInitParameters enableNativeCrashHandler() {
        this.enableNativeCrashHandler = true;
        return this;
    }

    /**
     * The getters below return the stored fields directly, with no validation or defaulting.
     */
    public ICrashCallback getAnrCallback() {
        return this.anrCallback;
    }

    public ICrashCallback getAnrFastCallback() {
        return this.anrFastCallback;
    }

    public int getAnrLogCountMax() {
        return this.anrLogCountMax;
    }

    public int getAnrLogcatEventsLines() {
        return this.anrLogcatEventsLines;
    }

    public int getAnrLogcatMainLines() {
        return this.anrLogcatMainLines;
    }

    public int getAnrLogcatSystemLines() {
        return this.anrLogcatSystemLines;
    }

    public ICrashCallback getJavaCallback() {
        return this.javaCallback;
    }

    public int getJavaDumpAllThreadsCountMax() {
        return this.javaDumpAllThreadsCountMax;
    }

    public String[] getJavaDumpAllThreadsWhiteList() {
        return this.javaDumpAllThreadsWhiteList;
    }

    public int getJavaLogCountMax() {
        return this.javaLogCountMax;
    }

    public int getJavaLogcatEventsLines() {
        return this.javaLogcatEventsLines;
    }

    public int getJavaLogcatMainLines() {
        return this.javaLogcatMainLines;
    }

    public int getJavaLogcatSystemLines() {
        return this.javaLogcatSystemLines;
    }

    public String getLogDir() {
        return this.logDir;
    }

    public int getLogFileMaintainDelayMs() {
        return this.logFileMaintainDelayMs;
    }

    public ICrashCallback getNativeCallback() {
        return this.nativeCallback;
    }

    public int getNativeDumpAllThreadsCountMax() {
        return this.nativeDumpAllThreadsCountMax;
    }

    public String[] getNativeDumpAllThreadsWhiteList() {
        return this.nativeDumpAllThreadsWhiteList;
    }

    public int getNativeLogCountMax() {
        return this.nativeLogCountMax;
    }

    public int getNativeLogcatEventsLines() {
        return this.nativeLogcatEventsLines;
    }

    public int getNativeLogcatMainLines() {
        return this.nativeLogcatMainLines;
    }

    public int getNativeLogcatSystemLines() {
        return this.nativeLogcatSystemLines;
    }

    public int getPlaceholderCountMax() {
        return this.placeholderCountMax;
    }

    public int getPlaceholderSizeKb() {
        return this.placeholderSizeKb;
    }

    public boolean isAnrCheckProcessState() {
        return this.anrCheckProcessState;
    }

    public boolean isAnrDumpFds() {
        return this.anrDumpFds;
    }

    public boolean isAnrDumpNetworkInfo() {
        return this.anrDumpNetworkInfo;
    }

    public boolean isAnrRethrow() {
        return this.anrRethrow;
    }

    public boolean isEnableAnrHandler() {
        return this.enableAnrHandler;
    }

    public boolean isEnableJavaCrashHandler() {
        return this.enableJavaCrashHandler;
    }

    public boolean isEnableNativeCrashHandler() {
        return this.enableNativeCrashHandler;
    }

    public boolean isJavaDumpAllThreads() {
        return this.javaDumpAllThreads;
    }

    public boolean isJavaDumpFds() {
        return this.javaDumpFds;
    }

    public boolean isJavaDumpNetworkInfo() {
        return this.javaDumpNetworkInfo;
    }

    public boolean isJavaRethrow() {
        return this.javaRethrow;
    }

    public boolean isNativeDumpAllThreads() {
        return this.nativeDumpAllThreads;
    }

    public boolean isNativeDumpElfHash() {
        return this.nativeDumpElfHash;
    }

    public boolean isNativeDumpFds() {
        return this.nativeDumpFds;
    }

    public boolean isNativeDumpMap() {
        return this.nativeDumpMap;
    }

    public boolean isNativeDumpNetworkInfo() {
        return this.nativeDumpNetworkInfo;
    }

    public boolean isNativeRethrow() {
        return this.nativeRethrow;
    }

    /**
     * Setters from here on return this for chaining. A null callback is accepted and simply clears
     * the slot.
     */
    public CrashInitParameters setAnrCallback(ICrashCallback callback) {
        this.anrCallback = callback;
        return this;
    }

    public CrashInitParameters setAnrCheckProcessState(boolean detect) {
        this.anrCheckProcessState = detect;
        return this;
    }

    public CrashInitParameters setAnrDumpFds(boolean enable) {
        this.anrDumpFds = enable;
        return this;
    }

    /**
     * Writes anrDumpNetworkInfo, which isAnrDumpNetworkInfo reads back.
     */
    public CrashInitParameters setAnrDumpNetwork(boolean enable) {
        this.anrDumpNetworkInfo = enable;

        return this;
    }

    public CrashInitParameters setAnrFastCallback(ICrashCallback callback) {
        this.anrFastCallback = callback;
        return this;
    }

    public CrashInitParameters setAnrLogCountMax(int max) {
        // Worked case: setAnrLogCountMax(0) stores 1, and setAnrLogCountMax(25) stores 25.
        this.anrLogCountMax = ((max < 1) ? 1 : max);
        return this;
    }

    public CrashInitParameters setAnrLogcatEventsLines(int lines) {
        // No range check: a negative count is stored as given.
        this.anrLogcatEventsLines = lines;
        return this;
    }

    public CrashInitParameters setAnrLogcatMainLines(int lines) {
        this.anrLogcatMainLines = lines;
        return this;
    }

    public CrashInitParameters setAnrLogcatSystemLines(int lines) {
        this.anrLogcatSystemLines = lines;
        return this;
    }

    public CrashInitParameters setAnrRethrow(boolean rethrow) {
        this.anrRethrow = rethrow;
        return this;
    }

    public CrashInitParameters setJavaCallback(ICrashCallback callback) {
        this.javaCallback = callback;
        return this;
    }

    public CrashInitParameters setJavaDumpAllThreads(boolean enable) {
        this.javaDumpAllThreads = enable;
        return this;
    }

    public CrashInitParameters setJavaDumpAllThreadsCountMax(int max) {
        // Clamps at zero only and has no upper limit, so large counts pass unchanged.
        this.javaDumpAllThreadsCountMax = (max < 0) ? 0 : max;
        return this;
    }

    /**
     * The array is stored by reference, and passing null returns the field to its default of null.
     */
    public CrashInitParameters setJavaDumpAllThreadsWhiteList(String[] regexArray) {
        this.javaDumpAllThreadsWhiteList = regexArray;
        return this;
    }

    public CrashInitParameters setJavaDumpFds(boolean enable) {
        this.javaDumpFds = enable;
        return this;
    }

    public CrashInitParameters setJavaDumpNetworkInfo(boolean enable) {
        this.javaDumpNetworkInfo = enable;
        return this;
    }

    public CrashInitParameters setJavaLogCountMax(int max) {
        this.javaLogCountMax = ((max < 1) ? 1 : max);
        return this;
    }

    public CrashInitParameters setJavaLogcatEventsLines(int lines) {
        this.javaLogcatEventsLines = lines;
        return this;
    }

    public CrashInitParameters setJavaLogcatMainLines(int lines) {
        this.javaLogcatMainLines = lines;
        return this;
    }

    public CrashInitParameters setJavaLogcatSystemLines(int lines) {
        this.javaLogcatSystemLines = lines;
        return this;
    }

    public CrashInitParameters setJavaRethrow(boolean rethrow) {
        this.javaRethrow = rethrow;
        return this;
    }

    /**
     * Replaces the tombstones directory chosen by the constructor; MonitorCrash.init calls this
     * with the same value it read from getLogDir.
     */
    public CrashInitParameters setLogDir(String dir) {
        this.logDir = dir;
        return this;
    }

    public CrashInitParameters setLogFileMaintainDelayMs(int delayMS) {
        // Example: setLogFileMaintainDelayMs(-100) stores 0, and setLogFileMaintainDelayMs(2000)
        // stores 2000.
        this.logFileMaintainDelayMs = ((delayMS < 0) ? 0 : delayMS);
        return this;
    }

    public CrashInitParameters setNativeCallback(ICrashCallback callback) {
        this.nativeCallback = callback;
        return this;
    }

    public CrashInitParameters setNativeDumpAllThreads(boolean enable) {
        this.nativeDumpAllThreads = enable;
        return this;
    }

    public CrashInitParameters setNativeDumpAllThreadsCountMax(int max) {
        this.nativeDumpAllThreadsCountMax = (max < 0) ? 0 : max;
        return this;
    }

    public CrashInitParameters setNativeDumpAllThreadsWhiteList(String[] regexArray) {
        this.nativeDumpAllThreadsWhiteList = regexArray;
        return this;
    }

    public CrashInitParameters setNativeDumpElfHash(boolean enable) {
        this.nativeDumpElfHash = enable;
        return this;
    }

    public CrashInitParameters setNativeDumpFds(boolean enable) {
        this.nativeDumpFds = enable;
        return this;
    }

    public CrashInitParameters setNativeDumpMap(boolean enable) {
        this.nativeDumpMap = enable;
        return this;
    }

    /**
     * Writes nativeDumpNetworkInfo, read back by isNativeDumpNetworkInfo.
     */
    public CrashInitParameters setNativeDumpNetwork(boolean enable) {
        this.nativeDumpNetworkInfo = enable;

        return this;
    }

    public CrashInitParameters setNativeLogCountMax(int max) {
        // Same floor of 1 as the Java and ANR counts: any input below 1 becomes 1.
        this.nativeLogCountMax = ((max < 1) ? 1 : max);
        return this;
    }

    public CrashInitParameters setNativeLogcatEventsLines(int lines) {
        this.nativeLogcatEventsLines = lines;
        return this;
    }

    public CrashInitParameters setNativeLogcatMainLines(int lines) {
        this.nativeLogcatMainLines = lines;
        return this;
    }

    public CrashInitParameters setNativeLogcatSystemLines(int lines) {
        this.nativeLogcatSystemLines = lines;
        return this;
    }

    public CrashInitParameters setNativeRethrow(boolean rethrow) {
        this.nativeRethrow = rethrow;
        return this;
    }

    public CrashInitParameters setPlaceholderCountMax(int max) {
        // Negative counts become 0, the same value MonitorCrash.init passes.
        this.placeholderCountMax = (max < 0) ? 0 : max;
        return this;
    }

    public CrashInitParameters setPlaceholderSizeKb(int sizeKb) {
        // Negative sizes become 0; the 512 that MonitorCrash.init passes is kept as is.
        this.placeholderSizeKb = (sizeKb < 0) ? 0 : sizeKb;
        return this;
    }
}
