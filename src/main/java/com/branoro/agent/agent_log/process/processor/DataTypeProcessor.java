/*
 * Derives a report's category from its smalltype and fills type, name and stepname from params
 * when the report has no value for them yet. A report with no smalltype is logged and stops here,
 * so later processors never see it. Otherwise the report continues down the chain.
 */
package com.branoro.agent.agent_log.process.processor;

import com.branoro.agent.agent_log.model.ReportData;
import com.branoro.agent.agent_log.process.processor.base.BaseProcessor;
import com.branoro.agent.common.data.CATEGORY;
import com.branoro.agent.common.data.EXCEPTION_TYPE;
import com.branoro.agent.common.data.TYPE;
import com.branoro.agent.common.logger.ApmLog;

import java.util.Map;

public class DataTypeProcessor extends BaseProcessor {
    public String TAG = "Apm.agent_log.DataTypeProcessor";

    /**
     * Maps each small type to its category, and types not listed leave the category untouched; for
     * example, app_oom_block becomes app_block while app_oom_crash becomes app_crash.
     */
    public static void fillCategory(ReportData data, TYPE type) {
        switch (type) {
            case app_http_performance:
            case app_http_error:
            case app_http_service:
            case app_http_detect:
                data.setCategory(CATEGORY.app_http);
                break;
            case app_page_performance:
                data.setCategory(CATEGORY.app_page);
                break;
            case app_startup:
            case app_disk_use:
                data.setCategory(CATEGORY.app_application);
                break;
            case app_usual_block:
            case app_metric_block:
            case app_oom_block:
                data.setCategory(CATEGORY.app_block);
                break;
            case app_usual_crash:
            case app_metric_crash:
            case app_hang_crash:
            case app_oom_crash:
            case app_native_crash:
                data.setCategory(CATEGORY.app_crash);
                break;
            case app_kv:
            case app_range:
                data.setCategory(CATEGORY.app_custom);
                break;
            case app_agent_self:
                data.setCategory(CATEGORY.app_agent);
                break;
        }
    }

    @Override
    public void process(ReportData data) {
        final TYPE type = data.getSmalltype();
        if (type == null) {
            ApmLog.i(TAG, "Type is null , Invalid data ！！");
            return;
        }
        fillCategory(data, type);

        final String KEY_TYPE = "type";
        final String KEY_NAME = "name";
        final String KEY_STEPNAME = "stepname";
        Map<String, Object> params = data.getParams();
        // When params is null, no defaults are applied and type, name and stepname stay as they
        // were.
        if (params != null) {
            // The type, name and stepname keys are removed from params even when the report
            // already has a value, so they never also travel as loose params.
            Object itemType = params.remove(KEY_TYPE);
            // A type from params is used only if it is an EXCEPTION_TYPE, Integer or String;
            // otherwise app_range gets "200" and every other type gets normal.
            if (data.getType() == null) {
                if (itemType instanceof EXCEPTION_TYPE || itemType instanceof Integer || itemType instanceof String) {
                    data.setType(itemType);
                }else if(type==TYPE.app_range){
                    data.setType("200");
                }else {
                    data.setType(EXCEPTION_TYPE.normal);
                }
            }

            Object itemName = params.remove(KEY_NAME);
            // Only a String name from params is taken; the fallback is "Range monitor" for
            // app_range and the default summary text for every other type.
            if (data.getName() == null) {
                if (itemName instanceof String) {
                    data.setName((String) itemName);
                }else if(type==TYPE.app_range){
                    data.setName("Range monitor");
                }else {
                    data.setName("默认摘要");
                }
            }

            Object stepname = params.remove(KEY_STEPNAME);
            if (data.getStepname() == null) {
                if (stepname instanceof String) {
                    data.setStepname((String) stepname);
                }else {
                    // Falls back to the step name carried by the small type constant.
                    data.setStepname(type.stepName);
                }
            }

        }

        next(data);
    }
}
