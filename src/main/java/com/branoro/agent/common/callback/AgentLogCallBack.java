/*
 * A static registry that passes SDK data events, each tagged with a CallBackDataType, to every
 * registered listener in the order they were registered.
 */
package com.branoro.agent.common.callback;

import java.util.ArrayList;
import java.util.List;

public class AgentLogCallBack {
    public static List<CallBack> callBacks;

    /**
     * The list is created on first registration, and a listener added twice is stored twice and
     * receives each event twice.
     */
    public static void addCallback(CallBack callBack) {
        if (callBacks == null) {
            callBacks = new ArrayList<>();
        }
        callBacks.add(callBack);
    }

    /**
     * Does nothing until a listener has been added, and the String data is passed where the
     * interface accepts Object.
     */
    public static void callBack(CallBackDataType type, String data) {
        if (callBacks != null && !callBacks.isEmpty()) {
            for (CallBack callBack : callBacks) {
                callBack.sdkDataCallback(type, data);
            }
        }
    }

    public static void removeCallback(CallBack callBack) {
        if (callBacks != null && !callBacks.isEmpty()) {
            if (callBack != null) {
                callBacks.remove(callBack);
            }
        }
    }


    public interface CallBack {
        void sdkDataCallback(CallBackDataType type, Object data);
    }

    public enum CallBackDataType {
        REPORT_DATA,
        CACHE_DATA,
        ISSUE_DATA,
        KV_EVENT_DELAY,
        DROP_DATA
    }
}
