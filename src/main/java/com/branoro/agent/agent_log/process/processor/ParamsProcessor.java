/*
 * Moves known keys out of a report's params map into the report's own fields, then folds whatever
 * remains into the message. Reserved keys that other processors fill are discarded first, so
 * callers cannot override those fields through params. A report without params passes through
 * unchanged.
 */
package com.branoro.agent.agent_log.process.processor;

import android.text.TextUtils;

import com.branoro.agent.agent_log.model.ReportData;
import com.branoro.agent.agent_log.process.processor.base.BaseProcessor;
import com.branoro.agent.common.data.CRASH_TYPE;

import java.util.Map;

public class ParamsProcessor extends BaseProcessor {

    private void processEvent(ReportData data) {
        Map<String, Object> params = data.getParams();
        if (params == null) {
            return;
        }
        // Reserved keys are removed before anything else, so a caller-supplied "time" or "network"
        // never reaches the message.
        for (String key : invalidParams) {
            params.remove(key);
        }
        Object maintype = params.remove("maintype");
        // String fields are copied only when non-empty, and object fields such as connection,
        // request and response are copied when non-null; the key is removed from params either
        // way.
        if (maintype instanceof String && !TextUtils.isEmpty((String) maintype)) {
            data.setMainType((String) maintype);
        }
        Object subtype = params.remove("subtype");
        if (subtype instanceof String && !TextUtils.isEmpty((String) subtype)) {
            data.setSubType((String) subtype);
        }
        Object connection = params.remove("connection");
        if (connection != null) {
            data.setConnection(connection);
        }
        Object name = params.remove("name");
        if (name instanceof String && !TextUtils.isEmpty((String) name)) {
            data.setName((String) name);
        }
        Object url = params.remove("url");
        if (url instanceof String && !TextUtils.isEmpty((String) url)) {
            data.setUrl((String) url);
        }
        Object request = params.remove("request");
        if (request != null) {
            data.setRequest(request);
        }
        Object elapsedTime = params.remove("elapsedTime");
        // elapsedTime must already be a boxed Long; an Integer value is removed from params but
        // not copied.
        if (elapsedTime instanceof Long) {
            data.setElapsedTime((Long) elapsedTime);
        }
        Object response = params.remove("response");
        if (response != null) {
            data.setResponse(response);
        }
        Object diskSize = params.remove("diskSize");
        if (diskSize instanceof String && !TextUtils.isEmpty((String) diskSize)) {
            data.setDiskSize((String) diskSize);
        }
        Object loadPage = params.remove("loadPage");
        if (loadPage != null) {
            data.setLoadpage(loadPage);
        }
        Object pages = params.remove("pages");
        if (pages != null) {
            data.setPages(pages);
        }
        Object fileUrlPath = params.remove("fileUrlPath");
        if (fileUrlPath instanceof String && !TextUtils.isEmpty((String) fileUrlPath)) {
            data.setFileUrlPath((String) fileUrlPath);
        }
        Object crashType = params.remove("crashtype");
        if (crashType instanceof CRASH_TYPE) {
            // Only a CRASH_TYPE value is accepted, and it is stored in its toString form.
            data.setCrashType(crashType.toString());
        }
        Object message = params.remove("message");
        if (message != null) {
            data.setMessage(message);
        }
        // Runs last, so only the keys not consumed above are added to the message.
        data.addParamsToMessage();
    }

    /**
     * These keys are dropped from params unconditionally. Each one names a field set elsewhere in
     * the chain, for example time and network in AutoFillProcessor and category in
     * DataTypeProcessor.
     */
    public final String[] invalidParams = new String[]{
            "stepname",
            "category",
            "type",
            "level",
            "time",
            "clientTime",
            "curpage",
            "symUUID",
            "trackerId",
            "network",
    };

    public ParamsProcessor() {
    }

    @Override
    public void process(ReportData data) {
        processEvent(data);
        next(data);
    }
}
