/*
 * Reports the agent's own errors as issues through one static plugin, which must first be set with
 * setReportPlugin. Until a plugin is set, each issue is logged and recycled instead of sent.
 */
package com.branoro.agent.common;

import com.branoro.agent.common.data.EXCEPTION_TYPE;
import com.branoro.agent.common.data.LEVEL;
import com.branoro.agent.common.data.TYPE;
import com.branoro.agent.common.logger.ApmLog;
import com.branoro.agent.common.plugin.Plugin;
import com.branoro.agent.common.report.Issue;

public class AgentSelf {
    public static final String TAG = "Apm.AgentSelf";
    /**
     * Wraps the title and error text in an error-level issue of the agent-self type, tagged as an
     * exception, and passes it to reportIssue.
     */
    public static void reportError(String title ,String error){
        Issue issue = Issue.obtain();
        issue.setType(TYPE.app_agent_self);
        issue.setLevel(LEVEL.error);
        issue.setShowName(title);
        issue.addParams("message",error);
        issue.addParams("type",EXCEPTION_TYPE.exception);
        AgentSelf.reportIssue(issue);
    }

    public static  void reportIssue(Issue issue) {
        if(REPORT_PLUGIN != null){
            REPORT_PLUGIN.reportData(issue);
        }else {
            ApmLog.d(TAG, "AgentSelf closed, unable to collect data.");
            issue.recycle();
        }
    }

    public static Plugin REPORT_PLUGIN = null;
    public static void setReportPlugin(Plugin plugin){
        REPORT_PLUGIN = plugin;
    }
}
