/*
 * Lazily resolves a build identifier from a JSON string held in one process-wide instance, and
 * returns an empty string when the SDK is disabled or parsing fails.
 */
package com.branoro.agent.common;

import androidx.annotation.Keep;

import com.branoro.agent.common.logger.ApmLog;
import com.branoro.agent.common.utils.ApmSpInfoUtil;

import org.json.JSONObject;

@Keep
public class InjectInfo {
    public static InjectInfo info;
    public String buildId = null;
    public String INFO = "";

    /**
     * The parsed value is cached in buildId, so INFO is parsed at most once per instance, and a
     * failed parse caches "" and is never retried.
     */
    private String getBuildIdFromInject() {
        if (!ApmSpInfoUtil.getSdkEnable()) {
            return "";
        }
        if (buildId == null) {
            try {
                // With INFO left as "", the JSONObject constructor throws, so buildId becomes ""
                // and the error is logged and reported.
                JSONObject object = new JSONObject(INFO);
                buildId = object.optString("buildId", "");
            } catch (Throwable e) {
                buildId = "";
                ApmLog.printErrAndReport("Apm.InjectInfo", e, "Unable to retrieve buildId");
            }
        }
        return buildId;
    }

    public static String getBuildId() {
        if (info == null) {
            info = new InjectInfo();
        }
        return info.getBuildIdFromInject();
    }
}
