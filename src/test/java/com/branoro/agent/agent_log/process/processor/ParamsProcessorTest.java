package com.branoro.agent.agent_log.process.processor;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.branoro.agent.agent_log.model.ReportData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ParamsProcessorTest {

    @Test
    public void theMainTypeInParamsBecomesTheRecordsMainType() {
        ReportData data = ReportData.obtain();
        data.addParams("maintype", "page");
        data.addParams("subtype", "load");

        new ParamsProcessor().process(data);

        assertEquals("page", data.mainType);
    }
}
