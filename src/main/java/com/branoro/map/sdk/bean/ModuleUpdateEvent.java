/*
 * Tracks at most one open UpdateLog per module identifier and turns download events into calls to
 * the report hooks at the bottom. onStartDownload opens a log marked incremental, onFullPatchStart
 * switches it to full download, onIncUpdateFail reports without closing it, and onDownloadSuccess
 * or onUpdateFail remove it and report the final result. Events for a module with no open log are
 * only written to MLog, so onStartDownload must come first. A pre-download log ends differently:
 * another onStartDownload for the same module closes it and reports only the elapsed time.
 */
package com.branoro.map.sdk.bean;

import com.drarezo.log.MLog;
import com.branoro.utils.FileUtil;
import com.branoro.common.sdk.util.URL;
import com.branoro.map.sdk.model.ModuleInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ModuleUpdateEvent {

    /**
     * Keyed by module identifier, so a new log for the same module replaces the earlier one.
     */
    public final Map<String, UpdateLog> updateLogMap = new ConcurrentHashMap<>();

    /**
     * False when no log is open, including after success or failure has removed it.
     */
    public boolean isPreDownload(ModuleInfo moduleInfo){
        final UpdateLog updateLog = updateLogMap.get(moduleInfo.getIdentifier());
        if(updateLog != null){
            return updateLog.isPreDownload;
        }
        return false;
    }

    public void onDownloadSuccess(ModuleInfo moduleInfo, long patchSize, long zipSize) {
        MLog.d("组件更新-更新包下载完成:"+moduleInfo.getName()+",upgrade:"+moduleInfo.getOldVersion()+"->"+moduleInfo.getVersion()+"\n" +
                "patchSize:"+patchSize+",zipSize:"+zipSize);
        // Removed rather than read: success closes the log, so later events for this module find
        // none until the next onStartDownload.
        final UpdateLog updateLog = updateLogMap.remove(moduleInfo.getIdentifier());
        if (updateLog != null) {
            updateLog.patchSize = patchSize;
            updateLog.size = zipSize;
            updateLog.updateEndMillis = System.currentTimeMillis();
            updateLog.detail = null;
            // isIncUpdate stays true unless onFullPatchStart ran, which decides between the
            // incremental and full reports.
            if (updateLog.isIncUpdate) {
                incDownloadSuccess(updateLog);
            } else {
                // "0" marks success for the full report; onUpdateFail sets "1".
                updateLog.code = "0";
                if(updateLog.isPreDownload){
                    // Example: a pre-download log opened at 1000 ms that succeeds at 4000 ms
                    // reports spendTime 3000 with performDownload true, and no full-result report
                    // is made.
                    onPreDownloadTimeOptimize(moduleInfo, System.currentTimeMillis() - updateLog.updateStartMillis,true);
                }else{
                    fullDownloadResult(updateLog);
                }
            }
        }
    }

    public void onFullPatchStart(ModuleInfo moduleInfo) {
        MLog.d("组件更新-全量更新下载开始:"+moduleInfo.getName()+",upgrade:"+moduleInfo.getOldVersion()+"->"+moduleInfo.getVersion());
        final String zipPath = URL.getModuleZipPath(moduleInfo.getIdentifier(), moduleInfo.getVersion());
        final boolean exist = FileUtil.isExist(zipPath);
        if (exist) {
            //已下载
            MLog.d("组件更新-包已下载完，无需埋点:"+moduleInfo.getName()+",upgrade:"+moduleInfo.getOldVersion()+"->"+moduleInfo.getVersion());
            // With the log gone, a later onDownloadSuccess or onUpdateFail for this module reports
            // nothing.
            updateLogMap.remove(moduleInfo.getIdentifier());
            return;
        }
        final UpdateLog updateLog = updateLogMap.get(moduleInfo.getIdentifier());
        if (updateLog != null) {
            // Restarts the clock so this log times the full download alone, and clears isIncUpdate
            // so success takes the full-result branch.
            updateLog.updateStartMillis = System.currentTimeMillis();
            updateLog.isIncUpdate = false;

        }
    }

    public void onIncUpdateFail(ModuleInfo moduleInfo, int code, String errMsg) {
        // code 0 only selects the log wording; both cases report the same way below.
        if (code == 0) {
            MLog.d("组件更新-增量前置条件不满足:"+moduleInfo.getName()+",upgrade:"+moduleInfo.getOldVersion()+"->"+moduleInfo.getVersion()+"\n" +
                    "errMsg:"+errMsg);
        } else {
            MLog.d("组件更新-增量失败:"+moduleInfo.getName()+",upgrade:"+moduleInfo.getOldVersion()+"->"+moduleInfo.getVersion()+"\n" +
                    "errMsg:"+errMsg);
        }
        // Read without removing, so onFullPatchStart and the final success or failure can still
        // use this log.
        final UpdateLog updateLog = updateLogMap.get(moduleInfo.getIdentifier());
        if (updateLog != null) {
            if(!updateLog.isPreDownload){//预下载不需要埋点
                updateLog.detail = errMsg;
                incDownloadFail(updateLog);
            }

        }
    }

    public void onStartDownload(ModuleInfo moduleInfo,boolean isPreDownload) {
        final UpdateLog updateLog = updateLogMap.get(moduleInfo.getIdentifier());
        // A repeat start while a pre-download log is open closes it and reports the elapsed time
        // with performDownload false; no new log is opened, and isPreDownload is ignored on this
        // path.
        if(updateLog!= null && updateLog.isPreDownload){
            updateLogMap.remove(moduleInfo.getIdentifier());
            onPreDownloadTimeOptimize(moduleInfo, System.currentTimeMillis() - updateLog.updateStartMillis,false);
            return;
        }
        MLog.d("组件更新-开始"+(isPreDownload?"预下载流程":"更新流程:")+moduleInfo.getName()+",upgrade:"+moduleInfo.getOldVersion()+"->"+moduleInfo.getVersion());
        final UpdateLog log = new UpdateLog();
        log.moduleName = moduleInfo.getName();
        log.identifier = moduleInfo.getIdentifier();
        log.oldVersion = moduleInfo.getOldVersion();
        log.version = moduleInfo.getVersion();
        log.updateStartMillis = System.currentTimeMillis();
        log.isIncUpdate = true;
        log.isPreDownload = isPreDownload;
        updateLogMap.put(log.identifier, log);

    }

    public void onUpdateFail(ModuleInfo moduleInfo, String errMsg) {
        MLog.d("组件更新-更新失败:"+moduleInfo.getName()+",upgrade:"+moduleInfo.getOldVersion()+"->"+moduleInfo.getVersion()+"\n" +
                "errMsg:"+errMsg);
        // Reported through fullDownloadResult with code "1", whatever isIncUpdate or isPreDownload
        // hold.
        final UpdateLog updateLog = updateLogMap.remove(moduleInfo.getIdentifier());
        if (updateLog != null) {
            updateLog.updateEndMillis = System.currentTimeMillis();
            updateLog.detail = errMsg;
            updateLog.code = "1";
            fullDownloadResult(updateLog);
        }
    }

///////////////以下是AOP注入点//////////////////////////////////////////////////////////////////////////////////////

    // 报表数据上报：增量更新失败，方法体由切面织入
    private void incDownloadFail(UpdateLog updateLog){
    }

    // 报表数据上报：增量更新下载完成，方法体由切面织入
    private void incDownloadSuccess(UpdateLog updateLog){
    }

    // 报表数据上报：完整更新下载结果，方法体由切面织入
    private void fullDownloadResult(UpdateLog updateLog){
    }

    // 报表数据上报：预下载流程组件包就绪耗时，方法体由切面织入
    private void onPreDownloadTimeOptimize(ModuleInfo info, long spendTime, boolean performDownload){

    }
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////

}
