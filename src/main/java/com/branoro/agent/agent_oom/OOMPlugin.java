/*
 * Configures and starts the Java OOM monitor, but only in the main process on ARM64 devices
 * running Android 7.0 or later. init checks the process and plugin status, then builds a monitor
 * config with three callbacks. Analysed hprof files are deleted, non-empty report files are queued
 * for upload, and the monitor loop is restarted after each report or analysis error. start begins
 * the loop, has the oldest report files beyond the configured maximum deleted, and schedules the
 * stored report files for delayed upload. stop halts the loop and is also called when the OOM_JAVA
 * function is switched off.
 */
package com.branoro.agent.agent_oom;

import android.app.Application;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;

import com.branoro.agent.agent_oom.java_leak.monitor.OOMFileManager;
import com.branoro.agent.agent_oom.java_leak.monitor.OOMMonitor;
import com.branoro.agent.agent_oom.java_leak.monitor.OOMMonitorConfig;
import com.branoro.agent.agent_oom.java_leak.monitor.callback.AnalysisOOMError;
import com.branoro.agent.agent_oom.java_leak.monitor.callback.OOMHprofUploader;
import com.branoro.agent.agent_oom.java_leak.monitor.callback.OOMReportUploader;
import com.branoro.agent.common.AgentConfig;
import com.branoro.agent.common.logger.ApmLog;
import com.branoro.agent.common.plugin.Plugin;
import com.branoro.agent.common.plugin.PluginListener;
import com.branoro.agent.common.plugin.PluginManager;
import com.branoro.agent.common.report.Issue;
import com.branoro.agent.common.task.UploadFileTask;
import com.branoro.agent.common.utils.AbiUtil;
import com.branoro.agent.common.utils.FileUtils;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.List;

public class OOMPlugin extends Plugin {

    public static String TAG = "Apm.OOMPlugin";

    public static volatile OOMPlugin instance;

    public static OOMPlugin getInstance() {
        Log.e("wwpp", "OOMPlugin ==================");
        if(instance == null){
            synchronized (OOMPlugin.class){
                if(instance == null){
                    instance = new OOMPlugin();
                }
            }
        }
        return instance;
    }

    @Override
    public void init(Application application, PluginListener pluginListener, AgentConfig agentConfig, boolean isMainProcess) {
        // Returns before super.init, so in other processes the plugin is never initialised or
        // started.
        if(!isMainProcess) {
            ApmLog.e(TAG,"Only Main Process can run JavaOOMMonitor");
            return;//只能在主进程初始化
        }

        // Only status 0 proceeds, so a plugin whose status has already changed is not initialised
        // a second time.
        if (getStatus() != 0) return;

        super.init(application, pluginListener, agentConfig, isMainProcess);
        initJavaLeak();
    }


    @Override
    public PluginManager.PluginTag getPluginTag() {
        return PluginManager.PluginTag.OOM_CRASH;
    }

    @Override
    public void doComponent(AgentConfig.AgentFunction agentFunction, boolean status, JsonObject config){
        super.doComponent(agentFunction, status, config);
        // Only disabling OOM_JAVA is handled here; enabling it again does not restart the monitor
        // in this method.
        if(!status && agentFunction == AgentConfig.AgentFunction.OOM_JAVA) {
            stop();
            return;
        }
    }


    @Override
    public void reportData(Issue issue) {
        super.reportData(issue);
    }


    private void initJavaLeak() {
        // Both the API level (N is 24) and the ABI must match; otherwise no monitor is configured
        // and start is never called.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N
                || new AbiUtil().getCurrentAbi() != AbiUtil.Abi.ARM64_V8A) {
            ApmLog.e(TAG,"Only Arm64 can run LeakMonitor");
            return;
        }

        OOMMonitorConfig config = new OOMMonitorConfig.Builder()
                .setEnableHprofDumpAnalysis(true)
                .setHprofUploader(new OOMHprofUploader() {
                    @Override
                    public void upload(@NonNull File file, @NonNull HprofType type) {
                        ApmLog.i("Apm.oom","The analysis of the hprof file ["+file.getName()+"] is complete, delete the file.");
                        try {
                            // The file is deleted once analysis is done; any exception is
                            // swallowed so the callback never fails.
                            file.delete();
                        } catch (Exception ignored) {
                        }
                    }
                })
                .setReportUploader(new OOMReportUploader() {
                    @Override
                    public void upload(@NonNull File file, @NonNull String type, @NonNull String content) {
                        // Missing or zero-length report files are only logged and not uploaded.
                        if(file.isFile() && file.length() > 0) {
                            ApmLog.i("Apm.oom","The OOM file ["+file.getName()+"] has been generated successfully, starting the upload process.");
                            UploadFileTask.getInstance().addFile(file).startTask();
                        }else {
                            ApmLog.i("Apm.oom","The OOM file is Invalid:"+file.getName());
                        }
                        // The loop is restarted whether or not the file was valid, so monitoring
                        // resumes after every report.
                        loopTask();
                    }
                })
                .setErrorListener(new AnalysisOOMError() {
                    @Override
                    public void error(@NonNull String message) {
                        // An analysis error also restarts the loop, so a failed analysis does not
                        // end monitoring.
                        loopTask();
                    }
                })
                .build();
        // The monitor must be initialised with this config before start, because start calls
        // startLoop through loopTask.
        OOMMonitor.INSTANCE.init(config);
        start();
    }


    @Override
    public void start() {
        super.start();
        // The loop starts before old files are trimmed and uploaded, so monitoring does not wait
        // for that file work.
        loopTask();


        //检查OOM文件，限制数量，超出则删除最旧的
        List<File> allFile = OOMFileManager.INSTANCE.getAllReportFile();
        // Returns the files that exceeded the configured maximum, which are only logged below.
        List<File> overdueFile = FileUtils.deleteOldestFiles(allFile, OOMConfig.getInstance().getReportFileMax());
        if(overdueFile != null) {
            for (File file : overdueFile) {
                ApmLog.e(TAG,"Exceed the file count limit, deleting file:" + file.getName());
            }
        }

        //开启上传
        UploadFileTask.getInstance().addFiles(allFile).startTask(OOMConfig.getInstance().getUploadReportFileDelay());
    }

    /**
     * Static so the config callbacks can restart the loop with the configured delay.
     */
    public static void loopTask(){
        OOMMonitor.INSTANCE.startLoop(true, false,
                OOMConfig.getInstance().getMonitorLoopDelay());
    }

    @Override
    public void stop() {
        super.stop();
        // Only the loop is stopped; uploads already handed to UploadFileTask are not cancelled
        // here.
        OOMMonitor.INSTANCE.stopLoop();
    }


}
