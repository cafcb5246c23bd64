/*
 * Plugin listener whose lifecycle callbacks do nothing; it acts only on reported issues, which it
 * forwards to the DataCenter singleton.
 */
package com.branoro.agent.agent_log;

import android.content.Context;

import com.branoro.agent.agent_log.process.DataCenter;
import com.branoro.agent.common.plugin.Plugin;
import com.branoro.agent.common.plugin.PluginListener;
import com.branoro.agent.common.report.Issue;

/**
 * 插件监听类
 */
public class ApmPluginListener implements PluginListener {
    public static final String TAG = "Apm.agent_log.ApmPluginListener";
    public final Context context;

    public ApmPluginListener(Context context) {
        this.context = context;
    }

    /**
     * Lifecycle notifications are ignored, so plugin start, stop and destroy have no effect
     * through this listener.
     */
    @Override
    public void onInit(Plugin plugin) {
    }

    @Override
    public void onStart(Plugin plugin) {
    }

    @Override
    public void onStop(Plugin plugin) {
    }

    @Override
    public void onDestroy(Plugin plugin) {
    }

    @Override
    public void onReportIssue(Issue issue) {
        // Each issue is handed to DataCenter as received, with no filtering here.
        DataCenter.getInstance().onReportIssue(issue);
    }
}
