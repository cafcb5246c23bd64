/*
 * Holds the string constants used as JSON field keys in tracer payloads, plus the display step
 * names that TYPE binds to each event type. These are compile-time constants in a final class, so
 * Java copies their values into the code that uses them. Changing a value therefore means
 * recompiling every user of that constant.
 */
package com.branoro.agent.common.data;

public final class TracerFieldName {

    public static final String TYPE = "type";


    /**
     * These are the display step names in Chinese, read by TYPE through its stepName field. The
     * HTTP group covers request performance, request errors, custom service errors and probing.
     */
    public static final String APP_HTTP_PERFORMANCE_STEP_NAME = "网络请求性能";
    public static final String APP_HTTP_ERROR_STEP_NAME = "网络请求错误";
    public static final String APP_HTTP_SERVICE_STEP_NAME = "网络自定义错误";
    public static final String APP_HTTP_DETECT_STEP_NAME = "网络探测";

    /**
     * Step names for page, startup, disk, block, crash, OOM, range, kv and agent-self events, and
     * the metric variants differ from the usual ones only by their prefix.
     */
    public static final String APP_PAGE_PERFORMANCE_STEP_NAME = "页面性能";
    public static final String APP_STARTUP_STEP_NAME = "冷启动";
    public static final String APP_DISK_USE_STEP_NAME = "磁盘占用";
    public static final String APP_USUAL_BLOCK_STEP_NAME = "卡顿";
    public static final String APP_METRIC_BLOCK_STEP_NAME = "metric卡顿";
    public static final String APP_USUAL_CRASH_STEP_NAME = "崩溃";
    public static final String APP_NATIVE_CRASH_STEP_NAME = "Native崩溃";
    public static final String APP_METRIC_CRASH_STEP_NAME = "metric崩溃";
    public static final String APP_HANG_CRASH_STEP_NAME = "ANR崩溃";
    public static final String APP_OOM_CRASH_STEP_NAME = "OOM异常";
    public static final String APP_OOM_BLOCK_STEP_NAME = "OOM卡顿";
    public static final String APP_RANGE_STEP_NAME = "range事件";
    public static final String APP_KV_STEP_NAME = "kv事件";
    public static final String APP_AGENT_SELF_STEP_NAME = "自身监控";


    /**
     * Event metadata keys for category, step name, message and the maintype, smalltype and subtype
     * levels.
     */
    public static final String CATEGORY = "category";
    public static final String STEP_NAME = "stepname";
    public static final String MESSAGE = "message";
    public static final String SUB_TYPE = "subtype";
    public static final String MAIN_TYPE = "maintype";
    public static final String SMALL_TYPE = "smalltype";
    /**
     * SMALL_TYPE_USER_ID has the same value as USER_ID, so the two constants name the same JSON
     * key.
     */
    public static final String SMALL_TYPE_USER_ID = "userId";

    /**
     * Common context keys that identify the app, session, user, time, level and runtime
     * environment.
     */
    public static final String APP_KEY = "appKey";
    public static final String SESSION_ID = "sessionId";
    public static final String USER_ID = "userId";
    public static final String TIME = "time";
    public static final String LEVEL = "level";
    public static final String DATA = "data";
    public static final String PLATFORM = "platform";
    public static final String DEVICE = "device";
    public static final String VERSION = "version";
    public static final String CHANNEL = "channel";
    public static final String PKG = "pkg";

    /**
     * HEADER maps to the key authInfo, not header, so search payloads for the value rather than
     * the constant name.
     */
    public static final String HEADER = "authInfo";
    public static final String CONNECTION = "connection";
    public static final String EFFECTIVE_TYPE = "effectiveType";
    public static final String DOWN_LINK = "downlink";

    public static final String NETWORK = "network";
    public static final String LOCATION = "location";

    //http
    public static final String REQUEST = "request";
    /**
     * Keys used in HTTP payloads for the request, the response and the URL.
     */
    public static final String RESPONSE = "response";
    public static final String URL = "url";


    //page \ disk \ block
    public static final String PAGES = "pages";
    public static final String LANGUAGE = "language";

    //crash
    public static final String CRASH_TYPE = "crashtype";
    public static final String STACK = "stack";
    public static final String MAJOR_ID = "majorId";

    public static final String TRACKER_ID = "trackerId";

    //range\\kv
    public static final String SERVICE_NAME = "serviceName";
    public static final String ELAPSED_TIME = "elapsedTime";
    public static final String ELAPSED_RANGE = "elapsedRange";
    public static final String LOADPAGE = "loadPage";
    public static final String CURPAGE = "curpage";
    public static final String EFFECTIVE_NAME = "effectiveName";
    public static final String CLIENT_TIME = "clientTime";

    //disk
    public static final String DISK_SIZE = "diskSize";

    //agent self
    public static final String AGENT_SELF_MSG = "agent_self_msg";
    /**
     * Agent self-monitoring keys such as client_ip use snake_case values, unlike most keys above,
     * so payload consumers must match them exactly.
     */
    public static final String CLIENT_IP = "client_ip";
    public static final String NETWORK_CARRIER = "network_carrier";
    public static final String SDK_NAME = "sdkName";
    public static final String SDK_VERSION = "sdkVersion";
    public static final String VERSION_MINOR = "version_minor";
    public static final String JAILBREAK = "jailbreak";
    public static final String NAME = "name";

    //file
    public static final String FILE_URL_PATH = "fileUrlPath";
    public static final String SYM_UUID = "symUUID";


    /**
     * Default display text for a summary name.
     */
    public static final String NAME_DEFAULT = "默认摘要";
}
