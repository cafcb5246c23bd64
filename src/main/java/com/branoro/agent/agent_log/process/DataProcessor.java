/*
 * Runs each ReportData through two processor chains. The main chain sets the report type, fills
 * common fields, reshapes parameters, stores the data and then uploads it. The post chain recycles
 * the data afterward. The constructor links each array's processors into a chain through setNext,
 * and processData hands the same object first to the main chain's head, then to the post chain's
 * head. One shared instance is built on first use.
 */
package com.branoro.agent.agent_log.process;

import com.branoro.agent.agent_log.model.ReportData;
import com.branoro.agent.agent_log.process.processor.AutoFillProcessor;
import com.branoro.agent.agent_log.process.processor.DataStorageProcessor;
import com.branoro.agent.agent_log.process.processor.DataTypeProcessor;
import com.branoro.agent.agent_log.process.processor.ParamsProcessor;
import com.branoro.agent.agent_log.process.processor.RecycleDataProcessor;
import com.branoro.agent.agent_log.process.processor.UploadProcessor;
import com.branoro.agent.agent_log.process.processor.base.BaseProcessor;

/**
 * 数据处理拦截
 */
public class DataProcessor {
    /**
     * Volatile so the unlocked null check in getInstance never sees a partly built processor.
     */
    public static volatile DataProcessor instance;
    //主处理链表：1.重设上报类型；2.补充公共字段；3.数据重组；4.存储；5.上传、接口上报
    public final BaseProcessor[] processors;
    //次处理链表：1.数据回收
    public final BaseProcessor[] postProcessors;

    public DataProcessor() {
        processors = new BaseProcessor[5];
        processors[0] = new DataTypeProcessor();
        processors[1] = new AutoFillProcessor();
        processors[2] = new ParamsProcessor();
        processors[3] = new DataStorageProcessor();
        processors[4] = new UploadProcessor();


        postProcessors = new BaseProcessor[1];
        postProcessors[0] = new RecycleDataProcessor();

        int length = processors.length;
        // For five processors this links 0→1, 1→2, 2→3 and 3→4; clearing each next before it is
        // linked leaves the last one's next null.
        for (int i = 1; i < length; i++) {
            processors[i].setNext(null);
            processors[i - 1].setNext(processors[i]);
        }

        length = postProcessors.length;
        // The post chain has one element, so this loop does not run and its head keeps whatever
        // next it was built with.
        for (int i = 1; i < length; i++) {
            postProcessors[i].setNext(null);
            postProcessors[i - 1].setNext(postProcessors[i]);
        }
    }

    public static DataProcessor getInstance() {
        if (instance == null) {
            synchronized (DataProcessor.class) {
                if (instance == null) {
                    instance = new DataProcessor();
                }
            }
        }
        return instance;
    }

    public void processData(ReportData data) {
        if (processors.length > 0 && processors[0] != null) {
            processors[0].process(data);
        }

        // Runs only after the main chain's call returns, so the post step sees the data after the
        // main chain has finished with it.
        if (postProcessors.length > 0 && postProcessors[0] != null) {
            postProcessors[0].process(data);
        }
    }


}
