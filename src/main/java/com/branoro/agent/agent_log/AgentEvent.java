/*
 * Static entry points for business events; each passes its arguments straight to the DataCenter
 * singleton and returns its result.
 */
package com.branoro.agent.agent_log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branoro.agent.agent_log.process.DataCenter;

import org.json.JSONObject;

public class AgentEvent {

    /**
     * 业务事件:使用int作为参数
     */
    public static boolean onEvent(@NonNull String keyname, @Nullable int keyvalue) {
        // The int is boxed, so DataCenter receives an Integer rather than a JSON object.
        return DataCenter.getInstance().onEvent(keyname, Integer.valueOf(keyvalue));
    }

    /**
     * 业务事件:使用JSONObject作为参数
     */
    public static boolean onEvent(@NonNull String keyname, JSONObject jsonObject) {
        return DataCenter.getInstance().onEvent(keyname, jsonObject);
    }

    /**
     * 业务事件:范围计时开始
     */
    public static String startRangeEvent(String mainType, String subType, JSONObject jsonObject) {
        return DataCenter.getInstance().onRangeStart(mainType, subType, jsonObject);
    }

    /**
     * 业务事件:范围计时结束
     */
    public static void stopRangeEvent(String mainType, int seccess, JSONObject jsonObject) {
        // The range is closed by mainType, not by the string that startRangeEvent returned.
        DataCenter.getInstance().onRangeEnd(mainType, seccess, jsonObject);
    }

}
