/*
 * Callbacks for plugin lifecycle changes (init, start, stop, destroy) and for handing an Issue
 * upward to be reported.
 */
package com.branoro.agent.common.plugin;

import com.branoro.agent.common.report.Issue;

public interface PluginListener {
    void onInit(Plugin plugin);

    void onStart(Plugin plugin);

    void onStop(Plugin plugin);

    void onDestroy(Plugin plugin);

    void onReportIssue(Issue issue);
}
