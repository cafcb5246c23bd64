/*
 * Lists the app event types, and each one is bound to a display step name constant from
 * TracerFieldName, covering HTTP, page, startup, disk, block, crash, range, kv and agent-self
 * events.
 */
package com.branoro.agent.common.data;

/**
 *<p>现度APP类型event_type </p>
 *<p>现度APP归属maintype：app,子类 smalltype ,具体产生类型step_type</p>
 */
public enum TYPE {
    app_http_performance(TracerFieldName.APP_HTTP_PERFORMANCE_STEP_NAME),
    app_http_error(TracerFieldName.APP_HTTP_ERROR_STEP_NAME),
    app_http_service(TracerFieldName.APP_HTTP_SERVICE_STEP_NAME),
    app_http_detect(TracerFieldName.APP_HTTP_DETECT_STEP_NAME),
    app_page_performance(TracerFieldName.APP_PAGE_PERFORMANCE_STEP_NAME),
    app_startup(TracerFieldName.APP_STARTUP_STEP_NAME),
    app_disk_use(TracerFieldName.APP_DISK_USE_STEP_NAME),
    app_usual_block(TracerFieldName.APP_USUAL_BLOCK_STEP_NAME),
    app_metric_block(TracerFieldName.APP_METRIC_BLOCK_STEP_NAME),
    app_usual_crash(TracerFieldName.APP_USUAL_CRASH_STEP_NAME),
    app_native_crash(TracerFieldName.APP_NATIVE_CRASH_STEP_NAME),
    app_metric_crash(TracerFieldName.APP_METRIC_CRASH_STEP_NAME),
    app_hang_crash(TracerFieldName.APP_HANG_CRASH_STEP_NAME),
    app_oom_crash(TracerFieldName.APP_OOM_CRASH_STEP_NAME),
    app_oom_block(TracerFieldName.APP_OOM_BLOCK_STEP_NAME),
    app_range(TracerFieldName.APP_RANGE_STEP_NAME),
    app_kv(TracerFieldName.APP_KV_STEP_NAME),
    app_agent_self(TracerFieldName.APP_AGENT_SELF_STEP_NAME);


    /**
     * Set once by the constructor: for example, app_startup.stepName is
     * TracerFieldName.APP_STARTUP_STEP_NAME, while name() returns the Java identifier app_startup,
     * so the two are separate labels.
     */
    public final String stepName;

    TYPE(String stepName) {
        this.stepName = stepName;
    }

}
